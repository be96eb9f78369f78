/*
 * Shows the signed-in user's profile header and, under it in one pull-to-refresh list, one of
 * three server-paged lists: favourites on tab 1, followed users on tab 2 and fans on tab 3. The
 * field currentSelectedTab decides which row list, adapter, empty-layout header and paging
 * counters the clicks, pull gestures and long-presses act on. Tab clicks and updateData either
 * re-attach cached rows or reset the counters and call a loader. Each loader posts a 10-second
 * timeout message to the handler and sends a GET through HttpUtil; on a ret 0 reply it clears or
 * appends rows by action type, attaches or notifies the adapter and sets the pull mode from
 * hasnext. Profile fields come from UserStore in initPersonalInfo, which runs on the first "me"
 * tab event or when WeddingManager.isRefreshInfo is set, and which also starts the first
 * favourites load. A long-press on a favourite or followed user opens a dialog whose delete
 * request, once it succeeds, reloads that list from the first page.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.DailyTipsActivity;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.FinderDetailActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivityNew;
import com.mireno.wedding.adapter.CollectListAdapter;
import com.mireno.wedding.adapter.ExpertAndWeddingUserAdapter;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.CollectInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.util.yLog;
import com.mireno.wedding.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for its tabs and buttons and, through
 * OnRefreshListener2, gets separate pull-down and pull-up callbacks from the list.
 */
