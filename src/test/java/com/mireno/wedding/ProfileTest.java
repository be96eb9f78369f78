/*
 * Drives the profile screens under Robolectric through an AppHost that starts activities, advances
 * time by a given number of milliseconds and hands back the activity then on top. Every check
 * compares what the screens show with the server's replies. The helpers at the bottom read a
 * profile's PullToRefreshListView: rows turns each adapter row between the headers and the footers
 * into its visible texts, and has, indexOf, score, click and longClick find rows by those texts,
 * always adding the header count to the position. A test that logs in does so before it opens a
 * screen, and tests that change server data through read put it back before they end.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.CommentActivity;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivity;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.ImagePreviewActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.PublishedActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivity;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivityNew;
import com.mireno.wedding.fragment.CollectFragment;
import com.mireno.wedding.fragment.CommentFragment;
import com.mireno.wedding.fragment.ConcernFragment;
import com.mireno.wedding.fragment.FansFragment;
import com.mireno.wedding.model.CollectInfo;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Bimp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Another user's profile: an expert's info, works and reviews; a newlywed's favourites, follows and
 * fans; following and unfollowing; writing a review; and the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The application context, used to build intents, read string resources and reach the
	 * clipboard.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Made again before each test, so no started activity or login carries over from an earlier
	 * test.
	 */
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		host.launchLater();
	}

	@Test
	public void expertProfileShowsInfoRecommendationsWorksAndReviews() {
		// open waits 1500 ms, long enough for the first reply to fill the header and the first
		// tab.
		Activity expert = open(ExpertUserInfoDetailActivityNew.class, "1");
		assertTrue(expert instanceof ExpertUserInfoDetailActivityNew);
		assertTrue(host.texts().containsAll(List.of("李晓婷", "北京", "摄影师")));
		assertTrue(((RatingBar) expert.findViewById(R.id.ratingBarEvaluation)).getRating() > 0);
		// The first row of the info tab holds the intro, the two handles, the phone and the
		// address in that order. Only the first five texts are pinned, because the same row also
		// carries the recommended experts checked next.
		assertEquals(List.of("十年婚礼摄影经验，擅长自然光人像。", "@李晓婷摄影", "lxt_photo", "13800000001", "北京市朝阳区建国路1号"), rows(expert).get(0).subList(0, 5));
		assertTrue(rows(expert).get(0).containsAll(List.of("王磊", "化妆师", "陈美")));

		// A long press copies; the phone row offers a call.
		expert.findViewById(R.id.weixin_layout).performLongClick();
		// The long press opens a popup window, and clicking its content copies the handle. The
		// clipboard then holds only the handle, without its label.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		assertEquals("lxt_photo", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		expert.findViewById(R.id.layoutTelNum).performClick();
		// Tapping the phone row opens a confirm dialog, and its complete button starts an
		// ACTION_CALL intent whose tel: URI is built from the number shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.complete).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		// Works, a page then the next; a tap previews the work.
		expert.findViewById(R.id.twoTab).performClick();
		// One page of works is eight rows, and row 5 shows its price as a word rather than as a
		// range.
		host.run(1500);
		assertEquals(8, rows(expert).size());
		assertEquals(List.of("夜景婚纱照", "2张", "3.5K-4.5k"), rows(expert).get(0));
		assertEquals(List.of("公益拍摄", "1张", "免费"), rows(expert).get(5));
		// The next page is appended, so the last row comes from the second page.
		pullUp(expert);
		assertEquals("胡同中式婚礼跟拍", rows(expert).get(rows(expert).size() - 1).get(0));
		// Tapping a work opens the preview with type "opus" and one URI per image, so the two URIs
		// match the "2张" shown in the row.
		click(expert, 0);
		Activity preview = host.run(1000);
		assertTrue(preview instanceof ImagePreviewActivity);
		assertEquals("opus", preview.getIntent().getStringExtra("type"));
		assertEquals(2, preview.getIntent().getStringArrayListExtra("uri_list").size());
		// Finishing the preview and waiting brings the profile back on top before the next tab is
		// tapped.
		preview.finish();
		host.run(500);

		// Reviews, newest first, with their scores, a page then the next.
		expert.findViewById(R.id.threeTab).performClick();
		host.run(1500);
		assertEquals(8, rows(expert).size());
		// Reviews come newest first, so the oldest one lies beyond the first eight rows and only
		// appears after paging.
		assertFalse(has(rows(expert), "拍得非常自然，很满意！"));
		pullUp(expert);
		assertTrue(has(rows(expert), "拍得非常自然，很满意！"));
		// score finds the row by its content and reads that row's RatingBar.
		assertEquals(3f, score(expert, "整体不错，修图稍慢。"), 0);
		assertEquals(5f, score(expert, "拍得非常自然，很满意！"), 0);

		// The recommended experts strip opens their profiles.
		expert.findViewById(R.id.oneTab).performClick();
		host.run(200);
		// tapText climbs from the matching TextView to the nearest ancestor with a click listener,
		// and the screen it opens carries uid "2".
		tapText(expert, "王磊");
		Activity other = host.run(1500);
		assertEquals("2", other.getIntent().getStringExtra("uid"));
		assertTrue(host.texts().contains("王磊"));
	}

	@Test
	public void followAndUnfollowShowInFansAndTheFollowerCount() {
		host.login("13900000004", "123456", false);
		Activity profile = open(WeddingUserInfoDetailActivityNew.class, "16");
		// The follower count is read from the header before anything changes, so the checks below
		// compare against it.
		int fans = fans(profile);
		profile.findViewById(R.id.threeTab).performClick();
		host.run(1000);
		// The third tab lists fans, and the logged-in user is not among them before the follow.
		assertFalse(has(rows(profile), "大鹏"));
		profile.findViewById(R.id.imgConcern).performClick();
		host.run(1000);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// Following raises the count by one and adds the user to the fans list without the screen
		// being opened again.
		assertEquals(fans + 1, fans(profile));
		assertTrue(has(rows(profile), "大鹏"));
		// A second tap on the same button unfollows, which puts back both the count and the list.
		profile.findViewById(R.id.imgConcern).performClick();
		host.run(1000);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(fans, fans(profile));
		assertFalse(has(rows(profile), "大鹏"));

		// An expert, then the follow is in the follower's follows, where its owner removes it.
		Activity expert = open(ExpertUserInfoDetailActivityNew.class, "7");
		expert.findViewById(R.id.imgConcern).performClick();
		host.run(1000);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// On an expert's page a follow shows by switching the button's background to the selected
		// drawable.
		assertEquals(R.drawable.concern_selected, shadowOf(expert.findViewById(R.id.imgConcern).getBackground()).getCreatedFromResId());
		Activity own = open(WeddingUserInfoDetailActivityNew.class, "17");
		own.findViewById(R.id.twoTab).performClick();
		host.run(1000);
		// The row is found once and used for both the tap and the long press, since the list does
		// not change in between.
		int row = indexOf(rows(own), "孙悦");
		click(own, row);
		// Tapping a follow opens that user's page with their uid.
		assertEquals("7", host.run(1500).getIntent().getStringExtra("uid"));
		host.top().finish();
		host.run(500);
		// On one's own follows a long press offers an unfollow, and confirming it drops the row.
		longClick(own, row);
		TextView remove = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.del_tip);
		assertEquals("取消关注", remove.getText().toString());
		remove.performClick();
		host.run(1000);
		assertFalse(has(rows(own), "孙悦"));
	}

	@Test
	public void reviewAppearsWithItsScoreAndTheRatingIsRecomputed() {
		Activity expert = reviewsOf("8");
		// Text of spaces only is refused with a toast, and CommentActivity stays on top, so the
		// same screen can be filled again.
		review(expert, 3, "   ");
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		Activity comment = host.top();
		assertTrue(comment instanceof CommentActivity);
		((EditText) comment.findViewById(R.id.edit_area)).setText("  造型很精致  ");
		comment.findViewById(R.id.publish).performClick();
		// A successful publish returns to the expert's page.
		assertEquals(expert, host.run(1500));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new review goes to row 0, with the reviewer's name first and the content third.
		assertEquals(List.of("大鹏"), rows(expert).get(0).subList(0, 1));
		assertEquals("造型很精致", rows(expert).get(0).get(2));
		assertEquals(3f, score(expert, "造型很精致"), 0);

		// Opened again, the header shows the average of the reviews.
		float sum = 0;
		// Sums the stars of the loaded rows, finding each row by its content, which is its third
		// text.
		for (List<String> review : rows(expert)) {
			sum += score(expert, review.get(2));
		}
		Activity again = open(ExpertUserInfoDetailActivityNew.class, "8");
		// A page opened again shows the mean rounded to the nearest whole star. For example,
		// scores of 3 and 4 give 3.5, which rounds to 4.
		assertEquals(Math.round(sum / rows(expert).size()), ((RatingBar) again.findViewById(R.id.ratingBarEvaluation)).getRating(), 0);
	}

	@Test
	public void reviewWrittenAfterReadingOlderPagesShowsAtTheTop() {
		Activity expert = reviewsOf("7");
		// Nine reviews are more than one page of eight, so the pull up that follows loads an older
		// page.
		for (int i = 0; i < 9; i++) {
			review(expert, 5, "第" + i + "条");
		}
		pullUp(expert);
		review(expert, 4, "翻页后写的评价");
		// The review written after paging must be at row 0, not appended after the older page.
		assertEquals("翻页后写的评价", rows(expert).get(0).get(2));
	}

	/** An expert's reviews, seen by the newlywed who writes them. */
	private Activity reviewsOf(String uid) {
		// Logs in as a newlywed, since only a logged-in user may write a review.
		host.login("13900000004", "123456", false);
		Activity expert = open(ExpertUserInfoDetailActivityNew.class, uid);
		expert.findViewById(R.id.threeTab).performClick();
		host.run(1000);
		return expert;
	}

	private void review(Activity expert, int stars, String text) {
		// Uses the write button of the newer page.
		review(expert.findViewById(R.id.btnWriteComment), stars, text);
	}

	/**
	 * Takes the button itself, so an older page with its own write button can use the same steps.
	 */
	private void review(View write, int stars, String text) {
		write.performClick();
		// The short wait is enough for CommentActivity to come on top, and it is the activity the
		// waiting call returns.
		Activity comment = host.run(300);
		((RatingBar) comment.findViewById(R.id.evaluation_num)).setRating(stars);
		((EditText) comment.findViewById(R.id.edit_area)).setText(text);
		comment.findViewById(R.id.publish).performClick();
		// Waits for the publish to finish and for the page the user returns to to reload.
		host.run(1000);
	}

	/** The older expert page: a review written after paging on shows at the top too. */
	@Test
	public void olderExpertPageShowsAReviewWrittenAfterPagingAtTheTop() {
		host.login("13900000004", "123456", false);
		// The older expert page keeps its tabs in a TabHost of fragments, and tab 2 holds
		// CommentFragment.
		Activity expert = host.start(new Intent(app, ExpertUserInfoDetailActivity.class).putExtra("uid", "1"));
		host.run(1500);
		((TabHost) expert.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		host.run(1500);
		Fragment reviews = fragment(expert, CommentFragment.class);
		// pagedOn calls the fragment's own pull-up handler, so the list has moved past its first
		// page before the review is written.
		ListView list = pagedOn(reviews, R.id.comment_list);
		review(reviews.getView().findViewById(R.id.write_comment), 4, "旧页面翻页后写的评价");
		// AppHost.rows returns the adapter's items as models, so the content is read from the
		// CommentInfo rather than from a view.
		assertEquals("旧页面翻页后写的评价", AppHost.<CommentInfo>rows(list).get(0).getContent());
	}

	/**
	 * The older newlywed page: a favourite or a follow removed after paging on leaves the list
	 * reloaded, without it. Each is put back afterwards, as the user would.
	 */
	@Test
	public void olderNewlywedPageReloadsItsListsAfterARemovalThatFollowsPaging() throws IOException {
		host.login("13900000001", "123456", false);
		Activity own = host.start(new Intent(app, WeddingUserInfoDetailActivity.class).putExtra("uid", "14"));
		host.run(1500);
		ListView favourites = pagedOn(fragment(own, CollectFragment.class), R.id.collect_list);
		// The favourite is read before removal, so it can be checked as gone and then added back.
		CollectInfo favourite = AppHost.<CollectInfo>rows(favourites).get(0);
		removeFirst(favourites);
		// A favourite is matched on both its id and its type.
		assertTrue(AppHost.<CollectInfo>rows(favourites).stream().noneMatch(f -> f.getCollectId().equals(favourite.getCollectId()) && f.getType().equals(favourite.getType())));
		// Adds the favourite back on the server and requires a reply with ret 0.
		read("favorites/add?uid=14&mid=" + favourite.getCollectId() + "&type=" + favourite.getType());

		((TabHost) own.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		host.run(1500);
		ListView follows = pagedOn(fragment(own, ConcernFragment.class), R.id.concern_list);
		UserInfo followed = AppHost.<UserInfo>rows(follows).get(0);
		removeFirst(follows);
		assertTrue(AppHost.<UserInfo>rows(follows).stream().noneMatch(u -> u.getUid().equals(followed.getUid())));
		// Follows the user again, so the account is left as it was found.
		read("Master/AddAttention?uid=14&attentionuid=" + followed.getUid());
	}

	/** The older page's follows and fans, paged on, start at the first page when shown again: a new one shows on top. */
	@Test
	public void olderPageFollowsAndFansShownAgainAfterPagingStartAtTheFirstPage() throws IOException {
		// No login is needed, since only lists are read.
		Activity page = host.start(new Intent(app, WeddingUserInfoDetailActivity.class).putExtra("uid", "1"));
		host.run(1500);
		TabHost tabs = (TabHost) page.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		host.run(1500);
		// Both lists are paged past their first page before the server data changes.
		ListView follows = pagedOn(fragment(page, ConcernFragment.class), R.id.concern_list);
		tabs.setCurrentTab(2);
		host.run(1500);
		ListView fans = pagedOn(fragment(page, FansFragment.class), R.id.fans_list);
		// Adds user 12 as both a follow and a fan of user 1 directly on the server.
		read("Master/AddAttention?uid=1&attentionuid=12");
		read("Master/AddAttention?uid=12&attentionuid=1");
		tabs.setCurrentTab(1);
		host.run(1500);
		// Showing the tab again must reload from the first page, where the newest entry comes
		// first.
		assertEquals("12", AppHost.<UserInfo>rows(follows).get(0).getUid());
		tabs.setCurrentTab(2);
		host.run(1500);
		assertEquals("12", AppHost.<UserInfo>rows(fans).get(0).getUid());
		// Removes both follows, so the account is left as it was found.
		read("Master/DelAttention?uid=1&attentionuid=12");
		read("Master/DelAttention?uid=12&attentionuid=1");
	}

	/** The older pages' follows, fans and reviews, reloaded while the server refuses: each list view is told. */
	@Test
	@SuppressWarnings("unchecked")
	public void olderPagesListsStayInStepWithTheirRowsWhenTheServerRefusesAReload() throws Exception {
		Activity newlywed = host.start(new Intent(app, WeddingUserInfoDetailActivity.class).putExtra("uid", "14"));
		host.run(1500);
		// Shows tabs 1 and 2 so both fragments load rows, which the loop below requires to be
		// non-empty.
		for (int tab = 1; tab <= 2; tab++) {
			((TabHost) newlywed.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
			host.run(1500);
		}
		Activity expert = host.start(new Intent(app, ExpertUserInfoDetailActivity.class).putExtra("uid", "1"));
		host.run(1500);
		((TabHost) expert.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		host.run(1500);
		Fragment[] lists = {fragment(newlywed, ConcernFragment.class), fragment(newlywed, FansFragment.class), fragment(expert, CommentFragment.class)};
		int[] ids = {R.id.concern_list, R.id.fans_list, R.id.comment_list};
		// The server answers a path it doesn't know with an error reply.
		String url = AppHost.baseUrl(u -> u + "old/");
		try {
			for (int i = 0; i < ids.length; i++) {
				PullToRefreshListView pull = (PullToRefreshListView) lists[i].getView().findViewById(ids[i]);
				assertFalse(AppHost.rows(pull.getRefreshableView()).isEmpty());
				((PullToRefreshBase.OnRefreshListener2<ListView>) lists[i]).onPullDownToRefresh(pull);
				host.run(1500);
				// The ListView's count must match its adapter's after the refusal, which only
				// holds if the list was told the rows changed.
				assertEquals(pull.getRefreshableView().getAdapter().getCount(), pull.getRefreshableView().getCount());
			}
		} finally {
			AppHost.baseUrl(u -> url);
		}
	}

	/** A pull-down on the favourites, then on the follows, that the server refuses: the list view is told of the emptied rows. */
	@Test
	public void aRefusedPullDownOnTheFavouritesOrTheFollowsKeepsTheListInStepWithItsRows() throws IOException {
		Activity profile = open(WeddingUserInfoDetailActivityNew.class, "14");
		int[] tabs = {R.id.oneTab, R.id.twoTab};
		String[] paths = {"favorites/favoriteslist", "attentions/attentionslist"};
		for (int i = 0; i < tabs.length; i++) {
			// The first tab is favourites and the second is follows, each fetched from the
			// matching path in paths.
			profile.findViewById(tabs[i]).performClick();
			// Long enough for the spinner of a refusal before to end at its timeout, which measures the list again.
			host.run(3000);
			assertFalse(rows(profile).isEmpty());
			try {
				// Makes the list's path fail. It is lifted in finally, so a failed check cannot
				// leave the outage in place for later tests.
				AppHost.outage(paths[i], "200");
				AppHost.pullDown(profile, (PullToRefreshListView) profile.findViewById(R.id.pullListView));
				host.run(1500);
			} finally {
				AppHost.outage(paths[i], "");
			}
			// A refused reload shows the busy toast.
			assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
			ListView list = list(profile);
			// The list's count must equal its headers plus its rows plus its footers, so the
			// ListView agrees with the emptied rows.
			assertEquals(list.getHeaderViewsCount() + AppHost.rows(list).size() + list.getFooterViewsCount(), list.getCount());
		}
	}

	private static Fragment fragment(Activity page, Class<? extends Fragment> type) {
		// Takes the first fragment of the given type. get throws if none is attached, which fails
		// the test.
		return ((FragmentActivity) page).getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
	}

	/** A fragment's list after a pull up to its next page. */
	@SuppressWarnings("unchecked")
	private ListView pagedOn(Fragment fragment, int id) {
		// The fragment's layout holds the pull list under the given id.
		PullToRefreshListView pull = (PullToRefreshListView) fragment.getView().findViewById(id);
		((PullToRefreshBase.OnRefreshListener2<ListView>) fragment).onPullUpToRefresh(pull);
		host.run(1500);
		return pull.getRefreshableView();
	}

	/** Long-presses the first row and confirms. */
	private void removeFirst(ListView list) {
		// The row's position is shifted by the header count. No view is passed, and the id is 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		// Confirms the removal in the dialog that the long press opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tip).performClick();
		host.run(1500);
	}

	private void read(String path) throws IOException {
		// Calls the server at the app's base URL plus the path. A reply containing "ret":0 counts
		// as success.
		try (InputStream in = new URL(app.getString(R.string.server_url) + path).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"ret\":0"));
		}
	}

	@Test
	public void newlywedProfileShowsFavouritesFollowsAndFans() {
		Activity profile = open(WeddingUserInfoDetailActivityNew.class, "16");
		assertTrue(host.texts().containsAll(List.of("甜甜", "广东", "2027-6-6")));
		// The empty-favourites text shows, because this user has no favourites.
		assertTrue(host.texts().contains(app.getString(R.string.collect_nocontent_user)));
		// The daily tips button stays hidden on this profile.
		assertFalse(profile.findViewById(R.id.btnDailyTips).isShown());
		profile.findViewById(R.id.twoTab).performClick();
		host.run(1000);
		// The second tab lists follows, and tapping a newlywed there opens a newlywed page.
		click(profile, indexOf(rows(profile), "小美"));
		Activity newlywed = host.run(1500);
		assertTrue(newlywed instanceof WeddingUserInfoDetailActivityNew);
		assertEquals("14", newlywed.getIntent().getStringExtra("uid"));
		newlywed.findViewById(R.id.threeTab).performClick();
		host.run(1000);
		// That user's fans include the first profile's owner, and tapping them opens uid 16.
		click(newlywed, indexOf(rows(newlywed), "甜甜"));
		assertEquals("16", host.run(1500).getIntent().getStringExtra("uid"));
		// Both opened pages are finished, so the first profile is back on top before its next tap.
		host.top().finish();
		host.run(500);
		newlywed.finish();
		host.run(500);
		// The same list opens an expert row on the expert page, so the screen is chosen per row.
		click(profile, indexOf(rows(profile), "李晓婷"));
		Activity expert = host.run(1500);
		assertTrue(expert instanceof ExpertUserInfoDetailActivityNew);
		assertEquals("1", expert.getIntent().getStringExtra("uid"));
	}

	@Test
	public void ownFavouriteOpensItsTipAndALongPressRemovesIt() {
		host.login("13900000004", "123456", false);
		Activity tip = host.start(new Intent(app, TipsDetailActivity.class).putExtra("tpid", "3"));
		host.run(1500);
		// The tip's menu button adds it to the favourites of the logged-in user.
		tip.findViewById(R.id.menu).performClick();
		host.run(1000);
		tip.finish();
		Activity own = open(WeddingUserInfoDetailActivityNew.class, "17");
		// On one's own page the follow button is gone.
		assertEquals(View.GONE, own.findViewById(R.id.imgConcern).getVisibility());
		int row = indexOf(rows(own), "理财小课堂");
		// A favourite tip opens TipsDetailActivity with its tpid.
		click(own, row);
		Activity opened = host.run(1500);
		assertTrue(opened instanceof TipsDetailActivity);
		assertEquals("3", opened.getIntent().getStringExtra("tpid"));
		opened.finish();
		host.run(500);
		// A long press on one's own favourite offers remove_favorite, and confirming it drops the
		// row.
		longClick(own, row);
		TextView remove = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.del_tip);
		assertEquals(app.getString(R.string.remove_favorite), remove.getText().toString());
		remove.performClick();
		host.run(1000);
		assertFalse(has(rows(own), "理财小课堂"));
	}

	@Test
	public void followAndReviewAskAVisitorToLogIn() {
		Activity expert = open(ExpertUserInfoDetailActivityNew.class, "7");
		// A visitor still sees the follow button.
		assertEquals(View.VISIBLE, expert.findViewById(R.id.imgConcern).getVisibility());
		expert.findViewById(R.id.imgConcern).performClick();
		// Without a login, following asks first in an alert whose title is concern_need_login.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.concern_need_login), shadowOf(ask).getTitle().toString());
		// The positive button opens LoginActivity, which is then closed without logging in.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.run(500) instanceof LoginActivity);
		host.top().finish();
		host.run(500);
		expert.findViewById(R.id.threeTab).performClick();
		host.run(1000);
		// Writing a review asks the same way, and the negative button leaves the expert's page on
		// top.
		expert.findViewById(R.id.btnWriteComment).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.comment_need_login), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(expert, host.run(500));

		// A newlywed's page asks in the same way before a follow.
		Activity newlywed = open(WeddingUserInfoDetailActivityNew.class, "16");
		newlywed.findViewById(R.id.imgConcern).performClick();
		assertEquals(app.getString(R.string.concern_need_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void ownExpertProfileHidesFollowAndALongPressOffersToDeleteAWork() {
		// Logs in as the expert whose page is opened next.
		host.login("13800000003", "123456", true);
		Activity own = open(ExpertUserInfoDetailActivityNew.class, "3");
		assertEquals(View.GONE, own.findViewById(R.id.imgConcern).getVisibility());
		// The latest dialog is kept, so a tap that opens none can be shown to leave it unchanged.
		Dialog last = ShadowDialog.getLatestDialog();
		own.findViewById(R.id.layoutTelNum).performClick();
		// Tapping one's own phone number opens no call dialog.
		assertEquals("no call to oneself", last, ShadowDialog.getLatestDialog());
		own.findViewById(R.id.twoTab).performClick();
		host.run(1000);
		// A long press on one's own work offers cancel_production.
		longClick(own, 0);
		TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.del_tip);
		assertEquals(app.getString(R.string.cancel_production), delete.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// On another's profile the follow shows and a long press offers nothing.
		Activity other = open(ExpertUserInfoDetailActivityNew.class, "1");
		assertEquals(View.VISIBLE, other.findViewById(R.id.imgConcern).getVisibility());
		other.findViewById(R.id.twoTab).performClick();
		host.run(1000);
		// The latest dialog is taken again, since the one above was dismissed.
		last = ShadowDialog.getLatestDialog();
		longClick(other, 0);
		// On another's works a long press opens no dialog.
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	/** The older expert page, made again as after a rotation, fills its restored message page. */
	@Test
	public void theOlderExpertPageFillsItsMessagePageAgainWhenRecreated() {
		String intro = "十年婚礼摄影经验，擅长自然光人像。";
		open(ExpertUserInfoDetailActivity.class, "1");
		assertTrue(host.texts().contains(intro));
		// Takes the page's controller off the host's list, so the screen made again can take its
		// place.
		ActivityController<? extends Activity> old = host.started.remove(host.started.size() - 1);
		Bundle state = new Bundle();
		// Saves the state before the page is torn down, just as a rotation does.
		old.saveInstanceState(state).pause().stop().destroy();
		// Builds a new page from the same intent and restores it with the saved state.
		host.started.add(Robolectric.buildActivity(ExpertUserInfoDetailActivity.class, old.getIntent()).setup(state));
		host.run(1500);
		// The restored info page must be filled again with the intro.
		assertTrue(host.texts().contains(intro));
	}

	@Test
	public void worksReplyAfterMovingToReviewsLeavesTheReviewsShown() {
		Activity expert = open(ExpertUserInfoDetailActivityNew.class, "1");
		expert.findViewById(R.id.threeTab).performClick();
		host.run(1500);
		List<List<String>> reviews = rows(expert);
		// Switches tabs without waiting, so the works reply arrives after the reviews tab is shown
		// again.
		expert.findViewById(R.id.oneTab).performClick();
		expert.findViewById(R.id.twoTab).performClick();
		expert.findViewById(R.id.threeTab).performClick();
		host.run(1500);
		// That late reply must not replace the reviews.
		assertEquals(reviews, rows(expert));
	}

	@Test
	public void aWorkWithADecimalPriceShowsAndADeleteAfterPagingReloadsTheFirstPage() {
		// Published from the me tab, which reloads its works after each.
		host.login("13800000009", "123456", true).findViewById(R.id.tab_me).performClick();
		host.run(1500);
		for (int i = 0; i < 9; i++) {
			// Each publish takes its image from Bimp.pickedPaths, so one path is added before each
			// one.
			Bimp.pickedPaths.add(new File("stubs/server/files/opus.png").getAbsolutePath());
			Activity publish = host.start(new Intent(app, PublishedActivity.class));
			((EditText) publish.findViewById(R.id.published_name)).setText("作品" + i);
			((EditText) publish.findViewById(R.id.published_price_start)).setText(i == 8 ? "99.5" : "100");
			((EditText) publish.findViewById(R.id.published_price_end)).setText("200");
			publish.findViewById(R.id.published_submit).performClick();
			host.run(1500);
		}
		Activity own = open(ExpertUserInfoDetailActivityNew.class, "9");
		own.findViewById(R.id.twoTab).performClick();
		host.run(1000);
		// The newest work is row 0, and its price keeps the decimal, as in 99.5-200.
		assertEquals(List.of("作品8", "1张", "99.5-200"), rows(own).get(0));
		pullUp(own);
		// After paging, all nine works are shown.
		assertEquals(9, rows(own).size());
		longClick(own, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tip).performClick();
		host.run(2000);
		assertEquals("删除作品成功", ShadowToast.getTextOfLatestToast());
		// Deleting after paging reloads the first page, which holds the eight works that remain.
		assertEquals(8, rows(own).size());
		assertFalse(has(rows(own), "作品8"));
	}

	@Test
	public void removingAFavouriteOrAFollowAfterPagingReloadsTheFirstPageWithoutIt() {
		host.login("13900000001", "123456", false);
		Activity own = open(WeddingUserInfoDetailActivityNew.class, "14");
		pullUp(own);
		// The first row of the favourites, read after paging, is the one removed below.
		List<String> favourite = rows(own).get(0);
		longClick(own, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tip).performClick();
		host.run(2000);
		assertFalse(rows(own).contains(favourite));
		own.findViewById(R.id.twoTab).performClick();
		host.run(1000);
		pullUp(own);
		// Follows are removed by name, since a row's position is not fixed.
		longClick(own, indexOf(rows(own), "郑琳"));
		ShadowDialog.getLatestDialog().findViewById(R.id.del_tip).performClick();
		host.run(2000);
		assertFalse(has(rows(own), "郑琳"));
	}

	private Activity open(Class<? extends Activity> screen, String uid) {
		// Every profile screen takes the user it shows as the uid extra.
		host.start(new Intent(app, screen).putExtra("uid", uid));
		return host.run(1500);
	}

	private static ListView list(Activity profile) {
		// Every newer profile screen keeps its tabs' rows in one list under pullListView.
		return ((PullToRefreshListView) profile.findViewById(R.id.pullListView)).getRefreshableView();
	}

	/** The texts of each row that the profile's list holds below its headers. */
	private static List<List<String>> rows(Activity profile) {
		ListView list = list(profile);
		List<List<String>> rows = new ArrayList<>();
		// Skips the headers and the footers, so index 0 is the first data row.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			List<String> texts = new ArrayList<>();
			// Passing a null convertView makes a fresh view for the row.
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(texts);
		}
		return rows;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped with all its children, so only texts a user would
		// see are kept.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are skipped, so a row's text positions count only shown texts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static boolean has(List<List<String>> rows, String text) {
		return indexOf(rows, text) >= 0;
	}

	/**
	 * Returns the first row holding the text, or -1 when no row does.
	 */
	private static int indexOf(List<List<String>> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The stars a review row shows. */
	private static float score(Activity expert, String content) {
		ListView list = list(expert);
		// The row index is shifted by the header count to become an adapter position.
		int position = list.getHeaderViewsCount() + indexOf(rows(expert), content);
		return ((RatingBar) list.getAdapter().getView(position, null, list).findViewById(R.id.evaluation)).getRating();
	}

	private static int fans(Activity newlywed) {
		// Strips the label from the count, so a text such as 粉丝12 parses to 12.
		return Integer.parseInt(((TextView) newlywed.findViewById(R.id.txtUserFans)).getText().toString().replace("粉丝", ""));
	}

	private void click(Activity profile, int row) {
		ListView list = list(profile);
		// No view is passed, and the id is 0.
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
	}

	private void longClick(Activity profile, int row) {
		ListView list = list(profile);
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + row, 0);
	}

	private void pullUp(Activity profile) {
		PullToRefreshListView pull = (PullToRefreshListView) profile.findViewById(R.id.pullListView);
		// Paging is only possible when the list allows pulls both ways.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		((PullToRefreshBase.OnRefreshListener2<ListView>) profile).onPullUpToRefresh(pull);
		host.run(1500);
	}

	private static void tapText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Finds every view under the window whose text contains the given text.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(found.isEmpty());
		View view = found.get(0);
		// Climbs to the first ancestor with a click listener, since the text is often inside a
		// clickable row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}
}
