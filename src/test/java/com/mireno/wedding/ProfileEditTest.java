/*
 * Robolectric tests for editing one's own profile and one's expert recommendations against the
 * stub server on AppHost.PORT. open logs in and walks from the "me" tab through Settings to a
 * row's screen. The tests then fill fields, press commit and check three things: the toast, the
 * server as read back over plain HTTP (api, show, recommended), and the locally stored user
 * (UserStore). pick, answer and tapInPopup stand in for the choice dialogs, the camera, album and
 * crop apps, and popup menus. Server data persists between runs, so each test derives its target
 * values from the current server state; uid "18" and "2" are the accounts the tests log in as.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.mireno.wedding.activity.ExpertRecommendForSetActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.PersonInfoSetActivity;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing one's own profile (PersonInfoSetActivity) and choosing the experts one recommends
 * (ExpertRecommendForSetActivity), from the "me" tab's settings, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		host.launchLater();
	}

	/** Logs in, then goes from the "me" tab through Settings to the given row's screen. */
	private Activity open(String phone, boolean expert, int row) {
		// Every account shares one password; the flag tells the host whether to log in as an
		// expert.
		host.login(phone, "123456", expert);
		host.top().findViewById(R.id.tab_me).performClick();
		host.run(2000);
		host.top().findViewById(R.id.btnUserSetting).performClick();
		// host.run returns the settings screen, and the given row id decides which screen is
		// opened from it.
		host.run(500).findViewById(row).performClick();
		return host.run(1500);
	}

	/** The stub server's reply to a GET of this API path. */
	private static JSONObject api(String path) throws Exception {
		// The reply bytes are decoded as UTF-8 before JSON parsing, so the Chinese field values
		// compare equal to the screen's text.
		return new JSONObject(new String(fetch("http://127.0.0.1:" + AppHost.PORT + "/api/" + path), StandardCharsets.UTF_8));
	}

	private static JSONObject show(String uid) throws Exception {
		// Passing the same uid as viewer and viewed reads the account's own profile.
		return api("user/show?uid=" + uid + "&showuid=" + uid).getJSONObject("data");
	}

	/**
	 * Matches items with equals, so the dialog's items must be the strings themselves. A missing
	 * option fails with an assertion instead of silently clicking nothing.
	 */
	private void pick(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	@Test
	public void newlywedSavesNicknameAndAreaThatComeBackFromTheServer() throws Exception {
		Activity edit = open("13900000005", false, R.id.set_personal_message);
		assertTrue(edit instanceof PersonInfoSetActivity);
		// The area always differs from what the server holds now, so the save is proven whatever
		// an earlier run left behind.
		String area = "浙江".equals(show("18").getString("areaname")) ? "江苏" : "浙江";
		// The millisecond remainder, 0 to 999, makes the nickname differ from the previous run's;
		// a clock ending in 1234567 gives the suffix 567.
		String nickname = "糖糖" + System.currentTimeMillis() % 1000;
		((EditText) edit.findViewById(R.id.name)).setText(nickname);
		edit.findViewById(R.id.location).performClick();
		host.run(1000);
		pick(area);
		edit.findViewById(R.id.commit).performClick();
		host.run(3000);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(nickname, show("18").getString("nickname"));
		assertEquals(area, show("18").getString("areaname"));
		// The save must also update the local copy of the user, not only the server.
		assertEquals(nickname, UserStore.fetch(edit).getNickname());
		assertEquals(area, UserStore.fetch(edit).getAreaname());
	}

	@Test
	public void afterARegistrationTheProfileComesFromTheServerAndTheSaveReturnsToTheWeddingTab() throws Exception {
		host.login("13900000005", "123456", false);
		// This shared static flag is set to a known value before the screen starts, because its
		// value carries over between screens and tests.
		WeddingManager.isRefreshInfo = false;
		// With the "register" extra, the screen loads the profile from the server, and a
		// successful save lands on HomeActivity's first pager page.
		Activity edit = host.start(new Intent(RuntimeEnvironment.getApplication(), PersonInfoSetActivity.class).putExtra("register", true));
		host.run(2000);
		assertEquals(show("18").getString("nickname"), ((EditText) edit.findViewById(R.id.name)).getText().toString());
		assertEquals(show("18").getString("weddingtime"), ((TextView) edit.findViewById(R.id.weddingdate)).getText().toString());
		edit.findViewById(R.id.commit).performClick();
		Activity home = host.run(3000);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(home instanceof HomeActivity);
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void expertNeedsAJobThenSavesJobAndIntroduction() throws Exception {
		Activity edit = open("13800000002", true, R.id.set_personal_message);
		TextView job = edit.findViewById(R.id.job);
		// An empty job must stop the save with the type toast before any request is sent.
		job.setText("");
		edit.findViewById(R.id.commit).performClick();
		host.run(500);
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		// The first type is the featured card, not a job; the jobs follow it.
		String jobName = "摄影师".equals(show("2").getString("typename")) ? "化妆师" : "摄影师";
		job.performClick();
		host.run(2000);
		pick(jobName);
		String introduction = "新娘跟妆" + System.currentTimeMillis() % 1000;
		((EditText) edit.findViewById(R.id.summary)).setText(introduction);
		edit.findViewById(R.id.commit).performClick();
		host.run(3000);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(jobName, show("2").getString("typename"));
		assertEquals(introduction, show("2").getString("introduction"));
		assertEquals(jobName, UserStore.fetch(edit).getTypename());
	}

	/** Plays the camera, album or crop app: writes the picture where asked, answers RESULT_OK. */
	private static ShadowActivity.IntentForResult answer(Activity activity, String action, String picture, Intent reply) throws Exception {
		// Each call consumes the next startActivityForResult request and checks its action. If the
		// request asks for an EXTRA_OUTPUT file, the stub picture is copied there. The matching
		// entry is drained from the application's started-activity queue, and RESULT_OK is
		// delivered with the reply. Calls must follow the order the screen asks in, for example
		// camera and then crop.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The album pick asks for no output file and gets a content URI in the reply instead, so
		// its picture is null.
		if (output != null) {
			Files.copy(Paths.get("stubs/server/files", picture), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		}
		// Drained so the next answer's queue holds no stale intents.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, reply);
		return asked;
	}

	private static void tapInPopup(int button) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// InputStream.readAllBytes needs Java 9 or later.
			return in.readAllBytes();
		}
	}

	@Test
	public void headFromTheCameraAndBackgroundFromTheAlbumAreCroppedAndUploaded() throws Exception {
		Activity edit = open("13900000005", false, R.id.set_personal_message);
		edit.findViewById(R.id.head_edit).performClick();
		tapInPopup(R.id.item_popupwindows_camera);
		// The camera writes tip.png but the crop writes opus.png, so an uploaded head equal to
		// opus.png proves the cropped file is the one sent.
		answer(edit, MediaStore.ACTION_IMAGE_CAPTURE, "tip.png", new Intent());
		Intent crop = answer(edit, "com.android.camera.action.CROP", "opus.png", new Intent()).intent;
		// The head crop is square: equal aspect ratios.
		assertEquals(crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", 0));
		edit.findViewById(R.id.background_edit).performClick();
		tapInPopup(R.id.item_popupwindows_Photo);
		answer(edit, Intent.ACTION_PICK, null, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		crop = answer(edit, "com.android.camera.action.CROP", "album.png", new Intent()).intent;
		// The background crop's output width equals the screen width in pixels.
		assertEquals(edit.getResources().getDisplayMetrics().widthPixels, crop.getIntExtra("outputX", 0));
		edit.findViewById(R.id.commit).performClick();
		host.run(3000);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = show("18");
		// The server returns picture URLs, and the bytes fetched from them must equal the stub
		// files.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/opus.png")), fetch(user.getString("head")));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/album.png")), fetch(user.getString("background")));
		assertEquals(user.getString("head"), UserStore.fetch(edit).getHead());
	}

	@Test
	public void aNewBackgroundIsSentEvenWhenTheCurrentHeadIsNotInTheImageCache() throws Exception {
		Activity edit = open("13900000005", false, R.id.set_personal_message);
		String head = show("18").getString("head");
		// The current head has not been downloaded (yet): the image cache has no copy of it.
		ImageLoader.getInstance().getDiskCache().remove(head);
		edit.findViewById(R.id.background_edit).performClick();
		tapInPopup(R.id.item_popupwindows_Photo);
		answer(edit, Intent.ACTION_PICK, null, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		answer(edit, "com.android.camera.action.CROP", "note.png", new Intent());
		edit.findViewById(R.id.commit).performClick();
		host.run(3000);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		// Only the background was chosen, so the head must remain the URL it was before.
		assertEquals(head, show("18").getString("head"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/note.png")), fetch(show("18").getString("background")));
	}

	@Test
	public void saveChecksNicknameDateAndAreaInTurnAndSendsNothingUntilAllAreGiven() throws Exception {
		Activity edit = open("13900000005", false, R.id.set_personal_message);
		JSONObject before = show("18");
		EditText name = edit.findViewById(R.id.name);
		TextView date = edit.findViewById(R.id.weddingdate);
		TextView area = edit.findViewById(R.id.location);
		// Each case blanks one field, and the expected toast shows the checks run in the order
		// nickname, date, area.
		String[][] cases = {{"", "2027-1-1", before.getString("areaname"), "请填写昵称"}, {"糖糖", "", before.getString("areaname"), "请结婚时间"}, {"糖糖", "2027-1-1", "", "请选择地区"}};
		for (String[] c : cases) {
			name.setText(c[0]);
			date.setText(c[1]);
			area.setText(c[2]);
			edit.findViewById(R.id.commit).performClick();
			host.run(1000);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// The editor staying on top shows the save neither finished nor moved on.
			assertEquals(edit, host.top());
		}
		// An unchanged server nickname proves none of the failed saves sent a request.
		assertEquals(before.getString("nickname"), show("18").getString("nickname"));
		// Given the area that was loaded, without opening the picker, the save keeps it.
		name.setText("糖糖" + System.currentTimeMillis() % 1000);
		date.setText("2027-1-1");
		area.setText(before.getString("areaname"));
		edit.findViewById(R.id.commit).performClick();
		host.run(3000);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name.getText().toString(), show("18").getString("nickname"));
		assertEquals(before.getString("areaname"), show("18").getString("areaname"));
	}

	private static ListView rows(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.expert_recommend_list)).getRefreshableView();
	}

	/** Taps the row of the expert with this nickname. */
	private static void tapRow(ListView list, String nickname) {
		// Only rows currently laid out are scanned, so the expert must be on screen. The adapter
		// position is the first visible position plus the child index; first visible 3 and child 2
		// give position 5.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.name);
			if (name != null && nickname.equals(name.getText().toString())) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError(nickname + " not listed");
	}

	private static boolean marked(ListView list, String nickname) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.name);
			if (name != null && nickname.equals(name.getText().toString())) {
				// A row counts as marked when its head_hasrecommend view is visible.
				return list.getChildAt(i).findViewById(R.id.head_hasrecommend).getVisibility() == View.VISIBLE;
			}
		}
		throw new AssertionError(nickname + " not listed");
	}

	/** The nicknames in the "me" tab's recommended strip. */
	private static List<String> strip(ViewGroup strip) {
		List<String> nicknames = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			nicknames.add(((TextView) strip.getChildAt(i).findViewById(R.id.nickname)).getText().toString());
		}
		return nicknames;
	}

	private static List<String> recommended(String uid) throws Exception {
		JSONArray data = api("user/recommend?uid=" + uid).getJSONArray("data");
		List<String> nicknames = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			nicknames.add(data.getJSONObject(i).getString("nickname"));
		}
		return nicknames;
	}

	@Test
	public void expertMarksAFollowedExpertAndTheMeTabShowsTheRecommendation() throws Exception {
		Activity choose = open("13800000002", true, R.id.set_expert_recommend);
		assertTrue(choose instanceof ExpertRecommendForSetActivity);
		ListView list = rows(choose);
		// The expected mark follows the server's current list, and a tap must flip it.
		boolean was = recommended("2").contains("陈美");
		assertEquals(was, marked(list, "陈美"));
		tapRow(list, "陈美");
		host.run(200);
		assertEquals(!was, marked(list, "陈美"));
		choose.findViewById(R.id.commit).performClick();
		host.run(2000);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(!was, recommended("2").contains("陈美"));
		host.top().findViewById(R.id.set_back).performClick();
		host.run(2000);
		// List equality also checks that the strip shows the server's recommendations in its
		// order.
		assertEquals(recommended("2"), strip(host.top().findViewById(R.id.linRecommand)));
	}

	@Test
	public void onlyTheChangedMarksReachTheServer() throws Exception {
		Activity choose = open("13800000002", true, R.id.set_expert_recommend);
		ListView list = rows(choose);
		List<String> before = recommended("2");
		// Marked and unmarked again: no change.
		tapRow(list, "陈美");
		host.run(200);
		tapRow(list, "陈美");
		host.run(200);
		// A recommendation unmarked is taken back.
		boolean was = before.contains("李晓婷");
		tapRow(list, "李晓婷");
		host.run(200);
		choose.findViewById(R.id.commit).performClick();
		host.run(2000);
		List<String> after = recommended("2");
		assertEquals(before.contains("陈美"), after.contains("陈美"));
		assertEquals(!was, after.contains("李晓婷"));
		// Recommendations the screen never touched survive the save, since only changed marks are
		// sent.
		assertTrue("an expert not listed stays", after.contains("刘洋"));
	}

	@Test
	public void listSpinnerClosesAfterFourSecondsWhenTheServerDoesNotAnswer() throws Exception {
		host.login("13800000002", "123456", true);
		Field base = HttpUtil.class.getDeclaredField("baseUrl");
		Field client = HttpUtil.class.getDeclaredField("client");
		base.setAccessible(true);
		client.setAccessible(true);
		// Port 0 takes a free loopback port. This socket accepts connections but never answers, so
		// the request hangs until the screen's four-second limit. Pending requests are cancelled
		// afterwards so the hanging call does not outlive the test.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// HttpUtil's private base URL is redirected by reflection, so the list request goes to
			// the silent socket.
			base.set(HttpUtil.getInstance(), "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
			host.start(new Intent(RuntimeEnvironment.getApplication(), ExpertRecommendForSetActivity.class));
			assertTrue(TipTool.isDialogShow());
			// 4100 ms is just past the four seconds after which the loading dialog must close.
			host.run(4100);
			assertFalse(TipTool.isDialogShow());
		} finally {
			((AsyncHttpClient) client.get(HttpUtil.getInstance())).cancelAllRequests(true);
		}
	}
}
