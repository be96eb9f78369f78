/*
 * Shows another user's profile: a header with name, city, wedding date, fan count and a follow
 * button, above a pull-to-refresh list that switches between three tabs (favorites, followed users
 * and fans). initData reads the "uid" extra and requests the profile, and a successful profile
 * response then requests the first favorites page. The followed and fans lists are fetched the
 * first time their tab is opened and reused after that. Each list keeps its own page flag, last id
 * and action type: pull-down asks for the first page, pull-up asks for rows after the last id, and
 * "hasnext" decides whether pull-up stays enabled. Every list request also posts a delayed handler
 * message that closes the progress dialog and the refresh spinner if no successful response
 * removes it first.
 */
package com.mireno.wedding.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.CollectListAdapter;
import com.mireno.wedding.adapter.ExpertAndWeddingUserAdapter;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.CollectInfo;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.yLog;
import com.mireno.wedding.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the pull-to-refresh listener, so pull gestures arrive in onPullDownToRefresh and
 * onPullUpToRefresh. Views are given `this` as their click listener, so taps on the back button,
 * the follow button and the tabs all come through onClick.
 */
public class WeddingUserInfoDetailActivityNew extends AbsActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Holds the fan count exactly as the profile response returns it, and is null until that
	 * response succeeds. Integer.parseInt(null) throws, so before then the follow handlers' try
	 * blocks stop at the count update.
	 */
	protected String attention_num;//粉丝数
	/**
	 * These three hint views are inflated once in initView. When their list is empty they are
	 * added to the list as header views. clearEmptyLayout always removes all three before one is
	 * added, so at most one of them shows.
	 */
	private View concernEmptyLayout;
	private View favoriteEmptyLayout;
	private View fansEmptyLayout;
	private TextView txtConcernTip;
	private TextView txtFavoriteTip;
	private TextView txtFansTip;
	private Button btnDailyTips;
	private Button btnFinder;
	private ImageView imgUserBg;
	private ImageView btnUserSetting;
	private CircleImageView imgUserHeader;
	private TextView txtUserName;
	private TextView oneTab;
	private TextView twoTab;
	private TextView threeTab;
	private TextView txtUserCity;
	private TextView txtUserFans;
	private TextView txtUserTime;
	private ImageView imgBack;
	private ImageView imgConcern;
	private PullToRefreshListView pullListView;
	private ListView contentListView;

	/**
	 * Becomes true once the fans tab has been opened. After that, switching back redisplays
	 * fansListdata without a request, unless WeddingManager.isRefreshConcern asks for a reload.
	 */
	private boolean isFansShowed = false;//标识该Tab对应内容数据是否已经显示
	private int fansPageflag = 0; // 0下拉刷新， 1上拉加载
	/**
	 * Sent as "lastid". After a page is parsed it holds the "id" of that page's last row, so a
	 * pull-up with pageflag 1 asks for the rows after it. It is reset to 0 whenever the first page
	 * is wanted.
	 */
	private int fansLastid = 0; // 最后一条粉丝id
	/**
	 * Types 0 and 1 clear fansListdata before the response is parsed, so the new page replaces the
	 * old rows. Type 2 appends the new rows to them.
	 */
	private int fansActionType = 0; // 0首次访问，1下拉刷新，2上拉加载
	private ExpertAndWeddingUserAdapter fansListAdapter;
	private List<UserInfo> fansListdata = new ArrayList<UserInfo>();

	private boolean isConcernShowed = false;
	private int concernPageflag = 0; // 0下拉刷新， 1上拉加载
	private int concernLastid = 0; // 最后一认关注的id
	private int concernActionType = 0; // 0首次访问，1下拉刷新，2上拉加载
	private ExpertAndWeddingUserAdapter concernListAdapter;
	private List<UserInfo> concernListdata = new ArrayList<UserInfo>();

	/**
	 * Starts as true because the favorites are loaded by the profile response, not by a tab click.
	 * The first switch back to tab 1 therefore redisplays collectListdata instead of requesting it
	 * again.
	 */
	private boolean isFavoriteShowed = true;
	private int favoritePageflag = 0; // 0下拉刷新， 1上拉加载
	private int favoriteLastid = 0; // 最后一条收藏的id
	private int favoriteActionType = 0; // 0首次访问，1下拉刷新，2上拉加载
	private CollectListAdapter collectListAdapter;
	private List<CollectInfo> collectListdata = new ArrayList<CollectInfo>();

	private AlertDialog delDialog;
	/**
	 * These codes are also the `what` values of the delayed timeout messages. Each list request
	 * posts its own code, and only a successful "ret" 0 response removes it again.
	 */
	private final int FAVORITE_REQUEST_CODE = 1;
	private final int CONCERN_REQUEST_CODE = 2;
	private final int FANS_REQUEST_CODE = 3;

	/**
	 * Every click, long-press, dialog and list callback reads this value to choose which of the
	 * three data sets and adapters it works on.
	 */
	private int currentSelectedTab = 1;//1是收藏，2是关注，3是粉丝

	/**
	 * The id of the profile being shown. mUid is the logged-in viewer. When the two are equal, the
	 * follow button is hidden and long-press removal is enabled.
	 */
	private String userId = "";
	/**
	 * "1" means the viewer follows this user and "0" means they do not. It is set from the
	 * profile's "attentions" field and changed by a successful follow or unfollow. onClick reads
	 * it to decide which of the two to send.
	 */
	protected String concernState = "";

	/**
	 * Images are cached both in memory and on disk. RGB_565 stores two bytes per pixel instead of
	 * the four used by ARGB_8888, which halves the memory each cached bitmap needs.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener is shared by the background image and the avatar. It fades in each URI the
	 * first time that URI loads.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Runs when a list request's timeout message fires before a successful response removed it. It
	 * closes the progress dialog and ends the refresh animation so the screen is not left waiting.
	 * All three codes are handled the same way. Returning true marks the message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// The removeMessages calls drop any other queued copy of the same code. If a tab sent
		// several requests in a row, the first timeout to fire clears the rest.
		switch (msg.what) {
		case FAVORITE_REQUEST_CODE:
			mainHandler.removeMessages(FAVORITE_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			break;
		case CONCERN_REQUEST_CODE:
			mainHandler.removeMessages(CONCERN_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			break;
		case FANS_REQUEST_CODE:
			mainHandler.removeMessages(FANS_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void setContentView() {
		// The layout must contain pullListView, imgBack and imgConcern, because initView looks
		// them up on the activity rather than on the inflated header.
		setContentView(R.layout.fragment_me_new);
	}

	@Override
	public void initData() {
		// Reads the shown user's id from the "uid" extra. This is the same key this class writes
		// when it opens another profile from a list row. The profile request is then started with
		// that id.
		userId = getIntent().getStringExtra("uid");
		initPersonalInfo();
	}

	@Override
	public void initView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		contentListView = pullListView.getRefreshableView();
		// The profile header is added as a list header view, so it scrolls with the rows. Item
		// positions then include it, and the click handlers subtract getHeaderViewsCount to get a
		// row index.
		View topView = LayoutInflater.from(this).inflate(R.layout.fragment_me_wedding_top_new, null);
		contentListView.addHeaderView(topView);
		imgUserBg = (ImageView)topView.findViewById(R.id.imgUserBg);
		btnUserSetting = (ImageView)topView.findViewById(R.id.btnUserSetting);
		btnUserSetting.setVisibility(View.GONE);
		imgUserHeader = (CircleImageView)topView.findViewById(R.id.imgUserHeader);
		txtUserName = (TextView)topView.findViewById(R.id.txtUserName);
		oneTab = (TextView)topView.findViewById(R.id.oneTab);
		twoTab = (TextView)topView.findViewById(R.id.twoTab);
		threeTab = (TextView)topView.findViewById(R.id.threeTab);
		txtUserCity= (TextView)topView.findViewById(R.id.txtUserCity);
		txtUserFans= (TextView)topView.findViewById(R.id.txtUserFans);
		txtUserTime = (TextView)topView.findViewById(R.id.txtUserTime);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setVisibility(View.VISIBLE);
		imgConcern = (ImageView)findViewById(R.id.imgConcern);

		// On the viewer's own profile there is nothing to follow, so the follow button is hidden.
		if (userId.equals(mUid)) {
			imgConcern.setVisibility(View.GONE);
		}else {
			imgConcern.setVisibility(View.VISIBLE);
		}

		// On another user's profile the shortcut buttons in the favorites hint are hidden and the
		// spacer view is shown instead. Only the "no content" text remains.
		favoriteEmptyLayout = LayoutInflater.from(this).inflate(R.layout.fragment_favorite_empty_new, null);
		btnDailyTips = (Button)favoriteEmptyLayout.findViewById(R.id.btnDailyTips);
		btnFinder = (Button)favoriteEmptyLayout.findViewById(R.id.btnFinder);
		favoriteEmptyLayout.findViewById(R.id.viewSpace).setVisibility(View.VISIBLE);
		btnDailyTips.setVisibility(View.GONE);
		btnFinder.setVisibility(View.GONE);
		txtFavoriteTip = (TextView)favoriteEmptyLayout.findViewById(R.id.txtFavoriteTip);
		txtFavoriteTip.setText(getString(R.string.collect_nocontent_user));

		concernEmptyLayout = LayoutInflater.from(this).inflate(R.layout.fragment_concern_empty_new, null);
		txtConcernTip = (TextView)concernEmptyLayout.findViewById(R.id.txtConcernTip);
		txtConcernTip.setText(getString(R.string.concern_nocontent_user));

		fansEmptyLayout = LayoutInflater.from(this).inflate(R.layout.fragment_fans_empty_new, null);
		txtFansTip = (TextView)fansEmptyLayout.findViewById(R.id.txtFansTip);
		txtFansTip.setText(getString(R.string.fans_nocontent_user));

		initTabSelectedState();
		setListener();
	}

	/**
	 * Clears all three tabs and then selects the one matching currentSelectedTab. A value outside
	 * 1 to 3 leaves no tab selected.
	 */
	private void initTabSelectedState() {
		oneTab.setSelected(false);
		twoTab.setSelected(false);
		threeTab.setSelected(false);
		if (currentSelectedTab == 1) {
			oneTab.setSelected(true);
		}else if (currentSelectedTab == 2) {
			twoTab.setSelected(true);
		}else if (currentSelectedTab == 3) {
			threeTab.setSelected(true);
		}
	}

	/**
	 * Also registers click handlers for the hidden buttons. They cannot be tapped while hidden,
	 * but the onClick cases stay connected if they are shown again.
	 */
	public void setListener() {
		imgBack.setOnClickListener(this);
		imgConcern.setOnClickListener(this);
		oneTab.setOnClickListener(this);
		twoTab.setOnClickListener(this);
		threeTab.setOnClickListener(this);
		btnUserSetting.setOnClickListener(this);
		btnDailyTips.setOnClickListener(this);
		btnFinder.setOnClickListener(this);
		
		pullListView.setOnRefreshListener(this);

		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position from the list counts header views (the profile header, plus a hint
				// view when one is shown). Subtracting the header count gives the data index. For
				// example, with one header, tapping the first row gives position 1, which becomes
				// index 0. A tap on the header itself gives -1 and is ignored by the bounds check.
				int headerCount = contentListView.getHeaderViewsCount();
				position = position-headerCount;
				if (currentSelectedTab == 1) {
					if(position < collectListdata.size() && position >= 0){
						String mid = collectListdata.get(position).getCollectId();
						// Favorite type "0" opens the finder detail with its id as "fid". Type "1"
						// opens the tips detail with "tpid". Any other type does nothing.
						if ("0".equals(collectListdata.get(position).getType())) {
							Intent intent = new Intent(WeddingUserInfoDetailActivityNew.this, FinderDetailActivity.class);
							intent.putExtra("fid" , mid);
							startActivity(intent);

						}else if ("1".equals(collectListdata.get(position).getType())) {
							Intent intent = new Intent(WeddingUserInfoDetailActivityNew.this, TipsDetailActivity.class);
							intent.putExtra("tpid" , mid);
							startActivity(intent);
						}
					}
				} else if(currentSelectedTab == 2){
					if(position < concernListdata.size() && position >= 0){
						String uid = concernListdata.get(position).getUid();
						String type = concernListdata.get(position).getType();
						// Type "0" opens another instance of this activity for that user, and type
						// "1" opens the expert profile. Rows without a type (the field is optional
						// when parsing) open nothing.
						if ("0".equals(type)) {
							Intent intent = new Intent(WeddingUserInfoDetailActivityNew.this, WeddingUserInfoDetailActivityNew.class);
							intent.putExtra("uid" , uid);
							startActivity(intent);
						}else if ("1".equals(type)) {
							Intent intent = new Intent(WeddingUserInfoDetailActivityNew.this, ExpertUserInfoDetailActivityNew.class);
							intent.putExtra("uid" , uid);
							startActivity(intent);
						}
					}
				} else if(currentSelectedTab == 3){
					if(position < fansListdata.size() && position >= 0){
						String uid = fansListdata.get(position).getUid();
						String type = fansListdata.get(position).getType();
						if ("0".equals(type)) {
							Intent intent = new Intent(WeddingUserInfoDetailActivityNew.this, WeddingUserInfoDetailActivityNew.class);
							intent.putExtra("uid" , uid);
							startActivity(intent);
						}else if ("1".equals(type)) {
							Intent intent = new Intent(WeddingUserInfoDetailActivityNew.this, ExpertUserInfoDetailActivityNew.class);
							intent.putExtra("uid" , uid);
							startActivity(intent);
						}
					}
				} 
			}
		});
		contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removal is offered only on the viewer's own profile. Only the favorites and
				// followed tabs can open the dialog; a long press on the fans tab does nothing.
				if (userId.equals(mUid)) {
					int headerCount = contentListView.getHeaderViewsCount();
					position = position-headerCount;
					if (currentSelectedTab == 1) {
						if(position < collectListdata.size() && position >= 0){
							onCreateDelDialog(WeddingUserInfoDetailActivityNew.this, position);//弹框是否要取消收藏
						}
					}else if (currentSelectedTab == 2) {
						if(position < concernListdata.size() && position >= 0){
							onCreateDelDialog(WeddingUserInfoDetailActivityNew.this, position);//弹框是否要取消关注
						}
					}
				}
				// Returning true consumes the long press, so the item-click handler does not also
				// open the row afterward.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;

		case R.id.btnUserSetting:
		case R.id.btnNoLoginSetting://设置
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;

		case R.id.imgConcern://关注 取消关注
			// concernState "1" sends an unfollow for the shown user. Any other value, including ""
			// before the profile loads, sends a follow.
			if ("1".equals(concernState)) {
				delConcern(null);
			}else {
				addConcern();
			}
			break;

		case R.id.oneTab:
			// Clicking the tab that is already selected does nothing. Switching tabs nulls the
			// other two adapters, so that when those tabs are opened again they attach a fresh
			// adapter instead of notifying one the list no longer uses.
			if (currentSelectedTab != 1) {
				currentSelectedTab = 1;
				initTabSelectedState();
				concernListAdapter = null;
				fansListAdapter = null;
				if (!isFavoriteShowed) {
					// The first load of favorites shows the list's own refresh animation rather
					// than the progress dialog that the other two tabs use.
					pullListView.setRefreshing(true);
					initCollectListData();
				} else {
					// For a cached list, an empty result shows the hint with an empty adapter.
					// Otherwise the hint is removed and a new adapter over the existing rows is
					// attached.
					if (collectListdata.size() == 0) {
						setFavoriteEmptyLayout();
					}else {
						clearEmptyLayout();
						collectListAdapter = new CollectListAdapter(this, collectListdata);
						contentListView.setAdapter(collectListAdapter);
					}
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
				if (!isConcernShowed) {
					TipTool.onCreateProgressDialog(this);
					initConcernListData();
				} else {
					if (concernListdata.size() == 0) {
						setConcernEmptyLayout();
					}else {
						clearEmptyLayout();
						concernListAdapter = new ExpertAndWeddingUserAdapter(this, concernListdata);
						contentListView.setAdapter(concernListAdapter);
					}
				}
				isConcernShowed = true;
			}
			break;
		case R.id.threeTab:
			if(currentSelectedTab != 3){
				currentSelectedTab = 3;
				initTabSelectedState();
				concernListAdapter = null;
				collectListAdapter = null;
				// Fans are also reloaded when WeddingManager.isRefreshConcern is set. A successful
				// follow or unfollow sets that flag, so the viewer's change shows in the fan list.
				// The flag is cleared before the request is sent, so one change triggers one
				// reload.
				if (!isFansShowed || WeddingManager.isRefreshConcern) {
					TipTool.onCreateProgressDialog(this);
					WeddingManager.isRefreshConcern = false;
					// The chained assignment sets all three values to 0. This requests the first
					// page and makes the response replace the old rows.
					fansActionType = fansPageflag = fansLastid = 0;
					initFansListData();
				} else {
					if (fansListdata.size() == 0) {
						setFansEmptyLayout();
					}else {
						clearEmptyLayout();
						fansListAdapter = new ExpertAndWeddingUserAdapter(this, fansListdata);
						contentListView.setAdapter(fansListAdapter);
					}
				}
				isFansShowed = true;
			}
			break;

		case R.id.btnDailyTips://婚记
			// Both shortcut buttons belong to the favorites hint layout, which hides them on this
			// screen.
			Intent dailyTipsIntent = new Intent(WeddingUserInfoDetailActivityNew.this, DailyTipsActivity.class);
			startActivity(dailyTipsIntent);
			break;
		case R.id.btnFinder://逛一逛
			Intent finderIntent = new Intent(WeddingUserInfoDetailActivityNew.this, HomeActivity.class);
			startActivity(finderIntent);
			// The ChangeTabEvent is posted on the default EventBus right after HomeActivity is
			// started.
			EventBus.getDefault().post(new ChangeTabEvent(2,"finder"));
			break;

		case R.id.btnLogin://登录
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void saveData() {
	}

	@Override
	public void updateView() {
		if(currentSelectedTab == 3){
			initTabSelectedState();
			concernListAdapter = null;
			collectListAdapter = null;
			if (!isFansShowed || WeddingManager.isRefreshConcern) {
				TipTool.onCreateProgressDialog(this);
				WeddingManager.isRefreshConcern = false;
				fansActionType = fansPageflag = fansLastid = 0;
				initFansListData();
			} else {
				if (fansListdata.size() == 0) {
					setFansEmptyLayout();
				}else {
					clearEmptyLayout();
					fansListAdapter = new ExpertAndWeddingUserAdapter(this, fansListdata);
					contentListView.setAdapter(fansListAdapter);
				}
			}
			isFansShowed = true;
		}
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		// Returning false leaves every background-thread message unhandled by this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取用户基本信息
	 */
	private void initPersonalInfo() {
		// The request sends both the viewer ("uid") and the shown user ("showuid"), so the
		// response's "attentions" field describes the viewer's follow state. On "ret" 0 the header
		// is filled in and then the first favorites page is requested. The favorites therefore
		// load only after the profile succeeds.
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		params.put("showuid", userId);
		yLog.i("gwd", "mUid==="+mUid);
		yLog.i("gwd", "userId==="+userId);
		HttpUtil.getInstance().get("user/show", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					TipTool.onDestroyProgressDialog();
					// A missing key in "data" makes getString throw. The catch below then skips
					// the rest of the header and the favorites request, leaving the fields filled
					// so far in place.
					if (statusCode == 200 && response.getInt("ret") == 0){
						JSONObject jsonObject = response.getJSONObject("data");
						String nickname = jsonObject.getString("nickname");
						String areaname = jsonObject.getString("areaname");
						String weddingtime = jsonObject.getString("weddingtime");
						String background = jsonObject.getString("background");
						String head = jsonObject.getString("head");
						concernState = jsonObject.getString("attentions");
						// A value other than "0" or "1" leaves the button's background as the
						// layout set it.
						if ("0".equals(concernState)) {
							imgConcern.setBackgroundResource(R.drawable.concern_noselect);
						}else if ("1".equals(concernState)) {
							imgConcern.setBackgroundResource(R.drawable.concern_selected);
						}
						// Kept as a string. The follow and unfollow handlers add or subtract one
						// and store the result back.
						attention_num = jsonObject.getString("attention_num");

						txtUserTime.setText(weddingtime);
						txtUserName.setText(nickname);
						txtUserCity.setText(areaname);
						txtUserFans.setText("粉丝"+attention_num);
						// Both images load asynchronously through the shared options and fade-in
						// listener. The header text is set before either image arrives.
						imageLoader.displayImage(background, imgUserBg, options, animateFirstListener);
						imageLoader.displayImage(head, imgUserHeader, options, animateFirstListener);
						initCollectListData();
					}else {
						TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, response.getString("msg"));
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			// The array, string and failure callbacks only log and close the progress dialog. The
			// header stays empty and no favorites request is sent.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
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
	 * Removes all three hint views. ListView.removeHeaderView returns false and changes nothing
	 * for a view that is not attached, so this can be called in any state.
	 */
	private void clearEmptyLayout(){
		contentListView.removeHeaderView(concernEmptyLayout);
		contentListView.removeHeaderView(favoriteEmptyLayout);
		contentListView.removeHeaderView(fansEmptyLayout);
	}
	/**
	 * Shows the favorites hint. It attaches a new adapter only if none exists; otherwise it
	 * refreshes the current one. With an empty list, the hint is the only thing shown below the
	 * profile header.
	 */
	private void setFavoriteEmptyLayout(){
		clearEmptyLayout();
		contentListView.addHeaderView(favoriteEmptyLayout);
		if (collectListAdapter == null){
			collectListAdapter = new CollectListAdapter(this, collectListdata);
			contentListView.setAdapter(collectListAdapter);
		}else {
			collectListAdapter.notifyDataSetChanged();
		}
	}
	private void setConcernEmptyLayout(){
		clearEmptyLayout();
		contentListView.addHeaderView(concernEmptyLayout);
		if (concernListAdapter == null){
			concernListAdapter = new ExpertAndWeddingUserAdapter(this, concernListdata);
			contentListView.setAdapter(concernListAdapter);
		}else {
			concernListAdapter.notifyDataSetChanged();
		}
	}
	private void setFansEmptyLayout(){
		clearEmptyLayout();
		contentListView.addHeaderView(fansEmptyLayout);
		if (fansListAdapter == null){
			fansListAdapter = new ExpertAndWeddingUserAdapter(this, fansListdata);
			contentListView.setAdapter(fansListAdapter);
		}else {
			fansListAdapter.notifyDataSetChanged();
		}
	}

	private void addConcern() {
		// An empty mUid means no one is logged in. The dialog's OK button opens the login screen,
		// and Cancel only closes the dialog.
		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.concern_need_login)
			.setMessage(R.string.is_or_not_login)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					startActivity(new Intent(
							WeddingUserInfoDetailActivityNew.this,
							LoginActivity.class));
				}
			})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			}).show();
		} else {
			// Asks the server to make the viewer (uid) follow the shown user (attentionuid). The
			// progress dialog is closed by each callback.
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			params.put("attentionuid", userId);
			params.put("uid", mUid);
			HttpUtil.getInstance().get("Master/AddAttention", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.i("gwd", "response====="+response);
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								TipTool.onDestroyProgressDialog();
								if (statusCode == 200
										&& response.getInt("ret") == 0) {
									// The flag is set before the fans check below. If the fans tab
									// is selected, it makes that block reload the fans from the
									// first page and clear the flag. Otherwise the flag stays set
									// until the fans tab is next opened.
									WeddingManager.isRefreshConcern = true;
									TipTool.onCreateToastDialog(
											WeddingUserInfoDetailActivityNew.this, "关注成功");
									concernState = "1";
									imgConcern.setBackgroundResource(R.drawable.concern_selected);
									// Adds one to the shown count and keeps it. For example,
									// "12" shows 粉丝13. A non-numeric count throws here, which
									// skips the fans refresh that follows.
									int attenNum = Integer.parseInt(attention_num)+1;
									attention_num = String.valueOf(attenNum);
									txtUserFans.setText("粉丝"+attenNum);

									// This repeats onClick's fans branch so the list that is
									// already showing picks up the viewer's change.
									if (currentSelectedTab == 3) {
										initTabSelectedState();
										concernListAdapter = null;
										collectListAdapter = null;
										if (!isFansShowed || WeddingManager.isRefreshConcern) {
											TipTool.onCreateProgressDialog(WeddingUserInfoDetailActivityNew.this);
											WeddingManager.isRefreshConcern = false;
											fansActionType = fansPageflag = fansLastid = 0;
											initFansListData();
										} else {
											if (fansListdata.size() == 0) {
												setFansEmptyLayout();
											}else {
												clearEmptyLayout();
												fansListAdapter = new ExpertAndWeddingUserAdapter(WeddingUserInfoDetailActivityNew.this, fansListdata);
												contentListView.setAdapter(fansListAdapter);
											}
										}
										isFansShowed = true;
									}
								} else {
									TipTool.onCreateToastDialog(
											WeddingUserInfoDetailActivityNew.this,
											response.getString("msg"));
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
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
	}
	/**
	 * There are two callers. The follow button passes null, which unfollows the shown user and
	 * shows the progress dialog. The long-press dialog passes a followed row's uid, which sends
	 * the request without creating a dialog.
	 */
	private void delConcern(String attentionuid) {
		// Without a login, only a toast is shown and no request is sent.
		if ("".equals(mUid)){
			TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, "登陆后才能取消关注");
		}else {
			RequestParams params = new RequestParams();
			if (attentionuid != null && attentionuid.length() > 0) {
				params.put("attentionuid", attentionuid);
			}else {
				TipTool.onCreateProgressDialog(WeddingUserInfoDetailActivityNew.this);
				params.put("attentionuid", userId);
			}
			params.put("uid", mUid);
			HttpUtil.getInstance().get("Master/DelAttention", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					yLog.i("gwd", "response====="+response);
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {
						TipTool.onDestroyProgressDialog();
						if (statusCode == 200 && response.getInt("ret") == 0){
							WeddingManager.isRefreshConcern = true;
							TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, "取消关注成功");
							// The list variant reloads the concern list from the first page. The
							// profile variant flips the follow icon and label instead.
							if (attentionuid != null && attentionuid.length() > 0) {
								// After an unfollow from the list, the followed list is reloaded
								// from the first page so the removed row disappears.
								concernActionType = concernPageflag = concernLastid = 0;
								initConcernListData();
							}else {
								concernState = "0";
								imgConcern.setBackgroundResource(R.drawable.concern_noselect);
								// Subtracts one from the shown count and keeps it, so 13 shows 粉丝12.
								int attenNum = Integer.parseInt(attention_num)-1;
								attention_num = String.valueOf(attenNum);
								txtUserFans.setText("粉丝"+attenNum);
							}
							// If the fans tab is selected, isRefreshConcern (just set above)
							// forces a reload of the fans from the first page.
							if (currentSelectedTab == 3) {
								initTabSelectedState();
								concernListAdapter = null;
								collectListAdapter = null;
								if (!isFansShowed || WeddingManager.isRefreshConcern) {
									TipTool.onCreateProgressDialog(WeddingUserInfoDetailActivityNew.this);
									WeddingManager.isRefreshConcern = false;
									fansActionType = fansPageflag = fansLastid = 0;
									initFansListData();
								} else {
									if (fansListdata.size() == 0) {
										setFansEmptyLayout();
									}else {
										clearEmptyLayout();
										fansListAdapter = new ExpertAndWeddingUserAdapter(WeddingUserInfoDetailActivityNew.this, fansListdata);
										contentListView.setAdapter(fansListAdapter);
									}
								}
								isFansShowed = true;
							}
						} else {
							TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, response.getString("msg"));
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
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}
			});
		}
	}

	private void initCollectListData() {
		// The "resolution" parameter is the screen width in pixels joined by "_" to 235dp
		// converted by dip2px. For example, on a screen 1080 px wide where dip2px returns 470, it
		// sends "1080_470".
		int height = dip2px(this, 235);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		// With no shown user, nothing is sent and no timeout message is posted.
		if (userId != null && !"".equals(userId)) {
			// The timeout message is posted before the request. It is removed only by a successful
			// "ret" 0 response; any other outcome leaves it to close the dialog and spinner when
			// it fires.
			mainHandler.sendEmptyMessageDelayed(FAVORITE_REQUEST_CODE, HTTP_REQUEST_TIMEOUT_DURATION);
			RequestParams params = new RequestParams();
			params.put("uid", userId);
			params.put("resolution", width + "_" + height);
			params.put("pageflag", favoritePageflag + "");
			params.put("lastid", favoriteLastid + "");
			HttpUtil.getInstance().get("favorites/favoriteslist", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
							yLog.i("gwd", "response==="+response);
							try {
								// For a first load or a pull-down, the rows are cleared before the
								// response is examined. This happens in every branch below.
								if (favoriteActionType == 0 || favoriteActionType == 1) {
									collectListdata.clear();
								}
								if (response != null) {
									if (statusCode == 200 && response.getInt("ret") == 0){
										// A successful response cancels its timeout message and
										// immediately closes the progress dialog and the refresh
										// animation.
										mainHandler.removeMessages(FAVORITE_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										// If the "data" key is absent, nothing is parsed and no
										// hint is shown. The adapter and pull mode are still
										// updated below.
										if (response.has("data")) {
											clearEmptyLayout();
											JSONArray JsonArr = response.optJSONArray("data");
											if (JsonArr != null){
												for (int index = 0; index < JsonArr.length(); index++) {
													JSONObject jsonObj = JsonArr.getJSONObject(index);
													CollectInfo collectInfo = new CollectInfo();
													collectInfo.setImageUrl(jsonObj.getString("pic"));//捕获大图地址
													collectInfo.setTime(TimeUtil.fixTime(jsonObj.getString("createtime")));
													collectInfo.setLocation(jsonObj.getString("contentfrom"));//来源
													collectInfo.setSummary(jsonObj.getString("detail"));//捕捉描述
													collectInfo.setCollectId(jsonObj.getString("mid"));//mid
													collectInfo.setType(jsonObj.getString("type"));//类型，是捕获还是贴士
													collectListdata.add(collectInfo);

													// The last row's "fvid" becomes the paging cursor.
													// For example, a page ending with fvid "35" makes
													// the next pull-up send pageflag 1 and lastid 35. A
													// non-numeric fvid throws, and the catch then
													// refreshes the rows parsed so far.
													if (index == (JsonArr.length()-1)) {
														favoriteLastid = Integer.parseInt(JsonArr.getJSONObject(index).getString("fvid"));
													}
												}
											}else if (collectListdata == null || collectListdata.size() == 0){
												clearEmptyLayout();
												contentListView.addHeaderView(favoriteEmptyLayout);
											}
										}
										// An adapter is created only while the favorites tab is
										// selected. If the user has switched tabs, the parsed rows
										// wait in collectListdata until tab 1 attaches them.
										if (collectListAdapter == null && currentSelectedTab == 1){
											collectListAdapter = new CollectListAdapter(WeddingUserInfoDetailActivityNew.this, collectListdata);
											contentListView.setAdapter(collectListAdapter);
										}else if (collectListAdapter != null){
											collectListAdapter.notifyDataSetChanged();
										}
										yLog.d("gwd", "response.getInt):"+response.getInt("hasnext"));
										// A "hasnext" of 0 allows only pull-down. Any other value
										// enables both directions so that pull-up can fetch the
										// next page. A missing "hasnext" throws here after the
										// rows have already been added.
										if (response.getInt("hasnext") == 0) {
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
									} else {
										// A non-zero "ret" shows the server's "msg". The timeout
										// message stays queued and later ends the spinner through
										// handleMessage.
										if (collectListAdapter != null){
											collectListAdapter.notifyDataSetChanged();
										}
										TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, response.getString("msg"));
									}
								}else {
									
										if (collectListdata == null || collectListdata.size() == 0){
											setFavoriteEmptyLayout();
										}
									
								}
							} catch (Exception e){
								// Refreshing the adapter after a parse error shows the rows that
								// were added before the exception.
								e.printStackTrace();
								if (collectListAdapter != null){
									collectListAdapter.notifyDataSetChanged();
								}
							}
						}

						// The remaining callbacks close only the progress dialog. The refresh
						// animation ends when the queued timeout message fires.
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
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
	}

	private void initConcernListData() {
		// Works like the favorites request, but without the resolution parameter, with concern
		// paging state, and showing the followed-users hint when the list is empty.
		if (userId != null && !"".equals(userId)) {
			mainHandler.sendEmptyMessageDelayed(CONCERN_REQUEST_CODE, HTTP_REQUEST_TIMEOUT_DURATION);
			RequestParams params = new RequestParams();
			params.put("uid", userId);
			params.put("pageflag", concernPageflag + "");
			params.put("lastid", concernLastid + "");
			yLog.i("gwd", "userUid==="+userId+",pageflag==="+concernPageflag+",lastid==="+concernLastid);
			HttpUtil.getInstance().get("attentions/attentionslist", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
							try {
								if (concernActionType == 0 || concernActionType == 1) {
									concernListdata.clear();
								}
								if (response != null){
									if (statusCode == 200 && response.getInt("ret") == 0){
										mainHandler.removeMessages(CONCERN_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										// This getInt runs before any row is parsed. A response
										// without "hasnext" therefore throws here and adds no rows
										// to the list, which was already cleared for a first load.
										yLog.i("gwd", "response.getInthasnex)==="+response.getInt("hasnext"));
										if (response.has("data")) {
											clearEmptyLayout();
											JSONArray JsonArr = response.optJSONArray("data");
											if (JsonArr != null){
												for (int index = 0; index < JsonArr.length(); index++) {
													JSONObject jsonObj = JsonArr.getJSONObject(index);
													UserInfo uerInfo = new UserInfo();

													uerInfo.setImageUrl(jsonObj.getString("head"));//头像
													uerInfo.setBackground(jsonObj.getString("background"));//背景图片地址
													uerInfo.setName(jsonObj.getString("nickname"));//名字
													uerInfo.setAddress(jsonObj.getString("areaname"));//常住城市
													// "weddingtime" and "type" are optional for each
													// row. Every other key is required, and a missing
													// one throws and stops the loop, keeping the rows
													// parsed before it.
													if (jsonObj.has("weddingtime")) {
														uerInfo.setTime(jsonObj.getString("weddingtime"));//举行婚礼的时间
													}
													uerInfo.setJob(jsonObj.getString("typename"));//职业类型
													uerInfo.setFansNumber(jsonObj.getString("attention_num"));//粉丝数
													uerInfo.setEvaluationNum(jsonObj.getString("score"));//评分
													if (jsonObj.has("type")) {
														uerInfo.setType(jsonObj.getString("type"));//哪一类
													}
													uerInfo.setUid(jsonObj.getString("uid"));//uid
													concernListdata.add(uerInfo);
													// Assigned on every row, so after the loop it holds
													// the last row's "id". This matches the fans list,
													// which assigns it only on the final index.
													concernLastid = Integer.parseInt(jsonObj.getString("id"));
												}
											}else if (concernListdata == null || concernListdata.size() == 0){
												clearEmptyLayout();
												contentListView.addHeaderView(concernEmptyLayout);
											}
										}
										if (response.getInt("hasnext") == 0) {
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
										// As with favorites, an adapter is attached only while tab
										// 2 is selected. Otherwise an existing adapter is
										// refreshed.
										if (concernListAdapter == null && currentSelectedTab == 2){
											concernListAdapter = new ExpertAndWeddingUserAdapter(WeddingUserInfoDetailActivityNew.this, concernListdata);
											contentListView.setAdapter(concernListAdapter);
										}else if (concernListAdapter != null){
											concernListAdapter.notifyDataSetChanged();
										}
									} else {
										if (concernListAdapter != null){
											concernListAdapter.notifyDataSetChanged();
										}
										TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, response.getString("msg"));
									}
								}else {
									if (concernListdata == null || concernListdata.size() == 0){
										setConcernEmptyLayout();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (concernListAdapter != null){
									concernListAdapter.notifyDataSetChanged();
								}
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
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONArray errorResponse) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ errorResponse);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : "
									+ responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
	}

	private void initFansListData() {
		// Works like the followed-users request, but sends fans paging state to "attentions/fans"
		// and shows the fans hint when the list is empty.
		if (userId != null && !"".equals(userId)) {
			mainHandler.sendEmptyMessageDelayed(FANS_REQUEST_CODE, HTTP_REQUEST_TIMEOUT_DURATION);
			RequestParams params = new RequestParams();
			params.put("uid", userId);
			params.put("pageflag", fansPageflag + "");
			params.put("lastid", fansLastid + "");
			HttpUtil.getInstance().get("attentions/fans", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
							try {
								// A first load or a pull-down replaces the fans rows, and a
								// pull-up (type 2) appends to them.
								if (fansActionType == 0 || fansActionType == 1) {
									fansListdata.clear();
								}
								if (response != null){
									if (statusCode == 200 && response.getInt("ret") == 0){
										mainHandler.removeMessages(FANS_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										if (response.has("data")) {
											clearEmptyLayout();
											JSONArray JsonArr = response.optJSONArray("data");
											if (JsonArr != null){
												for (int index = 0; index < JsonArr.length(); index++) {
													JSONObject jsonObj = JsonArr.getJSONObject(index);
													UserInfo uerInfo = new UserInfo();

													uerInfo.setImageUrl(jsonObj.getString("head"));//头像
													uerInfo.setBackground(jsonObj.getString("background"));//背景图片地址
													uerInfo.setName(jsonObj.getString("nickname"));//名字
													uerInfo.setAddress(jsonObj.getString("areaname"));//常住城市
													if (jsonObj.has("weddingtime")) {
														uerInfo.setTime(jsonObj.getString("weddingtime"));//举行婚礼的时间
													}
													uerInfo.setJob(jsonObj.getString("typename"));//职业类型
													uerInfo.setFansNumber(jsonObj.getString("attention_num"));//粉丝数
													uerInfo.setEvaluationNum(jsonObj.getString("score"));//评分
													if (jsonObj.has("type")) {
														uerInfo.setType(jsonObj.getString("type"));//哪一类
													}
													uerInfo.setUid(jsonObj.getString("uid"));//uid

													fansListdata.add(uerInfo);
													// The cursor is taken from the final row only. For
													// example, a page ending with id "120" makes the
													// next pull-up send lastid 120.
													if (index == (JsonArr.length()-1)) {
														fansLastid = Integer.parseInt(JsonArr.getJSONObject(index).getString("id"));
													}
												}
											}else if (fansListdata == null || fansListdata.size() == 0){
												clearEmptyLayout();
												contentListView.addHeaderView(fansEmptyLayout);
											}
										}
										if (response.getInt("hasnext") == 0) {
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
										// An adapter is attached only while tab 3 is selected.
										// Rows fetched after a tab switch are shown when the fans
										// tab is opened again.
										if (fansListAdapter == null && currentSelectedTab == 3){
											fansListAdapter = new ExpertAndWeddingUserAdapter(WeddingUserInfoDetailActivityNew.this, fansListdata);
											contentListView.setAdapter(fansListAdapter);
										}else if (fansListAdapter != null){
											fansListAdapter.notifyDataSetChanged();
										}
									} else {
										if (fansListAdapter != null){
											fansListAdapter.notifyDataSetChanged();
										}
										TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, response.getString("msg"));
									}
								}else {
									if (fansListdata == null || fansListdata.size() == 0){
										setFansEmptyLayout();
									}
								}
							} catch (Exception e){
								e.printStackTrace();
								if (fansListAdapter != null){
									fansListAdapter.notifyDataSetChanged();
								}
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
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
		}
	}

	private void delFavorites(String mid, String type) {
		// Sends the shown user's id as "uid". This method is reached only from the long-press
		// dialog, which is offered only when that id equals the viewer's. The request is a POST,
		// while the other requests are GETs.
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		params.put("mid", mid);
		params.put("type", type);
		HttpUtil.getInstance().post("favorites/del", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				yLog.i("gwd", "response====="+response);
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					TipTool.onDestroyProgressDialog();
					if (statusCode == 200 && response.getInt("ret") == 0){
						TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, "取消收藏成功");
						// Resetting all three values makes the reload request the first page and
						// replace the list, so the removed favorite disappears.
						favoriteActionType = favoritePageflag = favoriteLastid = 0;
						initCollectListData();
					}else {
						TipTool.onCreateToastDialog(WeddingUserInfoDetailActivityNew.this, response.getString("msg"));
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
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : "
						+ statusCode + ", response : "
						+ errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable,
					JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : "
						+ statusCode + ", response : "
						+ errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseString,
					Throwable throwable) {
				Debug.o(new Exception(), "statusCode : "
						+ statusCode + ", response : "
						+ responseString);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode,
					Header[] headers, String responseString) {
				Debug.o(new Exception(), "statusCode : "
						+ statusCode + ", response : "
						+ responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}

	@SuppressLint("NewApi") 
	public void onCreateDelDialog(Context context,final int position) {
		// Window.setContentView is called after show, so the custom layout replaces the dialog's
		// own content. The dialog is kept in a field so the text's click handler can cancel it.
		delDialog = new AlertDialog.Builder(context,R.style.dialog).create();
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.del_dialog);

		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		// The prompt text depends on the tab. Long presses reach this dialog only from tabs 1 and
		// 2.
		if (currentSelectedTab == 1) {
			tvDelTip.setText(getString(R.string.remove_favorite));
		}else if (currentSelectedTab == 2) {
			tvDelTip.setText("取消关注");
		}

		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelectedTab == 1) {
					// Uses the row index captured when the dialog opened. The size check only
					// skips an empty list. The dialog is cancelled whether or not a request was
					// sent.
					if (collectListdata.size() > 0){
						CollectInfo collectInfo = collectListdata.get(position);
						String mid = collectInfo.getCollectId();
						String type = collectInfo.getType();
						delFavorites(mid, type);
					}
				}else if (currentSelectedTab == 2) {
					if (concernListdata.size() > 0){
						UserInfo userInfo = concernListdata.get(position);
						String uid = userInfo.getUid();
						delConcern(uid);
					}
				}
				delDialog.cancel();
			}
		});
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Shows the current time, formatted with the deprecated Date.toLocaleString, as the
		// pull-down's last-refresh label.
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Action type 1 with a zero page flag and zero cursor requests the first page of the
		// selected tab and replaces its rows.
		if(currentSelectedTab == 1) {
			favoriteActionType = 1;
			favoritePageflag = 0;
			favoriteLastid = 0;
			initCollectListData();
		}else if (currentSelectedTab == 2) {
			concernActionType = 1;
			concernPageflag = 0;
			concernLastid = 0;
			initConcernListData();
		}else if (currentSelectedTab == 3) {
			fansActionType = 1;
			fansPageflag = 0;
			fansLastid = 0;
			initFansListData();
		}
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps the cursor from the last parsed page and sets action type 2, so the next page is
		// appended. Pull-up is enabled only when the previous response's "hasnext" was non-zero.
		if(currentSelectedTab == 1) {
			favoriteActionType = 2;
			favoritePageflag = 1;
			initCollectListData();
		}else if (currentSelectedTab == 2) {
			concernActionType = 2;
			concernPageflag = 1;
			initConcernListData();
		}else if (currentSelectedTab == 3) {
			fansActionType = 2;
			fansPageflag = 1;
			initFansListData();
		}
	}

	@Override
	public void freeData() {
	
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The list of URIs
	 * already shown is static and synchronized, so it is shared by every instance and
	 * image-loading thread, and it keeps growing for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was loaded. Its URI is not recorded, so a later
			// successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
