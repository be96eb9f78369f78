/*
 * Checks the spinning loading image under Robolectric: setUp readies an AppHost, and assertTurns
 * advances the looper and reads the image's Y rotation twice. One test taps the image on
 * TestActivity. Another holds SettingActivity's cache-clearing AsyncTask in a list, so the dialog
 * in TipTool.mProgressDialog stays up while it is checked. The held task is then run and the
 * dialog has to go. The last test opens the dialog twice and expects the second one to survive.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.activity.TestActivity;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.util.TipTool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The loading image turns around its vertical axis, one turn in 2 s, until it is stopped: on
 * TestActivity's tap and in the loading dialog that a screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingSpinnerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		host.launchLater();
	}

	/** Part of a turn in, and again past a whole turn, the image stands between 0° and 360°. */
	private void assertTurns(View image) {
		// The check needs no exact angle: 2600 ms is not a multiple of the 2000 ms turn, so a
		// steady turn cannot stand at the same angle twice, and a stopped one fails on later !=
		// first.
		host.run(500);
		float first = image.getRotationY();
		assertTrue("turned " + first, first > 0 && first < 360);
		host.run(2600);
		float later = image.getRotationY();
		assertTrue("turned " + later, later > 0 && later < 360 && later != first);
	}

	@Test
	public void testActivityTurnsTheImageOnATap() {
		Activity test = host.start(new Intent(app, TestActivity.class));
		View image = test.findViewById(R.id.loading);
		image.performClick();
		assertTurns(image);
	}

	/** Settings clears the cache behind the loading dialog; the task is held while it turns. */
	@Test
	public void theLoadingDialogOfAScreenTurnsItsImageUntilTheWorkEnds() throws IOException {
		File cached = new File(WeddingManager.getImageCahce(), "cached");
		cached.getParentFile().mkdirs();
		// Two kilobytes of zeros give the clear-cache task a file to remove.
		Files.write(cached.toPath(), new byte[2048]);
		List<Runnable> held = new ArrayList<>();
		// Tasks are stored instead of executed, so the dialog keeps turning until the test runs
		// them below.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity settings = host.start(new Intent(app, SettingActivity.class));
		settings.findViewById(R.id.set_clearcache).performClick();
		// The confirm dialog's complete button starts the clearing, which shows the loading
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		Dialog loading = TipTool.mProgressDialog;
		assertTrue(loading.isShowing());
		assertTurns(loading.findViewById(R.id.loading));

		held.forEach(Runnable::run);
		host.run(300);
		// Once the held task has run and the looper has advanced, TipTool drops its dialog
		// reference.
		assertNull(TipTool.mProgressDialog);
	}

	/** A screen that opens its loading dialog while an earlier one shows keeps the new one. */
	@Test
	public void aNewLoadingDialogStaysWhenItReplacesAnotherStillShowing() {
		Activity settings = host.start(new Intent(app, SettingActivity.class));
		// The second call opens a new dialog while the first still shows; after the looper runs,
		// the static must still hold the newer, showing one.
		TipTool.onCreateProgressDialog(settings);
		TipTool.onCreateProgressDialog(settings);
		Dialog loading = TipTool.mProgressDialog;
		host.run(300);
		assertSame(loading, TipTool.mProgressDialog);
		assertTrue(loading.isShowing());
	}
}
