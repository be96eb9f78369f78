/*
 * Hosts four tab pages in a ViewPager kept in step with a RadioGroup. Choosing a tab in either
 * control moves the other, and every selection posts a TabChangeEvent. initData starts push
 * registration, whose bind result lands in PushMessageReceiver. updateView compares the
 * "is_expert" preference with the value cached in isExpert, and on a change drops the "me"
 * fragment and rebuilds the adapter. A ChangeTabEvent selects a page and re-announces it even if
 * it was already shown.
 */
package com.mireno.wedding.activity;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.FragmentAdapter;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.FocusChangeEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;

import de.greenrobot.event.EventBus;

/**
 * The main screen: four tabs (wedding, expert, finder, me) in a pager. Each tab shown is announced
 * with a TabChangeEvent, which is what makes the tab's fragment load; a ChangeTabEvent selects a
 * tab. The "me" page is rebuilt when the account type changes.
 */
public class HomeActivity extends AbsActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Index i is both the pager page and the tab button. onPageSelected maps a page to a button
	 * and onCheckedChanged maps a button back.
	 */
	private static final int[] TAB_BUTTONS = {R.id.tab_wedding, R.id.tab_expert, R.id.tab_finder, R.id.tab_me};
	private ViewPager viewPager;
	private RadioGroup tabBar;
	/**
	 * Account type at the last build of the pages, compared in updateView to decide whether to
	 * rebuild.
	 */
	private boolean isExpert;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	public void initData() {
		isExpert = preferences.getBoolean("is_expert", false);
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.push_api_key));
	}

	@Override
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabBar = (RadioGroup) findViewById(R.id.tab_bar);
		// With four pages and a limit of 3, every page stays alive, so switching tabs never
		// destroys a fragment.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		tabBar.setOnCheckedChangeListener(this);
		showPages();
	}

	/**
	 * The fragments exist only after the pager's first layout, so the shown tab is announced then.
	 */
	private void showPages() {
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), preferences));
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				// ViewPager reports no selection for its first page, so the first announcement is
				// made by hand.
				onPageSelected(viewPager.getCurrentItem());
			}
		});
	}

	@Override
	public void updateView() {
		boolean expert = preferences.getBoolean("is_expert", false);
		if (expert != isExpert) {
			isExpert = expert;
			// FragmentAdapter picks the "me" fragment's type only when it creates it, so the old
			// one is removed before the pages are built again.
			FragmentManager fm = getSupportFragmentManager();
			// executePendingTransactions runs the removal now, before showPages builds a new
			// adapter that looks for the same tag.
			fm.beginTransaction().remove(getMeFragment()).commit();
			fm.executePendingTransactions();
			// The current page is saved first so the rebuild keeps the user on the same tab,
			// switching without animation.
			int current = viewPager.getCurrentItem();
			showPages();
			viewPager.setCurrentItem(current, false);
		}
	}

	private Fragment getMeFragment() {
		// Looks the fragment up by the pager id and FragmentAdapter.FRAGMENT_ME_INDEX in the
		// "android:switcher:" tag form.
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + FragmentAdapter.FRAGMENT_ME_INDEX);
	}

	public void onEventMainThread(ChangeTabEvent evt) {
		int before = viewPager.getCurrentItem();
		viewPager.setCurrentItem(evt.index, false);
		// Setting the page that is already current fires no onPageSelected, so the TabChangeEvent
		// is posted directly and the tab still reloads.
		if (before == evt.index) {
			onPageSelected(evt.index);
		}
	}

	@Override
	public void onPageSelected(int index) {
		// Checking the button calls back into onCheckedChanged, which sets the same page again.
		// That raises no further selection, so there is no loop.
		tabBar.check(TAB_BUTTONS[index]);
		EventBus.getDefault().post(new TabChangeEvent(index, WeddingManager.getBeforeTab(index)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id not in TAB_BUTTONS matches nothing and is ignored.
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			if (TAB_BUTTONS[i] == checkedId) {
				viewPager.setCurrentItem(i, false);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Lets subscribers react to the window gaining or losing focus.
		EventBus.getDefault().post(new FocusChangeEvent(hasFocus));
	}

	/**
	 * The expert profile's phone row hands its clicks to the activity; they belong to the "me" page.
	 */
	@Override
	public void onClick(View v) {
		((View.OnClickListener) getMeFragment()).onClick(v);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void saveData() {
	}

	@Override
	public void freeData() {
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}
}