@SuppressLint("NewApi")
public class MeWeddingFragmentNew extends AbsFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Shown in place of pullListView when the stored user has no uid; it holds the no-login
	 * settings button and the login button.
	 */
	private RelativeLayout noLoginLayout;
	private ImageView imgUserBg, btnNoLoginSetting, btnUserSetting;
	private CircleImageView imgUserHeader;
	/**
	 * Tab labels; initTabSelectedState marks exactly one of them selected to match
	 * currentSelectedTab.
	 */
	private TextView txtUserName, txtUserCity, txtUserFans, txtUserTime,oneTab, twoTab, threeTab;
	private Button btnDailyTips, btnFinder,btnLogin;
	private PullToRefreshListView pullListView;
	private ListView contentListView;
	/**
	 * Kept in a field so the tip's click listener can cancel the dialog it belongs to; each
	 * long-press replaces it with a new dialog.
	 */
	private AlertDialog delDialog;

	/**
	 * Set when the fans tab is first opened; after that, opening tab 3 reuses fansListdata and
	 * only a pull gesture asks the server again.
	 */
	private boolean isFansShowed = false;
	/**
	 * Inflated once in onCreateView with no parent; it is added to the list as a header view while
	 * the fans list is empty and removed again by clearEmptyLayout.
	 */
	private View fansEmptyLayout;
	/**
	 * Sent as the pageflag parameter: 0 on first load and pull-down, 1 on pull-up.
	 */
	private int fansPageflag = 0;
	/**
	 * Server id of the last fan row received, sent as lastid so a pull-up asks for rows after it;
	 * pull-down resets it to 0.
	 */
	private int fansLastid = 0;
	/**
	 * 0 = first load, 1 = pull-down, 2 = pull-up; the reply handler clears fansListdata before
	 * adding rows only for 0 and 1, so 2 appends.
	 */
	private int fansActionType = 0;
	/**
	 * Row list handed to the fans adapter; the reply handler changes it in place and calls
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private List<UserInfo> fansListdata = new ArrayList<UserInfo>();
	private ExpertAndWeddingUserAdapter fansListAdapter;
	// 用于显示关注列表，用户的数据
	private boolean isConcernShowed = false;
	/**
	 * The concern paging counters work like the fans ones: pageflag 0 or 1, lastid from the last
	 * row of the previous reply, action type 0, 1 or 2. The flag above turns true once tab 2 has
	 * been opened, after which the tab reuses concernListdata unless
	 * WeddingManager.isRefreshConcern asks for a reload.
	 */
	private int concernPageflag = 0;
	private int concernLastid = 0;
	private int concernActionType = 0;
	private List<UserInfo> concernListdata = new ArrayList<UserInfo>();
	private ExpertAndWeddingUserAdapter concernListAdapter;
	private View concernEmptyLayout;
	// 用于显示收藏列表，用户的数据
	private boolean isFavoriteShowed = true;
	/**
	 * Favourites paging follows the same scheme; the show flag above starts true, so the first
	 * favourites load comes from initPersonalInfo while tab 1 is current rather than from a tab
	 * click.
	 */
	private int favoritePageflag = 0;
	private int favoriteLastid = 0;
	private int favoriteActionType = 0;
	private List<CollectInfo> collectListdata = new ArrayList<CollectInfo>();
	private CollectListAdapter collectListAdapter;
	/**
	 * Stored user read by initPersonalInfo; the loaders and delFavorites read its uid, so they
	 * depend on initPersonalInfo having run first.
	 */
	private User userInfoBean;
	/**
	 * Inflated once like the other empty layouts; it also holds btnDailyTips and btnFinder, so
	 * those two buttons are on screen only while it is a list header.
	 */
	private View favoriteEmptyLayout;
	/**
	 * Used as the what of the delayed timeout message each loader posts; handleMessage matches on
	 * these values.
	 */
	private final int FAVORITE_REQUEST_CODE = 1;
	private final int CONCERN_REQUEST_CODE = 2;
	private final int FANS_REQUEST_CODE = 3;
	/**
	 * 1 = favourites, 2 = concern, 3 = fans; the fragment starts on favourites.
	 */
	private int currentSelectedTab = 1;
	
	/**
	 * True until the profile has been loaded on a "me" tab event; initPersonalInfo sets it back to
	 * true when no user is signed in, so the next tab event checks the store again.
	 */
	private boolean isFirstCome = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		yLog.d("favorite", "onCreate:");
	}
	
	/**
	 * Reacts only to the tab id "me". The profile reloads on the first such event or when a
	 * settings or login visit set WeddingManager.isRefreshInfo; clearing the flag afterwards keeps
	 * later tab switches from reloading it.
	 */
	@Override
	public void onEventMainThread(TabChangeEvent evt) {
		if("me".equals(evt.tabId)){
			if(isFirstCome||WeddingManager.isRefreshInfo){
				isFirstCome = false;
				initPersonalInfo();
				WeddingManager.isRefreshInfo = false;
			}
		}
	}
	@Override
	public void initData() {
		currentPageName = "MeWeddingFragmentNew";
	}
	
	/**
	 * Re-reads the profile if flagged, then redraws tab 2 or tab 1 as a tab click does, but
	 * without the different-tab check; tab 3 has no branch here. Each branch reuses cached rows
	 * when its list was shown before and its WeddingManager refresh flag is clear, and otherwise
	 * shows a progress dialog, clears the flag, resets paging to first-load values and calls the
	 * loader.
	 */
	@Override
	public void updateData() {
		if(WeddingManager.isRefreshInfo){
			initPersonalInfo();
			WeddingManager.isRefreshInfo = false;
		}
		
		if(currentSelectedTab == 2){
			initTabSelectedState();
			// The other tabs' adapters are dropped so that, when one of them is shown again, its
			// reply or empty-layout helper attaches a new adapter rather than notifying one the
			// list no longer holds.
			collectListAdapter = null;
			fansListAdapter = null;
			
			// An empty cached list gets the empty-layout header; otherwise a new adapter over the
			// cached rows replaces whatever the list was showing.
			if(isConcernShowed && !WeddingManager.isRefreshConcern){
				if(concernListdata.size() == 0){
					setConcernEmptyLayout();
				}else{
					clearEmptyLayout();
					concernListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), concernListdata);
					contentListView.setAdapter(concernListAdapter);
				}
			}else{
				TipTool.onCreateProgressDialog(getActivity());
				WeddingManager.isRefreshConcern = false;
				// The chained assignment zeroes all three: first-load mode, first page, no last
				// id.
				concernActionType = concernPageflag = concernLastid = 0;
				initConcernListData();
			}
			isConcernShowed = true;
		}
		// Neither branch changes currentSelectedTab, so at most one of the two branches runs per
		// call.
		if(currentSelectedTab == 1){
			initTabSelectedState();
			concernListAdapter = null;
			fansListAdapter = null;
			if(isFavoriteShowed && !WeddingManager.isRefreshCollect){
				if(collectListdata.size() == 0){
					setFavoriteEmptyLayout();
				}else{	
					clearEmptyLayout();
					collectListAdapter = new CollectListAdapter(getActivity(),collectListdata);
					contentListView.setAdapter(collectListAdapter);
				}
			}else{
				WeddingManager.isRefreshCollect = false;
				TipTool.onCreateProgressDialog(getActivity());
				favoriteActionType = favoritePageflag = favoriteLastid = 0;
				initCollectListData();
			}
			isFavoriteShowed = true;
		}
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public void freeData() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onEventMainThread(FragmentInnerEvent evt) {
		
	}
	
	/**
	 * The fragment itself receives the button clicks in onClick and the pull gestures in
	 * onPullDownToRefresh and onPullUpToRefresh.
	 */
	public void setListener() {
		oneTab.setOnClickListener(this);
		twoTab.setOnClickListener(this);
		threeTab.setOnClickListener(this);
		btnUserSetting.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnNoLoginSetting.setOnClickListener(this);
		btnDailyTips.setOnClickListener(this);
		btnFinder.setOnClickListener(this);
		pullListView.setOnRefreshListener(this);
		
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header views: topView always, plus an empty layout while
				// one is attached. Subtracting gives the data index; with only topView, position 1
				// maps to row 0, and a tap on the header at position 0 gives -1, which the bounds
				// checks below ignore.
				int headerCount = contentListView.getHeaderViewsCount();
				int i = position - headerCount;
				if (currentSelectedTab == 1) {
					if(i<collectListdata.size() && i >= 0){
						String mid = collectListdata.get(i).getCollectId();
						// Favourite type "0" opens FinderDetailActivity with the id as "fid", and
						// "1" opens TipsDetailActivity with it as "tpid"; any other type does
						// nothing.
						if("0".equals(collectListdata.get(i).getType())){
							Intent intent = new Intent(
									getActivity(),FinderDetailActivity.class);
							intent.putExtra("fid", mid);
							startActivity(intent);
						}else if("1".equals(collectListdata.get(i)
								.getType())){
							Intent intent = new Intent(
									getActivity(),TipsDetailActivity.class);
							intent.putExtra("tpid", mid);
							startActivity(intent);
						}
					}
				}else if (currentSelectedTab == 2) {
					if(i<concernListdata.size() && i >= 0){
						String uid = concernListdata.get(i).getUid();
						String type = concernListdata.get(i).getType();
						// User type "0" opens the wedding-user detail screen and "1" the expert
						// detail screen, both with "uid"; rows without a type do nothing.
						if("0".equals(type)){
							Intent intent = new Intent(
									getActivity(),WeddingUserInfoDetailActivityNew.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
						}else if("1".equals(type)){
							Intent intent = new Intent(
									getActivity(),ExpertUserInfoDetailActivityNew.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
						}
					}
				}else if(currentSelectedTab == 3){
					// Same routing as tab 2, over the fans rows.
					if(i<fansListdata.size() && i >= 0){
						String uid = fansListdata.get(i).getUid();
						String type = fansListdata.get(i).getType();
						if("0".equals(type)){
							Intent intent = new Intent(
									getActivity(),WeddingUserInfoDetailActivityNew.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
						}else if("1".equals(type)){
							Intent intent = new Intent(
									getActivity(),ExpertUserInfoDetailActivityNew.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
						}
					}
				}
			}
		});

		// Offers deletion only on tabs 1 and 2, for rows inside the data bounds; the index passed
		// on is already header-adjusted.
		contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerCount = contentListView.getHeaderViewsCount();
				int i = position - headerCount;
				if (currentSelectedTab == 1) {
					if (i < collectListdata.size() && i >= 0) {
						onCreateDelDialog(getActivity(), i);
					}
				} else if (currentSelectedTab == 2) {
					if (i < concernListdata.size() && i >= 0) {
						onCreateDelDialog(getActivity(), i);
					}
				}
				// Returning true consumes the long-press on every tab, so the item click listener
				// does not also fire for it.
				return true;
			}
		});
	}
	
	/**
	 * Builds the view tree; the three empty layouts are inflated here without a parent so they can
	 * be added and removed as list headers later. initTabSelectedState and setListener run last
	 * because both use the views found above.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		yLog.d("favorite", "onCreateView:");
		View rootView = inflater.inflate(R.layout.fragment_me_new, container,
				false);
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pullListView);
		// The ListView inside the pull-to-refresh wrapper; headers and adapters go on this inner
		// list.
		contentListView = pullListView.getRefreshableView();
		View topView = inflater.inflate(R.layout.fragment_me_wedding_top_new,
				null);
		// The profile block is the list's first header, so it scrolls with the rows and counts in
		// getHeaderViewsCount.
		contentListView.addHeaderView(topView);

		imgUserBg = (ImageView) topView.findViewById(R.id.imgUserBg);
		btnUserSetting = (ImageView) topView.findViewById(R.id.btnUserSetting);
		imgUserHeader = (CircleImageView) topView
				.findViewById(R.id.imgUserHeader);
		txtUserName = (TextView) topView.findViewById(R.id.txtUserName);
		oneTab = (TextView) topView.findViewById(R.id.oneTab);
		twoTab = (TextView) topView.findViewById(R.id.twoTab);
		threeTab = (TextView) topView.findViewById(R.id.threeTab);
		txtUserCity = (TextView) topView.findViewById(R.id.txtUserCity);
		txtUserFans = (TextView) topView.findViewById(R.id.txtUserFans);
		txtUserTime = (TextView) topView.findViewById(R.id.txtUserTime);
		
		// These live outside the list and stand in for it when no user is signed in.
		noLoginLayout = (RelativeLayout) rootView.findViewById(R.id.noLoginLayout);
		btnNoLoginSetting = (ImageView) rootView.findViewById(R.id.btnNoLoginSetting);
		btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
		
		favoriteEmptyLayout = inflater.inflate(
				R.layout.fragment_favorite_empty_new, null);
		// Both buttons belong to the favourites empty layout, so they can only be clicked while
		// that layout is a list header.
		btnDailyTips = (Button) favoriteEmptyLayout
				.findViewById(R.id.btnDailyTips);
		btnFinder = (Button) favoriteEmptyLayout.findViewById(R.id.btnFinder);
		concernEmptyLayout = inflater.inflate(
				R.layout.fragment_concern_empty_new, null);
		fansEmptyLayout = inflater.inflate(R.layout.fragment_fans_empty_new,
				null);
		initTabSelectedState();
		setListener();
		return rootView;
	}

	/**
	 * Clears all three tabs first, then selects the one matching currentSelectedTab, so exactly
	 * one is selected for 1, 2 or 3.
	 */
	private void initTabSelectedState() {
		oneTab.setSelected(false);
		twoTab.setSelected(false);
		threeTab.setSelected(false);

		if (currentSelectedTab == 1) {
			oneTab.setSelected(true);
		} else if (currentSelectedTab == 2) {
			twoTab.setSelected(true);
		} else if (currentSelectedTab == 3) {
			threeTab.setSelected(true);
		}
	}

	/**
	 * Handles clicks from every view registered in setListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUserSetting:
		case R.id.btnNoLoginSetting:
			// The refresh flag makes the profile reload on the next "me" tab event or updateData,
			// picking up changes made in settings.
			WeddingManager.isRefreshInfo = true;
			Intent intent = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.oneTab:
			// Tapping the current tab does nothing; otherwise this branch matches the tab 1 branch
			// of updateData.
			if (currentSelectedTab != 1) {
				currentSelectedTab = 1;
				initTabSelectedState();
				concernListAdapter = null;
				fansListAdapter = null;
				if(isFavoriteShowed && !WeddingManager.isRefreshCollect){
					if(collectListdata.size() == 0){
						setFavoriteEmptyLayout();
					}else{	
						clearEmptyLayout();
						collectListAdapter = new CollectListAdapter(getActivity(),collectListdata);
						contentListView.setAdapter(collectListAdapter);
					}
				}else{
					TipTool.onCreateProgressDialog(getActivity());
					WeddingManager.isRefreshCollect = false;
					favoriteActionType = favoritePageflag = favoriteLastid = 0;
					initCollectListData();
				}
				isFavoriteShowed = true;
			}
			break;
		case R.id.twoTab:
			if (currentSelectedTab != 2) {
				currentSelectedTab = 2;
				initTabSelectedState();
				collectListAdapter = null;
				fansListAdapter = null;
				if(isConcernShowed && !WeddingManager.isRefreshConcern){
					if(concernListdata.size() == 0){
						setConcernEmptyLayout();
					}else{
						clearEmptyLayout();
						concernListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), concernListdata);
						contentListView.setAdapter(concernListAdapter);
					}
				}else{
					TipTool.onCreateProgressDialog(getActivity());
					WeddingManager.isRefreshConcern = false;
					concernActionType = concernPageflag = concernLastid = 0;
					initConcernListData();
				}
				isConcernShowed = true;
			}
			break;
		case R.id.threeTab:
			if (currentSelectedTab != 3) {
				currentSelectedTab = 3;
				initTabSelectedState();
				concernListAdapter = null;
				collectListAdapter = null;
				// The fans tab loads only on its first visit and, unlike the other tabs, has no
				// WeddingManager stale flag and does not reset its paging counters before this
				// load.
				if(!isFansShowed){
					TipTool.onCreateProgressDialog(getActivity());
					initFansListData();
				}else{
					if(fansListdata.size() == 0){
						setFansEmptyLayout();
					}else{
						clearEmptyLayout();
						fansListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), fansListdata);
						contentListView.setAdapter(fansListAdapter);
					}
				}
				isFansShowed = true;
			}
			break;
		case R.id.btnDailyTips:
			Intent tipsIntent = new Intent(getActivity(), DailyTipsActivity.class);
			startActivity(tipsIntent);
			break;
		case R.id.btnFinder:
			Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
			startActivity(homeIntent);
				// After starting HomeActivity, a ChangeTabEvent for index 2 and "finder" is posted
				// on the default EventBus for any subscriber that switches tabs.
				EventBus.getDefault().post(new ChangeTabEvent(2,"finder"));
			break;
		case R.id.btnLogin:
			// Same flag as for settings, so the profile reloads after a login.
			WeddingManager.isRefreshInfo = true;
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * A non-empty uid in the stored user means signed in: the list is shown, text fields and
	 * images are filled, and the favourites list is loaded or marked stale. Without one, the list
	 * is hidden behind noLoginLayout. The stored User is dereferenced directly, so this relies on
	 * UserStore.fetch returning an object.
	 */
	private void initPersonalInfo() {
		userInfoBean = UserStore.fetch(getActivity());
		String uid = userInfoBean.getUid();
		if(uid != null && !"".equals(uid)){  
			 pullListView.setVisibility(View.VISIBLE);
			 noLoginLayout.setVisibility(View.GONE);
			 String background = userInfoBean.getBackground();
			 String head = userInfoBean.getHead();
			 String weddingtime = userInfoBean.getWeddingtime();
			 String nickname = userInfoBean.getNickname();
			 String areaname = userInfoBean.getAreaname();
			 String attention_num = userInfoBean.getAttention_num();
			 txtUserTime.setText(weddingtime);
			 txtUserName.setText(nickname);
			 txtUserCity.setText(areaname);
			 // The fan count is shown with the "粉丝" prefix, e.g. attention_num "12" gives "粉丝12".
			 txtUserFans.setText("粉丝"+attention_num);
			 
			 imageLoader.displayImage(background, imgUserBg, options,animateFirstListener);
			 imageLoader.displayImage(head, imgUserHeader, options,animateFirstListener);	
			
			// A ListView draws its header views only through an adapter, so an empty favourites
			// adapter is set to show the profile header before any rows arrive. collectListAdapter
			// stays null, so the favourites reply still attaches its own.
			if(contentListView.getAdapter() == null){
				contentListView.setAdapter(new CollectListAdapter(getActivity(),new ArrayList<CollectInfo>()));
			}
			// The favourites reply attaches its own adapter, so on another tab they are only
			// marked stale, and load when tab 1 shows again.
			if(currentSelectedTab == 1){
				TipTool.onCreateProgressDialog(getActivity());
				favoriteActionType = favoritePageflag = favoriteLastid = 0;
				initCollectListData();
			}else{
				WeddingManager.isRefreshCollect = true;
			}
		}else{
			 // isFirstCome goes back to true so a later "me" tab event re-reads the store, for
			 // example after a login.
			 pullListView.setVisibility(View.GONE);
			 noLoginLayout.setVisibility(View.VISIBLE);
			 isFirstCome = true;
		}
	}

	/**
	 * Runs when a loader's 10-second timeout message arrives: it removes any queued copy, closes
	 * the progress dialog and stops the pull animation. A ret 0 reply removes the message first,
	 * so this only fires when no such reply came in time, including after the failure callbacks,
	 * which close only the dialog. Returns true for every message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case FAVORITE_REQUEST_CODE:
			handler.removeMessages(FAVORITE_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			
			break;
		case CONCERN_REQUEST_CODE:
			handler.removeMessages(CONCERN_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			
			break;
		case FANS_REQUEST_CODE:
			handler.removeMessages(FANS_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			
			break;
		default:
			break;
		}
		return true;
	}

	// 初始化收藏列表所需要的数据
	private void initCollectListData() {
		// The header image size is sent as "width_height" in resolution: screen width in pixels
		// and 235 dp in pixels. On a 1080-pixel-wide screen with density 3.0 this gives 235 * 3.0
		// + 0.5 = 705.5, truncated to 705, so "1080_705".
		int height = dip2px(getActivity(), 235);// 头图的高度
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;// 头图的宽度
		// Without a uid no request or timeout message is sent and the method returns having done
		// nothing.
		if(userInfoBean != null && userInfoBean.getUid() != null && !"".equals(userInfoBean.getUid())){
			// Posted before the request so the spinner and pull animation end after 10 seconds
			// even without a successful reply.
			handler.sendEmptyMessageDelayed(FAVORITE_REQUEST_CODE, 10000L);
			RequestParams params = new RequestParams();
			params.put("uid", userInfoBean.getUid());
			params.put("resolution", width+"_"+height);
			params.put("pageflag", ""+favoritePageflag);
			params.put("lastid", ""+favoriteLastid);
			
			// The handler overrides every JSON and string callback; only the JSONObject success
			// path changes the list, the others just log and close the progress dialog.
			HttpUtil.getInstance().get("favorites/favoriteslist", params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							yLog.i("gwd","response==="+response);
							try {
								// Action type 0 (first load) and 1 (pull-down) replace the list,
								// and 2 (pull-up) appends the new page to the rows already held.
								// The clear runs before the reply is checked, so for types 0 and 1
								// the old rows are dropped even when ret is not 0, and the adapter,
								// if any, is told at once.
								if(favoriteActionType == 0
											|| favoriteActionType == 1){
									collectListdata.clear();
									if(collectListAdapter != null){
										collectListAdapter.notifyDataSetChanged();
									}
								}
								// A null body keeps whatever rows survived the clear above and
								// shows the favourites empty header if none did.
								if (response != null) {
									// Success needs HTTP 200 and ret 0; any other ret shows the
									// server's msg as a toast and leaves the timeout message
									// pending.
									if (statusCode == 200
											&& response.getInt("ret") == 0) {
										handler.removeMessages(FAVORITE_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										// optJSONArray returns null when data is not an array,
										// which is treated as no rows: the empty header is then
										// added only if no rows are held.
										if (response.has("data")) {
											clearEmptyLayout();
											JSONArray JsonArr = response.optJSONArray("data");
											if (JsonArr != null) {
												for (int i = 0; i < JsonArr
														.length(); i++) {
													JSONObject jsonObj = JsonArr
															.getJSONObject(i);
													CollectInfo collectInfo = new CollectInfo();
													// getString throws JSONException for a missing key,
													// which ends the loop; the catch below logs it,
													// leaving rows added so far in the list with no
													// adapter update or pull mode change.
													collectInfo.setImageUrl(jsonObj.getString("pic"));
													collectInfo.setTime(TimeUtil.fixTime(jsonObj.getString("createtime")));//真正的时间
													collectInfo.setLocation(jsonObj.getString("contentfrom"));
													collectInfo.setSummary(jsonObj.getString("detail"));
													collectInfo.setCollectId(jsonObj.getString("mid")); // 发现或者贴士自己的id
													collectInfo.setType(jsonObj.getString("type")); // 0=发现1=贴士
													collectListdata.add(collectInfo);
													// The last row's fvid becomes the next lastid: rows
													// with fvid 40, 38, 35 leave 35 for the next
													// pull-up. A non-numeric fvid throws
													// NumberFormatException into the same catch.
													if (i == JsonArr.length() - 1) {
														favoriteLastid = Integer.parseInt(JsonArr.getJSONObject(i).getString("fvid"));
													}
												}
											} else {// 表明当前数据为空
												if (collectListdata == null
														|| collectListdata.size() == 0) {
													clearEmptyLayout();
													contentListView.addHeaderView(favoriteEmptyLayout);
												}
											}
										}
										// The adapter is built here when none is held, as on the
										// first load after initPersonalInfo's placeholder or after
										// a tab switch dropped it; otherwise the held adapter
										// already wraps collectListdata and is only notified.
										if (collectListAdapter == null) {
											collectListAdapter = new CollectListAdapter(
													getActivity(), collectListdata);
											contentListView
													.setAdapter(collectListAdapter);
										} else {
											collectListAdapter.notifyDataSetChanged();
										}
										//判断是否允许上拉
										yLog.d("gwd","response.getInt):"+response.getInt("hasnext"));
										// hasnext 0 allows only pull-down; any other value enables
										// pull-up for the next page as well.
										if (response.getInt("hasnext") == 0) {
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
									} else {
										TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
									}
								} else {
									// 表明当前数据为空
									if (collectListdata == null
											|| collectListdata.size() == 0) {
										setFavoriteEmptyLayout();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Array and string replies, and all failures, only log and close the
						// progress dialog; the rows stay as they are and the pending timeout
						// message ends the pull animation later.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							TipTool.onDestroyProgressDialog();
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
		
	}
	
	// 初始化关注列表所需要的数据
	private void initConcernListData() {
		// Same flow as initCollectListData without the resolution parameter, and with the pull
		// mode set before the adapter step.
		if(userInfoBean != null && userInfoBean.getUid() != null && !"".equals(userInfoBean.getUid())){
			handler.sendEmptyMessageDelayed(CONCERN_REQUEST_CODE, 10000L);
			RequestParams params = new RequestParams();
			params.put("uid", userInfoBean.getUid());
			params.put("pageflag", "" + concernPageflag);
			params.put("lastid", "" + concernLastid);
			yLog.i("gwd","userUid==="+userInfoBean.getUid()+",pageflag==="+concernPageflag+",lastid==="+concernLastid);
			HttpUtil.getInstance().get("attentions/attentionslist", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								// Types 0 and 1 clear the held rows before the reply is checked,
								// as for favourites.
								if(concernActionType == 0
										|| concernActionType == 1){
									concernListdata.clear();
									if(concernListAdapter != null){
										concernListAdapter.notifyDataSetChanged();
									}
								}
								if (response != null) {
									if (statusCode == 200
											&& response.getInt("ret") == 0) {
										handler.removeMessages(CONCERN_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										yLog.i("gwd","response.getInthasnex)==="+response.getInt("hasnext"));
										if (response.has("data")) {
											clearEmptyLayout();
											JSONArray JsonArr = response
													.optJSONArray("data");
											if (JsonArr != null) {// 对于了数据为空的情况（就是空指针）
												for (int i = 0; i < JsonArr
														.length(); i++) {
													JSONObject jsonObj = JsonArr
															.getJSONObject(i);
													UserInfo uerInfo = new UserInfo();
													uerInfo.setImageUrl(jsonObj
															.getString("head"));
													uerInfo.setBackground(jsonObj.getString("background"));
													uerInfo.setName(jsonObj
															.getString("nickname"));
													uerInfo.setAddress(jsonObj
															.getString("areaname"));
													// weddingtime and type are optional keys; every
													// other key read here must be present, or getString
													// throws and the catch ends the parse.
													if(jsonObj.has("weddingtime")){
														uerInfo.setTime(jsonObj.getString("weddingtime"));
													}
													uerInfo.setJob(jsonObj.getString("typename")); // 工作
													uerInfo.setFansNumber(jsonObj.getString("attention_num")); // 粉丝的数量
													uerInfo.setEvaluationNum(jsonObj.getString("score")); //评星的数量
													if(jsonObj.has("type")){
														uerInfo.setType(jsonObj.getString("type")); 
													}
													uerInfo.setUid(jsonObj.getString("uid"));
													concernListdata.add(uerInfo);
													// Overwritten for every row, so the last row's id
													// wins: ids 12, 9, 7 leave 7 as the next lastid.
													concernLastid = Integer.parseInt(jsonObj
															.getString("id"));
												}
											} else {
												// A data value that is not an array adds the concern
												// empty header only when no rows are held.
												if (concernListdata == null
														|| concernListdata
																.size() == 0) {
													clearEmptyLayout();
													contentListView.addHeaderView(concernEmptyLayout);
												}
											}
										}
										// 当前数据已经是最后了
										if (response.getInt("hasnext") == 0) {
											// hasnext 0 limits the list to pull-down.
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
										// Same adapter rule as for favourites: build and attach
										// when none is held, otherwise notify.
										if (concernListAdapter == null) {
											concernListAdapter = new ExpertAndWeddingUserAdapter(
													getActivity(), concernListdata);
											contentListView
													.setAdapter(concernListAdapter);
										} else {
											concernListAdapter.notifyDataSetChanged();
										}
									} else {
										TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
									}
								} else {
									// 表明当前数据为空
									if (concernListdata == null
											|| concernListdata.size() == 0) {
										setConcernEmptyLayout();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							TipTool.onDestroyProgressDialog();
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
		
	}

	// 初始化粉丝列表所需要的数据
	private void initFansListData() {
		// Checks only the uid, so userInfoBean must already have been filled by initPersonalInfo
		// before the fans tab is opened.
		if(userInfoBean.getUid() != null && !"".equals(userInfoBean.getUid())){
			handler.sendEmptyMessageDelayed(FANS_REQUEST_CODE, 10000L);
			RequestParams params = new RequestParams();
			params.put("uid", userInfoBean.getUid());
			params.put("pageflag", "" + fansPageflag);
			params.put("lastid", "" + fansLastid);
			HttpUtil.getInstance().get("attentions/fans", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {	
								// Same clear-then-append rule, keyed on fansActionType.
								if(fansActionType == 0
										|| fansActionType == 1){
									fansListdata.clear();
									if(fansListAdapter != null){
										fansListAdapter.notifyDataSetChanged();
									}
								}
								if (response != null) {
									if (statusCode == 200
											&& response.getInt("ret") == 0) {
										handler.removeMessages(FANS_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										if (response.has("data")) {
											clearEmptyLayout();
											JSONArray JsonArr = response
													.optJSONArray("data");
											if (JsonArr != null) {
												for (int i = 0; i < JsonArr
														.length(); i++) {
													JSONObject jsonObj = JsonArr
															.getJSONObject(i);
													UserInfo uerInfo = new UserInfo();
													uerInfo.setImageUrl(jsonObj
															.getString("head"));
													uerInfo.setBackground(jsonObj.getString("background"));
													uerInfo.setName(jsonObj
															.getString("nickname"));
													uerInfo.setAddress(jsonObj
															.getString("areaname"));
													if(jsonObj.has("weddingtime")){
														uerInfo.setTime(jsonObj.getString("weddingtime"));
													}
													uerInfo.setJob(jsonObj.getString("typename")); // 工作
													uerInfo.setFansNumber(jsonObj.getString("attention_num")); // 粉丝的数量
													uerInfo.setEvaluationNum(jsonObj.getString("score")); //评星的数量
													if(jsonObj.has("type")){
														uerInfo.setType(jsonObj.getString("type")); 
													}
													uerInfo.setUid(jsonObj.getString("uid"));
													fansListdata.add(uerInfo);
													// Only the last row sets fansLastid, from its id
													// key.
													if(i == JsonArr.length() - 1){
														fansLastid = Integer.parseInt(JsonArr.getJSONObject(i).getString("id"));
													}
												}
											} else {
												if (fansListdata == null
														|| fansListdata.size() == 0) {
													clearEmptyLayout();
													contentListView.addHeaderView(fansEmptyLayout);
												}
											}
										}
										// hasnext controls pull-up as in the other loaders.
										if (response.getInt("hasnext") == 0) {
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
										if (fansListAdapter == null) {
											fansListAdapter = new ExpertAndWeddingUserAdapter(
													getActivity(), fansListdata);
											contentListView
													.setAdapter(fansListAdapter);
										} else {
											fansListAdapter.notifyDataSetChanged();
										}
									} else {
										TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
									}
								} else {
									// 表明当前数据为空
									if (fansListdata == null
											|| fansListdata.size() == 0) {
										setFansEmptyLayout();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							TipTool.onDestroyProgressDialog();
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
		
	}

	// 取消收藏
	private void delFavorites(String mid, String type) {
		// A POST with no timeout message, so only its own callbacks close this progress dialog.
		TipTool.onCreateProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("uid", userInfoBean.getUid());
		params.put("mid", mid);
		params.put("type", type);
		HttpUtil.getInstance().post("favorites/del", params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							yLog.i("gwd","response====="+response);
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								TipTool.onDestroyProgressDialog();
								// On success a toast confirms and the favourites list reloads from
								// page one, so the removed row drops out; otherwise the server's
								// msg is shown.
								if (statusCode == 200
										&& response.getInt("ret") == 0) {
									TipTool.onCreateToastDialog(getActivity(), "取消收藏成功");
									// Reloads favorites from the first page so the removed row
									// drops out.
									favoriteActionType = favoritePageflag = favoriteLastid = 0;
									initCollectListData();
								} else {
									TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							TipTool.onDestroyProgressDialog();
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					}
		);
	}
	
	//取消关注
	private void delConcern(String attentionuid) {
		// Sends the followed user's uid as attentionuid and mUid as uid, by GET; as with
		// delFavorites, no timeout message is posted.
		TipTool.onCreateProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("attentionuid", attentionuid);
		params.put("uid",mUid);
		HttpUtil.getInstance().get("Master/DelAttention", params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							yLog.i("gwd","response====="+response);
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								TipTool.onDestroyProgressDialog();
								if (statusCode == 200
										&& response.getInt("ret") == 0) {
									TipTool.onCreateToastDialog(getActivity(), "取消关注成功");
									// Reloads the concern list from the first page after the
									// removal.
									concernActionType = concernPageflag = concernLastid = 0;
									initConcernListData();
								} else {
									TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							TipTool.onDestroyProgressDialog();
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					}
		);
	}

	/**
	 * Opens a one-item dialog for the long-pressed row on tab 1 or 2; tapping its text deletes
	 * that row on the server and closes the dialog. position is the header-adjusted data index
	 * captured at the long-press.
	 */
	public void onCreateDelDialog(Context context, final int position) {
		delDialog = new AlertDialog.Builder(context,R.style.dialog).create();
		// show() comes before setContentView because an AlertDialog builds its own layout when
		// first shown; setting the window content afterwards replaces it with del_dialog.
		delDialog.show();
		delDialog.setCanceledOnTouchOutside(true);
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.del_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		// Tab 3 needs no text because the long-press listener does not open this dialog there.
		if (currentSelectedTab == 1) {
			tvDelTip.setText(getString(R.string.remove_favorite));
		} else if(currentSelectedTab == 2){
			tvDelTip.setText("取消关注");
		}
		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read at click time from the current tab's list at the captured
				// position; the size check only guards an empty list.
				if(currentSelectedTab == 1){
					if(collectListdata.size() > 0){
						CollectInfo collectInfo = collectListdata.get(position);
						String mid = collectInfo.getCollectId();
						String type = collectInfo.getType(); // 0发现 1贴士
						delFavorites(mid,type);
					}
				}else if(currentSelectedTab == 2){
					if(concernListdata.size()>0){
						UserInfo userInfo = concernListdata.get(position);
						String uid = userInfo.getUid();
						delConcern(uid);
					}
				}
				// The dialog closes after the delete request has started, or at once if nothing
				// was sent.
				delDialog.cancel();
			}
		});
	}

	/**
	 * Sets the refresh label to the current time, then reloads the current tab's first page with
	 * action type 1, which replaces its rows when the reply arrives.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		final String label = getString(R.string.last_refresh, new Date()
				.toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		if (currentSelectedTab == 1) {
			favoriteActionType = 1;
			favoritePageflag = 0;
			favoriteLastid = 0;
			initCollectListData();
		} else if (currentSelectedTab == 2) {
			concernActionType = 1;
			concernPageflag = 0;
			concernLastid = 0;
			initConcernListData();
		} else if (currentSelectedTab == 3) {
			fansActionType = 1;
			fansPageflag = 0;
			fansLastid = 0;
			initFansListData();
		}
	}

	/**
	 * Requests the next page of the current tab with action type 2 and pageflag 1, keeping lastid
	 * from the previous reply so the server continues after that row.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (currentSelectedTab == 1) {
			favoriteActionType = 2;
			favoritePageflag = 1;
			initCollectListData();
		} else if (currentSelectedTab == 2) {
			concernActionType = 2;
			concernPageflag = 1;
			initConcernListData();
		} else if (currentSelectedTab == 3) {
			fansActionType = 2;
			fansPageflag = 1;
			initFansListData();
		}
	}
	
	/**
	 * Removes all three empty layouts from the header list; removeHeaderView on a view that is not
	 * a header just returns false and leaves the list unchanged.
	 */
	private void clearEmptyLayout(){
		contentListView.removeHeaderView(concernEmptyLayout);
		contentListView.removeHeaderView(favoriteEmptyLayout);
		contentListView.removeHeaderView(fansEmptyLayout);
	}
	
	/**
	 * Replaces any empty header with the favourites one, then makes sure an adapter is attached so
	 * the header is drawn.
	 */
	private void setFavoriteEmptyLayout(){
		clearEmptyLayout();
		contentListView.addHeaderView(favoriteEmptyLayout);
		if(collectListAdapter == null){
			collectListAdapter = new CollectListAdapter(getActivity(),
					collectListdata);
			contentListView.setAdapter(collectListAdapter);
		}else{
			collectListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Concern counterpart of setFavoriteEmptyLayout, over concernListdata.
	 */
	private void setConcernEmptyLayout(){
		clearEmptyLayout();
		contentListView.addHeaderView(concernEmptyLayout);
		if(concernListAdapter == null){
			concernListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), concernListdata);
			contentListView.setAdapter(concernListAdapter);
		}else{
			concernListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fans counterpart of setFavoriteEmptyLayout, over fansListdata.
	 */
	private void setFansEmptyLayout(){
		clearEmptyLayout();
		contentListView.addHeaderView(fansEmptyLayout);
		if(fansListAdapter == null){
			fansListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), fansListdata);
			contentListView.setAdapter(fansListAdapter);
		}else{
			fansListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		yLog.d("favorite", "onDestroyView:");
	}

	// dp 转 px
	@Override
	public int dip2px(Context context, float dpValue) {
		// Multiplies by the display density and adds 0.5 before the int cast, which rounds
		// positive values to the nearest pixel: 235 dp at density 2.75 gives 646.25 + 0.5 =
		// 646.75, cast to 646.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}
}
