/*
 * Gives the app's fragments a shared lifecycle. onAttach keeps the host as context and reads the
 * is_expert flag. onCreate registers on EventBus and loads the uid before initData. onResume reads
 * the uid again, then calls updateData and then updateView. onDestroy undoes the registration,
 * drops pending handler messages and calls freeData, while onResume and onPause report page timing
 * to MobclickAgent under currentPageName.
 */
package com.mireno.wedding.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mireno.wedding.activity.AbsActivity;
import com.mireno.wedding.adapter.AsyncImageAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.util.UserStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Base fragment, the counterpart of AbsActivity. initData runs in onCreate, before the subclass
 * builds its view; updateData and updateView run on every resume, after mUid is read again.
 * The fragment stays registered on the EventBus for its whole life.
 */
public abstract class AbsFragment extends Fragment implements Handler.Callback, View.OnClickListener {
	/**
	 * Messages posted here reach the subclass's handleMessage; onDestroy clears the queue so none
	 * arrives after the fragment is gone.
	 */
	protected Handler handler = new Handler(this);
	protected Context context;
	protected String mUid = "";
	protected SharedPreferences preference;
	/**
	 * Read once in onAttach, so a later change to is_expert shows only after the fragment is
	 * attached again.
	 */
	protected boolean isExpert;
	/**
	 * Stays null unless a subclass assigns it before onResume, and MobclickAgent receives it as it
	 * is.
	 */
	protected String currentPageName;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	protected ImageLoadingListener animateFirstListener = new AsyncImageAdapter.AnimateFirstDisplayListener();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		preference = PreferenceManager.getDefaultSharedPreferences(activity);
		isExpert = preference.getBoolean("is_expert", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// context was set in onAttach, which runs before onCreate, so UserStore can be read here.
		mUid = UserStore.fetch(context).getUid();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(currentPageName);
		mUid = UserStore.fetch(context).getUid();
		updateData();
		updateView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(currentPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
		freeData();
	}

	/**
	 * Works only while the host activity is an AbsActivity; any other host makes the cast throw
	 * ClassCastException.
	 */
	public void onCreateNetWorkNotWorkDialog(Context context) {
		((AbsActivity) getActivity()).onCreateNetWorkNotWorkDialog(context);
	}

	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public abstract void initData();
	public abstract void updateData();
	public abstract void updateView();
	public abstract void freeData();
	/**
	 * EventBus calls these on the main thread and picks the overload by the type of the posted
	 * event.
	 */
	public abstract void onEventMainThread(TabChangeEvent evt);
	public abstract void onEventMainThread(FragmentInnerEvent evt);
}
