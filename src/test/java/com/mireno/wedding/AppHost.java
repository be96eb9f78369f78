/*
 * Plays the device and system around the app under Robolectric. The constructor readies what every
 * test needs: TipTool's dialog forgotten, the stub server process up on PORT, external storage
 * mounted, the server's WAV files known to the media player shadow, and the choreographer paused
 * so that frames follow the host's clock. started is the host's activity stack. start pushes a
 * controller onto it or brings a singleTask one back to the top, and run advances the main looper
 * in 100 ms steps, destroying finished activities and starting each intent the app asked for. The
 * remaining helpers log in, read lists and on-screen texts, take screenshots and steer the server.
 */
package com.mireno.wedding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as a phone's system would do it, for the tests and the launcher: the stub
 * server running on this machine, external storage mounted, the launcher activity started, and
 * every activity the app asks for started in turn while the main looper runs.
 */
public class AppHost {
	/**
	 * Shared with the tests, the media URLs and the admin endpoint; the stub server is given it
	 * through -Dport.
	 */
	public static final int PORT = 18765;
	/**
	 * Static, so one server process serves every test in the JVM; a shutdown hook destroys it.
	 */
	private static Process server;
	/**
	 * Ordered bottom to top: index 0 is the task's first activity and the last entry is on top.
	 */
	public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	public AppHost() {
		// Each test is a fresh start of the app: a loading dialog that an earlier test left open,
		// on a looper that is gone, can't be closed, only forgotten.
		TipTool.mProgressDialog = null;
		startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		registerMedia();
		// Services that the app binds are created and bound for real, as the system does.
		System.setProperty("robolectric.bindRealServices", "true");
		// Frames come as the host's time passes, as on a phone: an animation does not move the
		// clock on by its whole length at once.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Tells the media player about the server's audio files and their lengths, read from their
	 * WAV headers, as a phone's media framework would find them when it streams them.
	 */
	private static void registerMedia() {
		for (File file : new File("stubs/server/files").listFiles((dir, name) -> name.endsWith(".wav"))) {
			try {
				// Only the canonical 44-byte header is read, little-endian as WAV stores it, and
				// offset 28 holds the byte rate. The length is data bytes × 1000 / byte rate: a
				// file of 88,244 bytes at 44,100 bytes per second gives 88,200 × 1000 / 44,100 =
				// 2000 ms.
				ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath()), 0, 44).order(ByteOrder.LITTLE_ENDIAN);
				int millis = (int) ((file.length() - 44) * 1000 / header.getInt(28));
				// Keyed by the same URL the app streams from, so the shadow answers with this
				// duration.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + PORT + "/files/" + file.getName()),
						new ShadowMediaPlayer.MediaInfo(millis, 0));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the stub server unless one already listens on its port. */
	public static synchronized void startServer() {
		// A server already running, from an earlier test or another process, is reused, and its
		// log is then not rewritten.
		if (isListening()) {
			return;
		}
		try {
			String java = System.getProperty("java.home") + "/bin/java";
			// Runs the server as a single-file source program on the same Java. All its output
			// goes to target/stub-server.log, which AccountTest reads for the texted codes.
			server = new ProcessBuilder(java, "-Dport=" + PORT, "stubs/server/WeddingServer.java")
					.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls for up to 300 × 100 ms, that is 30 s, and returns whether or not the port has
		// opened by then.
		for (int i = 0; i < 300 && !isListening(); i++) {
			sleep(100);
		}
	}

	private static boolean isListening() {
		// The port counts as listening if a connection is accepted; the socket is closed at once.
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts the activity that the manifest names as the launcher. */
	public void launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(intent);
	}

	/** Starts the app as on a phone where the guide was already gone through: the home screen. */
	public Activity launchLater() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first_start", false).commit();
		launch();
		return run(2000);
	}

	/**
	 * Starts the activity an intent names. A singleTask activity already in the stack comes back
	 * to the top with the new intent instead, and the activities above it finish.
	 */
	public Activity start(Intent intent) {
		try {
			// The launch mode and class name come from the manifest entry for the intent's
			// component.
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
			for (int i = 0; i < started.size(); i++) {
				// Matched by class name: every activity above the match is destroyed, and the
				// match receives the intent and resumes.
				if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && started.get(i).get().getClass().getName().equals(info.name)) {
					while (started.size() > i + 1) {
						started.remove(started.size() - 1).pause().stop().destroy();
					}
					return current().newIntent(intent).resume().get();
				}
			}
			// The activity below is paused unless it is finishing, since run will then destroy it.
			if (!started.isEmpty() && !current().get().isFinishing()) {
				current().pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
			// Added, and reported as the task's top, before setup, so the activity already sees
			// itself there while it is created.
			started.add(controller);
			showTask();
			controller.setup();
			// The window attaches at its first frame.
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			return controller.windowFocusChanged(true).get();
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reports the app's task, its first and top activities, as the system's running task. */
	private void showTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = started.get(0).getIntent().getComponent();
		task.topActivity = current().getIntent().getComponent();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private ActivityController<? extends Activity> current() {
		return started.get(started.size() - 1);
	}

	/** The activity on top, with the activities it finished taken off the stack. */
	public Activity top() {
		return current().get();
	}

	/**
	 * Runs the main looper, with its clock, for the given time, starting each activity the app
	 * asks for and dropping those it finishes; waits in real time too, for server replies.
	 */
	public Activity run(long millis) {
		// Works in steps of 100 ms: run(1500) makes 15 steps, run(100) makes one and run(0) none.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean topFinished = false;
			// Walked from the top down, so removing an entry does not shift the ones still to
			// visit.
			for (int i = started.size() - 1; i >= 0; i--) {
				if (started.get(i).get().isFinishing()) {
					// Remembers whether the top itself finished, since only then does the activity
					// below come back.
					topFinished |= i == started.size() - 1;
					started.remove(i).pause().stop().destroy();
				}
			}
			// At most one requested activity starts per step; any further ones wait for later
			// steps.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				start(next);
			} else if (topFinished && !started.isEmpty()) {
				current().resume();
			}
			// Real time, so the server's replies, which arrive on other threads, can come in
			// between steps.
			sleep(20);
		}
		return top();
	}

	/**
	 * Logs in through the login screen, as the user would, over the screen on top (the app must
	 * have started, for the push id), and runs until the login screen has closed. The role is the
	 * one chosen on the guide.
	 */
	public Activity login(String phone, String password, boolean expert) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("is_expert", expert).commit();
		Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("just_stop_self", true));
		((EditText) login.findViewById(R.id.login_eidttext_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_eidttext_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return run(3000);
	}

	/** The items that a list shows, past its headers and footers. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(ListView list) {
		// A list with headers or footers wraps its adapter, and only the wrapped adapter gives
		// just the items.
		Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<T> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((T) adapter.getItem(i));
		}
		return rows;
	}

	/**
	 * Pulls the list down and lets it go, as the user does: its spinner turns while it refreshes.
	 * The listener is the screen or page that the list tells of its pulls.
	 */
	@SuppressWarnings("unchecked")
	public static void pullDown(Object listener, PullToRefreshListView pull) {
		// Shows the spinner first, then calls the listener as the list would on release. The
		// listener must implement OnRefreshListener2, or the cast throws.
		pull.setRefreshing();
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener).onPullDownToRefresh(pull);
	}

