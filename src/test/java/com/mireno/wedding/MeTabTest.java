/*
 * Exercises the "me" tab for newlyweds and experts under Robolectric, against the server that
 * AppHost reaches on its port. Each test logs in through me(), which launches, logs in and opens
 * the tab. page() finds that tab's fragment, and list() its refreshable ListView, whose rows come
 * from AppHost.rows. Started screens are mostly checked from the shadow application's queue of
 * intents, which nextStarted() takes one at a time. Some tests instead advance the looper and read
 * the top activity. outage() makes a server path fail until it is reset in finally. fans() asks
 * the server directly, to check what an unfollow changed there.
 */
package com.mireno.wedding;

import static com.mireno.wedding.AppHost.outage;
import static com.mireno.wedding.AppHost.pullDown;
import static com.mireno.wedding.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.DailyTipsActivity;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.FinderDetailActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.ImagePreviewActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.PublishedActivity;
import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.activity.TestPicActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivityNew;
import com.mireno.wedding.model.CollectInfo;
import com.mireno.wedding.model.ImageItem;
import com.mireno.wedding.model.ProductionInfo;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Bimp;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "me" tab of a newlywed and of an expert: the login gate, favourites, follows and fans, the
 * expert's info and works, and publishing a work.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * Relative to the working directory; supplies the bytes of every camera and gallery picture
	 * the tests create.
	 */
	private static final Path PICTURE = Paths.get("stubs/server/files/opus.png");
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_start", false).commit();
		// The app's statics outlive a test, where a phone's process would not: the picks of a work.
		Bimp.pickedPaths.clear();
	}

	@Test
	public void loggedOutPageLogsInThenShowsTheNewlywedsHeader() {
		host.launch();
		Activity home = host.run(2000);
		home.findViewById(R.id.tab_me).performClick();
		host.run(500);
		assertTrue(home.findViewById(R.id.noLoginLayout).isShown());
		home.findViewById(R.id.btnNoLoginSetting).performClick();
		// The setting button is checked by the intent it queues, taken from the shadow
		// application's queue, not by running it.
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.btnLogin).performClick();
		Activity login = host.run(500);
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_eidttext_username)).setText("13900000002");
		((EditText) login.findViewById(R.id.login_eidttext_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// After a successful login the stack returns to the same home instance, now showing the
		// logged-in header.
		assertEquals(home, host.run(3000));
		assertFalse(home.findViewById(R.id.noLoginLayout).isShown());
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("阿杰", "上海", "2027-10-1")));
		// Any follower count is accepted; only the "粉丝" label followed by digits is required.
		assertTrue(texts.stream().anyMatch(t -> t.matches("粉丝\\d+")));
		home.findViewById(R.id.btnUserSetting).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void favouritesOpenTheirDetailAndALongPressDeletesUntilTheEmptyStateShows() {
		Activity home = me("13900000002", false);
		ListView list = list(home);
		List<CollectInfo> favourites = rows(list);
		assertFalse(favourites.isEmpty());
		for (int i = 0; i < favourites.size(); i++) {
			// Row positions are offset by the header views, and no view is passed because the
			// listener reads only the position.
			list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
			Intent detail = nextStarted();
			// Type "0" opens FinderDetailActivity with the "fid" extra, and any other type opens
			// TipsDetailActivity with "tpid"; both carry the collect id.
			boolean note = "0".equals(favourites.get(i).getType());
			assertEquals((note ? FinderDetailActivity.class : TipsDetailActivity.class).getName(), detail.getComponent().getClassName());
			assertEquals(favourites.get(i).getCollectId(), detail.getStringExtra(note ? "fid" : "tpid"));
		}
		// Deletes the top row until none remain; each pass needs one row fewer and the deleted
		// summary gone, so a deletion of the wrong row is caught.
		while (!rows(list).isEmpty()) {
			String gone = ((CollectInfo) rows(list).get(0)).getSummary();
			int count = rows(list).size();
			deleteRow(list, 0);
			assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
			assertEquals(count - 1, rows(list).size());
			assertTrue(rows(list).stream().noneMatch(r -> ((CollectInfo) r).getSummary().equals(gone)));
		}
		View empty = home.findViewById(R.id.btnDailyTips);
		// The empty layout's button exists and shows only after the last favourite is gone.
		assertTrue("the empty state shows", empty != null && empty.isShown());
		empty.performClick();
		assertEquals(DailyTipsActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.btnFinder).performClick();
		host.run(500);
		assertEquals(home, host.top());
		// Finder is a tab of home, so the button switches the pager to page 2 instead of starting
		// a screen.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void newlywedsFollowsOpenProfilesAndAnUnfollowRemovesTheRowAndAFan() throws Exception {
		Activity home = me("13900000002", false);
		home.findViewById(R.id.twoTab).performClick();
		ListView list = list(home);
		host.run(1500);
		// Back from the settings the profile reloads, and the follows stay on the list.
		home.findViewById(R.id.btnUserSetting).performClick();
		// run returns the settings screen, which is finished at once so home resumes and reloads
		// the profile.
		host.run(1000).finish();
		host.run(1500);
		List<UserInfo> follows = rows(list);
		assertFalse(follows.isEmpty());
		for (int i = 0; i < follows.size(); i++) {
			list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
			assertProfile(nextStarted(), follows.get(i));
		}
		while (!rows(list).isEmpty()) {
			UserInfo gone = (UserInfo) rows(list).get(0);
			int count = rows(list).size();
			// Read from the server before the unfollow, so the check after it proves the server's
			// count fell by one.
			int fans = fans(gone.getUid());
			deleteRow(list, 0);
			assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
			assertEquals(count - 1, rows(list).size());
			assertTrue(rows(list).stream().noneMatch(r -> ((UserInfo) r).getUid().equals(gone.getUid())));
			assertEquals(fans - 1, fans(gone.getUid()));
		}
		assertTrue(home.findViewById(R.id.txtConcernTip).isShown());

		userTabOpensAProfile(home, R.id.threeTab);
		Dialog shown = ShadowDialog.getLatestDialog();
		// On the fans tab, a long press must open no delete dialog: the latest dialog stays the
		// one seen before.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		assertSame("fans have no delete", shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void expertInfoShowsContactsToCopyAndRecommendedExperts() {
		Activity home = me("13800000001", true);
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("李晓婷", "北京", "摄影师")));
		ListView list = list(home);
		host.run(500);
		// The info row follows the headers; subtracting the first visible position turns that
		// adapter position into a child index.
		View info = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("lxt_photo", ((TextView) info.findViewById(R.id.txtWeixin)).getText().toString());
		assertEquals("十年婚礼摄影经验，擅长自然光人像。", ((TextView) info.findViewById(R.id.txtBrief)).getText().toString());
		// A long press on the contact opens a popup, and clicking its content copies the shown
		// text to the clipboard.
		info.findViewById(R.id.weixin_layout).performLongClick();
		PopupWindow copy = shadowOf(app).getLatestPopupWindow();
		copy.getContentView().performClick();
		assertEquals("lxt_photo", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		LinearLayout recommended = (LinearLayout) info.findViewById(R.id.linRecommand);
		assertTrue(recommended.getChildCount() > 0);
		recommended.getChildAt(0).performClick();
		Intent profile = nextStarted();
		assertEquals(ExpertUserInfoDetailActivityNew.class.getName(), profile.getComponent().getClassName());
		// Each recommended expert's view carries the uid as its tag, which the profile intent must
		// carry on.
		assertEquals(recommended.getChildAt(0).getTag(), profile.getStringExtra("uid"));

		userTabOpensAProfile(home, R.id.threeTab);
		userTabOpensAProfile(home, R.id.fourTab);
	}

	@Test
	public void worksPageOnOpenInThePreviewShowTheirPriceAndALongPressDeletesAfterPaging() {
		Activity home = me("13800000001", true);
		ListView list = list(home);
		List<ProductionInfo> works = allWorks(home);
		// More than eight works means paging was needed, as a page holds eight rows, per the
		// delete check below.
		assertTrue(works.size() > 8);
		assertEquals("免费", price(works, "公益拍摄"));
		assertEquals("800-1.2k", price(works, "亲子全家福"));
		assertEquals("1.5K-2k", price(works, "情侣写真"));
		assertEquals("8K-12k", price(works, "旅拍套餐"));
		// Tapping the first work opens the preview of type "opus" for that work's id, with a
		// non-empty list of picture URIs.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent preview = nextStarted();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("opus", preview.getStringExtra("type"));
		assertEquals(works.get(0).getOid(), preview.getStringExtra("id"));
		assertFalse(preview.getStringArrayListExtra("uri_list").isEmpty());

		// After paging to the end a delete reloads the first page, without the deleted work.
		deleteRow(list, 0);
		assertEquals("删除作品成功", ShadowToast.getTextOfLatestToast());
		List<ProductionInfo> after = rows(list);
		// A delete reloads only the first page: eight rows, led by what was the second work.
		assertEquals(8, after.size());
		assertEquals(works.get(1).getOid(), after.get(0).getOid());
		assertTrue(after.stream().noneMatch(r -> r.getOid().equals(works.get(0).getOid())));
	}

	@Test
	public void aPhotoFromTheCameraIsPublishedAndAppearsUnderWorks() throws Exception {
		Activity home = me("13800000001", true);
		ListView list = list(home);
		List<ProductionInfo> before = allWorks(home);
		home.findViewById(R.id.btnPublish).performClick();
		// The publish button opens a popup whose camera item starts the capture intent.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The host's camera writes the photo where the app asked and answers with RESULT_OK.
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture intent names the output file in EXTRA_OUTPUT, and the picture is copied
		// there before the result is delivered, as a camera would write it.
		Files.copy(PICTURE, Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Activity published = host.run(1000);
		assertTrue(published instanceof PublishedActivity);
		// The picked paths hold exactly that one output path, and the publish grid shows one
		// picture.
		assertEquals(List.of(output.getPath()), Bimp.pickedPaths);
		assertEquals(1, ((GridView) published.findViewById(R.id.published_grid)).getAdapter().getCount());
		((EditText) published.findViewById(R.id.published_name)).setText("海边婚礼跟拍");
		// A price with cents, which the server keeps.
		((EditText) published.findViewById(R.id.published_price_start)).setText("1500.5");
		((EditText) published.findViewById(R.id.published_price_end)).setText("2000");
		published.findViewById(R.id.published_submit).performClick();
		assertEquals(home, host.run(3000));
		// A successful publish clears the picks and returns to home, whose works list is led by
		// the new work.
		assertTrue(Bimp.pickedPaths.isEmpty());
		List<ProductionInfo> works = rows(list);
		assertTrue(before.stream().noneMatch(w -> w.getOid().equals(works.get(0).getOid())));
		assertEquals("海边婚礼跟拍", works.get(0).getName());
		assertEquals("1", works.get(0).getPicCount());
		// The start price 1500.5 and end price 2000 come back as "1.5K-2k", and the picture count
		// as "1".
		assertEquals("1.5K-2k", works.get(0).getPrice());
	}

	@Test
	public void theAlbumPicksAtMostNinePicturesAndTheCameraAddsNoTenth() throws Exception {
		// The phone's gallery holds ten pictures.
		for (int i = 0; i < 10; i++) {
			ContentValues picture = new ContentValues();
			picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picture" + i + ".png");
			picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// Each inserted MediaStore row names a DATA path, which gets a real file so the album
			// can load it.
			Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
			try (Cursor file = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
				file.moveToFirst();
				Files.createDirectories(Paths.get(file.getString(0)).getParent());
				Files.copy(PICTURE, Paths.get(file.getString(0)));
			}
		}
		Activity home = me("13800000001", true);
		home.findViewById(R.id.btnPublish).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity album = host.run(1000);
		assertTrue(album instanceof TestPicActivity);
		GridView grid = (GridView) album.findViewById(R.id.test_pic_grid);
		assertEquals(10, grid.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			// All ten are tapped, but only nine are taken: the tenth tap raises the limit toast.
			grid.performItemClick(null, i, i);
		}
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		List<String> picked = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			picked.add(((ImageItem) grid.getAdapter().getItem(i)).imagePath);
		}
		// The picks keep the order of the first nine grid items.
		assertEquals(picked, Bimp.pickedPaths);
		album.findViewById(R.id.test_pic_done).performClick();
		Activity published = host.run(1000);
		assertTrue(published instanceof PublishedActivity);
		assertEquals(9, ((GridView) published.findViewById(R.id.published_grid)).getAdapter().getCount());
		published.findViewById(R.id.published_back).performClick();
		assertEquals(home, host.run(500));
		home.findViewById(R.id.btnPublish).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = nextStarted();
		// The camera answers with RESULT_OK, but no file was written and nine pictures are already
		// picked, so the app stays on home and adds no path.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(home, host.run(500));
		assertEquals(9, Bimp.pickedPaths.size());
	}

	@Test
	public void aPendingExpertGetsTheReviewNoticeAndEmptyStates() {
		Activity home = me("13800000013", true);
		// A pending expert's publish button shows the status notice popup instead of the publish
		// menu.
		home.findViewById(R.id.btnPublish).performClick();
		PopupWindow review = shadowOf(app).getLatestPopupWindow();
		assertTrue(review.isShowing());
		assertEquals(app.getString(R.string.status_tip), ((TextView) review.getContentView()).getText().toString());
		review.dismiss();
		home.findViewById(R.id.twoTab).performClick();
		host.run(1500);
		assertTrue(host.texts().contains(app.getString(R.string.production_nocontent)));
		// The empty works page shows its text but hides the publish button for this account.
		assertFalse(home.findViewById(R.id.btnEmptyPublish).isShown());
		home.findViewById(R.id.threeTab).performClick();
		host.run(1500);
		assertTrue(home.findViewById(R.id.txtConcernTip).isShown());
		home.findViewById(R.id.fourTab).performClick();
		host.run(1500);
		assertTrue(home.findViewById(R.id.txtFansTip).isShown());
	}

	@Test
	public void aFailedRefreshEndsItsSpinnerAndEmptiesTheListWithItsRows() throws Exception {
		Activity home = me("13800000001", true);
		PullToRefreshListView pull = (PullToRefreshListView) page(home).getView().findViewById(R.id.pullListView);
		ListView list = pull.getRefreshableView();
		try {
			// The recommendations can't be had: the screen's 10 s timeout ends the spinner.
			outage("user/recommend", "503");
			pullDown(page(home), pull);
			host.run(1000);
			// Still spinning after one second, which shows that the timeout, not a reply, ends it
			// after ten more seconds.
			assertTrue(pull.isRefreshing());
			host.run(10000);
			assertFalse(pull.isRefreshing());
			home.findViewById(R.id.threeTab).performClick();
			host.run(1500);
			assertFalse(rows(list).isEmpty());
			// This outage leads to the busy-server toast, after which the list count must still
			// match headers, rows and footers.
			outage("attentions/attentionslist", "200");
			pullDown(page(home), pull);
			host.run(1500);
		} finally {
			// An empty value ends each outage, so later tests get normal replies.
			outage("user/recommend", "");
			outage("attentions/attentionslist", "");
		}
		assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(list.getHeaderViewsCount() + rows(list).size() + list.getFooterViewsCount(), list.getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void favouritesChangedElsewhereReloadTheirFirstPageAndAFailedRefreshEmptiesTheirRows() throws Exception {
		Activity home = me("13900000001", false);
		PullToRefreshListView pull = (PullToRefreshListView) page(home).getView().findViewById(R.id.pullListView);
		ListView list = pull.getRefreshableView();
		// Pull-up stays possible while the mode is BOTH; the loop stops once the last page has
		// switched it off.
		while (pull.getMode() == PullToRefreshBase.Mode.BOTH) {
			((PullToRefreshBase.OnRefreshListener2<ListView>) page(home)).onPullUpToRefresh(pull);
			host.run(1500);
		}
		List<CollectInfo> all = rows(list);
		assertTrue(all.size() > 8);
		// Paged to the end, a tip is taken out of the favourites and put back: it heads the first page.
		CollectInfo tip = all.stream().filter(c -> "1".equals(c.getType())).findFirst().get();
		list.performItemClick(null, list.getHeaderViewsCount() + all.indexOf(tip), 0);
		Activity detail = host.run(1500);
		// The first menu tap takes the tip out of the favourites and the second puts it back, so
		// it becomes the newest favourite.
		detail.findViewById(R.id.menu).performClick();
		host.run(1500);
		detail.findViewById(R.id.menu).performClick();
		host.run(1500);
		detail.finish();
		host.run(1500);
		List<CollectInfo> after = rows(list);
		// Back on home, the list holds only the reloaded first page of eight, headed by the
		// re-added tip.
		assertEquals(8, after.size());
		assertEquals(tip.getCollectId(), after.get(0).getCollectId());
		try {
			outage("favorites/favoriteslist", "200");
			pullDown(page(home), pull);
			host.run(1500);
		} finally {
			outage("favorites/favoriteslist", "");
		}
		assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(list.getHeaderViewsCount() + rows(list).size() + list.getFooterViewsCount(), list.getCount());
	}

	private Activity me(String phone, boolean expert) {
		host.launch();
		host.run(2000);
		// The password is the same for every test account; the flag says whether it is an expert.
		host.login(phone, "123456", expert);
		Activity home = host.top();
		home.findViewById(R.id.tab_me).performClick();
		host.run(1500);
		return home;
	}

	private static Fragment page(Activity home) {
		// The "me" fragment is the attached one whose view holds noLoginLayout; get() fails the
		// test if none is attached.
		return ((HomeActivity) home).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f != null && f.getView() != null && f.getView().findViewById(R.id.noLoginLayout) != null).findFirst().get();
	}

	private static ListView list(Activity home) {
		return ((PullToRefreshListView) page(home).getView().findViewById(R.id.pullListView)).getRefreshableView();
	}

	/** Shows the works tab and pulls the list up until the server has no next page. */
	@SuppressWarnings("unchecked")
	private List<ProductionInfo> allWorks(Activity home) {
		// twoTab is the works tab for an expert, the account allWorks is used with.
		home.findViewById(R.id.twoTab).performClick();
		host.run(1500);
		PullToRefreshListView pull = (PullToRefreshListView) page(home).getView().findViewById(R.id.pullListView);
		while (pull.getMode() == PullToRefreshBase.Mode.BOTH) {
			((PullToRefreshBase.OnRefreshListener2<ListView>) page(home)).onPullUpToRefresh(pull);
			host.run(1500);
		}
		return rows(pull.getRefreshableView());
	}

	private void deleteRow(ListView list, int row) {
		// Long-presses the row past the headers, then confirms with del_tip and waits for the
		// server's answer and reload.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + row, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tip).performClick();
		host.run(1500);
	}

	private Intent nextStarted() {
		// Takes the next queued intent, so every started screen must be taken in order or later
		// checks see stale intents.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Shows a tab of user rows, which is not empty, and taps its first row. */
	private void userTabOpensAProfile(Activity home, int tab) {
		home.findViewById(tab).performClick();
		host.run(1500);
		ListView list = list(home);
		List<UserInfo> users = rows(list);
		assertFalse(users.isEmpty());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertProfile(nextStarted(), users.get(0));
	}

	private static void assertProfile(Intent profile, UserInfo user) {
		// User type "1" opens the expert profile; any other type opens the newlywed profile, both
		// with the uid extra.
		Class<?> page = "1".equals(user.getType()) ? ExpertUserInfoDetailActivityNew.class : WeddingUserInfoDetailActivityNew.class;
		assertEquals(page.getName(), profile.getComponent().getClassName());
		assertEquals(user.getUid(), profile.getStringExtra("uid"));
	}

	private static String price(List<ProductionInfo> works, String title) {
		// get() fails the test if no work has that exact name.
		return works.stream().filter(w -> w.getName().equals(title)).findFirst().get().getPrice();
	}

	/** The user's follower count as the server tells it. */
	private static int fans(String uid) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + AppHost.PORT + "/api/user/show?showuid=" + uid).openStream()) {
			// The \A delimiter makes next() return the whole reply at once.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// If attention_num is missing or not a quoted number, replaceAll leaves the text
			// unchanged and parseInt throws.
			return Integer.parseInt(json.replaceAll(".*\"attention_num\":\"(\\d+)\".*", "$1"));
		}
	}
}
