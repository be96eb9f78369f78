/*
 * Tests the finder tab, a note's detail screen and its list of who praised it. finderTab launches
 * the app, logs in when a phone is given and keeps the FinderFragment, which the other helpers use
 * for pulls and for the list. Popups are read from the shadow window manager, and positions add
 * one for the list header. Some tests point the app at a path the server refuses, or put a path
 * into an outage, and always restore it in a finally block. They then check that the ListView's
 * count still agrees with its adapter.
 */
package com.mireno.wedding;

import static com.mireno.wedding.AppHost.outage;
import static com.mireno.wedding.AppHost.pullDown;
import static com.mireno.wedding.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.AdmiredActivity;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.FinderDetailActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.ImagePreviewActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivityNew;
import com.mireno.wedding.fragment.FinderFragment;
import com.mireno.wedding.fragment.MeWeddingFragmentNew;
import com.mireno.wedding.model.CollectInfo;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.model.FinderInfo;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.UserStore;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The finder tab, a note's detail with its comments, praise and favourite, and who praised it.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderTest {
	/**
	 * The phone number of the newlywed account, used to log in with the password "123456".
	 */
	private static final String NEWLYWED = "13900000001";
	private AppHost host;
	private FinderFragment finder;

	@Before
	public void setUp() {
		host = new AppHost();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The first start is marked as done and any stored user is cleared, so every test begins
		// logged out.
		preferences.edit().putBoolean("is_first_start", false).commit();
		UserStore.clear(RuntimeEnvironment.getApplication());
	}

	/** Starts the app, logged in as the given account if any, and shows the finder tab. */
	private Activity finderTab(String phone, boolean expert) {
		host.launch();
		// The activity that host.run returns after launch is taken as the home screen.
		Activity home = host.run(2000);
		if (phone != null) {
			host.login(phone, "123456", expert);
		}
		home.findViewById(R.id.tab_finder).performClick();
		host.run(2000);
		// The fragment is kept for this test's helpers; it is found among the home screen's
		// support fragments by its type.
		finder = (FinderFragment) ((HomeActivity) home).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof FinderFragment).findFirst().get();
		return home;
	}

	private static ListView list(View screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	private static ListView list(Activity screen, int id) {
		return list(screen.getWindow().getDecorView(), id);
	}

	private ListView finderList() {
		return ((PullToRefreshListView) finder.getView().findViewById(R.id.finder_list)).getRefreshableView();
	}

	/** Picks a row of the popup the finder tab shows. */
	private void pick(int position) {
		// The popup is the last view added to the window manager, so it is the one the latest
		// click opened.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.top().getSystemService(Context.WINDOW_SERVICE))).getViews();
		ListView popup = (ListView) windows.get(windows.size() - 1).findViewById(R.id.filter_list);
		popup.performItemClick(null, position, position);
		host.run(2000);
	}

	/** Opens a note from the finder tab, paging down to it. */
	private Activity openNote(String fid) {
		// One pull-up first loads the second page, so notes past the first 8 can be opened.
		finder.onPullUpToRefresh((PullToRefreshListView) finder.getView().findViewById(R.id.finder_list));
		host.run(2000);
		List<FinderInfo> notes = rows(finderList());
		for (int i = 0; i < notes.size(); i++) {
			if (notes.get(i).getFid().equals(fid)) {
				// i + 1 skips the header. If the fid is not among the rows, nothing is clicked,
				// and the caller gets whatever screen is on top.
				finderList().performItemClick(null, i + 1, i);
			}
		}
		return host.run(2000);
	}

	@Test
	public void finderTabListsFiltersSortsAndPagesNotesAndOpensOne() {
		finderTab(null, false);
		List<FinderInfo> notes = rows(finderList());
		assertEquals(8, notes.size());
		// The first page holds 8 notes, with fid 12 first.
		assertEquals("12", notes.get(0).getFid());
		// A row shows its picture, title, source, area and time.
		List<String> texts = host.texts();
		assertTrue(texts.contains("北京冬日婚礼"));
		// The source text must appear exactly once among the visible texts, not once per view that
		// could show it.
		assertEquals(1, Collections.frequency(texts, "吴昊 主持人"));
		assertTrue(texts.contains(notes.get(0).getTime()));
		assertFalse(finder.getView().findViewById(R.id.empty).isShown());
		// Pulling up appends the next page after the last row.
		finder.onPullUpToRefresh((PullToRefreshListView) finder.getView().findViewById(R.id.finder_list));
		host.run(2000);
		notes = rows(finderList());
		// The second page brings the total to 12 notes, ending with fid 1.
		assertEquals(12, notes.size());
		assertEquals("1", notes.get(11).getFid());
		// An area reloads from the first page with that area's notes only.
		finder.getView().findViewById(R.id.filter_by_area).performClick();
		// Area row 1 reloads from the first page and leaves 3 notes, all in that area.
		pick(1);
		notes = rows(finderList());
		assertEquals(3, notes.size());
		for (FinderInfo note : notes) {
			assertEquals("北京", note.getAddress());
		}
		// Sorting by attention puts the most praised and commented note first.
		finder.getView().findViewById(R.id.sort_by).performClick();
		pick(1);
		// Sort row 1 sorts by attention, and fid 1 comes first.
		assertEquals("1", AppHost.<FinderInfo>rows(finderList()).get(0).getFid());
		assertEquals("关注排序", ((TextView) finder.getView().findViewById(R.id.sort_by)).getText().toString());
		finderList().performItemClick(null, 1, 0);
		Activity detail = host.run(2000);
		assertTrue(detail instanceof FinderDetailActivity);
		assertEquals("1", detail.getIntent().getStringExtra("fid"));
		detail.finish();
		host.run(500);
		// An area without notes shows the empty view.
		finder.getView().findViewById(R.id.filter_by_area).performClick();
		// Area row 2 has no notes, so the empty view and its stub text show.
		pick(2);
		assertTrue(rows(finderList()).isEmpty());
		assertTrue(finder.getView().findViewById(R.id.empty).isShown());
		assertTrue(host.texts().contains(host.top().getString(R.string.expert_stub_text)));
	}

	/** A reload that the server refuses clears the rows, and the list view is told of it. */
	@Test
	public void aRefusedReloadKeepsTheListViewInStepWithItsRows() throws Exception {
		finderTab(null, false);
		assertEquals(8, rows(finderList()).size());
		// The server answers a path it doesn't know with an error reply.
		String url = AppHost.baseUrl(u -> u + "old/");
		try {
			finder.onPullDownToRefresh((PullToRefreshListView) finder.getView().findViewById(R.id.finder_list));
			host.run(2000);
		} finally {
			AppHost.baseUrl(u -> url);
		}
		// The unknown path's error reply appears as a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("接口不存在"));
		// After the rows are cleared, the ListView's own count must equal its adapter's. If the
		// list were not notified, they would differ.
		assertEquals(finderList().getAdapter().getCount(), finderList().getCount());
	}

	/** A pull-down of who praised a note that the server refuses: the list view is told of the emptied rows. */
	@Test
	public void aRefusedPullDownOfWhoPraisedANoteKeepsTheListInStepWithItsRows() throws Exception {
		finderTab(null, false);
		// The admirers' strip opens the list of who praised note 1.
		openNote("1").findViewById(R.id.finder_horizon_relativeLayout).performClick();
		Activity admired = host.run(2000);
		PullToRefreshListView pull = (PullToRefreshListView) admired.findViewById(R.id.admired_list);
		ListView list = pull.getRefreshableView();
		assertEquals(8, rows(list).size());
		try {
			// The praise-list path is put into an outage with "200". The finally call with an
			// empty value undoes it even if the pull throws.
			outage("find/notepraiselist", "200");
			pullDown(admired, pull);
			host.run(2000);
		} finally {
			outage("find/notepraiselist", "");
		}
		assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The list view's count must be headers plus rows plus footers, so the emptied rows were
		// passed on to it.
		assertEquals(list.getHeaderViewsCount() + rows(list).size() + list.getFooterViewsCount(), list.getCount());
	}

	@Test
	public void noteShowsItsImagesTextAdmirersAndCommentsAndAnImageOpensThePreview() {
		finderTab(null, false);
		Activity detail = openNote("1");
		List<String> texts = host.texts();
		assertTrue(texts.contains("北京胡同里的中式婚礼"));
		assertTrue(texts.contains("红墙灰瓦下的传统仪式，全程手工布置。"));
		assertTrue(texts.contains("李晓婷 摄影师"));
		assertEquals("北京", ((TextView) detail.findViewById(R.id.address)).getText().toString());
		// The time shown is TimeUtil.fixTime applied to the note's raw timestamp.
		assertEquals(TimeUtil.fixTime("1422000000"), ((TextView) detail.findViewById(R.id.time)).getText().toString());
		assertTrue(detail.findViewById(R.id.pageView).isShown());
		// With at least 10 admirers, all five head slots show and the no-admirer layout is hidden.
		int[] heads = {R.id.admired_user_one, R.id.admired_user_two, R.id.admired_user_three, R.id.admired_user_four, R.id.admired_user_five};
		for (int head : heads) {
			assertTrue(detail.findViewById(head).isShown());
		}
		assertTrue(Integer.parseInt(((TextView) detail.findViewById(R.id.admired_number)).getText().toString()) >= 10);
		assertFalse(detail.findViewById(R.id.finder_horizon_linearlayout_noadmired).isShown());
		List<CommentInfo> comments = rows((ListView) detail.findViewById(R.id.comment_list));
		assertTrue(comments.stream().anyMatch(c -> "好美的中式婚礼！".equals(c.getContent())));
		((ViewPager) detail.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).performClick();
		Activity preview = host.run(1000);
		assertTrue(preview instanceof ImagePreviewActivity);
		assertEquals("find", preview.getIntent().getStringExtra("type"));
		assertEquals("1", preview.getIntent().getStringExtra("id"));
		assertEquals(2, preview.getIntent().getStringArrayListExtra("uri_list").size());
	}

	private void comment(Activity detail, String text) {
		((EditText) detail.findViewById(R.id.comment)).setText(text);
		detail.findViewById(R.id.comment_tv).performClick();
		host.run(2000);
	}

	@Test
	public void aCommentShowsUpAtTheTopOfTheList() {
		finderTab(NEWLYWED, false);
		Activity detail = openNote("4");
		// The nanoTime suffix makes each run's comment unique, so the top row can only match if
		// this comment was added.
		String text = "森系" + System.nanoTime();
		comment(detail, text);
		assertEquals("发布帖子评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(text, AppHost.<CommentInfo>rows((ListView) detail.findViewById(R.id.comment_list)).get(0).getContent());
		// A sent comment clears the input field.
		assertEquals("", ((EditText) detail.findViewById(R.id.comment)).getText().toString());
	}

	@Test
	public void emptyAndOverLongCommentsAreRefused() {
		finderTab(NEWLYWED, false);
		Activity detail = openNote("4");
		int before = rows((ListView) detail.findViewById(R.id.comment_list)).size();
		// A comment of spaces only is refused. The next one, 141 copies of one character, is one
		// over the 140 limit.
		comment(detail, "   ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		comment(detail, new String(new char[141]).replace('\0', '好'));
		assertEquals("评论内容最多可以输入140个字", ShadowToast.getTextOfLatestToast());
		detail.finish();
		host.run(500);
		// Reopening the note reloads its comments from the server, so an unchanged count shows
		// that neither comment was stored.
		detail = openNote("4");
		assertEquals(before, rows((ListView) detail.findViewById(R.id.comment_list)).size());
	}

	private int admirers(Activity detail) {
		// When the no-admirer layout shows, the count is 0 and the number view is not read.
		return detail.findViewById(R.id.finder_horizon_linearlayout_noadmired).isShown() ? 0
				: Integer.parseInt(((TextView) detail.findViewById(R.id.admired_number)).getText().toString());
	}

	@Test
	public void aPraiseShowsInTheCountAndTheAdmirersAndTheUnpraiseTakesItBack() {
		finderTab(NEWLYWED, false);
		Activity detail = openNote("10");
		int before = admirers(detail);
		// The user looks at the second image first.
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Moving to the second image first checks that a praise resets the pager.
		pager.setCurrentItem(1);
		host.run(500);
		// With no admirers only the unpraised button shows; otherwise the praise button on the
		// line is used.
		detail.findViewById(before == 0 ? R.id.unadmired_iv : R.id.admired_iv_line).performClick();
		host.run(2000);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, admirers(detail));
		assertTrue(detail.findViewById(R.id.admired_user_one).isShown());
		// The pager is back on its first image, and so is the preview it opens.
		assertEquals(0, pager.getCurrentItem());
		// Every pager child's image is tapped, and the preview that opens must start at position
		// 0.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image).performClick();
		}
		Activity preview = host.run(1000);
		assertTrue(preview instanceof ImagePreviewActivity);
		assertEquals(0, preview.getIntent().getIntExtra("position", -1));
		preview.finish();
		host.run(500);
		// Who praised it lists the user.
		detail.findViewById(R.id.finder_horizon_relativeLayout).performClick();
		Activity admired = host.run(2000);
		assertTrue(admired instanceof AdmiredActivity);
		// User 14, the one who just praised, must be in the admirers' list.
		assertTrue(AppHost.<UserInfo>rows(list(admired, R.id.admired_list)).stream().anyMatch(u -> "14".equals(u.getUid())));
		admired.finish();
		host.run(500);
		// The same button now takes the praise back, and the count returns to its earlier value.
		detail.findViewById(R.id.admired_iv_line).performClick();
		host.run(2000);
		assertEquals("取消点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before, admirers(detail));
	}

	@Test
	public void aFavouriteShowsInTheUsersFavourites() {
		Activity home = finderTab(NEWLYWED, false);
		Activity detail = openNote("8");
		detail.findViewById(R.id.collect).performClick();
		host.run(2000);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.finish();
		host.run(500);
		home.findViewById(R.id.tab_me).performClick();
		// The me tab gets a longer wait, since it loads the user's favourites.
		host.run(3000);
		Fragment me = ((HomeActivity) home).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MeWeddingFragmentNew).findFirst().get();
		// The favourite for note 8 appears there with type "0".
		assertTrue(AppHost.<CollectInfo>rows(list(me.getView(), R.id.pullListView)).stream()
				.anyMatch(c -> "8".equals(c.getCollectId()) && "0".equals(c.getType())));
		home.findViewById(R.id.tab_finder).performClick();
		host.run(500);
		detail = openNote("8");
		// A second tap on the same note's favourite button removes it again.
		detail.findViewById(R.id.collect).performClick();
		host.run(2000);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void praiseCommentAndFavouriteNeedALoginAndExpertsHaveNoFavourite() {
		finderTab(null, false);
		Activity detail = openNote("2");
		int[] actions = {R.id.collect, R.id.admired_iv_line, R.id.comment_tv};
		int[] titles = {R.string.favorite_need_login, R.string.admird_need_login, R.string.comment_need_login};
		for (int i = 0; i < actions.length; i++) {
			// Each action shows a dialog titled with its own need-login message. The negative
			// button closes it without leaving the note.
			detail.findViewById(actions[i]).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(detail.getString(titles[i]), shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		detail.findViewById(R.id.comment_tv).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.run(500) instanceof LoginActivity);
	}

	@Test
	public void expertsHaveNoFavouriteButtonAndOneImageHasNoPageIndicator() {
		// Logs in as the expert account.
		finderTab("13800000004", true);
		Activity detail = openNote("3");
		assertEquals("广州园林婚礼", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// Note 3 has a single image, so no page indicator shows. For an expert the favourite
		// button is hidden while praise stays visible.
		assertFalse(detail.findViewById(R.id.pageView).isShown());
		assertFalse(detail.findViewById(R.id.collect).isShown());
		assertTrue(detail.findViewById(R.id.admired_iv_line).isShown());
	}

	@Test
	public void whoPraisedANotePagesAndOpensEachProfileByItsType() {
		finderTab(null, false);
		Activity detail = openNote("1");
		int count = admirers(detail);
		detail.findViewById(R.id.finder_horizon_relativeLayout).performClick();
		Activity admired = host.run(2000);
		assertTrue(admired instanceof AdmiredActivity);
		ListView list = list(admired, R.id.admired_list);
		assertEquals(8, rows(list).size());
		((AdmiredActivity) admired).onPullUpToRefresh((PullToRefreshListView) admired.findViewById(R.id.admired_list));
		host.run(2000);
		List<UserInfo> users = rows(list);
		assertEquals(count, users.size());
		assertEquals(count, users.stream().map(UserInfo::getUid).distinct().count());
		// Keeps the last index of each kind of user, where type "1" marks an expert.
		int expert = -1, newlywed = -1;
		for (int i = 0; i < users.size(); i++) {
			if ("1".equals(users.get(i).getType())) {
				expert = i;
			} else {
				newlywed = i;
			}
		}
		// Newlyweds show their wedding date, experts their job and rating.
		View row = list.getAdapter().getView(expert + 1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.evaluation).getVisibility());
		assertEquals(users.get(expert).job, ((TextView) row.findViewById(R.id.job)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.time).getVisibility());
		row = list.getAdapter().getView(newlywed + 1, null, list);
		assertEquals(users.get(newlywed).time, ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.evaluation).getVisibility());
		// An expert's row opens the expert profile and a newlywed's row the wedding profile.
		list.performItemClick(null, expert + 1, expert);
		assertTrue(host.run(2000) instanceof ExpertUserInfoDetailActivityNew);
		host.top().finish();
		host.run(1000);
		list.performItemClick(null, newlywed + 1, newlywed);
		assertTrue(host.run(2000) instanceof WeddingUserInfoDetailActivityNew);
	}
}
