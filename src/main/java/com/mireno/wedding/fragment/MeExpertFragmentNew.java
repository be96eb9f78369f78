/*
 * Shows the signed-in user's own profile page as a pull-to-refresh list. Its header holds the
 * background, avatar, name, city, job, rating and four tabs: profile details with recommendations,
 * the user's productions, the accounts the user follows, and the user's fans. Each list tab keeps
 * its own cached rows, paging cursor and action type. Its loader fetches JSON over HTTP, fills the
 * list, sets the pull mode from the hasnext flag, and adds an empty-state header view when there
 * is nothing to show. Every loader posts a ten-second handler message before its request, and
 * handleMessage then hides the progress dialog and stops the refresh unless the success path
 * removed that message first. Static WeddingManager flags let other screens ask for the profile,
 * productions or followed list to be reloaded, and publishing starts from a popup that collects
 * picture paths in Bimp.pickedPaths before opening the publish screen.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.ImagePreviewActivity;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.PublishedActivity;
import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.activity.TestPicActivity;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivityNew;
import com.mireno.wedding.adapter.CollectListAdapter;
import com.mireno.wedding.adapter.ExpertAndWeddingUserAdapter;
import com.mireno.wedding.adapter.ProductionListAdapter;
import com.mireno.wedding.adapter.UserInfoAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ProductionInfo;
import com.mireno.wedding.model.RecommendInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Bimp;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.util.yLog;
import com.mireno.wedding.view.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tabs are numbered 1 for the profile details with recommendations, 2 for productions, 3 for
 * followed accounts and 4 for fans. currentSelectedTab decides which cached list the item clicks,
 * long clicks, pulls, the delete dialog and updateData act on. Switching tabs nulls the other
 * tabs' adapters, so the next visit to a tab builds a new adapter over its cached list. The class
 * is its own listener for both pull directions of the refresh list.
 */
