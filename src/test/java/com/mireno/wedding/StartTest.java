package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.SplashWelcomeActivity;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.fragment.MeExpertFragmentNew;
import com.mireno.wedding.fragment.MeWeddingFragmentNew;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launch routing, the first-run guide with its role choice, and the home
 * screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final List<TabChangeEvent> tabsShown = new ArrayList<>();
	private AppHost host;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		host = new AppHost();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	public void onEvent(TabChangeEvent evt) {
		tabsShown.add(evt);
	}

	@Test
	public void firstStartShowsTheGuideAndTheRoleChoiceOpensHome() {
		host.launch();
		Activity guide = host.run(2000);
		assertTrue(guide instanceof SplashWelcomeActivity);
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(3, false);
		host.run(200);
		clickNext((ViewPager) guide.findViewById(R.id.pager));
		host.run(2000);
		assertTrue(guide.findViewById(R.id.expert).isShown());
		guide.findViewById(R.id.expert).performClick();
		Activity home = host.run(1000);
		assertTrue(home instanceof HomeActivity);
		assertTrue(preferences.getBoolean("is_expert", false));
		assertFalse(preferences.getBoolean("is_first_start", true));
		assertTrue(shows(home, MeExpertFragmentNew.class));
	}

	@Test
	public void homeRebuildsTheMePageWhenTheAccountTypeChanges() {
		Activity home = host.launchLater();
		assertTrue(shows(home, MeWeddingFragmentNew.class));
		// A login as an expert stores the new type, then the home screen comes back.
		preferences.edit().putBoolean("is_expert", true).commit();
		host.started.get(0).pause().resume();
		host.run(500);
		assertTrue(shows(home, MeExpertFragmentNew.class));
		assertFalse(shows(home, MeWeddingFragmentNew.class));
	}

	private static boolean shows(Activity home, Class<?> page) {
		return ((HomeActivity) home).getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance);
	}

	private static void clickNext(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View next = pager.getChildAt(i).findViewById(R.id.next);
			if (next != null && next.getVisibility() == View.VISIBLE) {
				next.performClick();
			}
		}
	}

	@Test
	public void laterStartGoesHomeWhereChangeTabEventSelectsATab() {
		preferences.edit().putBoolean("is_first_start", false).commit();
		EventBus.getDefault().register(this);
		host.launch();
		Activity home = host.run(2000);
		assertTrue(home instanceof HomeActivity);
		assertEquals("wedding", tabsShown.get(0).tabId);
		assertFalse("push hands the receiver a device id", preferences.getString("user_id", "").isEmpty());
		int[] tabs = {R.id.tab_wedding, R.id.tab_expert, R.id.tab_finder, R.id.tab_me};
		for (int tab : tabs) {
			assertTrue(((RadioButton) home.findViewById(tab)).isShown());
		}
		EventBus.getDefault().post(new ChangeTabEvent(2, "finder"));
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(((RadioButton) home.findViewById(R.id.tab_finder)).isChecked());
		TabChangeEvent last = tabsShown.get(tabsShown.size() - 1);
		assertEquals(2, last.index);
		assertEquals("finder", last.tabId);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}
}
