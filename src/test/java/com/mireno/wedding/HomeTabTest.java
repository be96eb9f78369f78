/*
 * Drives the app's home tab under Robolectric through an AppHost, whose run(ms) advances the main
 * looper and hands back the activity on top. Each test first commits is_first_start as false, so a
 * launch skips the guide. start() then keeps the resulting screen as home, and the helpers read
 * its TextViews, finish the top screen or refresh the WeddingFragment. One test registers itself
 * on the default EventBus to watch expert-list replies. Tests that point AppHost at another base
 * URL restore the previous one in a finally block, so later requests reach the usual server again.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mireno.wedding.activity.DailyTipsActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.ImageListActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.MusicAlbumActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.activity.WebviewActivity;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.fragment.WeddingFragment;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.FileUtils;
import com.mireno.wedding.util.UserStore;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab ("wedding"): the countdown or login prompt, the daily tip, the expert types with
 * their web page and grid, the shortcuts and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	private AppHost host;
	private SharedPreferences preferences;
	private Activity home;
	/**
	 * Filled by onEventMainThread only while the expert-grid test is registered; JUnit builds a
	 * new instance per test, so it starts empty each time.
	 */
	private final List<String> expertTypesShown = new ArrayList<>();

	@Before
	public void setUp() {
		host = new AppHost();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so the flag is stored before launch reads it; the
		// preferences outlive nothing here, as Robolectric resets the application per test.
		preferences.edit().putBoolean("is_first_start", false).commit();
	}

	private void start() {
		host.launch();
		// Two seconds give the launcher time to hand over to the home screen, which run returns
		// and later helpers read from.
		home = host.run(2000);
	}

	private void back() {
		// The short run afterwards lets the finish complete and the screen below resume before the
		// next click.
		host.top().finish();
		host.run(300);
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
	 * if home lacks it.
	 */
	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutNewlywedGetsTheLoginBarAndAfterLoginTheCountdown() {
		start();
		assertTrue(home.findViewById(R.id.login_bar).isShown());
		assertFalse(home.findViewById(R.id.timeout_banner).isShown());
		home.findViewById(R.id.login_btn).performClick();
		assertTrue(host.run(500) instanceof LoginActivity);
		back();
		// The last argument is the expert flag, the same one that me() in MeTabTest passes on.
		host.login("13900000001", "123456", false);
		assertFalse(home.findViewById(R.id.login_bar).isShown());
		assertTrue(home.findViewById(R.id.timeout_banner).isShown());
		// Derived from today, so the expected text holds on any run day; with 100 days left the
		// banner must read "100天后".
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 5, 20));
		assertEquals(days + "天后", text(R.id.count_down));
		assertEquals("2027", text(R.id.year));
		assertEquals("5-20", text(R.id.day));
	}

	/** The countdown counts whole days; a past date and an expert account hide it. */
	@Test
	public void countdownCountsWholeDaysAndHidesForPastDatesAndExperts() {
		start();
		// The same day reads "今天" rather than "0天后", and a day already past hides the banner,
		// which countdownFor reports as null.
		assertEquals("今天", countdownFor(0));
		assertEquals("1天后", countdownFor(1));
		assertEquals("30天后", countdownFor(30));
		assertEquals(null, countdownFor(-1));
		// The expert flag hides the banner even though the wedding is still five days ahead.
		preferences.edit().putBoolean("is_expert", true).commit();
		assertEquals(null, countdownFor(5));
	}

	/** Stores a user whose wedding lies the given days ahead and brings the home screen back. */
	private String countdownFor(int days) {
		User user = new User();
		user.setUid("14");
		// The product is long, because 30 days is 2,592,000,000 ms, past int's 2,147,483,647; the
		// date is formatted in the default time zone, as the app compares it.
		user.setWeddingtime(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L)));
		UserStore.store(home, user);
		// Pauses and resumes the first controller the host started, so the resume path reads the
		// stored user again before the banner is checked.
		host.started.get(0).pause().resume();
		host.run(200);
		return home.findViewById(R.id.timeout_banner).isShown() ? text(R.id.count_down) : null;
	}

	@Test
	public void dailyTipFillsTheCardWhichOpensTheTipAndTheTipsList() {
		start();
		assertFalse(text(R.id.tip_discript).isEmpty());
		// The card shows the detail text of the manager's current daily tip, and the tip screen
		// gets its tipid as the "tpid" extra.
		assertEquals(WeddingManager.getDailyTip().detail, text(R.id.tip_discript));
		home.findViewById(R.id.tip_preview).performClick();
		Activity tip = host.run(500);
		assertTrue(tip instanceof TipsDetailActivity);
		assertEquals(WeddingManager.getDailyTip().tipid, tip.getIntent().getStringExtra("tpid"));
		back();
		home.findViewById(R.id.daily_tips).performClick();
		assertTrue(host.run(500) instanceof DailyTipsActivity);
	}

	@Test
	public void expertTypesFillTheCardWhichOpensTheWebPageAndTheGridWhichFiltersTheExpertTab() {
		start();
		// The card carries the first expert type, while the grid below lists every type but that
		// one, hence the size minus one: with N types, the grid has N-1 tiles.
		assertEquals("婚礼精选", text(R.id.cn_name));
		home.findViewById(R.id.expert_type).performClick();
		Activity web = host.run(500);
		assertTrue(web instanceof WebviewActivity);
		String url = web.getIntent().getStringExtra("url");
		assertNotNull(url);
		// The page must load exactly the URL it was started with.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.webview_back).performClick();
		host.run(300);
		// Identity, not type: webview_back must return to this same home instance.
		assertTrue(host.top() == home);

		GridView grid = (GridView) home.findViewById(R.id.wedding_recommend);
		ListAdapter tiles = grid.getAdapter();
		assertEquals(WeddingManager.getExpertTypes().size() - 1, tiles.getCount());
		assertEquals("化妆师", tileName(grid, 1));
		// The tab's first showing asks for the whole list, and the tile then for its type: no
		// reply, whichever comes last, shows other types on the way.
		EventBus.getDefault().register(this);
		// The tile view is built fresh from the adapter, because the grid may not have laid out
		// children for the click.
		grid.performItemClick(tiles.getView(1, null, grid), 1, tiles.getItemId(1));
		host.run(1500);
		EventBus.getDefault().unregister(this);
		// A tile switches the pager to page 1 and labels the filter with its type.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("化妆师", text(R.id.filter_by_type));
		// Guards the loop below: without at least one recorded reply, it would pass vacuously.
		assertFalse(expertTypesShown.isEmpty());
		for (String type : expertTypesShown) {
			assertEquals("化妆师", type);
		}
	}

	/** Records the types of every expert list that a reply shows. */
	public void onEventMainThread(HttpResponseEvent evt) {
		// Only replies with this requestType are counted; for them, every expert in the manager's
		// current list adds its type name.
		if (evt.requestType == 4) {
			for (ExpertInfo expert : WeddingManager.getExpertList()) {
				expertTypesShown.add(expert.typeName);
			}
		}
	}

	private static String tileName(GridView grid, int position) {
		// A null convertView makes the adapter inflate a new tile, so this reads the bound name
		// regardless of what is on screen.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.cn_name)).getText().toString();
	}

	@Test
	public void shortcutsOpenTheExpertAndFinderTabsTheImagesAndTheMusic() {
		start();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		home.findViewById(R.id.expert_recommend).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Each shortcut is tried from page 0, without animation, so the page it selects is seen at
		// once.
		pager.setCurrentItem(0, false);
		home.findViewById(R.id.finder_wedding).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		home.findViewById(R.id.beautiful_image).performClick();
		assertTrue(host.run(500) instanceof ImageListActivity);
		back();
		home.findViewById(R.id.wedding_music).performClick();
		assertTrue(host.run(500) instanceof MusicAlbumActivity);
	}

	@Test
	public void pullReloadsTheTipAndTypesOrEndsWithTheTimeoutToast() throws Exception {
		start();
		PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.scroll_view);
		((TextView) home.findViewById(R.id.tip_discript)).setText("");
		((TextView) home.findViewById(R.id.cn_name)).setText("");
		// The texts were blanked first, so non-empty texts afterwards prove this refresh refilled
		// them.
		pull();
		assertFalse(pull.isRefreshing());
		assertFalse(text(R.id.tip_discript).isEmpty());
		assertEquals("婚礼精选", text(R.id.cn_name));

		// No server answers and no types are cached: nothing but the timeout ends the pull.
		new File(WeddingManager.getDataCahce(), "typelist").delete();
		// baseUrl maps the current base to a new one and returns the previous one, which the
		// finally block restores; here it points at a port where nothing answers.
		String url = AppHost.baseUrl(u -> "http://127.0.0.1:1/");
		try {
			ShadowToast.reset();
			pull();
			// Nine seconds let the network timeout fire, which ends the spinner and shows its
			// toast.
			host.run(9000);
		} finally {
			AppHost.baseUrl(u -> url);
		}
		assertFalse(pull.isRefreshing());
		assertEquals(home.getString(R.string.network_timeout), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * This version (1.0.0) reads the cached type list, also on a cold start, where the grid must
	 * show it too; without the file the types come from the server and are cached, unless the
	 * reply is an error.
	 */
	@Test
	public void typesComeFromTheCacheFileOrElseFromTheServerWhichIsCached() throws Exception {
		File cache = new File(WeddingManager.getDataCahce(), "typelist");
		cache.getParentFile().mkdirs();
		// A successful reply of three types: the card takes the first, and the grid the other two,
		// with the third at tile 1.
		FileUtils.writeTextFile(cache, "{\"ret\":0,\"data\":[{\"tid\":\"1\",\"name\":\"精选\"},{\"tid\":\"2\",\"name\":\"甲\"},{\"tid\":\"3\",\"name\":\"乙\"}]}");
		// A new process holds no types yet.
		Field types = WeddingManager.class.getDeclaredField("expertTypes");
		types.setAccessible(true);
		// Clears the static field so the manager has to load the types anew, as in a fresh
		// process.
		types.set(null, null);
		start();
		assertEquals("精选", text(R.id.cn_name));
		GridView grid = (GridView) home.findViewById(R.id.wedding_recommend);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("乙", tileName(grid, 1));
		assertEquals("3", WeddingManager.getExpertTypeIds().get(3));

		cache.delete();
		// An error reply, here the one for an unknown path, is not cached.
		String url = AppHost.baseUrl(u -> u + "gone/");
		try {
			pull();
		} finally {
			AppHost.baseUrl(u -> url);
		}
		assertFalse(cache.exists());
		// With the base URL restored, a second pull gets a good reply, which is written to the
		// cache file and refills card and grid.
		pull();
		assertTrue(cache.exists());
		assertEquals("婚礼精选", text(R.id.cn_name));
		assertEquals(WeddingManager.getExpertTypes().size() - 1, grid.getAdapter().getCount());
	}

	/** Pulls the home tab down, as the user's gesture does. */
	private void pull() {
		PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.scroll_view);
		// setRefreshing only shows the spinner; the listener is then called directly, as the
		// gesture would call it, and get() fails the test if no WeddingFragment is attached.
		pull.setRefreshing();
		((HomeActivity) home).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WeddingFragment)
				.map(f -> (WeddingFragment) f).findFirst().get().onRefresh(pull);
		host.run(2000);
	}
}
