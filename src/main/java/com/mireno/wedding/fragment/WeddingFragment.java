/*
 * Home-tab screen that shows a wedding countdown or a login prompt, the daily tip, and the first
 * expert type above a grid of expert types, with pull-to-refresh. initData creates the grid
 * adapter and starts its request, and onCreateView binds the views and attaches that adapter.
 * updateData derives login, expert and countdown state from the stored user and preferences, and
 * updateView renders that state. Network results arrive as HttpResponseEvent on the main thread
 * and redraw the tip or expert area. A pull restarts both requests and queues a delayed message 0,
 * which ends the refresh with a timeout toast unless a response removes it first.
 */
package com.mireno.wedding.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.DailyTipsActivity;
import com.mireno.wedding.activity.ImageListActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.MusicAlbumActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.activity.WebviewActivity;
import com.mireno.wedding.adapter.ExpertTypeAdapter;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.ExpertSelectedEvent;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertType;
import com.mireno.wedding.model.TipInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeddingFragment extends AbsFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	private GridView gvRecommend;
	private TextView tvCurrentYear;
	private TextView tvCurrentDay;
	private TextView tvCountDown;
	private TextView tvDailyTip;
	private View loginBar;
	private View weddingArea;
	private View timeoutBanner;
	private ImageView logo;
	private ImageView ivDailyTip;
	private ImageButton btLogin;
	private ImageView cover;
	private TextView cnName;
	private TextView enName;
	
	private TipInfo dailyTip;
	private ExpertTypeAdapter adapter;
	private PullToRefreshScrollView pullRefreshScrollView;
	private ScrollView scrollView;
	
	/**
	 * Computed in updateData and read in updateView; isMarried and countdown are written only for
	 * a logged-in non-expert user, so every other path leaves their previous values in place.
	 */
	private boolean isLogined;
	private boolean isMarried;
	private int countdown;
	@Override
	public void onEventMainThread(TabChangeEvent evt) {
		// Only the tab whose id is "wedding" triggers setTitle; other tab changes are ignored.
		if ("wedding".equals(evt.tabId)) {
			setTitle();
		}
	}

	private void setTitle() {
	}

	@Override
	public void initData() {
		currentPageName = "WeddingFragment";
		// The adapter is built and its request started here so that onCreateView can attach an
		// existing adapter to the grid.
		adapter= new ExpertTypeAdapter(context);
		adapter.postRequest();
		// Takes whatever tip WeddingManager already holds, which may be null; updateView and
		// onClick both check for that.
		dailyTip = WeddingManager.getDailyTip();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.o(new Exception());
		View rootView = inflater.inflate(R.layout.fragment_wedding, container,
				false);
		
		loginBar = rootView.findViewById(R.id.login_bar);
		weddingArea = rootView.findViewById(R.id.wedding_area);
		timeoutBanner = rootView.findViewById(R.id.timeout_banner);
		
		tvCurrentYear = (TextView) rootView.findViewById(R.id.year);
		tvCurrentDay = (TextView) rootView.findViewById(R.id.day);
		tvCountDown = (TextView) rootView.findViewById(R.id.count_down);
		
		gvRecommend = (GridView)rootView.findViewById(R.id.wedding_recommend);
		gvRecommend.setAdapter(adapter);
		
		btLogin=(ImageButton)rootView.findViewById(R.id.login_btn);
		
		gvRecommend.setOnItemClickListener(this);
		
		// Every view registered here is handled by onClick, which switches on the view id.
		btLogin.setOnClickListener(this);
		rootView.findViewById(R.id.daily_tips).setOnClickListener(this);
		rootView.findViewById(R.id.tip_preview).setOnClickListener(this);
		rootView.findViewById(R.id.finder_wedding).setOnClickListener(this);
		rootView.findViewById(R.id.wedding_music).setOnClickListener(this);
		rootView.findViewById(R.id.beautiful_image).setOnClickListener(this);
		rootView.findViewById(R.id.expert_recommend).setOnClickListener(this);
		rootView.findViewById(R.id.expert_type).setOnClickListener(this);
		
		ivDailyTip = (ImageView) rootView.findViewById(R.id.tip_cover);
		ivDailyTip.setOnClickListener(this);
		tvDailyTip = (TextView) rootView.findViewById(R.id.tip_discript);
		
		cover = (ImageView) rootView.findViewById(R.id.expert_cover);
		logo = (ImageView) rootView.findViewById(R.id.expert_logo);
		cnName = (TextView) rootView.findViewById(R.id.cn_name);
		enName = (TextView) rootView.findViewById(R.id.en_name);
		
		pullRefreshScrollView = (PullToRefreshScrollView)rootView.findViewById(R.id.scroll_view);
		// Only a pull from the top starts onRefresh, and the content cannot scroll while the
		// refresh indicator shows.
		pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshScrollView.setOnRefreshListener(this);
		scrollView = pullRefreshScrollView.getRefreshableView();
		return rootView;
	}

	@Override
	public void updateData() {
		// Asks for a fresh tip; the answer comes back later as a TYPE_REQUEST_DAILY_TIP
		// HttpResponseEvent.
		WeddingManager.requestDailyTip();
		User user = UserStore.fetch(context);
		isExpert = preference.getBoolean("is_expert", false);
		String uid = user.getUid();
		// An empty uid means no signed-in user, so no countdown is computed.
		if (TextUtils.isEmpty(uid)) {
			isLogined = false;
		} else {
			isLogined = true;
			if (!isExpert) {
				long weddingTime = TimeUtil.FormatWeddingTime(user
						.getWeddingtime());
				Date d = new Date();
				// Today is formatted as yyyy-MM-dd and parsed by the same TimeUtil call as the
				// wedding date, so both sides of the difference come from one conversion.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateNowStr = sdf.format(d);
				long nowTime = TimeUtil.FormatWeddingTime(dateNowStr);
				long beforeWedding = weddingTime - nowTime;
				// perTime is 86,400,000, one day in milliseconds, the unit the countdown counts
				// in.
				long perTime = 1000 * 60 * 60 * 24;
				// A negative gap means the wedding date has passed; a gap of zero is the wedding
				// day itself and sets countdown to 0.
				if (beforeWedding < 0) {
					isMarried = true;
				} else if (beforeWedding == 0) {

					isMarried = false;
					countdown = 0;
				} else if (beforeWedding > 0 && beforeWedding < perTime) {
					countdown = (int) (beforeWedding / perTime) + 1;
					isMarried = false;
				} else if (beforeWedding >= perTime) {
					// Longer gaps round to the nearest whole day: 2.4 days gives 2 and 2.6 days
					// gives 3.
					countdown = (int) Math.round((double) beforeWedding / perTime);
					isMarried = false;
				}

			}
		}

	}

	@Override
	public void updateView() {
		// Logged in: the banner shows only for a non-expert whose wedding date has not passed.
		if (isLogined) {
			weddingArea.setVisibility(View.VISIBLE);
			loginBar.setVisibility(View.GONE);
			if (isExpert) {
				timeoutBanner.setVisibility(View.GONE);
			} else {
				if (isMarried) {
					timeoutBanner
							.setVisibility(View.GONE);
				} else {
					timeoutBanner
							.setVisibility(View.VISIBLE);
					// The user is fetched again to read the raw wedding-time string for the year
					// and day labels.
					User user = UserStore.fetch(context);
					String wTime = user.getWeddingtime();
					if (!TextUtils.isEmpty(wTime)) {
						// A countdown of 0 shows the "today" text; any other value shows the
						// number followed by the "days later" text.
						if (countdown == 0) {
							tvCountDown.setText("今天");
						} else {
							tvCountDown.setText(countdown + "天后");
						}

						// The year label gets the text before the first '-' and the day label gets
						// everything after it, so a year-month-day string splits into the year and
						// the month-day part.
						tvCurrentYear.setText(wTime.substring(0,
								wTime.indexOf("-")));
						tvCurrentDay.setText(wTime.substring(wTime.indexOf("-")+1));
					}

				}
			}
		} else {
			// Logged out: the banner is hidden, and the login bar shows unless the stored
			// preference marks the user as an expert.
			weddingArea.setVisibility(View.VISIBLE);
			timeoutBanner.setVisibility(View.GONE);
			if (isExpert) {
				loginBar.setVisibility(View.GONE);
			} else {
				loginBar.setVisibility(View.VISIBLE);
			}

		}
 
		// The tip is drawn only when one is cached; otherwise the tip response fills these views
		// later.
		if (dailyTip != null) {
			imageLoader.displayImage(dailyTip.imageUrl, ivDailyTip,
					options, animateFirstListener);
			tvDailyTip.setText(dailyTip.detail);
		}
		List<ExpertType> types = WeddingManager.getExpertTypes();
		// Only the first expert type is featured. The grid reads the list again too: a start from
		// the cached list fills it before the views exist.
		if (types != null && types.size() > 0) {
			imageLoader.displayImage(types.get(0).picUrl,
					cover, options, animateFirstListener);
			imageLoader.displayImage(types.get(0).icoUrl,
					logo, options, animateFirstListener);
			cnName.setText(types.get(0).cnName);
			enName.setText(types.get(0).enName);
			adapter.notifyUpdate();
		}
		

	}
	
	@Override
	public void freeData() {
	}
	


	@Override
	public void onClick(View v) {
		// intent stays null in the tab-switch cases, so only the activity-opening cases reach
		// startActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.daily_tips:
			intent = new Intent(getActivity(), DailyTipsActivity.class);
			break;
		case R.id.expert_type:
			intent = new Intent(context, WebviewActivity.class);
			intent.putExtra("url", "http://m.wedding-site.example");
			break;
		case R.id.tip_cover:
		case R.id.tip_preview:
			// Without a loaded tip there is no id to pass, so the click returns without doing
			// anything.
			if (dailyTip != null) {
				intent = new Intent(getActivity(), TipsDetailActivity.class);
				intent.putExtra("tpid", dailyTip.tipid);
			}else{
				return;
			}

			break;
		case R.id.expert_recommend:
			// Switches tabs by posting on the event bus instead of starting an activity.
			EventBus.getDefault().post(new ChangeTabEvent(1, "expert"));
			break;
		case R.id.login_btn:
			intent = new Intent(getActivity(), LoginActivity.class);
			break;
		case R.id.finder_wedding:
			EventBus.getDefault().post(new ChangeTabEvent(2, "finder"));
			break;
		case R.id.beautiful_image:
			intent = new Intent(getActivity(), ImageListActivity.class);
			break;
		case R.id.wedding_music:
			intent = new Intent(getActivity(), MusicAlbumActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				Toast.makeText(getActivity(), R.string.unrealized,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tab switch is posted before the selection, and the selection carries the item id
		// plus one, so id 0 becomes 1.
		EventBus.getDefault().post(new ChangeTabEvent(1, "expert"));
		EventBus.getDefault().post(new ExpertSelectedEvent((int)(id +1)));
	}

	@Override
	public void onEventMainThread(FragmentInnerEvent evt) {
	}

	/**
	 * Either response ends the refresh indicator and removes the pending timeout, so after a pull
	 * the first of the two responses stops the timeout.
	 */
	public void onEventMainThread(HttpResponseEvent evt) {

		// 0: expert types loaded, 9: daily tip loaded
		if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_EXPERT_TYPE) {
			// Redraws the first expert type and tells the adapter to refresh from the same list.
			List<ExpertType> types = WeddingManager.getExpertTypes();
			Log.i("gwd"," HttpUtil----onEventMainThread====");
			imageLoader.displayImage(types.get(0).picUrl, cover, options,
					animateFirstListener);
			imageLoader
			.displayImage(types.get(0).icoUrl,logo, options,
							animateFirstListener);
			cnName.setText(types.get(0).cnName);
			enName.setText(types.get(0).enName);
			adapter.notifyUpdate();
			pullRefreshScrollView.onRefreshComplete();
			handler.removeMessages(0);
		}else if(evt.requestType== HttpResponseEvent.TYPE_REQUEST_DAILY_TIP){
			// Re-reads the tip from WeddingManager so that later updateView and onClick calls use
			// the new tip.
			dailyTip = WeddingManager.getDailyTip();
			imageLoader.displayImage(dailyTip.imageUrl, ivDailyTip,
					options, animateFirstListener);
			tvDailyTip.setText(dailyTip.detail);
			pullRefreshScrollView.onRefreshComplete();
			handler.removeMessages(0);
		}
		
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			handler.removeMessages(0);
			pullRefreshScrollView.onRefreshComplete();
			Toast.makeText(context,R.string.network_timeout, Toast.LENGTH_LONG)
					.show();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both requests restart; their results come back through
		// onEventMainThread(HttpResponseEvent).
		WeddingManager.requestDailyTip();
		adapter.postRequest();
		// Queues a timeout of 10 × 1000 = 10,000 ms; a response removes it, otherwise
		// handleMessage runs case 0.
		handler.sendEmptyMessageDelayed(0, 10 * 1000);
	}

}
