/*
 * Tests the expert tab of the home screen and the search screen it opens. The helpers reach into
 * ExpertFragment and its ExpertListAdapter by unwrapping the pull list's HeaderViewListAdapter.
 * Each filter is a popup whose filter_list rows are clicked by position, and those positions
 * follow the order of WeddingManager's name lists. Every action is followed by host.run so that
 * the reload lands before the rows are read. The price and missing-types tests set private fields
 * by reflection to build their state directly.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.SearchActivity;
import com.mireno.wedding.activity.WebviewActivity;
import com.mireno.wedding.adapter.ExpertListAdapter;
import com.mireno.wedding.fragment.ExpertFragment;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The expert tab ("expert"): browsing with paging, the area, type and sort filters, the offline
 * state, and the search by name, type or area; then the price format and the filter lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertTabTest {
	/**
	 * The text colour of the filter entry currently chosen: first the "all" entry, later the
	 * picked area.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private AppHost host;
	private Activity home;

	@Before
	public void setUp() {
		host = new AppHost();
		// The tab's views live in the home activity's window, so every lookup goes through the
		// home activity kept here.
		home = host.launchLater();
	}

	private void showTab() {
		home.findViewById(R.id.tab_expert).performClick();
		host.run(1500);
	}

	private ExpertFragment fragment() {
		// The fragment is found by type among the support fragments; get() throws if the tab was
		// never added.
		return (ExpertFragment) ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()
				.stream().filter(f -> f instanceof ExpertFragment).findFirst().get();
	}

	private PullToRefreshListView pull() {
		return (PullToRefreshListView) home.findViewById(R.id.expert_list);
	}

	private ExpertListAdapter rows() {
		// The list wraps its adapter to carry the pull-to-refresh header, so it is unwrapped to
		// reach the expert rows by index.
		return (ExpertListAdapter) ((HeaderViewListAdapter) pull().getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private String text(int id) {
		return text(home.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void browseShowsRowsPagesOnToTheLastAndARowOpensTheExpert() {
		showTab();
		ExpertListAdapter rows = rows();
		assertEquals(8, rows.getCount());
		assertEquals(PullToRefreshBase.Mode.BOTH, pull().getMode());
		assertFalse("the rows are not covered", home.findViewById(R.id.empty).isShown());
		ExpertInfo first = rows.getItem(0);
		// A fresh row view for item 0 is built so its texts can be checked against that item's
		// fields.
		View row = rows.getView(0, null, pull().getRefreshableView());
		assertEquals(first.nickName, text(row, R.id.name));
		// The row joins type and area with a slash, for example "A/B" for type A in area B.
		assertEquals(first.typeName + "/" + first.areaName, text(row, R.id.type_area));
		assertEquals(first.attentionNum, text(row, R.id.attention));
		assertFalse(text(row, R.id.price).isEmpty());

		// Pages while the end can still be pulled. At most 10 pages are tried, so a list that
		// never ends fails the mode check below instead of looping forever.
		for (int page = 0; page < 10 && pull().getMode() == PullToRefreshBase.Mode.BOTH; page++) {
			int before = rows.getCount();
			fragment().onPullUpToRefresh(pull());
			host.run(1500);
			assertTrue(rows.getCount() > before);
		}
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull().getMode());
		Set<String> uids = new HashSet<>();
		for (int i = 0; i < rows.getCount(); i++) {
			uids.add(rows.getItem(i).userId);
		}
		// No user id may appear twice, and the first row stays first, so paging appends pages
		// rather than replacing or repeating them.
		assertEquals(rows.getCount(), uids.size());
		assertEquals(first.userId, rows.getItem(0).userId);

		// Pulling down reloads from the first page, which brings the count back to 8.
		fragment().onPullDownToRefresh(pull());
		host.run(1500);
		assertEquals(8, rows.getCount());
		// Position 1 is the first expert, because the header takes position 0.
		pull().getRefreshableView().performItemClick(row, 1, 0);
		Activity detail = host.run(1000);
		assertTrue(detail instanceof ExpertUserInfoDetailActivityNew);
		assertEquals(first.userId, detail.getIntent().getStringExtra("uid"));
	}

	private ListView openFilter(int label) {
		home.findViewById(label).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must be showing, or the filter list inside it could not be clicked.
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.filter_list);
	}

	private static int rowColor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getCurrentTextColor();
	}

	private void choose(ListView list, int position) {
		// Filter lists carry no header, so the position doubles as the id.
		list.performItemClick(null, position, position);
		host.run(1500);
	}

	@Test
	public void filtersNarrowTheListAndTheFeaturedTypeOpensTheWebPageInstead() {
		showTab();
		int all = rows().getCount();
		ListView areas = openFilter(R.id.filter_by_area);
		// There is one popup row per area name, the leading "all" entry included.
		assertEquals(WeddingManager.getAreaNames().size(), areas.getAdapter().getCount());
		assertEquals(WHITE, rowColor(areas, 0));
		// An area's index in WeddingManager's names is its position in the popup.
		int beijing = WeddingManager.getAreaNames().indexOf("北京");
		choose(areas, beijing);
		assertEquals("北京", text(R.id.filter_by_area));
		// The area filter must narrow the list without emptying it.
		assertTrue(rows().getCount() > 0 && rows().getCount() < all);
		for (int i = 0; i < rows().getCount(); i++) {
			assertEquals("北京", rows().getItem(i).areaName);
		}
		// Opening the area filter again shows the chosen area highlighted at its own position.
		assertEquals(WHITE, rowColor(openFilter(R.id.filter_by_area), beijing));
		// The popup is dismissed so that the next openFilter finds a new popup as the latest one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		ListView types = openFilter(R.id.filter_by_type);
		int planner = WeddingManager.getExpertTypeNames().indexOf("婚礼策划");
		// The type filter combines with the area still chosen, so every row must match both.
		choose(types, planner);
		List<String> planners = new ArrayList<>();
		for (int i = 0; i < rows().getCount(); i++) {
			assertEquals("婚礼策划", rows().getItem(i).typeName);
			assertEquals("北京", rows().getItem(i).areaName);
			planners.add(rows().getItem(i).userId);
		}
		assertTrue(planners.contains("4"));

		// The featured type is a web page, not a filter: the list keeps the chosen type.
		choose(openFilter(R.id.filter_by_type), WeddingManager.getExpertTypeIds().indexOf("1"));
		// Picking type id "1" opens a web page instead of filtering, and the filter keeps the type
		// chosen before.
		assertTrue(host.top() instanceof WebviewActivity);
		host.top().finish();
		host.run(300);
		assertEquals("婚礼策划", text(R.id.filter_by_type));
		fragment().onPullDownToRefresh(pull());
		host.run(1500);
		// A reload after returning from the web page brings back the same planner rows as before.
		assertEquals(planners.size(), rows().getCount());

		// Position 0 is the "all" entry of each filter, so choosing it for area and type restores
		// the full list.
		choose(openFilter(R.id.filter_by_area), 0);
		choose(openFilter(R.id.filter_by_type), 0);
		assertEquals(all, rows().getCount());
		String[] sorts = home.getResources().getStringArray(R.array.sort_name);
		// Sort position 1 orders the rows by attention count, highest first.
		choose(openFilter(R.id.sort_by), 1);
		assertEquals(sorts[1], text(R.id.sort_by));
		for (int i = 1; i < rows().getCount(); i++) {
			assertTrue(Integer.parseInt(rows().getItem(i - 1).attentionNum) >= Integer.parseInt(rows().getItem(i).attentionNum));
		}
		// Sort position 2 orders the rows by score, highest first, compared as integers.
		choose(openFilter(R.id.sort_by), 2);
		for (int i = 1; i < rows().getCount(); i++) {
			assertTrue(Integer.parseInt(rows().getItem(i - 1).score) >= Integer.parseInt(rows().getItem(i).score));
		}
	}

	/** Without external storage no types load (neither cache nor server), yet the area filter opens. */
	@Test
	public void areaFilterOpensWhileTheTypesAreMissing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A new process holds no types yet.
		Field names = WeddingManager.class.getDeclaredField("expertTypeNames");
		names.setAccessible(true);
		names.set(null, null);
		showTab();
		// AppHost.rows gives the list's items, which must be every area name even though no types
		// exist.
		assertEquals(WeddingManager.getAreaNames(), AppHost.rows(openFilter(R.id.filter_by_area)));
	}

	@Test
	public void offlineTheEmptyViewOffersAReloadOrTheNetworkDialog() {
		ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network is kept so that it can be restored halfway through the test.
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		showTab();
		assertTrue(home.findViewById(R.id.stub_tip).isShown());
		assertEquals(home.getString(R.string.click_to_reload), text(R.id.stub_tip));
		home.findViewById(R.id.empty).performClick();
		// Offline, tapping the empty view brings up a dialog instead of loading.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// With the network back, the same tap loads the first 8 rows and hides the empty view.
		shadowOf(manager).setActiveNetworkInfo(online);
		home.findViewById(R.id.empty).performClick();
		host.run(1500);
		assertEquals(8, rows().getCount());
		assertFalse(home.findViewById(R.id.empty).isShown());
	}

	private Activity openSearch() {
		showTab();
		home.findViewById(R.id.search).performClick();
		Activity search = host.run(500);
		assertTrue(search instanceof SearchActivity);
		return search;
	}

	/** Types the text into the field and sends it with the keyboard's search action; returns the rows found. */
	private List<ExpertInfo> search(Activity search, String text) {
		TextView field = (TextView) search.findViewById(R.id.search_text);
		// The field is focused and filled, then given the keyboard's search action, as a real
		// search would be sent.
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.run(1500);
		return AppHost.rows((ListView) search.findViewById(R.id.search_list));
	}

	@Test
	public void searchByNameFromTheTabListsTheExpertWhoseRowOpensTheProfile() {
		Activity search = openSearch();
		// A search for one expert's full name matches just that expert.
		assertEquals(1, search(search, "张浩").size());
		ListView list = (ListView) search.findViewById(R.id.search_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张浩", text(row, R.id.name));
		// Unlike the tab's list, the search list has no header, so position 0 is the first result.
		list.performItemClick(row, 0, 0);
		Activity detail = host.run(1000);
		assertTrue(detail instanceof ExpertUserInfoDetailActivityNew);
		assertEquals("4", detail.getIntent().getStringExtra("uid"));
	}

	/** A type's name lists that type's experts and an area's name those there; no match, the tip. */
	@Test
	public void searchByTypeOrAreaNameListsJustThoseExpertsAndNoMatchShowsTheEmptyView() {
		Activity search = openSearch();
		Set<String> uids = new HashSet<>();
		// A type's name returns only experts of that type, and user 9 must be among them.
		for (ExpertInfo expert : search(search, "主持人")) {
			assertEquals("主持人", expert.typeName);
			uids.add(expert.userId);
		}
		assertTrue(uids.contains("9"));
		uids.clear();
		for (ExpertInfo expert : search(search, "北京")) {
			assertEquals("北京", expert.areaName);
			uids.add(expert.userId);
		}
		// An area's name returns only experts in that area, including users 1, 4 and 9.
		assertTrue(uids.containsAll(Arrays.asList("1", "4", "9")));
		assertFalse(search.findViewById(R.id.empty).isShown());

		// A name with no match empties the list and shows the empty view with the expert stub
		// text.
		assertTrue(search(search, "欧阳").isEmpty());
		assertTrue(search.findViewById(R.id.empty).isShown());
		assertEquals(search.getString(R.string.expert_stub_text), text(search.getWindow().getDecorView(), R.id.stub_tip));
	}

	/** Prices: free for 0-0 (".00" dropped), thousands as "k" with one decimal, if any. */
	@Test
	public void priceIsFreeForZeroAndCountsThousandsAsK() throws Exception {
		// "0.00" to "0" counts as free. "1500.00" drops its ".00" and becomes "1.5k", "12000"
		// becomes "12k", and "10500" becomes "10.5k".
		assertEquals(home.getString(R.string.expert_free), price("0.00", "0"));
		assertEquals(home.getString(R.string.expert_price, "800-1.5k"), price("800", "1500.00"));
		assertEquals(home.getString(R.string.expert_price, "0-12k"), price("0", "12000"));
		assertEquals(home.getString(R.string.expert_price, "1k-10.5k"), price("1000", "10500"));
	}

	private String price(String min, String max) throws Exception {
		// The row is built from an ExpertInfo that has only its score and prices set.
		ExpertInfo info = new ExpertInfo();
		info.score = "4";
		info.minPrice = min;
		info.maxPrice = max;
		ExpertListAdapter adapter = new ExpertListAdapter(home);
		// The private expertList is replaced by a one-item list, so getView(0) renders exactly
		// this item; the null parent is enough for this call.
		Field list = ExpertListAdapter.class.getDeclaredField("expertList");
		list.setAccessible(true);
		list.set(adapter, Arrays.asList(info));
		return text(adapter.getView(0, null, null), R.id.price);
	}

	/** Each filter list leads with its "all" entry, id "0"; sorts are parallel arrays led by "1". */
	@Test
	public void filterListsLeadWithTheirAllEntries() {
		List<String> ids = WeddingManager.getExpertTypeIds();
		assertEquals("0", ids.get(0));
		assertEquals(home.getString(R.string.filter_by_type), WeddingManager.getExpertTypeNames().get(0));
		// The NoAll lists must equal the full lists without their leading "all" entry.
		assertEquals(WeddingManager.getExpertTypeIdsNoAll(), ids.subList(1, ids.size()));
		assertEquals(WeddingManager.getExpertTypeNamesNoAll(), WeddingManager.getExpertTypeNames().subList(1, ids.size()));
		assertEquals("0", WeddingManager.getAreaIds().get(0));
		assertEquals(home.getString(R.string.filter_by_area), WeddingManager.getAreaNames().get(0));
		String[] sortIds = home.getResources().getStringArray(R.array.sort_id);
		// The sort names and ids are parallel arrays, so they must have the same length.
		assertEquals(home.getResources().getStringArray(R.array.sort_name).length, sortIds.length);
		assertEquals("1", sortIds[0]);
	}
}
