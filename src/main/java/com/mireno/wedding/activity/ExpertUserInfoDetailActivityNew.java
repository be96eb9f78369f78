/*
 * Shows one user's profile screen with three tabs: profile details with a recommendation list,
 * that user's works, and the reviews left for them. Every tab shares one pull-to-refresh ListView,
 * whose first header holds the avatar, name and tab bar. currentSelectedTab decides which of the
 * three adapters is attached; switching tabs discards the other two. Each list is loaded over HTTP
 * from the user id passed in the intent. A delayed handler message posted before each load ends
 * the spinner and the refresh if no good reply cancels it first. Empty-state views are added and
 * removed as extra list headers, not as separate views. From this screen the viewer can follow or
 * unfollow, delete their own works, call the number and open the review editor.
 */
package com.mireno.wedding.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.mireno.wedding.adapter.ExpertCommentListAdapter;
import com.mireno.wedding.adapter.ProductionListAdapter;
import com.mireno.wedding.adapter.UserInfoAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.model.ProductionInfo;
import com.mireno.wedding.model.RecommendInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.yLog;
import com.mireno.wedding.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家用户个人页面
 */
@SuppressLint("NewApi")
public class ExpertUserInfoDetailActivityNew extends AbsActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * These codes are used only as handler "what" values: each load posts its code as a delayed
	 * timeout message, and handleMessage reacts to it if the reply has not removed it first.
	 */
	private final int USERINFO_REQUEST_CODE = 1;
	private final int PRODUCTION_REQUEST_CODE = 2; // 作品列表
	private final int COMMENT_REQUEST_CODE = 3; // 评论列表

	/**
	 * 选中的tab标记位，1:个人信息，2:作品；3:评价
	 */
	private int currentSelectedTab = 1; // 默认选中个人信息

	// view =================================
	private ImageView imgUserBg;// 用户背景图片
	/**
	 * imgBack and imgConcern come from the activity layout, not the list header, so they stay
	 * fixed while the list scrolls.
	 */
	private ImageView imgBack, imgConcern;// 返回和关注
	private CircleImageView imgUserHeader;// 用户头像
	private ImageView btnUserSetting;// 用户设置
	private TextView txtUserName;// 用户名
	private TextView txtUserJob;// 职业
	private TextView txtUserCity;// 城市
	private TextView oneTab;// 个人信息
	private TextView twoTab;// 作品列表
	private TextView threeTab;// 评论列表
	private RatingBar ratingBarEvaluation; // 评价星级
	private ImageView btnPublish;// 发布作品
	/**
	 * Shown only in the works empty layout; it is hidden because this screen never lets the viewer
	 * publish.
	 */
	private Button btnEmptyPublish;
	/**
	 * The refreshable inner list of pullListView; every adapter, header and empty layout is
	 * attached to this one view.
	 */
	private ListView contentListView; // 内容listview
	/**
	 * Its mode is switched between pull-down only and both directions after each page, depending
	 * on the server's hasnext flag.
	 */
	private PullToRefreshListView pullListView;
	/**
	 * At most one of the three adapters is kept non-null, the one for the tab being shown; a null
	 * adapter tells the load callbacks that the list still has to be attached.
	 */
	private ProductionListAdapter productionListAdapter;
	private ExpertCommentListAdapter commentListAdapter;
	private UserInfoAdapter userInfoAdapter;
	/**
	 * Both empty layouts are inflated once in initView and then moved in and out of the list as
	 * header views; clearEmptyLayout detaches both at once.
	 */
	private View productionEmptyLayout; // 作品空白布局
	private View commentionEmptyLayout; // 评论空白布局
	private TextView txtProductionTip;// 作品空白提示文字
	private Button btnEmptyComment;// 空白布局评论按钮
	private LinearLayout btnWriteComment;// 写评论按钮

	// bean =================================
	private User userInfoBean; // 用户基本信息
	/**
	 * Id of the profile being shown, read from the "uid" intent extra; compared with mUid to tell
	 * whether viewers are looking at their own page.
	 */
	private String userId = ""; // 用户id
	/**
	 * Holds the server's "attentions" string; "1" means the viewer follows this user, and the
	 * follow button toggles on that value.
	 */
	protected String concernState = ""; // 是否关注
	protected String attention_num;
	/**
	 * Filled by initRecommendData and handed to the profile adapter; kept so a fresh profile
	 * adapter can be given it when tab 1 is shown again.
	 */
	private List<RecommendInfo> recommendInfoList = new ArrayList<RecommendInfo>();// 推荐信息列表
	// 作品信息
	private boolean isProducShowed = false;
	/**
	 * Works paging state sent with each request: pageflag 0 asks for the first page, 1 for the
	 * page after lastid.
	 */
	private int productPageflag = 0;
	/**
	 * Set to the oid of the last work in each reply, so the next pull-up asks for items after it;
	 * reset to 0 for a fresh load.
	 */
	private int productLastid = 0;
	/**
	 * 0 is the first or reload fetch and 1 a pull-down, both of which clear the list before
	 * adding; 2 is a pull-up, which appends to the list.
	 */
	private int productActionType = 0;
	/**
	 * Backing list shared with productionListAdapter, so changes show after notifyDataSetChanged
	 * without making a new adapter.
	 */
	private List<ProductionInfo> productionListdata = new ArrayList<ProductionInfo>();
	// 评论列表
	private boolean isCommentShowed = false;
	/**
	 * Same paging scheme as the works list, but lastid is taken from the createtime field of the
	 * last review.
	 */
	private int commentPageflag = 0;
	private int commentLastid = 0;
	/**
	 * Same meaning as productActionType: 0 and 1 clear the reviews before adding, 2 appends.
	 */
	private int commentActionType = 0;
	private List<CommentInfo> commentListData = new ArrayList<CommentInfo>();
	// dialog
	private AlertDialog delDialog; // 删除作品对话框
	/**
	 * Kept as a field so the call and cancel buttons, built after show(), can close it.
	 */
	private AlertDialog telDialog;// 拨号对话框

	// UIL
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener is shared by both images; it fades an image in only the first time its URI is
	 * shown.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Images are cached in memory and on disk; RGB_565 takes two bytes per pixel instead of four,
	 * with no alpha channel.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs when a load's timeout message is delivered, meaning no successful reply removed it in
	 * time: it drops any duplicate message of the same code, closes the progress dialog and stops
	 * the pull indicator so the list can be pulled again. Every code is handled the same way; the
	 * switch only separates them.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case USERINFO_REQUEST_CODE:
			mainHandler.removeMessages(USERINFO_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			break;
		case PRODUCTION_REQUEST_CODE:
			mainHandler.removeMessages(PRODUCTION_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			break;
		case COMMENT_REQUEST_CODE:
			mainHandler.removeMessages(COMMENT_REQUEST_CODE);
			TipTool.onDestroyProgressDialog();
			pullListView.onRefreshComplete();
			break;

		default:
			break;
		}
		return true;
	}

	/******************************************************************
	 * override
	 *****************************************************************/

	@Override
	public void setContentView() {
		// Profile, works and reviews all use this one layout, which holds the pull list, back and
		// follow buttons and the write-review bar.
		setContentView(R.layout.fragment_me_new);
	}

	@Override
	public void initData() {
		// A missing extra leaves userId null, and the loaders then skip their requests through
		// their empty checks; initView also reads userId, so it must be set first.
		userId = getIntent().getStringExtra("uid");
		initPersonalInfo();
	}

	/**
	 * Builds the header from its own layout and finds its views there, while the back, follow and
	 * write-review controls come from the activity layout.
	 */
	@Override
	public void initView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		contentListView = pullListView.getRefreshableView();
		// The inflated top view is the list's first header, so it scrolls with the content and
		// every item position is offset by it.
		View topView = LayoutInflater.from(this).inflate(
				R.layout.activity_expert_detail_top_new, null);
		contentListView.addHeaderView(topView);

		// topView 部分=====================
		imgUserBg = (ImageView) topView.findViewById(R.id.imgUserBg);
		btnUserSetting = (ImageView) topView.findViewById(R.id.btnUserSetting);
		// The settings and publish buttons in the shared header are hidden because this screen
		// only shows another user's data.
		btnUserSetting.setVisibility(View.GONE);
		imgUserHeader = (CircleImageView) topView
				.findViewById(R.id.imgUserHeader);
		txtUserName = (TextView) topView.findViewById(R.id.txtUserName);
		oneTab = (TextView) topView.findViewById(R.id.oneTab);
		twoTab = (TextView) topView.findViewById(R.id.twoTab);
		threeTab = (TextView) topView.findViewById(R.id.threeTab);
		txtUserCity = (TextView) topView.findViewById(R.id.txtUserCity);
		txtUserJob = (TextView) topView.findViewById(R.id.txtUserJob);

		btnPublish = (ImageView) topView.findViewById(R.id.btnPublish);
		btnPublish.setVisibility(View.GONE);

		ratingBarEvaluation = (RatingBar) topView
				.findViewById(R.id.ratingBarEvaluation);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setVisibility(View.VISIBLE);
		imgConcern = ((ImageView) findViewById(R.id.imgConcern));
		// No follow button on one's own profile.
		if (userId.equals(mUid)) {
			imgConcern.setVisibility(View.GONE);
		} else {
			imgConcern.setVisibility(View.VISIBLE);
		}

		btnWriteComment = (LinearLayout) findViewById(R.id.btnWriteComment);

		// Inflated with a null parent, so it is detached until setProductEmptyLayout or a load
		// callback adds it as a header.
		productionEmptyLayout = LayoutInflater.from(this).inflate(
				R.layout.fragment_expert_production_empty_new, null);
		txtProductionTip = (TextView) productionEmptyLayout
				.findViewById(R.id.txtProductionTip);
		// The works empty text is set to the wording meant for a visitor, not for the owner.
		txtProductionTip.setText(getString(R.string.production_nocontent_user));

		btnEmptyPublish = (Button) productionEmptyLayout
				.findViewById(R.id.btnEmptyPublish);
		btnEmptyPublish.setVisibility(View.GONE);
		// viewSpace is made visible here; it belongs to the works empty layout.
		productionEmptyLayout.findViewById(R.id.viewSpace).setVisibility(
				View.VISIBLE);

		// 评论空白布局
		commentionEmptyLayout = LayoutInflater.from(this).inflate(
				R.layout.fragment_expert_comment_empty_new, null);
		// Both this button and the bottom bar lead to the same onClick branch that opens the
		// review editor or asks to log in.
		btnEmptyComment = (Button) commentionEmptyLayout
				.findViewById(R.id.btnEmptyComment);

		// init选中状态
		initTabSelectedState();
		// 设置事件监听
		setListener();
	}

	/**
	 * 初始化tab选中状态
	 */
	private void initTabSelectedState() {
		// Resets all three tabs, then marks only the current one and shows the write-review bar
		// only on tab 3. It also sets the back, follow and empty-review listeners, so calling it
		// again just replaces them.
		imgBack.setOnClickListener(this);
		imgConcern.setOnClickListener(this);
		btnEmptyComment.setOnClickListener(this);
		oneTab.setSelected(false);
		twoTab.setSelected(false);
		threeTab.setSelected(false);
		btnWriteComment.setVisibility(View.GONE);
		if (currentSelectedTab == 1) {
			oneTab.setSelected(true);
		} else if (currentSelectedTab == 2) {
			twoTab.setSelected(true);
		} else if (currentSelectedTab == 3) {
			btnWriteComment.setVisibility(View.VISIBLE);
			threeTab.setSelected(true);
		}
	}

	/**
	 * Every view uses this activity as its click handler, so onClick picks the action by view id;
	 * row clicks and long presses have their own listeners below.
	 */
	public void setListener() {
		oneTab.setOnClickListener(this);
		twoTab.setOnClickListener(this);
		threeTab.setOnClickListener(this);
		btnUserSetting.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		btnEmptyPublish.setOnClickListener(this);
		btnWriteComment.setOnClickListener(this);
		pullListView.setOnRefreshListener(this);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 加了头部要减去头部个数
				int headerCount = contentListView.getHeaderViewsCount();
				// Header views take the first list positions, so they are subtracted to index the
				// data list; with only the top header, position 1 becomes index 0.
				position -= headerCount;
				// Acts only on the works tab and on a real data row; clicks on headers or on empty
				// layouts give an index outside the list and are ignored.
				if (currentSelectedTab == 2
						&& position < productionListdata.size() && position >= 0) { // 作品
					// 条目点击进入作品
					Intent intent = new Intent(ExpertUserInfoDetailActivityNew.this,
							ImagePreviewActivity.class);
					// The preview opens at the first picture of the chosen work and is given the
					// display-size URLs from pic_show.
					intent.putExtra("position", 0);
					intent.putExtra("type", "opus");
					intent.putExtra("id", productionListdata.get(position)
							.getOid());
					intent.putExtra("title", productionListdata.get(position)
							.getName());
					intent.putExtra("price", productionListdata.get(position)
							.getPrice());
					// The cast works because the loader stores each work's pic_show URLs in a new
					// ArrayList.
					intent.putStringArrayListExtra("uri_list",
							(ArrayList<String>) productionListdata
									.get(position).getImageShowUrlLIst());
					startActivity(intent);
				}
			}
		});
		// Long press is checked against mUid so deleting works only on one's own profile; other
		// tabs or positions fall through.
		contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (userId.equals(mUid)) {// 自己查看自己的作品可以进行删除
					// 加了头部要减去头部个数
					int headerCount = contentListView.getHeaderViewsCount();
					position -= headerCount;
					if (currentSelectedTab == 2
							&& position < productionListdata.size()
							&& position >= 0) { // 作品
						// 弹出删除作品对话框
						onCreateDelDialog(ExpertUserInfoDetailActivityNew.this, position);
					}
				}
				// Returning true consumes the long press, so no row click follows it, even when
				// nothing was done.
				return true;
			}
		});
	}

	/**
	 * 
	 * @Description 删除作品对话框
	 * @param context
	 * @param position
	 *            要删除的作品在列表中的位置
	 */
	public void onCreateDelDialog(Context context, final int position) {
		// A new dialog is created on every long press and the field keeps only the latest, which
		// the delete tip closes.
		delDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		delDialog.show();
		Window window = delDialog.getWindow();
		// The content view is set after show() because the dialog window has to exist before its
		// layout can be replaced.
		window.setContentView(R.layout.del_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		if (currentSelectedTab == 2) {
			tvDelTip.setText(getResources().getString(R.string.cancel_production));
		}
		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position was fixed when the dialog opened; the size check only stops a
				// lookup in an empty list.
				if (currentSelectedTab == 2
						&& productionListdata.size() > 0) {
					ProductionInfo productionInfo = productionListdata
							.get(position);
					String oid = productionInfo.getOid();
					delProduction(oid);
				}
				// Closes the dialog in every case, whether or not a delete was sent.
				delDialog.cancel();
			}
		});

	}

	@Override
	public void saveData() {
	}

	/**
	 * On the reviews tab, shows the cached reviews unless the shared
	 * WeddingManager.isRefreshCommentList flag asks for a reload. The flag is cleared as the
	 * reload starts, so a later call uses the cached list. Other tabs are left unchanged.
	 */
	@Override
	public void updateView() {
		if (currentSelectedTab == 3) { // 评论
			initTabSelectedState();
			userInfoAdapter = null;
			productionListAdapter = null;
			// isCommentShowed is true only after the tab has been loaded once, so the first visit
			// always takes the reload branch.
			if (isCommentShowed && !WeddingManager.isRefreshCommentList) {
				if (commentListData.size() == 0) {
					setCommentEmptyLayout();
				} else {
					clearEmptyLayout();
					commentListAdapter = new ExpertCommentListAdapter(this,
							commentListData);
					contentListView.setAdapter(commentListAdapter);
				}
			} else {
				// The progress dialog closes in the success callback or in the
				// COMMENT_REQUEST_CODE timeout in handleMessage.
				TipTool.onCreateProgressDialog(this);
				WeddingManager.isRefreshCommentList = false;
				// A new review is at the top: reload from the first page, whatever was paged.
				commentActionType = 0;
				commentPageflag = 0;
				commentLastid = 0;
				initCommentListData();
			}
			isCommentShowed = true;
		}
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	/**
	 * Handles taps for all views that use this activity as listener. Tab branches act only when
	 * the tab really changes, so tapping the current tab does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgConcern: // 关注
			// Only "1" counts as followed; "0", an empty state before the profile loads, or any
			// other value sends a follow request.
			if ("1".equals(concernState)) {
				delConcern();
			} else {
				addConcern();
			}

			break;
		case R.id.oneTab: // tab1
			// The profile tab is rebuilt from the cached userInfoBean and recommendations without
			// a new request; the adapter is given a one-item list.
			if (currentSelectedTab != 1) {
				currentSelectedTab = 1;
				initTabSelectedState();
				productionListAdapter = null;
				commentListAdapter = null;
				clearEmptyLayout();
				ArrayList<User> userList = new ArrayList<User>();
				userList.add(userInfoBean);
				userInfoAdapter = new UserInfoAdapter(this, userList);
				userInfoAdapter.setRecommendInfoList(recommendInfoList);
				contentListView.setAdapter(userInfoAdapter);
			}
			break;
		case R.id.twoTab: // tab2
			if (currentSelectedTab != 2) {
				currentSelectedTab = 2;
				initTabSelectedState();
				commentListAdapter = null;
				userInfoAdapter = null;
				// The first visit fetches the first page; later visits reuse productionListdata
				// and only choose between the empty layout and a new adapter.
				if (!isProducShowed) {
					TipTool.onCreateProgressDialog(this);
					initProductionListData();
				} else {
					if (productionListdata.size() == 0) {
						setProductEmptyLayout();
					} else {
						clearEmptyLayout();
						productionListAdapter = new ProductionListAdapter(this,
								productionListdata);
						contentListView.setAdapter(productionListAdapter);
					}
				}
				// Set before the request returns, so a quick second visit shows the cached, maybe
				// still empty, list.
				isProducShowed = true;
			}
			break;
		case R.id.threeTab: // tab3
			if (currentSelectedTab != 3) {
				currentSelectedTab = 3;
				initTabSelectedState();
				userInfoAdapter = null;
				productionListAdapter = null;
				// Unlike updateView, this reload keeps the current commentActionType, pageflag and
				// lastid, so their values come from the last pull on this tab.
				if (isCommentShowed && !WeddingManager.isRefreshCommentList) {
					if (commentListData.size() == 0) {
						setCommentEmptyLayout();
					} else {
						clearEmptyLayout();
						commentListAdapter = new ExpertCommentListAdapter(this,
								commentListData);
						contentListView.setAdapter(commentListAdapter);
					}
				} else {
					TipTool.onCreateProgressDialog(this);
					WeddingManager.isRefreshCommentList = false;
					initCommentListData();
				}
				isCommentShowed = true;
			}
			break;
		case R.id.btnEmptyComment: // 点击空白布局 评论
		case R.id.btnWriteComment:
			// An empty mUid is taken as not logged in: the dialog offers the login screen, and
			// cancel only closes it.
			if ("".equals(mUid)) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.comment_need_login)
						.setMessage(R.string.is_or_not_login)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 登录
										startActivity(new Intent(
												ExpertUserInfoDetailActivityNew.this,
												LoginActivity.class));
									}

								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

									}
								})

						.show();
			} else {
				// The review editor gets the viewed user's id as "byuid".
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("byuid", userId);
				startActivity(intent);
			}
			break;
		case R.id.layoutTelNum: // 拨打电话
			// The tapped phone row carries its User as the view tag; the tag is expected to be set
			// wherever layoutTelNum is built.
			final User user = (User) v.getTag();
			// There is no call prompt on one's own profile.
			if (!user.getUid().equals(mUid)) {
				telDialog = new AlertDialog.Builder(this, R.style.dialog)
						.create();
				telDialog.setCanceledOnTouchOutside(true);
				telDialog.show();
				Window window = telDialog.getWindow();
				window.setContentView(R.layout.clearcache_dialog);
				TextView tvTip = (TextView) window.findViewById(R.id.tip);
				tvTip.setText(getResources().getString(R.string.tel_tip));
				Button btnComplete = (Button) window
						.findViewById(R.id.complete);
				btnComplete
						.setText(getResources().getString(R.string.call));
				btnComplete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials at once without the dialer screen, so the app needs
						// the CALL_PHONE permission for this to work.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + user.getMobile()));
						startActivity(intent);
						telDialog.cancel();
					}
				});
				Button btnCancel = (Button) window.findViewById(R.id.cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						telDialog.cancel();
					}
				});
			}
			break;
		}
	}

	// 删除作品
	private void delProduction(String oid) {
		// Posts the work id with the viewer's id to user/opus_del. On ret 0 it shows a toast and
		// reloads the works list from the first page; otherwise it shows the server's msg. Every
		// other callback only logs and closes the progress dialog.
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("oid", oid);
		params.put("uid", mUid);
		HttpUtil.getInstance().post("user/opus_del", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
						try {
							TipTool.onDestroyProgressDialog();
							// Success is an HTTP 200 with ret 0; a JSON error from getInt or
							// getString is caught and logged, and the dialog has already been
							// closed above.
							if (statusCode == 200
									&& response.getInt("ret") == 0) {
								TipTool.onCreateToastDialog(
										ExpertUserInfoDetailActivityNew.this, "删除作品成功");
								// After a delete, the list is reloaded from the first page.
								productActionType = productPageflag = productLastid = 0;
								initProductionListData();
							} else {
								TipTool.onCreateToastDialog(
										ExpertUserInfoDetailActivityNew.this,
										response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// The remaining overrides cover array, plain-string and failure replies; each
					// logs the reply and closes the progress dialog, and none changes the list.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						TipTool.onDestroyProgressDialog();
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}
				});
	}

	// 加载作品列表
	private void initProductionListData() {
		// Fetches one page of the viewed user's works from user/opus, turns each item into a
		// ProductionInfo and either rebuilds or extends productionListdata according to
		// productActionType. After each good reply it sets the pull mode from hasnext, puts the
		// last oid in productLastid and attaches or refreshes the adapter.
		if (userId != null && !"".equals(userId)) {

			// Posted before the request; the success path removes it, and if no good reply arrives
			// handleMessage later closes the spinner and ends the refresh.
			mainHandler.sendEmptyMessageDelayed(PRODUCTION_REQUEST_CODE, HTTP_REQUEST_TIMEOUT_DURATION);
			// 这部分参数是拼接在url中
			int height = dip2px(this, 215);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			RequestParams params = new RequestParams();
			params.put("uid", userId);
			params.put("resolution", width + "_" + height);
			params.put("pageflag", productPageflag + "");
			params.put("lastid", productLastid + "");
			HttpUtil.getInstance().get("user/opus", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							yLog.i("gwd", "response===" + response);
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								// 是否是下拉刷新，如果是的话先清空数据，准备重新获取数据
								if (productActionType == 0
										|| productActionType == 1) {
									// The list is cleared before the reply is checked, so a failed
									// first load or pull-down leaves it empty.
									productionListdata.clear();
								}
								// A null reply with no data falls to the else branch, which shows
								// the works empty layout.
								if (response != null) {
									if (statusCode == 200
											&& response
													.getInt("ret") == 0) {
										// Only a reply with ret 0 cancels the timeout here; an
										// error reply leaves it, and handleMessage then ends the
										// refresh.
										mainHandler
												.removeMessages(PRODUCTION_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										// A reply without "data" changes nothing; a "data" key
										// that is not an array shows the empty layout only if
										// nothing is loaded yet.
										if (response.has("data")) {
											JSONArray JsonArr = response
													.optJSONArray("data");
											if (JsonArr != null) {
												for (int index = 0; index < JsonArr
														.length(); index++) {
													JSONObject jsonObj = JsonArr
															.getJSONObject(index);
													ProductionInfo productionInfo = new ProductionInfo();
													JSONArray picJsonArr = jsonObj
															.optJSONArray("pic");
													JSONArray pic_showJsonArr = jsonObj
															.optJSONArray("pic_show");
													List<String> imageUrlLIst = new ArrayList<String>();
													imageUrlLIst.clear();
													if (picJsonArr != null
															&& picJsonArr
																	.length() > 0) {
														for (int i = 0; i < picJsonArr
																.length(); i++) {
															imageUrlLIst
																	.add(picJsonArr
																			.getString(i));
														}
													}
													List<String> imageShowUrlLIst = new ArrayList<String>();
													imageShowUrlLIst.clear();
													if (pic_showJsonArr != null
															&& pic_showJsonArr
																	.length() > 0) {
														for (int i = 0; i < pic_showJsonArr
																.length(); i++) {
															imageShowUrlLIst
																	.add(pic_showJsonArr
																			.getString(i));
														}
													}

													// "pic" fills the full image URL list and "pic_show"
													// the display list; each is left empty when its
													// array is missing.
													productionInfo
															.setImageShowUrlLIst(imageShowUrlLIst);
													productionInfo
															.setImageUrlList(imageUrlLIst);
													productionInfo
															.setName(jsonObj
																	.getString("title"));
													productionInfo
															.setPicCount(jsonObj
																	.getString("imgcount"));
													// A missing title, imgcount, price_start or
													// price_end throws, and the catch below only
													// refreshes the adapter, so items already parsed in
													// this reply stay in the list.
													String startPrice = jsonObj
															.getString("price_start");
													String endPrice = jsonObj
															.getString("price_end");
													// Whole-yuan prices arrive as "1500.00". Stripping
													// ".00" gives "1500". Prices with other decimals,
													// such as "99.50", are read as decimals further
													// down.
													if (startPrice
															.contains(".00")) {
														// Every ".00" in the string is removed, so "1500.00"
														// becomes "1500", while "99.50" is kept as is.
														startPrice = startPrice
																.replace(
																		".00",
																		"");
													}
													if (endPrice
															.contains(".00")) {
														endPrice = endPrice
																.replace(".00",
																		"");
													}
													// The work is shown as free only when both ends are
													// "0" after stripping, for example "0.00" and
													// "0.00".
													if ("0".equals(startPrice)
															&& "0"
																	.equals(endPrice)) {
														productionInfo
																.setPrice(getResources()
																		.getString(
																				R.string.expert_free));
													} else {
														// One decimal place is kept: 1500 becomes 1.5 and
														// formats as "1.5"; 2000 becomes 2.0, formats as
														// "2.0", and the ".0" check below turns "2.0K" into
														// "2K".
														DecimalFormat df = new DecimalFormat(
																"######.0");
														// Values under 1000 keep their stripped text, so 800
														// and "99.50" appear unchanged in the range.
														if (Float
																.valueOf(startPrice) >= 1000) {
															float min = Float
																	.valueOf(startPrice) / 1000f;
															startPrice = df
																	.format(min)
																	+ "K";
															if (startPrice
																	.contains(".0")) {
																startPrice = startPrice
																		.replace(
																				".0",
																				"");
															}
														}
														if (Float
																.valueOf(endPrice) >= 1000) {
															float max = Float
																	.valueOf(endPrice) / 1000f;
															// The upper bound uses a lowercase "k", so a range
															// of 1500 to 3000 reads "1.5K-3k".
															endPrice = df
																	.format(max)
																	+ "k";
															if (endPrice
																	.contains(".0")) {
																endPrice = endPrice
																		.replace(
																				".0",
																				"");
															}
														}
														// Non-free prices are always shown as a range joined
														// by "-", even when both ends match.
														productionInfo
																.setPrice(startPrice
																		+ "-"
																		+ endPrice);
													}
													// optString yields "" for a missing oid here, while
													// the lastid code below uses getString and parseInt
													// on the same field, so a missing or non-numeric oid
													// on the last item ends the loop in the catch.
													String oid = jsonObj
															.optString("oid");
													productionInfo.setOid(oid);
													productionListdata
															.add(productionInfo);
													// Only the last item's oid is kept, and it becomes
													// the cursor for the next pull-up request.
													if (index == JsonArr
															.length() - 1) {
														productLastid = Integer
																.parseInt(JsonArr
																		.getJSONObject(
																				index)
																		.getString(
																				"oid"));
														yLog.i("gwd", "lastid==="
																+ productLastid);
													}
												}
											} else {// 没有数据则显示空布局
												// This branch can add the empty layout; the list
												// size check later removes it again if data exists.
												if (productionListdata == null
														|| productionListdata
																.size() == 0) {
													clearEmptyLayout();
													contentListView
															.addHeaderView(productionEmptyLayout); // 显示空白等，scroll第一屏内容
												}
											}
										}
										yLog.i(
												"gwd",
												"response.getInthasnext=="
														+ response
																.getInt("hasnext"));
										// hasnext is required; if it is missing, getInt throws and
										// the adapter is not attached for this reply.
										if (response.getInt("hasnext") == 0) {// 0代表已经是最后一页
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
										// Any loaded data removes the empty-state headers left
										// from an earlier empty reply.
										if(productionListdata!=null&&productionListdata.size()>0){
										clearEmptyLayout();
										}
										// A null adapter means the tab has just been switched to,
										// so the adapter is created and set, unless the user has
										// left the tab meanwhile. Otherwise the list is updated in
										// place and the adapter is notified.
										if (productionListAdapter == null && currentSelectedTab == 2) {
											productionListAdapter = new ProductionListAdapter(
													ExpertUserInfoDetailActivityNew.this,
													productionListdata);
											contentListView
													.setAdapter(productionListAdapter);
										} else if (productionListAdapter != null) {
											// The adapter shares productionListdata, so after a
											// pull-down clear or a pull-up append it only needs to
											// be notified.
											productionListAdapter
													.notifyDataSetChanged();
										}
									} else {
										// An error reply still notifies the adapter, because the
										// list may have just been cleared above.
										if (productionListAdapter != null) {
											productionListAdapter.notifyDataSetChanged();
										}
										TipTool.onCreateToastDialog(
												ExpertUserInfoDetailActivityNew.this,
												response.getString("msg"));
									}
								} else {
									// Shown only if nothing is loaded; with a null reply the
									// timeout still ends the refresh.
									if (productionListdata == null
											|| productionListdata.size() == 0) {
										setProductEmptyLayout();
									}
								}
							} catch (Exception e) {
								// Any parse error lands here, with the items read so far kept; the
								// timeout message is left pending unless it was removed earlier.
								e.printStackTrace();
								if (productionListAdapter != null) {
									productionListAdapter.notifyDataSetChanged();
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

	// 加载个人信息推荐列表
	private void initRecommendData() {
		// Loads the profile tab's recommendation list from user/recommend. It replaces
		// recommendInfoList and pushes it to the profile adapter if one exists. It is called after
		// the profile loads and again on every pull-down on tab 1.
		if (userId != null && !userId.equals("")) {
			// Same 4-second fallback as for the lists, so a failed reply still ends the refresh.
			mainHandler.sendEmptyMessageDelayed(USERINFO_REQUEST_CODE, HTTP_REQUEST_TIMEOUT_DURATION);
			RequestParams params = new RequestParams();
			params.put("uid", userId);
			HttpUtil.getInstance().get("user/recommend", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								// Dialog, refresh and timeout are cleared before the reply is
								// checked, so even an error reply ends the pull.
								TipTool.onDestroyProgressDialog();
								pullListView.onRefreshComplete();
								mainHandler.removeMessages(USERINFO_REQUEST_CODE);
								if (statusCode == 200
										&& response
												.getInt("ret") == 0) {
									// The old list is cleared only on ret 0; a missing "data"
									// array throws into the catch after the clear, leaving the
									// list empty.
									recommendInfoList.clear();
									JSONArray jsonArr = response
											.getJSONArray("data");
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject jsonObj = jsonArr
												.getJSONObject(i);
										RecommendInfo recommendInfo = new RecommendInfo();
										recommendInfo.setHead(jsonObj
												.getString("head"));
										recommendInfo.setUid(jsonObj
												.getString("uid"));
										recommendInfo.setNickName(jsonObj
												.getString("nickname"));
										// typename is optional and becomes "" when missing; head,
										// uid and nickname must be present or the item throws.
										recommendInfo.setTypeName(jsonObj
												.optString("typename"));
										recommendInfoList.add(recommendInfo);
									}
									// An empty result does not replace the adapter's list, so the
									// adapter keeps the entries it had from before.
									if (recommendInfoList.size() > 0
											&& userInfoAdapter != null) {
										userInfoAdapter
												.setRecommendInfoList(recommendInfoList);
										userInfoAdapter.notifyDataSetChanged();
									}
									// The profile tab has no paging, so only pull-down is enabled.
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									TipTool.onCreateToastDialog(
											ExpertUserInfoDetailActivityNew.this,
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

	// 加载评论列表
	private void initCommentListData() {
		// Same flow as initProductionListData but for reviews from Master/MasterScoreList, with
		// COMMENT_REQUEST_CODE as its timeout and commentListData as its list.
		if (userId != null && !"".equals(userId)) {
			mainHandler.sendEmptyMessageDelayed(COMMENT_REQUEST_CODE, HTTP_REQUEST_TIMEOUT_DURATION);
			RequestParams params = new RequestParams();
			params.put("uid", userId);
			params.put("pageflag", commentPageflag + "");
			params.put("lastid", commentLastid + "");
			// Sends the viewed user's uid with the review paging state, pageflag 0 for the first
			// page or 1 for the page after lastid.
			HttpUtil.getInstance().get("Master/MasterScoreList", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								// 是否是下拉刷新，如果是的话先清空数据，准备重新获取数据
								if (commentActionType == 0
										|| commentActionType == 1) {
									// Like the works list, the reviews are cleared before the
									// reply is checked, so a failed pull-down leaves the tab
									// empty.
									commentListData.clear();
								}
								if (response != null) {
									if (statusCode == 200
											&& response
													.getInt("ret") == 0) {
										mainHandler
												.removeMessages(COMMENT_REQUEST_CODE);
										TipTool.onDestroyProgressDialog();
										pullListView.onRefreshComplete();
										if (response.has("data")) {
											JSONArray JsonArr = response
													.optJSONArray("data");
											if (JsonArr != null) {
												for (int index = 0; index < JsonArr
														.length(); index++) {
													JSONObject jsonObj = JsonArr
															.getJSONObject(index);
													CommentInfo commentInfo = new CommentInfo();
													commentInfo
															.setHeadUrl(jsonObj
																	.getString("head"));
													commentInfo
															.setName(jsonObj
																	.getString("nickname"));
													commentInfo
															.setContent(jsonObj
																	.getString("content"));
													// The displayed time is formatted by
													// TimeUtil.fixTime, while the raw createtime string
													// is kept separately as the paging cursor.
													commentInfo
															.setTime(TimeUtil
																	.fixTime(jsonObj
																			.getString("createtime")));
													commentInfo
															.setEvaluations(jsonObj
																	.getString("score")); // 评分
													commentInfo
															.setUid(jsonObj
																	.getString("uid"));
													commentListData
															.add(commentInfo);
													if (index == JsonArr
															.length() - 1) {
														// The review cursor is the last item's createtime
														// parsed as an int, so the server's value must be a
														// plain integer or the catch below is reached.
														commentLastid = Integer.parseInt(JsonArr
																.getJSONObject(
																		index)
																.getString(
																		"createtime"));
													}
												}
											} else {// 没有数据则显示空布局
												// An empty "data" value that is not an array shows
												// the reviews empty layout only if no reviews are
												// loaded.
												if (commentListData == null
														|| commentListData
																.size() == 0) {
													clearEmptyLayout();
													contentListView
															.addHeaderView(commentionEmptyLayout); // 显示空白等，scroll第一屏内容
												}
											}
										}
										yLog.i(
												"gwd",
												"response.getInthasnext=="
														+ response
																.getInt("hasnext"));
										// As for works, hasnext 0 allows only pull-down, and any
										// other value also allows pull-up for the next page.
										if (response.getInt("hasnext") == 0) {// 0代表已经是最后一页
											pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										} else {
											pullListView.setMode(PullToRefreshBase.Mode.BOTH);
										}
										if(commentListData!=null&&commentListData.size()>0){
										clearEmptyLayout();}
										// A review reply that arrives after the user has left tab
										// 3 does not attach an adapter; the list is shown from
										// cache on the next visit.
										if (commentListAdapter == null && currentSelectedTab == 3) {
											commentListAdapter = new ExpertCommentListAdapter(
													ExpertUserInfoDetailActivityNew.this,
													commentListData);
											contentListView
													.setAdapter(commentListAdapter);
										} else if (commentListAdapter != null) {
											commentListAdapter
													.notifyDataSetChanged();
										}
									} else {
										if (commentListAdapter != null) {
											commentListAdapter.notifyDataSetChanged();
										}
										TipTool.onCreateToastDialog(
												ExpertUserInfoDetailActivityNew.this,
												response.getString("msg"));
									}
								} else {
									// A null reply shows the reviews empty layout, which also
									// attaches an adapter so the list is not left empty.
									if (commentListData == null
											|| commentListData.size() == 0) {
										setCommentEmptyLayout();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (commentListAdapter != null) {
									commentListAdapter.notifyDataSetChanged();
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

	/**
	 * 清除空布局
	 */
	private void clearEmptyLayout() {
		// Removing a header that is not attached does nothing, so both are removed without
		// checking which is shown.
		contentListView.removeHeaderView(productionEmptyLayout);
		contentListView.removeHeaderView(commentionEmptyLayout);
	}

	/**
	 * 显示作品空白布局
	 */
	private void setProductEmptyLayout() {
		// Old empty headers are removed first so only one empty layout is ever in the list. An
		// adapter is still attached, because the empty layout shows as a header of an
		// adapter-backed list.
		clearEmptyLayout();
		contentListView.addHeaderView(productionEmptyLayout); // 显示空白等，scroll第一屏内容
		if (productionListAdapter == null) {
			productionListAdapter = new ProductionListAdapter(
					ExpertUserInfoDetailActivityNew.this, productionListdata);
			contentListView.setAdapter(productionListAdapter);
		} else {
			productionListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示评论空白布局
	 */
	private void setCommentEmptyLayout() {
		// Same steps as setProductEmptyLayout for the reviews tab, using the reviews adapter over
		// commentListData.
		clearEmptyLayout();
		contentListView.addHeaderView(commentionEmptyLayout); // 显示空白等，scroll第一屏内容
		if (commentListAdapter == null) {
			commentListAdapter = new ExpertCommentListAdapter(this,
					commentListData);
			contentListView.setAdapter(commentListAdapter);
		} else {
			commentListAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(FragmentInnerEvent evt) {
	}

	// 获取个人信息
	private void initPersonalInfo() {
		// Loads the header profile and builds the profile tab from user/show. It sends both the
		// viewer's id and the viewed id, and the reply's attentions field sets the follow button.
		// On ret 0 it fills the header and the one-item profile adapter, then starts
		// initRecommendData. It has no timeout message, so only a callback closes its dialog.
		TipTool.onCreateProgressDialog(this);

		RequestParams params = new RequestParams();
		// The viewer is sent as "uid" and the shown profile as "showuid", which the server uses to
		// fill attentions for this pair.
		params.put("uid", mUid);
		params.put("showuid", userId);
		HttpUtil.getInstance().get("user/show", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
						yLog.i("gwd", "response====" + response);
						try {
							TipTool.onDestroyProgressDialog();
							if (statusCode == 200
									&& response
											.getInt("ret") == 0) {
								// Each string field here is read with getString, so a missing key
								// throws and the profile and recommendations are not loaded.
								JSONObject jsonObject = response
										.getJSONObject("data");
								String areaname = jsonObject
										.getString("areaname");
								String nickname = jsonObject
										.getString("nickname");
								String weixin = jsonObject.getString("weixin");
								String address = jsonObject
										.getString("address");
								String typename = jsonObject
										.getString("typename");
								String background = jsonObject
										.getString("background");
								String head = jsonObject.getString("head");
								String introduction = jsonObject
										.getString("introduction");
								String weibo = jsonObject.getString("weibo");
								String mobile = jsonObject.getString("mobile");
								// Values other than "0" and "1" leave the follow button's
								// background unchanged.
								concernState = jsonObject
										.getString("attentions");
								if ("0".equals(concernState)) {
									imgConcern
											.setBackgroundResource(R.drawable.concern_noselect);
								} else if ("1".equals(concernState)) {
									imgConcern
											.setBackgroundResource(R.drawable.concern_selected);
								}
								// score is optional; an absent or empty score is taken as 0.
								String evaluation_num = "";
								if (jsonObject.has("score")) {
									evaluation_num = jsonObject
											.getString("score");
								}
								txtUserName.setText(nickname);
								txtUserJob.setText(typename);
								txtUserCity.setText(areaname);
								// 没有评分时按0处理
								int number = TextUtils.isEmpty(evaluation_num) ? 0
										: Integer.valueOf(evaluation_num);
								// Only a positive score is set, so 0 leaves the bar at its layout
								// default.
								if (number > 0) {
									ratingBarEvaluation.setRating(number);
								}
								// The profile tab shows only the contact fields copied here, with
								// userId as the User's uid; name, job and city are shown in the
								// header.
								userInfoBean = new User();
								userInfoBean.setUid(userId);
								userInfoBean.setAddress(address);
								userInfoBean.setIntroduction(introduction);
								userInfoBean.setMobile(mobile);
								userInfoBean.setWeibo(weibo);
								userInfoBean.setWeixin(weixin);

								// Both images use the shared options and listener, so each URI
								// fades in only the first time.
								imageLoader.displayImage(background,
										imgUserBg,
										options, animateFirstListener);
								imageLoader.displayImage(head,
										imgUserHeader,
										options, animateFirstListener);

								// 加载adapter
								ArrayList<User> userList = new ArrayList<User>();
								userList.add(userInfoBean);
								// The adapter is created even if tab 1 is not shown, so the
								// recommendation callback can give it the list.
								userInfoAdapter = new UserInfoAdapter(
										ExpertUserInfoDetailActivityNew.this, userList);
								// Shown only if the user is still on the profile tab.
								if (currentSelectedTab == 1) {
									contentListView.setAdapter(userInfoAdapter);
								}
								// Recommendations are loaded only after a good profile reply, so a
								// failed profile leaves tab 1 without them.
								initRecommendData();
							} else {
								TipTool.onCreateToastDialog(
										ExpertUserInfoDetailActivityNew.this,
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
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}
				});
	}

	// 关注专家
	private void addConcern() {
		// An empty or null mUid counts as not logged in and shows the login prompt instead of
		// sending a request.
		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.concern_need_login)
					.setMessage(R.string.is_or_not_login)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 登录
									startActivity(new Intent(
											ExpertUserInfoDetailActivityNew.this,
											LoginActivity.class));
								}

							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		} else {
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			// Master/AddAttention takes the viewed user as attentionuid and the viewer as uid;
			// DelAttention below uses the same pair.
			params.put("attentionuid", userId);
			params.put("uid", mUid);
			HttpUtil.getInstance().get("Master/AddAttention", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								TipTool.onDestroyProgressDialog();
								if (statusCode == 200
										&& response
												.getInt("ret") == 0) {
									// The shared WeddingManager.isRefreshConcern flag is set to
									// true after a successful follow here and after an unfollow
									// below.
									WeddingManager.isRefreshConcern = true;
									TipTool.onCreateToastDialog(
											ExpertUserInfoDetailActivityNew.this, "关注成功");
									// The local state and icon change only after ret 0, so a
									// failed request keeps the button as it was.
									concernState = "1";
									imgConcern
											.setBackgroundResource(R.drawable.concern_selected);
								} else {
									TipTool.onCreateToastDialog(
											ExpertUserInfoDetailActivityNew.this,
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

	// 取消关注
	private void delConcern() {
		// Only an empty string counts as logged out here, unlike addConcern, which also treats
		// null as logged out.
		if ("".equals(mUid)) {
			TipTool.onCreateToastDialog(this, "登陆后才能取消关注");
		} else {
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			params.put("attentionuid", userId);
			params.put("uid", mUid);
			HttpUtil.getInstance().get("Master/DelAttention", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Debug.o(new Exception(), "statusCode : "
									+ statusCode + ", response : " + response);
							try {
								TipTool.onDestroyProgressDialog();
								if (statusCode == 200
										&& response
												.getInt("ret") == 0) {
									WeddingManager.isRefreshConcern = true;
									TipTool.onCreateToastDialog(
											ExpertUserInfoDetailActivityNew.this, "取消关注成功");
									// Setting "0" makes the next tap on the follow button call
									// addConcern.
									concernState = "0";
									imgConcern
											.setBackgroundResource(R.drawable.concern_noselect);
								} else {
									TipTool.onCreateToastDialog(
											ExpertUserInfoDetailActivityNew.this,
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

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	// 头像和背景使用
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static, so it is shared by every instance and outlives this activity;
		 * synchronizedList allows calls from any thread.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives no bitmap and is not recorded, so a later success can still fade
			// in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI is faded in only once; later displays of the same URI appear without
				// animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull header shows the local time of this pull in the last_refresh string.
		String label = getString(R.string.last_refresh,
				new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Pull-down reloads only the current tab: tab 1 fetches recommendations again, while tabs
		// 2 and 3 reset their paging and clear their lists in the callback.
		if (currentSelectedTab == 1) {
			initRecommendData(); // 刷新推荐列表
		} else if (currentSelectedTab == 2) {
			productActionType = 1;
			// pageflag 0 and lastid 0 request the first page again.
			productPageflag = 0;
			productLastid = 0;
			initProductionListData(); // 初始化作品信息

		} else if (currentSelectedTab == 3) {
			commentActionType = 1;
			commentPageflag = 0;
			commentLastid = 0;
			initCommentListData(); // 初始化评论列表数据
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up works only on the paged tabs; on tab 1 nothing happens, and the recommendation
		// reply sets pull-down only.
		if (currentSelectedTab == 2) {
			productActionType = 2;
			// lastid is not changed here; it still holds the cursor from the previous reply, so
			// the next page starts after that item.
			productPageflag = 1;
			initProductionListData(); // 初始化作品信息

		} else if (currentSelectedTab == 3) {
			commentActionType = 2;
			commentPageflag = 1;
			initCommentListData(); // 初始化评论列表数据
		}

	}

	@Override
	public void freeData() {

	}

}