	/**
	 * Points the app's requests at the base URL that change makes of the current one, and returns
	 * the one it had.
	 */
	public static String baseUrl(UnaryOperator<String> change) throws ReflectiveOperationException {
		Field field = HttpUtil.class.getDeclaredField("baseUrl");
		// baseUrl is private in the HttpUtil singleton, so it is reached by reflection; the old
		// value is returned for the caller to restore.
		field.setAccessible(true);
		String old = (String) field.get(HttpUtil.getInstance());
		field.set(HttpUtil.getInstance(), change.apply(old));
		return old;
	}

	/** Has the server answer path with an error of the given HTTP status, or as usual again for "". */
	public static void outage(String path, String status) throws IOException {
		// The request goes straight to the server's admin path, not through the app, and opening
		// the stream is what sends it.
		new URL("http://127.0.0.1:" + PORT + "/api/admin/outage?path=" + path + "&status=" + status).openStream().close();
	}

	/** Writes the top screen to a PNG file. */
	public void screenshot(String path) throws IOException {
		View root = top().getWindow().getDecorView();
		// The decor view must already have been laid out: a width or height of 0 makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts that the top screen shows, within the screen's bounds. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		collectTexts(top().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so it is skipped without descending.
		if (!view.isShown()) {
			return;
		}
		// getGlobalVisibleRect is false for a view lying wholly outside the window, so off-screen
		// text is left out. Texts are collected depth-first, in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the calling thread still shows it.
			Thread.currentThread().interrupt();
		}
	}
}