@SuppressLint("NewApi")
public class MeExpertFragmentNew extends AbsFragment implements  PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView pullListView;
	private ListView contentListView;
	private View rootView;
	private ImageView imgUserBg;
	private CircleImageView imgUserHeader;
	private TextView txtUserName;
	private TextView txtUserCity;
	private TextView txtUserJob;
	private TextView oneTab,twoTab,threeTab,fourTab;
	private ImageView btnUserSetting,btnNoLoginSetting,btnPublish;
	private RelativeLayout noLoginLayout;
	private Button btnLogin,btnEmptyPublish;
	private RatingBar ratingBarEvaluation;
	/**
	 * The three empty-state views are inflated once in onCreateView and reused. A tab with nothing
	 * to show adds one as an extra list header, and each such add is preceded by clearEmptyLayout,
	 * so at most one of them is attached at a time.
	 */
	private View concernEmptyLayout,fansEmptyLayout,productionEmptyLayout,viewSpace;
	/**
	 * Handler message codes, one per loader: each loader posts its code with a ten-second delay
	 * before requesting, and handleMessage treats an arriving code as a request that did not
	 * finish in time. The codes must stay distinct, since removeMessages on one code must not
	 * cancel another loader's timeout.
	 */
	private final int USERINFO_REQUEST_CODE = 1,PRODUCTION_REQUEST_CODE = 2,CONCERN_REQUEST_CODE = 3,FANS_REQUEST_CODE = 4;
	/**
	 * Starts on tab 1, the profile details; only the values 1 to 4 have meaning in the branches
	 * below.
	 */
	private int currentSelectedTab = 1;
	private List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();
	private ExpertAndWeddingUserAdapter fansListAdapter;
	private UserInfoAdapter userInfoAdapter;
	/**
	 * Set once the fans tab has been opened; after that, reopening the tab reuses fansListdata
	 * instead of requesting it again, and only a pull refresh reloads it.
	 */
	private boolean isFansShowed = false;
	/**
	 * Paging state kept by each list tab for its loader: pageflag 0 asks for the first page and 1
	 * for the page after lastid, and lastid is the id of the last row received. actionType 0 means
	 * first load, 1 pull-down and 2 pull-up; 0 or 1 makes the loader clear the list before adding
	 * the response rows.
	 */
	private int fansPageflag = 0;
	private int fansLastid = 0;
	private int fansActionType = 0;
	private List<UserInfo> fansListdata = new ArrayList<UserInfo>();
	private ExpertAndWeddingUserAdapter concernListAdapter;
	/**
	 * Same caching and paging scheme as the fans fields, for the followed-accounts tab;
	 * WeddingManager.isRefreshConcern forces a reload even when isConcernShowed is set.
	 */
	private boolean isConcernShowed = false;
	private int concernPageflag = 0;
	private int concernLastid = 0;
	private int concernActionType = 0;
	private List<UserInfo> concernListdata = new ArrayList<UserInfo>();
	private ProductionListAdapter productionListAdapter;
	/**
	 * Same scheme for the productions tab, whose cursor is the oid of the last production;
	 * WeddingManager.isRefreshProduction forces a reload.
	 */
	private boolean isProducShowed = false;
	private int productPageflag = 0;
	private int productLastid = 0;
	private int productActionType = 0;
	private List<ProductionInfo> productionListdata = new ArrayList<ProductionInfo>();
	/**
	 * Profile of the signed-in user, read from UserStore in initPersonalInfo. The loaders take the
	 * uid for their requests from here, so they rely on initPersonalInfo having run first.
	 */
	private User userInfoBean;
	private AlertDialog delDialog,telDialog;
	/**
	 * True until the profile has been shown once for a signed-in user, and set back to true when
	 * no one is signed in, so the next visit to the me tab loads the profile again.
	 */
	private boolean isFirstCome = true;
	/**
	 * File path the camera is asked to write to, set by takePhoto and added to the picked paths
	 * when the capture returns.
	 */
	private String photoPath = "";
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Set by takePhoto so that onActivityResult adds photoPath; when it is false, the result adds
	 * WeddingManager.path instead and clears that value.
	 */
	private boolean isParent = false;

	/**
	 * Reacts to the bottom tab switch. Only the tab id "me" counts, and the profile loads on the
	 * first visit or when another screen has set WeddingManager.isRefreshInfo; clearing the flag
	 * afterwards keeps later visits from reloading.
	 */
	@Override
	public void onEventMainThread(TabChangeEvent evt) {
		if ("me".equals(evt.tabId)){
			if(isFirstCome||WeddingManager.isRefreshInfo){
				isFirstCome = false;
				initPersonalInfo();
				WeddingManager.isRefreshInfo = false;
			}
		}
	}
	
	/**
	 * 个人信息设置
	 */
	private void initPersonalInfo() {
		// The stored user decides the whole layout: a non-empty uid shows the list with the
		// profile header, and anything else shows the login prompt instead.
		userInfoBean = UserStore.fetch(getActivity());
		String uid = userInfoBean.getUid();
		if(uid!=null&&!"".equals(uid)){
			
				pullListView.setVisibility(View.VISIBLE);
				noLoginLayout.setVisibility(View.GONE);
				
			String background = userInfoBean.getBackground();
			String head = userInfoBean.getHead();
			String typename = userInfoBean.getTypename();
			String areaname = userInfoBean.getAreaname();
			String nickname = userInfoBean.getNickname();
			String evaluation_num = userInfoBean.getEvaluation_num();
			String status = userInfoBean.getStatus();
			// Status controls the publish buttons. "0" hides the publish button in the empty
			// productions view and shows a spacer, "1" shows that button, and any other value also
			// hides the header publish button. onClick uses the same status to choose the review
			// popup for "0" and the picture popup for "1".
			if("0".equals(status)){
				btnEmptyPublish.setVisibility(View.GONE);
				viewSpace.setVisibility(View.VISIBLE);
			}else if("1".equals(status)){
				btnEmptyPublish.setVisibility(View.VISIBLE);
				viewSpace.setVisibility(View.GONE);
			}else{
				btnPublish.setVisibility(View.GONE);
				btnEmptyPublish.setVisibility(View.GONE);
				viewSpace.setVisibility(View.VISIBLE);
			}
			
			txtUserName.setText(nickname);
			txtUserCity.setText(areaname);
			txtUserJob.setText(typename);
			// A non-empty count is parsed as a whole number and used directly as the star rating,
			// so "4" sets four stars; zero or negative values leave the bar as it was.
			if(!TextUtils.isEmpty(evaluation_num)){
				int number = Integer.valueOf(evaluation_num);
				if(number>0){
					ratingBarEvaluation.setRating(number);
				}
			}
			
			// Background and avatar load asynchronously through the inherited image loader with
			// the shared display options.
			imageLoader.displayImage(background, imgUserBg, options, animateFirstListener);
			imageLoader.displayImage(head, imgUserHeader, options, animateFirstListener);
			// On the profile tab the list holds one row built from the user, and the
			// recommendations are attached to this adapter later, when initRecommendData succeeds.
			// On other tabs an empty adapter is set only when none exists yet, so a list already
			// shown stays.
			if(currentSelectedTab==1){
				 ArrayList<User> userList = new ArrayList<User>();
				 userList.add(userInfoBean);
				 userInfoAdapter = new UserInfoAdapter(getActivity(), userList);
				contentListView.setAdapter(userInfoAdapter);
			}else{
				if(contentListView.getAdapter()==null){
					contentListView.setAdapter(new CollectListAdapter(getActivity(), new ArrayList<>()));
				}
			}
			// Recommendations are requested on every profile load, whichever tab is selected.
			initRecommendData();
		}else{
			pullListView.setVisibility(View.GONE);
			noLoginLayout.setVisibility(View.VISIBLE);
			isFirstCome = true;
		}
	}

	@Override
	public void initData() {
		// Only the page name is set here; the data loads on the me-tab event or in updateData.
		currentPageName = "MeExpertFragmentNew";
	}

	/**
	 * Applies refresh requests left by other screens. The profile flag reloads the header and
	 * profile row, and the production flag forces tab 2 and a reload from the first page. Whenever
	 * tab 3 is current, its list is shown again, from the cache unless the followed flag asks for
	 * a reload.
	 */
	@Override
	public void updateData() {
		if(WeddingManager.isRefreshInfo){
			initPersonalInfo();
			WeddingManager.isRefreshInfo = false;
		}
		
		if(WeddingManager.isRefreshProduction){
			// Tab 2 is forced and highlighted before the reload so the response is shown under the
			// productions tab; the other tabs' adapters are dropped so that their next visit
			// builds new ones.
			currentSelectedTab = 2;
			initTabSelectedState();
			fansListAdapter = null;
			concernListAdapter = null;
			userInfoAdapter = null;
			// Inside this branch isRefreshProduction is true, so the cached path is never taken
			// and the list always reloads, from the first page.
			if(isProducShowed&&!WeddingManager.isRefreshProduction){
				if(productionListdata.size()==0){
					setProductEmptyLayout();
				}else{
					clearEmptyLayout();
					productionListAdapter = new ProductionListAdapter(getActivity(), productionListdata);
					contentListView.setAdapter(productionListAdapter);
				}
			}else{
				WeddingManager.isRefreshProduction = false;
				TipTool.onCreateProgressDialog(getActivity());
				// Resetting the action type, page flag and cursor to 0 makes the loader clear the
				// list and ask for the first page.
				productActionType = productPageflag = productLastid = 0;
				initProductionListData();
			}
			isProducShowed = true;
		}
		
		// Unlike the production branch, this runs whenever tab 3 is already current, with no flag
		// needed to enter it. The cached path rebuilds the adapter over concernListdata, or shows
		// the empty view when that list is empty.
		if(currentSelectedTab==3){
			initTabSelectedState();
			fansListAdapter = null;
			userInfoAdapter = null;
			productionListAdapter = null;
			if(isConcernShowed&&!WeddingManager.isRefreshConcern){
				if(concernListdata.size()==0){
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
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public void freeData() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the page: a pull-to-refresh list whose inner ListView gets the profile block as
		// its first header, so every list position is offset by at least one header.
		rootView = inflater.inflate(R.layout.fragment_me_new, container,false);
	    pullListView = (PullToRefreshListView) rootView.findViewById(R.id.pullListView);
		 contentListView = pullListView.getRefreshableView();
		 View topView = inflater.inflate(R.layout.fragment_me_expert_top_new, null);
		 contentListView.addHeaderView(topView);
		 
		 imgUserBg = (ImageView) topView.findViewById(R.id.imgUserBg);
		 btnUserSetting = (ImageView)topView.findViewById(R.id.btnUserSetting);
		 imgUserHeader = (CircleImageView)topView.findViewById(R.id.imgUserHeader);
		 txtUserName = (TextView)topView.findViewById(R.id.txtUserName);
		 oneTab = (TextView)topView.findViewById(R.id.oneTab);
		 twoTab = (TextView)topView.findViewById(R.id.twoTab);
		 threeTab = (TextView)topView.findViewById(R.id.threeTab);
		 fourTab = (TextView)topView.findViewById(R.id.fourTab);
		 txtUserCity = (TextView)topView.findViewById(R.id.txtUserCity);
		 txtUserJob = (TextView)topView.findViewById(R.id.txtUserJob);
		 btnPublish = (ImageView)topView.findViewById(R.id.btnPublish);
		 ratingBarEvaluation = (RatingBar)topView.findViewById(R.id.ratingBarEvaluation);
		 noLoginLayout = (RelativeLayout)rootView.findViewById(R.id.noLoginLayout);
		 btnNoLoginSetting = (ImageView)rootView.findViewById(R.id.btnNoLoginSetting);
		 btnLogin = (Button)rootView.findViewById(R.id.btnLogin);
		 // The productions empty view holds the second publish button and the spacer that
		 // initPersonalInfo toggles by status, so these lookups must happen before the profile is
		 // shown.
		 productionEmptyLayout = inflater.inflate(R.layout.fragment_expert_production_empty_new, null);
		 btnEmptyPublish = (Button)productionEmptyLayout.findViewById(R.id.btnEmptyPublish);
		 viewSpace = productionEmptyLayout.findViewById(R.id.viewSpace);
		 concernEmptyLayout = inflater.inflate(R.layout.fragment_concern_empty_new, null);
		 fansEmptyLayout = inflater.inflate(R.layout.fragment_fans_empty_new, null);
		 // Tab highlighting and listeners are set before any data arrives; the lists stay empty
		 // until the me-tab event or updateData loads them.
		 initTabSelectedState();
		 setListener();
		return rootView;
	}
	
	/**
	 * Clears all four tab highlights and selects the one matching currentSelectedTab; a value
	 * outside 1 to 4 leaves none selected.
	 */
	private void initTabSelectedState(){
		oneTab.setSelected(false);
		twoTab.setSelected(false);
		threeTab.setSelected(false);
		fourTab.setSelected(false);
		if(currentSelectedTab==1){
			oneTab.setSelected(true);
		}else if(currentSelectedTab==2){
			twoTab.setSelected(true);
		}else if(currentSelectedTab==3){
			threeTab.setSelected(true);
		}else if(currentSelectedTab==4){
			fourTab.setSelected(true);
		}

	}

	/**
	 * Every button and tab routes to onClick, and both pull directions go to the refresh
	 * callbacks. Item clicks and long clicks are read against whichever list the current tab
	 * shows.
	 */
	public void setListener() {
		oneTab.setOnClickListener(this);
		twoTab.setOnClickListener(this);
		threeTab.setOnClickListener(this);
		fourTab.setOnClickListener(this);
		btnUserSetting.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnNoLoginSetting.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnEmptyPublish.setOnClickListener(this);
		pullListView.setOnRefreshListener(this);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the profile header and any empty-state header, so the header
				// count is subtracted before indexing the data list. With only the profile header,
				// tapping the third row gives index 2, and out-of-range indexes, such as a tap on
				// a header, are ignored.
				int headerCount = contentListView.getHeaderViewsCount();// 减掉HeaderView
																		// 的个数
				position -= headerCount;
				// Followed and fans rows open a detail screen by account type: "0" opens the
				// wedding user screen, "1" the expert screen, and any other type does nothing.
				if(currentSelectedTab==3){
					if (position < concernListdata.size()&&position>=0) {
							String uid = concernListdata.get(position).getUid();
							String type = concernListdata.get(position).getType();
							if("0".equals(type)){
								Intent intent = new Intent(getActivity(),WeddingUserInfoDetailActivityNew.class);
								intent.putExtra("uid", uid);
								startActivity(intent);
							}else if("1".equals(type)){
								Intent intent = new Intent(getActivity(),ExpertUserInfoDetailActivityNew.class);
								intent.putExtra("uid", uid);
								startActivity(intent);
							}
					}
				}else if(currentSelectedTab==4){
					if (position < fansListdata.size()&&position>=0) {
						    String uid = fansListdata.get(position).getUid();
						    String type = fansListdata.get(position).getType();
							if("0".equals(type)){
								Intent intent = new Intent(getActivity(),WeddingUserInfoDetailActivityNew.class);
								intent.putExtra("uid", uid);
								startActivity(intent);
							}else if("1".equals(type)){
								Intent intent = new Intent(getActivity(),ExpertUserInfoDetailActivityNew.class);
								intent.putExtra("uid", uid);
								startActivity(intent);
							}
					}
				}else if(currentSelectedTab==2){
						// A production row opens the image preview at its first picture, passing
						// the display URLs from pic_show along with its oid, title and formatted
						// price.
						if (position < productionListdata.size()&&position>=0) {
							Intent intent = new Intent(getActivity(),ImagePreviewActivity.class);
							intent.putExtra("position", 0);
							intent.putExtra("type", "opus");
							intent.putExtra("id", productionListdata.get(position).getOid());
							intent.putExtra("title",productionListdata.get(position).getName());
							intent.putExtra("price", productionListdata.get(position).getPrice());
							intent.putStringArrayListExtra("uri_list", (ArrayList<String>) productionListdata.get(position).getImageShowUrlLIst());
							startActivity(intent);
						}
				}
			}
		});
		// Long press offers deletion only on tab 3, to unfollow, and on tab 2, to delete a
		// production; the adjusted index is passed on to the dialog.
		contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headerCount = contentListView.getHeaderViewsCount();// 减掉HeaderView
				// 的个数
				position -= headerCount;
				if(currentSelectedTab==3){
					if (position < concernListdata.size()&&position>=0) {
						onCreateDelDialog(getActivity(),position);
					}
				}else if(currentSelectedTab==2){
					if (position < productionListdata.size()&&position>=0) {
						onCreateDelDialog(getActivity(),position);
					}
				}
				// Returning true consumes the long press on every tab, so the normal item click
				// does not also fire.
				return true;
			}
		});
		
	}
	
	/**
	 * 删除弹出框
	 */
	public void onCreateDelDialog(Context context,final int position) {
		// Builds the delete dialog for the row at this position in the current tab's list. The tip
		// text itself is the button: tapping it sends the delete request and closes the dialog.
		delDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		delDialog.show();
		delDialog.setCanceledOnTouchOutside(true);
		Window window = delDialog.getWindow();
		// The custom layout is installed after show(), since AlertDialog sets up its own content
		// when it is first shown and would replace a layout set earlier.
		window.setContentView(R.layout.del_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		if(currentSelectedTab==3){
			tvDelTip.setText("取消关注");
		}else if(currentSelectedTab==2){
			tvDelTip.setText(getResources().getString(R.string.cancel_production));
		}
		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab and the list are read again when the tip is tapped, using the index
				// captured at the long press.
				if(currentSelectedTab==3){
					if (concernListdata.size()>0) {
						UserInfo userInfo = concernListdata.get(position);
						String uid = userInfo.getUid();
						delConcern(uid);
					}
				}else if(currentSelectedTab==2){
					if (productionListdata.size()>0) {
						ProductionInfo productionInfo = productionListdata.get(position);
						String oid = productionInfo.getOid();
						yLog.i("gwd","oid===="+oid);
						delProduction(oid);
					}					
				}
				delDialog.cancel();
			}
		});
	}
	
	/**
	 * 去除空页面
	 */
	private void clearEmptyLayout() {
		// Detaches all three empty-state headers; removeHeaderView returns false for a view that
		// is not attached, so this can be called in any state.
		contentListView.removeHeaderView(concernEmptyLayout);
		contentListView.removeHeaderView(fansEmptyLayout);
		contentListView.removeHeaderView(productionEmptyLayout);
	}
	
	/**
	 * 设置关注空页面
	 */
	private void setConcernEmptyLayout() {
		// Shows the followed-accounts empty view and makes sure the list has an adapter over
		// concernListdata, by creating one or notifying the existing one. setFansEmptyLayout and
		// setProductEmptyLayout below follow the same steps for their own lists.
		clearEmptyLayout();
		contentListView.addHeaderView(concernEmptyLayout);
		if(concernListAdapter==null){
			concernListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), concernListdata);
			contentListView.setAdapter(concernListAdapter);
		}else{
			concernListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置粉丝空页面
	 */
	private void setFansEmptyLayout() {
		clearEmptyLayout();
		contentListView.addHeaderView(fansEmptyLayout);
		if(fansListAdapter==null){
			fansListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), fansListdata);
			contentListView.setAdapter(fansListAdapter);
		}else{
			fansListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置作品空页面
	 */
	private void setProductEmptyLayout() {
		clearEmptyLayout();
		contentListView.addHeaderView(productionEmptyLayout);
		if(productionListAdapter==null){
			productionListAdapter = new ProductionListAdapter(getActivity(), productionListdata);
			contentListView.setAdapter(productionListAdapter);
		}else{
			productionListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 删除作品
	 */
	private void delProduction(String oid) {
		// Deletes the production with this oid for the signed-in uid by POST to user/opus_del.
		// Only a JSON object with ret 0 reloads the list; otherwise the server's msg is shown.
		TipTool.onCreateProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("oid",oid);
		params.put("uid",mUid);
		HttpUtil.getInstance().post("user/opus_del", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				yLog.i("gwd", "response=====" + response);
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					TipTool.onDestroyProgressDialog();
					// On success the production list reloads from the first page.
					if (statusCode == 200 && response.getInt("ret") == 0) {
						TipTool.onCreateToastDialog(getActivity(),"删除作品成功");
						productActionType = productPageflag = productLastid = 0;
						initProductionListData();
					}else{
						TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The remaining callbacks, for array or plain-text bodies and for failures, only log
			// and hide the progress dialog, leaving the list as it was.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	/**
	 * 取消关注
	 */
	private void delConcern(String attentionuid) {
		// Unfollows attentionuid for the signed-in uid by GET to Master/DelAttention, handled like
		// delProduction: ret 0 reloads the followed list from the first page, and anything else
		// shows msg.
		Log.i("gwd", "mUid====="+mUid);
		Log.i("gwd", "attentionuid====="+attentionuid);
		TipTool.onCreateProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("attentionuid",attentionuid);
		params.put("uid",mUid);
		HttpUtil.getInstance().get("Master/DelAttention", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				yLog.i("gwd", "response=====" + response);
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					TipTool.onDestroyProgressDialog();
					// On success the followed list reloads from the first page.
					if (statusCode == 200 && response.getInt("ret") == 0) {
						TipTool.onCreateToastDialog(getActivity(),"取消关注成功");
						concernActionType = concernPageflag = concernLastid = 0;
						initConcernListData();
					}else{
						TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	/**
	 * 加载推荐数据
	 */
	private void initRecommendData() {
		// Fetches recommended accounts for the profile tab. The timeout message is posted before
		// the request and the success path removes it, so on success the refresh spinner stops
		// there rather than after ten seconds.
		if (userInfoBean.getUid() != null && !userInfoBean.getUid().equals("")) {
			handler.sendEmptyMessageDelayed(USERINFO_REQUEST_CODE, 10000L);
			RequestParams params = new RequestParams();
			params.put("uid", userInfoBean.getUid());
			HttpUtil.getInstance().get("user/recommend", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					Log.i("gwd", "response====" + response);
					try {
						TipTool.onDestroyProgressDialog();
						pullListView.onRefreshComplete();
						handler.removeMessages(USERINFO_REQUEST_CODE);
						if (statusCode == 200 && response.getInt("ret") == 0) {
							// The list is cleared and refilled only when ret is 0, so an error
							// keeps the previous recommendations. Each item needs head, uid and
							// nickname; typename may be missing, and then it becomes an empty
							// string.
							recommendInfoList.clear();
							JSONArray jsonArr = response.getJSONArray("data");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonObj = jsonArr.getJSONObject(i);
								RecommendInfo recommendInfo = new RecommendInfo();
								recommendInfo.setHead(jsonObj.getString("head"));
								recommendInfo.setUid(jsonObj.getString("uid"));
								recommendInfo.setNickName(jsonObj.getString("nickname"));
								recommendInfo.setTypeName(jsonObj.optString("typename"));
								recommendInfoList.add(recommendInfo);
							}
							// Only the profile tab's adapter shows recommendations. If another tab
							// is current, the list is kept and shown when tab 1 is opened again,
							// since the oneTab click passes recommendInfoList to its new adapter.
							if(recommendInfoList.size()>0){
								if (userInfoAdapter != null) {
									userInfoAdapter.setRecommendInfoList(recommendInfoList);
									userInfoAdapter.notifyDataSetChanged();
								}
							}
							// The profile tab has no further pages, so only pull-down stays
							// enabled.
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					TipTool.onDestroyProgressDialog();
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}
			});
		}
	}
	
	/**
	 *加载关注数据
	 */
	private void initConcernListData() {
		// Loads one page of followed accounts for the stored uid; with no signed-in uid nothing is
		// requested.
		if(userInfoBean==null||userInfoBean.getUid()==null||"".equals(userInfoBean.getUid())){
			return;
		}
		handler.sendEmptyMessageDelayed(CONCERN_REQUEST_CODE, 10000L);
		RequestParams params = new RequestParams();
		params.put("uid", userInfoBean.getUid());
		// pageflag and lastid are sent as strings: the first page sends 0 and 0, and a pull-up
		// sends 1 and the id of the last row received.
		params.put("pageflag", concernPageflag+"");
		params.put("lastid", concernLastid+"");
		yLog.i("gwd","userUid==="+userInfoBean.getUid()+",pageflag==="+concernPageflag+",lastid==="+concernLastid);
		HttpUtil.getInstance().get("attentions/attentionslist", params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					// The clear runs before the status check, so for action types 0 and 1 an error
					// response also leaves the list empty; its adapter, if any, is told at once.
					if(concernActionType==0||concernActionType==1){
						concernListdata.clear(); // 下拉刷新或者第一次进来，需清空
						if(concernListAdapter!=null){
							concernListAdapter.notifyDataSetChanged();
						}
					}
					// A null response shows the empty view only when no rows remain.
					if(response!=null){
						if (statusCode == 200 && response.getInt("ret") == 0) {
							// In this callback the timeout, progress dialog and refresh spinner
							// are ended only on ret 0; other results leave them to the ten-second
							// timeout.
							handler.removeMessages(CONCERN_REQUEST_CODE);
							TipTool.onDestroyProgressDialog();
							pullListView.onRefreshComplete();
							yLog.i("gwd","response.getInthasnex)===" + response.getInt("hasnext"));
							if(response.has("data")){
							    // Any data key removes the empty view before rows are added, even
							    // when the array turns out to be empty.
							    clearEmptyLayout();
								JSONArray JsonArr = response.optJSONArray("data");
								if(JsonArr!=null){
									for (int index = 0; index < JsonArr.length(); index++) {
										JSONObject jsonObj = JsonArr.getJSONObject(index);
										UserInfo uerInfo = new UserInfo();
										uerInfo.setImageUrl(jsonObj.getString("head"));
										uerInfo.setBackground(jsonObj.getString("background"));
										uerInfo.setName(jsonObj.getString("nickname"));
										uerInfo.setAddress(jsonObj.getString("areaname"));
										if(jsonObj.has("weddingtime")){
											uerInfo.setTime(jsonObj.getString("weddingtime"));
										}
										uerInfo.setJob(jsonObj.getString("typename"));
										uerInfo.setFansNumber(jsonObj.getString("attention_num"));
										uerInfo.setEvaluationNum(jsonObj.getString("score"));
										if(jsonObj.has("type")){
											uerInfo.setType(jsonObj.getString("type"));
										}
										uerInfo.setUid(jsonObj.getString("uid"));
										concernListdata.add(uerInfo);
										// The cursor is overwritten on every row, so it ends as
										// the id of the last row: after rows with ids 61, 59 and
										// 57 it is 57.
										concernLastid = Integer.parseInt(jsonObj.getString("id")); 
									}
								}else{
									// A data value that is not an array counts as no rows. The
									// empty view is added only if the list is still empty, so a
									// later page without rows keeps the rows already shown.
									if(concernListdata==null||concernListdata.size()==0){
										clearEmptyLayout();
										contentListView.addHeaderView(concernEmptyLayout);
									}
								}
							}
							
							// hasnext 0 limits the list to pull-down; any other value also enables
							// pull-up for the next page.
							if (response.getInt("hasnext") == 0) {
								pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pullListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							// The adapter is created on the first response after a tab switch,
							// because the switch set it to null, and after that it is only
							// notified.
							if (concernListAdapter == null) {
								concernListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), concernListdata);
								contentListView.setAdapter(concernListAdapter);
							} else {
								concernListAdapter.notifyDataSetChanged();
							}
						} else {
							TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
						}
					}else{
						if(concernListdata==null||concernListdata.size()==0){
							setConcernEmptyLayout();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	/**
	 *加载粉丝数据
	 */
	private void initFansListData() {
		// Same steps as initConcernListData against attentions/fans; userInfoBean is read without
		// a null check, so initPersonalInfo must have run first.
		if(userInfoBean.getUid()==null||"".equals(userInfoBean.getUid())){
			return;
		}
		handler.sendEmptyMessageDelayed(FANS_REQUEST_CODE, 10000L);
		RequestParams params = new RequestParams();
		params.put("uid",userInfoBean.getUid());
		params.put("pageflag", fansPageflag+"");
		params.put("lastid",fansLastid+"");
		HttpUtil.getInstance().get("attentions/fans", params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					// As in the followed list, the clear happens before the status is checked.
					if(fansActionType==0||fansActionType==1){
						fansListdata.clear(); // 下拉刷新或者第一次进来，需清空
						if(fansListAdapter!=null){
							fansListAdapter.notifyDataSetChanged();
						}
					}
					if(response!=null){
						if (statusCode == 200 && response.getInt("ret") == 0) {
							handler.removeMessages(FANS_REQUEST_CODE);
							TipTool.onDestroyProgressDialog();
							pullListView.onRefreshComplete();
							if(response.has("data")){
								clearEmptyLayout();
								JSONArray JsonArr = response.optJSONArray("data");
								if(JsonArr!=null){
									for (int index = 0; index < JsonArr.length(); index++) {
										JSONObject jsonObj = JsonArr.getJSONObject(index);
										UserInfo uerInfo = new UserInfo();
										uerInfo.setImageUrl(jsonObj.getString("head"));
										uerInfo.setBackground(jsonObj.getString("background"));
										uerInfo.setName(jsonObj.getString("nickname"));
										uerInfo.setAddress(jsonObj.getString("areaname"));
										if(jsonObj.has("weddingtime")){
											uerInfo.setTime(jsonObj.getString("weddingtime"));
										}
										uerInfo.setJob(jsonObj.getString("typename"));
										uerInfo.setFansNumber(jsonObj.getString("attention_num"));
										uerInfo.setEvaluationNum(jsonObj.getString("score"));
										if(jsonObj.has("type")){
											uerInfo.setType(jsonObj.getString("type"));
										}
										uerInfo.setUid(jsonObj.getString("uid"));
										fansListdata.add(uerInfo);
										// Only the last row sets the cursor, which gives the same
										// result as the followed list's per-row update.
										if (index == JsonArr.length() - 1) {
											fansLastid = Integer.parseInt(JsonArr.getJSONObject(index).getString("id"));
										}
									}
								}else{
									if(fansListdata==null||fansListdata.size()==0){
										clearEmptyLayout();
										contentListView.addHeaderView(fansEmptyLayout);
									}
								}
							}
	
							if (response.getInt("hasnext") == 0) {
								pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pullListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							if (fansListAdapter == null) {
								fansListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), fansListdata);
								contentListView.setAdapter(fansListAdapter);
							} else {
								fansListAdapter.notifyDataSetChanged();
							}
						} else {
							TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
						}
					}else{
						if(fansListdata==null||fansListdata.size()==0){
							setFansEmptyLayout();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	
	/**
	 * 加载作品数据
	 */
	private void initProductionListData() {
		// Loads a page of the user's productions. Besides the paging values it sends the screen
		// width and a 215 dp height in pixels as width_height, for example 1080_645 on a screen
		// 1080 pixels wide with density 3.
		if(userInfoBean.getUid()==null||"".equals(userInfoBean.getUid())){
			return;
		}
		handler.sendEmptyMessageDelayed(PRODUCTION_REQUEST_CODE, 10000L);
		int height = dip2px(getActivity(), 215);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		RequestParams params = new RequestParams();
		params.put("uid",userInfoBean.getUid());
		params.put("resolution",width + "_" + height);
		params.put("pageflag", productPageflag+"");
		params.put("lastid",productLastid+"");
		HttpUtil.getInstance().get("user/opus", params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				yLog.i("gwd","response===" + response);
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					if(productActionType==0||productActionType==1){
						productionListdata.clear(); // 下拉刷新或者第一次进来，需清空
						if(productionListAdapter!=null){
							productionListAdapter.notifyDataSetChanged();
						}
					}
					if(response!=null){
						if (statusCode == 200 && response.getInt("ret") == 0) {
							handler.removeMessages(PRODUCTION_REQUEST_CODE);
							TipTool.onDestroyProgressDialog();
							pullListView.onRefreshComplete();
							// Unlike the other loaders, this one removes the empty view after
							// parsing, and only when rows exist.
							if(response.has("data")){
								JSONArray JsonArr = response.optJSONArray("data");
								if(JsonArr!=null){
									for (int index = 0; index < JsonArr.length(); index++) {
										JSONObject jsonObj = JsonArr.getJSONObject(index);
										ProductionInfo productionInfo = new ProductionInfo();
										// pic and pic_show are copied into two string lists, and a
										// missing or empty array gives an empty list. pic_show is
										// what the item click passes to the preview.
										JSONArray picJsonArr = jsonObj.optJSONArray("pic");
										JSONArray pic_showJsonArr = jsonObj.optJSONArray("pic_show");
										List<String> imageUrlLIst = new ArrayList<String>();
										imageUrlLIst.clear();
										if (picJsonArr != null && picJsonArr.length() > 0) {
											for (int i = 0; i < picJsonArr.length(); i++) {
												imageUrlLIst.add(picJsonArr.getString(i));
											}
										}
	
										List<String> imageShowUrlLIst = new ArrayList<String>();
										imageShowUrlLIst.clear();
										if (pic_showJsonArr != null && pic_showJsonArr.length() > 0) {
											for (int i = 0; i < pic_showJsonArr.length(); i++) {
												imageShowUrlLIst.add(pic_showJsonArr.getString(i));
											}
										}
	
										productionInfo.setImageShowUrlLIst(imageShowUrlLIst);
										productionInfo.setImageUrlList(imageUrlLIst);
										productionInfo.setName(jsonObj.getString("title"));
										productionInfo.setPicCount(jsonObj.getString("imgcount"));
										// Prices arrive as decimal strings; ".00" is stripped
										// first so "0.00" becomes "0" and a free item can be
										// detected. Example: "1500.00" becomes "1500", then 1.5
										// and "1.5K"; "2000.00" becomes "2000", then "2.0K", then
										// "2K". Other decimals, such as "99.50", stay as sent.
										String startPrice = jsonObj.getString("price_start");
										String endPrice = jsonObj.getString("price_end");
										if(startPrice.contains(".00")){
											startPrice = startPrice.replace(".00", "");
										}
										if(endPrice.contains(".00")){
											endPrice = endPrice.replace(".00", "");
										}
										// Both bounds at zero show the free label instead of a
										// range.
										if ("0".equals(startPrice) && "0".equals(endPrice)) {
											productionInfo.setPrice(getResources().getString(R.string.expert_free));
										} else {
											DecimalFormat df = new DecimalFormat("######.0");
											if (Float.valueOf(startPrice) >= 1000) {
												float min = Float.valueOf(startPrice) / 1000f;
												startPrice = df.format(min) + "K";
												if(startPrice.contains(".0")){
													startPrice = startPrice.replace(".0", "");
												}
											}
	
											// The upper bound is shortened the same way with a
											// lowercase k, so "500.00" to "12000.00" becomes
											// "500-12k".
											if (Float.valueOf(endPrice) >= 1000) {
												float max = Float.valueOf(endPrice) / 1000f;
												endPrice = df.format(max) + "k";
												if(endPrice.contains(".0")){
													endPrice = endPrice.replace(".0", "");
												}
											}
											productionInfo.setPrice(startPrice + "-" + endPrice);
										}
										// optString gives an empty oid when the key is missing,
										// but the cursor below is parsed from the last row's oid.
										// A missing or non-numeric oid there throws into the
										// catch, which skips the pull mode and adapter steps.
										productionInfo.setOid(jsonObj.optString("oid"));
										productionListdata.add(productionInfo);
										if (index == JsonArr.length() - 1) {
											productLastid = Integer.parseInt(JsonArr.getJSONObject(index).getString("oid"));
											yLog.i("gwd","lastid==="+productLastid);
										}
									}
								}else{
									if(productionListdata==null||productionListdata.size()==0){
										clearEmptyLayout();
										contentListView.addHeaderView(productionEmptyLayout);
									}
								}
							}
							yLog.i("gwd","response.getInthasnext==" + response.getInt("hasnext"));
							if (response.getInt("hasnext") == 0) {
								pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pullListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							// Once there are rows, the empty view goes, whether the rows came from
							// this page or from earlier ones.
							if(productionListdata!=null&&productionListdata.size()>0){
								clearEmptyLayout();
							}
							if (productionListAdapter == null) {
								productionListAdapter = new ProductionListAdapter(getActivity(), productionListdata);
								contentListView.setAdapter(productionListAdapter);
							} else {
								productionListAdapter.notifyDataSetChanged();
							}
						} else {
							TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
						}
					}else{
						if(productionListdata==null||productionListdata.size()==0){
							setProductEmptyLayout();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	@Override
	public int dip2px(Context context, float dpValue) {
		// Converts dp to pixels, rounded to the nearest whole pixel: 215 dp at density 1.5 gives
		// 322.5 + 0.5 = 323.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Shows the current time as the last-update label, then reloads the current tab from its
		// first page. Action type 1 makes the loader clear the list once the response arrives.
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		if(currentSelectedTab==1){
			initRecommendData();
		}else if(currentSelectedTab==3){
			concernActionType = 1;
			concernPageflag = 0;
			concernLastid = 0;
			initConcernListData();
		}else if(currentSelectedTab==4){
			fansActionType = 1;
			fansPageflag = 0;
			fansLastid = 0;
			initFansListData();
		}else if(currentSelectedTab==2){
			productActionType = 1;
			productPageflag = 0;
			productLastid = 0;
			initProductionListData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the page after the stored cursor; action type 2 keeps the rows already shown
		// and appends the new ones. Tab 1 has no further pages and does nothing here.
		if(currentSelectedTab==3){
			concernActionType = 2;
			concernPageflag = 1;
			initConcernListData();
		}else if(currentSelectedTab==4){
			fansActionType = 2;
			fansPageflag = 1;
			initFansListData();
		}else if(currentSelectedTab==2){
			productActionType = 2;
			productPageflag = 1;
			initProductionListData();
		}
	}
	@Override
	public void onEventMainThread(FragmentInnerEvent evt) {		
	}

	@Override
	public void onClick(View v) {
		// Dispatch for the header buttons, tabs, login button and phone row; each tab case acts
		// only when that tab is not already current.
		switch (v.getId()) {
		case R.id.btnPublish:
		case R.id.btnEmptyPublish:
			String status = "";
			if(userInfoBean!=null){
				status = userInfoBean.getStatus();
			}
			// With no user or an unknown status, the click has no effect.
			if("0".equals(status)){
				showReviewPop(btnPublish);
			}else if("1".equals(status)){
				showPicPop(rootView);
			}
			break;
		case R.id.btnUserSetting:
		case R.id.btnNoLoginSetting:
			// Setting the refresh flag before leaving makes this page reload the profile when it
			// is next updated or shown, picking up changes made in settings or after login.
			WeddingManager.isRefreshInfo = true;
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.oneTab:
			// Tab 1 reuses the cached recommendations rather than requesting them again.
			if(currentSelectedTab!=1){
				currentSelectedTab = 1;
				initTabSelectedState();
			    fansListAdapter = null;
			    concernListAdapter = null;
			    productionListAdapter = null;
			    clearEmptyLayout();
				 ArrayList<User> userList = new ArrayList<User>();
				 userList.add(userInfoBean);
				 userInfoAdapter = new UserInfoAdapter(getActivity(), userList);
				 userInfoAdapter.setRecommendInfoList(recommendInfoList);
				 contentListView.setAdapter(userInfoAdapter);
			}
			break;
		case R.id.twoTab:
			if(currentSelectedTab!=2){
				
				currentSelectedTab = 2;
				initTabSelectedState();
				fansListAdapter = null;
				concernListAdapter = null;
				userInfoAdapter = null;
				// Here the cached list is used when the tab has been shown before and no reload
				// was requested. The flag is cleared before reloading, so the next switch uses the
				// cache.
				if(isProducShowed&&!WeddingManager.isRefreshProduction){
					if(productionListdata.size()==0){
						setProductEmptyLayout();
					}else{
						clearEmptyLayout();
						productionListAdapter = new ProductionListAdapter(getActivity(), productionListdata);
						contentListView.setAdapter(productionListAdapter);
					}
				}else{
					WeddingManager.isRefreshProduction = false;
					TipTool.onCreateProgressDialog(getActivity());
					productActionType = productPageflag = productLastid = 0;
					initProductionListData();
				}
				isProducShowed = true;
			}
		
			break;
		case R.id.threeTab:
			if(currentSelectedTab!=3){
				currentSelectedTab = 3;
				initTabSelectedState();
				fansListAdapter = null;
				userInfoAdapter = null;
				productionListAdapter = null;
				// Same cache-or-reload choice as the productions tab, driven by isConcernShowed
				// and WeddingManager.isRefreshConcern.
				if(isConcernShowed&&!WeddingManager.isRefreshConcern){
					if(concernListdata.size()==0){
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
		// The view's tag must hold a User. A confirmation dialog comes first, and its confirm
		// button dials that user's mobile number.
		case R.id.layoutTelNum:
			// 不给自己拨打电话
			final User user = (User) v.getTag();
			if(!user.getUid().equals(mUid)){
				telDialog = new AlertDialog.Builder(getActivity(), R.style.dialog).create();
				telDialog.setCanceledOnTouchOutside(true);
				telDialog.show();
				Window window = telDialog.getWindow();
				window.setContentView(R.layout.clearcache_dialog);
				TextView tvTip = (TextView) window.findViewById(R.id.tip);
				tvTip.setText(getResources().getString(R.string.tel_tip));
				Button btnComplete=(Button)window.findViewById(R.id.complete);
				btnComplete.setText(getResources().getString(R.string.complete));
				btnComplete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//用intent启动拨打电话  
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+user.getMobile()));  
						// ACTION_CALL dials straight away, which Android permits only when the app
						// holds the call-phone permission.
						startActivity(intent);
						telDialog.cancel();
					}
				});
			
				Button btnCancel=(Button)window.findViewById(R.id.cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						telDialog.cancel();
					}
				});
				
				
			}
			
			break;
		case R.id.fourTab:
			if(currentSelectedTab!=4){
				currentSelectedTab = 4;
				initTabSelectedState();
				concernListAdapter = null;
				userInfoAdapter = null;
				productionListAdapter = null;
				// Fans have no reload flag: the first visit loads them, and later visits use the
				// cached list until a pull refresh.
				if(!isFansShowed){
					TipTool.onCreateProgressDialog(getActivity());
					initFansListData();
				}else{
					if(fansListdata.size()==0){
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
		case R.id.btnLogin:
			WeddingManager.isRefreshInfo = true;
			Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
			startActivity(intentLogin);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a 172 by 79 dp popup beside the publish button, used when status is "0". Its right
	 * edge lands 15 dp right of the button's left edge: with the button at x 900 px and density 3,
	 * x is 900 - 516 + 45 = 429, at the button's top y.
	 */
	private void showReviewPop(View v) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.review_popwindow, null);
		PopupWindow popupWindow = new PopupWindow(view, dip2px(getActivity(), 172), dip2px(getActivity(), 79));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v,0, location[0] - popupWindow.getWidth()+dip2px(getActivity(), 15),location[1]);
	}
	/**
	 * Bottom sheet with camera, gallery and cancel choices, full width and 169 dp tall, shown at
	 * the bottom of v; each choice dismisses it.
	 */
	private void showPicPop(View v) {
		View view = View.inflate(getActivity(), R.layout.item_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in_2));

		final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 169));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				popupWindow.dismiss();
			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gallery picking is left to TestPicActivity.
				Intent intent = new Intent(getActivity(), TestPicActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	
	  /**
	   * Starts the camera app, which writes a new JPEG named by the current time in milliseconds
	   * into the image cache folder; photoPath keeps that path for onActivityResult. Without
	   * mounted external storage, only a toast is shown.
	   */
	  public void takePhoto() {
		  isParent = true;
		  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        //下面这句指定调用相机拍照后的照片存储的路径
			  File dir = new File(WeddingManager.getImageCahce());
		      if (!dir.exists()) {
		    	  dir.mkdirs();
		      }
			  Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			  File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			  photoPath = file.getPath();
			  yLog.i("gwd","path======="+photoPath);
			  Uri imageUri = Uri.fromFile(file);
			  openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			  openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0); 
			  startActivityForResult(openCameraIntent,TAKE_PICTURE);
		  } else {
			  Toast.makeText(getActivity(), "没有储存卡", Toast.LENGTH_LONG).show();
		  }
	  }
	  
	
	  /**
	   * Handles the camera result. A RESULT_OK capture is added to Bimp.pickedPaths only while
	   * fewer than nine paths are held, and then the publish screen opens. A cancelled capture or
	   * a full selection adds nothing and opens nothing.
	   */
	  @Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  yLog.i("gwd","========================Bimp.pickedPaths.size()===" + Bimp.pickedPaths.size());
					switch (requestCode) {
					case TAKE_PICTURE:
						if (Bimp.pickedPaths.size() < 9 && resultCode == Activity.RESULT_OK) {
							if(isParent){
								Bimp.pickedPaths.add(photoPath);
								isParent = false;
							}else{
								Bimp.pickedPaths.add(WeddingManager.path);
								WeddingManager.path  = "";
							}				
							if (Bimp.pickedPaths.size() > 0) {
								Intent intent = new Intent(getActivity(),PublishedActivity.class);
								startActivity(intent);
							}
				
						}
						break;
			
					default:
						break;
					}
				}
					
	  
	  
	/**
	 * Timeout handling for the four loaders: an arriving code means its request has not succeeded
	 * within ten seconds, so the progress dialog is hidden and the pull refresh is ended. The
	 * request itself is not cancelled, so a late success still fills the list.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case USERINFO_REQUEST_CODE: {
			handler.removeMessages(USERINFO_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
		}
			break;
		case PRODUCTION_REQUEST_CODE: {
			handler.removeMessages(PRODUCTION_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
		}
			break;	
		case CONCERN_REQUEST_CODE: {
			handler.removeMessages(CONCERN_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
		}
			break;	
			
		case FANS_REQUEST_CODE: {
			handler.removeMessages(FANS_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
		}
			break;	
		default:
			break;
		}
		// Returning true marks every message as handled.
		return true;
	}

}
