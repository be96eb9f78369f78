package com.mireno.wedding;

import static com.mireno.wedding.AppHost.outage;
import static com.mireno.wedding.AppHost.pullDown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.AboutActivity;
import com.mireno.wedding.activity.AppRecommendActivity;
import com.mireno.wedding.activity.ChangePasswordActivity;
import com.mireno.wedding.activity.ExpertRecommendForSetActivity;
import com.mireno.wedding.activity.FeedBackActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.PersonInfoSetActivity;
import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.service.DownLoadService;
import com.mireno.wedding.util.UserStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings and the screens it opens: the rows for each account, clearing the cache, logging out,
 * changing the password, feedback, About with its update, and the recommended apps with their
 * download. Newlywed 13900000005 (uid 18) changes things; expert 13800000011 only reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final String NEWLYWED = "13900000005", EXPERT = "13800000011";
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		host.launchLater();
	}

	@Test
	public void settingsShowsTheAccountRowsOnlyWhenLoggedInAndOpensEachScreen() {
		Activity settings = openSettings();
		for (int row : new int[] {R.id.set_personal_message, R.id.set_changepassword, R.id.set_exist, R.id.set_expert_recommend}) {
			assertFalse(settings.findViewById(row).isShown());
		}
		assertTrue(settings.findViewById(R.id.set_feedback).isShown());
		settings.finish();
		host.login(EXPERT, "123456", true);
		// The installed release is the newest, so About downloads nothing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		int[] rows = {R.id.set_personal_message, R.id.set_expert_recommend, R.id.set_changepassword, R.id.set_feedback, R.id.set_about, R.id.app_recommend};
		Class<?>[] screens = {PersonInfoSetActivity.class, ExpertRecommendForSetActivity.class, ChangePasswordActivity.class, FeedBackActivity.class, AboutActivity.class, AppRecommendActivity.class};
		settings = openSettings();
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Activity screen = host.run(1500);
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen));
			screen.finish();
			assertTrue(host.run(300) instanceof SettingActivity);
		}
		assertTrue(settings.findViewById(R.id.set_exist).isShown());
		assertNull(app.getSharedPreferences("wedding_ver", Context.MODE_PRIVATE).getString("update_ver_url", null));
	}

	@Test
	public void clearCacheEmptiesTheCacheFoldersAndKeepsTheUser() throws IOException {
		host.login(NEWLYWED, "123456", false);
		String[] dirs = {WeddingManager.getImageCahce(), WeddingManager.getDataCahce(), WeddingManager.getMusicCahce()};
		for (String dir : dirs) {
			fill(new File(dir, "cached"), 2048);
		}
		Activity settings = openSettings();
		settings.findViewById(R.id.set_clearcache).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.size)).getText().toString().startsWith("缓存大小为"));
		confirm.findViewById(R.id.complete).performClick();
		host.run(1000);
		for (String dir : dirs) {
			assertEquals(0, new File(dir).list().length);
		}
		assertEquals("0KB", ((TextView) settings.findViewById(R.id.tvCache)).getText().toString());
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		assertEquals("18", UserStore.fetch(app).getUid());
		settings.findViewById(R.id.set_clearcache).performClick();
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cacheSizeIsShownInKilobytesUpToOneMegabyteThenInMegabytes() throws IOException {
		File root = new File(WeddingManager.getWeddingCahce());
		for (String dir : root.list()) {
			for (File f : new File(root, dir).listFiles()) {
				f.delete();
			}
		}
		fill(new File(WeddingManager.getImageCahce(), "a"), 512);
		assertEquals("0.5KB", cacheLabel());
		fill(new File(WeddingManager.getImageCahce(), "a"), 1536);
		assertEquals("1.5KB", cacheLabel());
		fill(new File(WeddingManager.getMusicCahce(), "b"), 3 * 1024 * 1024);
		assertEquals("3.0MB", cacheLabel());
	}

	@Test
	public void logoutClearsTheUserAndShowsTheMeTab() {
		host.login(NEWLYWED, "123456", false);
		Activity settings = openSettings();
		assertFalse("the recommend row is for experts", settings.findViewById(R.id.set_expert_recommend).isShown());
		settings.findViewById(R.id.set_exist).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		Activity home = host.run(2000);
		assertTrue(home instanceof HomeActivity);
		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("", UserStore.fetch(app).getUid());
		// The logout is sent as the home screen starts, and its reply may come later: wait for it.
		for (int i = 0; i < 50 && !"您已退出账号".equals(ShadowToast.getTextOfLatestToast()); i++) {
			host.run(100);
		}
		assertEquals("您已退出账号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		host.login(NEWLYWED, "123456", false);
		changePassword("123456", "654321", "654321");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof SettingActivity);
		try {
			Activity login = host.login(NEWLYWED, "123456", false);
			assertTrue(login instanceof LoginActivity);
			assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
			((EditText) login.findViewById(R.id.login_eidttext_password)).setText("654321");
			login.findViewById(R.id.login).performClick();
			assertTrue(host.run(3000) instanceof SettingActivity);
			assertEquals("18", UserStore.fetch(app).getUid());
		} finally {
			changePassword("654321", "123456", "123456");
		}
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() {
		host.login(NEWLYWED, "123456", false);
		String[][] cases = {{"", "654321", "654321", "旧密码不能为空"}, {"123456", " ", "", "新密码不能为空"},
				{"123456", "654321", "654322", "两次密码不一致"}, {"111111", "654321", "654321", "原密码不正确"}};
		for (String[] c : cases) {
			changePassword(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertTrue(host.top() instanceof ChangePasswordActivity);
			host.top().finish();
			host.run(300);
		}
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsTheRest() {
		host.login(NEWLYWED, "123456", false);
		openSettings().findViewById(R.id.set_feedback).performClick();
		Activity feedback = host.run(500);
		((EditText) feedback.findViewById(R.id.feedback_eidttext)).setText("  ");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(host.run(1000) instanceof FeedBackActivity);
		((EditText) feedback.findViewById(R.id.feedback_eidttext)).setText("设置页很好用");
		feedback.findViewById(R.id.feedback_send).performClick();
		assertTrue(host.run(2000) instanceof SettingActivity);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersionAndInstallsANewerRelease() throws IOException {
		openSettings().findViewById(R.id.set_about).performClick();
		// Started by hand: the installer that the update opens is no screen of the app.
		Activity about = host.start(shadowOf(app).getNextStartedActivity());
		assertTrue(host.texts().contains(app.getString(R.string.app_name)));
		assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		String apk = app.getSharedPreferences("wedding_ver", Context.MODE_PRIVATE).getString("update_ver_url", "");
		assertEquals(apk, installer.getData().getPath());
		assertEquals(new File(WeddingManager.getDataCahce()).getCanonicalPath(), new File(apk).getParentFile().getCanonicalPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app.apk")), Files.readAllBytes(Paths.get(apk)));
	}

	@Test
	public void recommendedAppsPageAndTheDownloadRunsToItsEnd() throws IOException {
		openSettings().findViewById(R.id.app_recommend).performClick();
		Activity apps = host.run(2000);
		PullToRefreshListView list = (PullToRefreshListView) apps.findViewById(R.id.app_recommend_list);
		ListView rows = list.getRefreshableView();
		assertEquals(8, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		((PullToRefreshBase.OnRefreshListener2<ListView>) apps).onPullUpToRefresh(list);
		host.run(2000);
		assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
		row.findViewById(R.id.download).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> text(shadowOf(notifications).getNotification(0)).endsWith("下载完成"), 5000);
		assertEquals(name + "下载完成", text(shadowOf(notifications).getNotification(0)));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app.apk")),
				Files.readAllBytes(Paths.get(WeddingManager.getDataCahce(), name + ".apk")));
	}

	/** A pull-down of the recommended apps that the server refuses: the list view is told of the emptied rows. */
	@Test
	public void aRefusedPullDownOfTheRecommendedAppsKeepsTheListInStepWithItsRows() throws IOException {
		openSettings().findViewById(R.id.app_recommend).performClick();
		Activity apps = host.run(2000);
		PullToRefreshListView pull = (PullToRefreshListView) apps.findViewById(R.id.app_recommend_list);
		ListView list = pull.getRefreshableView();
		assertFalse(AppHost.rows(list).isEmpty());
		try {
			outage("other/recommend", "200");
			pullDown(apps, pull);
			host.run(2000);
		} finally {
			outage("other/recommend", "");
		}
		assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(list.getHeaderViewsCount() + AppHost.rows(list).size() + list.getFooterViewsCount(), list.getCount());
	}

	@Test
	public void aDownloadThatCannotReachItsServerReportsItsFailureAndStops() {
		Intent start = new Intent(app, DownLoadService.class).putExtra("title", "婚礼倒计时").putExtra("downloadUrl", "http://127.0.0.1:1/files/app.apk");
		DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> text(shadowOf(notifications).getNotification(0)).endsWith("下载失败"), 5000);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Opens Settings from the "me" tab's settings button. */
	private Activity openSettings() {
		Activity home = host.started.get(0).get();
		home.findViewById(R.id.tab_me).performClick();
		host.run(500);
		View button = home.findViewById(R.id.btnUserSetting);
		if (button == null || !button.isShown()) {
			button = home.findViewById(R.id.btnNoLoginSetting);
		}
		button.performClick();
		Activity settings = host.run(500);
		assertTrue(settings instanceof SettingActivity);
		return settings;
	}

	private String cacheLabel() {
		Activity settings = host.start(new Intent(app, SettingActivity.class));
		String label = ((TextView) settings.findViewById(R.id.tvCache)).getText().toString();
		settings.finish();
		host.run(200);
		return label;
	}

	private void changePassword(String old, String password, String again) {
		if (!(host.top() instanceof SettingActivity)) {
			openSettings();
		}
		host.top().findViewById(R.id.set_changepassword).performClick();
		Activity change = host.run(500);
		((EditText) change.findViewById(R.id.old_password)).setText(old);
		((EditText) change.findViewById(R.id.new_password)).setText(password);
		((EditText) change.findViewById(R.id.input_again)).setText(again);
		change.findViewById(R.id.commit).performClick();
		host.run(2000);
	}

	private static void fill(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			f.setLength(bytes);
		}
	}

	private static String text(Notification notification) {
		return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Runs the main looper, in real time too, until the condition holds. */
	private static void waitFor(BooleanSupplier condition, long millis) {
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
