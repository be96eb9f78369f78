/*
 * Lets a user edit their profile: nickname, area, head and background images, and either expert
 * fields (type, introduction, contact details) or a wedding date, depending on the "is_expert"
 * preference read in initView. When started with the "register" extra, the fields are filled from
 * a "user/show" request issued in initData. Otherwise they are filled from the locally stored
 * User. Commit validates the input, builds a multipart request with text fields and image files,
 * posts it to "user/update", and on success copies the reply into the stored User before closing.
 * New images come from a camera or album popup and pass through a crop activity; fromWhere decides
 * whether each result becomes the head or the background. When the area or job picker opens with
 * nothing cached, it first loads its list from the application, disk or server.
 */
package com.mireno.wedding.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mireno.wedding.R;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.Area;
import com.mireno.wedding.model.ExpertType;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.CityDirctory;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息设置
 */
@SuppressLint("NewApi")
public class PersonInfoSetActivity extends AbsActivity{

	private ImageView ivBack;
	private TextView tvCommit;
	private ImageView ivHeadEdit;
	private ImageView ivBackground;
	private CircleImageView ivHead;
	private ImageView ivBackgroundEdit;
	private EditText edtName;
	private TextView edtJob;
	private TextView edtLocation;
	private EditText edtSummary;
	private EditText edtWeixin;
	private EditText edtWeibo;
	private EditText edtAddress;
	private EditText edtContactNumber;
	private LinearLayout ltSummary;
	private LinearLayout ltJob;
	private LinearLayout ltWeddingdate;
	private TextView etWeddingdate;
	private LinearLayout ltExpert;
	private TextView tvETitle;
	private RelativeLayout topLayout;
	/**
	 * Read from the "is_expert" preference in initView. It decides which layouts are visible,
	 * which fields commit sends, and which fields are read back from both server replies.
	 */
	private boolean isExpert;// 是否是专家
	/**
	 * Filled by readCityDictory in the same order as application.areas. It stays null until that
	 * method finds areas.
	 */
	private String[] provinces;// 省份列表
	/**
	 * Built by readJobType from WeddingManager's names list and shown by both job pickers. It
	 * stays null while no type lists exist.
	 */
	private String[] jobs;// 职业列表
	/**
	 * Filled by requestExpertTypes in step with expertTypeNamesNoAll, so index i of the two lists
	 * describes the same type. Both lists are then handed to WeddingManager.
	 */
	private List<String> expertTypeIdsNoAll;// 职业类型
	private List<String> expertTypeNamesNoAll;// 职业类型
	/**
	 * Set from the "register" intent extra. When true, initData loads the profile from the server
	 * and initView skips filling the fields from the stored User.
	 */
	private boolean register;
	/**
	 * Holds the date field's text as captured at commit.
	 */
	private String weddingTime;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Images are cached in memory and on disk. Commit reads the disk cache to re-upload images the
	 * user didn't change. RGB_565 uses two bytes per pixel, half of ARGB_8888.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	/**
	 * Fades an image in only the first time its URI is shown in this process. Later loads of the
	 * same URI appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
		SimpleImageLoadingListener {

		/**
		 * Static, so the set of already shown URIs is shared by every listener instance and
		 * outlives the activity. The synchronized wrapper keeps concurrent contains and add calls
		 * from corrupting the list.
		 */
		static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
			// A null bitmap leaves the view untouched and the URI unrecorded, so a later
			// successful load of that URI still fades in.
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
	
	/**
	 * Rotation animator of the current progress dialog. It is created and cancelled together with
	 * mProgressDialog.
	 */
	private ObjectAnimator flipAnim;
	/**
	 * This activity's own loading dialog, separate from the one TipTool shows for the job and area
	 * lookups. It is non-null only while showing.
	 */
	private Dialog mProgressDialog;
	private String check = "";
	/**
	 * Set to "head" or "background" before the picker popup opens. The camera button, getTempFile
	 * and onActivityResult all read it to route an image. Any other value makes those paths do
	 * nothing.
	 */
	private String fromWhere = "";
	/**
	 * Set only when a crop for the background returns. While non-null, commit uploads this file
	 * instead of the cached server image.
	 */
	private File backgroundImageFile = null;
	private File headImageFile = null;
	/**
	 * File path the camera or crop writes the background to. Each call to getTempFile or the
	 * camera button replaces it with a new timestamp name.
	 */
	private String backgroundImagePath = "";
	private String headImagePath = "";
	
    /**
     * Server URL of the current background, taken from the stored User or from user/show. It is
     * used to display the image and, at commit, as the disk cache key.
     */
    protected String background = "";
    protected String head = "";

	/*
	 * 方法:handleMessage 功能:处理UI刷新消息 参数：message 返回：是否停止消息的传递
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/*
	 * 方法:setContentView 功能:设置ContentView 参数： 返回：
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personal_info_expert_set);
	}

	/**
	 * Copies each province name of application.areas into provinces. If the application or its
	 * areas are missing, provinces keeps its old value, possibly null. Called from initData and
	 * again after GetCityDictiry stores fresh areas.
	 */
	private void readCityDictory() {
		if(application == null || application.areas == null){
			return;
		}
		provinces = new String[application.areas.length];
		for (int i = 0; i < application.areas.length; i++) {
			provinces[i] = application.areas[i].getProvince();
		}
	}
	
	/**
	 * Rebuilds jobs from WeddingManager's names list. If either shared list is null, jobs is left
	 * unchanged. Both initData and requestExpertTypes call it, the latter right after publishing
	 * new lists.
	 */
	private void readJobType() {
		if (WeddingManager.getExpertTypeIdsNoAll() == null||
				WeddingManager.getExpertTypeNamesNoAll() == null) {
			return;
		}
		// jobs leaves out the first entry of the names list. With five names it holds four, and
		// jobs[0] is names entry 1; an empty names list gives an empty jobs.
		jobs = new String[Math.max(WeddingManager.getExpertTypeNamesNoAll().size() - 1, 0)];
		for (int i=1; i<WeddingManager.getExpertTypeNamesNoAll().size(); i++) {
			jobs[i-1] = WeddingManager.getExpertTypeNamesNoAll().get(i);
		}
		
	}
	
	/**
	 * Maps a displayed type name to its id by position: the first index whose name equals typeName
	 * selects the id at that index. For example, names [A, B, C] with ids [1, 2, 3] turn "B" into
	 * "2". The search covers the whole names list, including the entry jobs leaves out. No match
	 * or missing lists return "", which commit still sends as typeid.
	 */
	private String getJobTypeId(String typeName) {
		if (WeddingManager.getExpertTypeIdsNoAll() == null ||
				WeddingManager.getExpertTypeNamesNoAll() == null) {
			return "";
		}
		for (int i=0; i<WeddingManager.getExpertTypeNamesNoAll().size(); i++) {
			if (typeName.equals(WeddingManager.getExpertTypeNamesNoAll().get(i))) {
				return WeddingManager.getExpertTypeIdsNoAll().get(i);
			}
		}
		return "";
	}
	
	/**
	 * Returns the province id of the first area whose province name equals areaname. A null name,
	 * a name not in the list, or missing areas return "", and commit then sends an empty areaid.
	 */
	private String getAreaId(String areaname) {
		if(application == null || application.areas == null || areaname == null){
			return "";
		}
		for (int i=0; i<application.areas.length; i++) {
			if (areaname.equals(application.areas[i].getProvince())) {
				return application.areas[i].getProvinceId();
			}
		}
		
		return "";
	}
	
	/**
	 * Profile values copied from the stored User in initView. Only the expert or the non-expert
	 * group is filled, so the other group keeps "" and its hidden fields show empty text.
	 */
	private String typename = "";
	private String introduction = "";
	private String weixin = "";
	private String address = "";
	private String weibo = "";
	private String mobile = "";
	private String weddingtime = "";
	private String nickname = "";
	private String areaname = "";
	/*
	 * 方法:initData 功能:初始化数据 参数： 返回：
	 */
	@Override
	public void initData() {
		
		// Both lists are built up front, so the pickers can open without a request when the data
		// is already cached.
		readJobType();
		readCityDictory();
		if (getIntent().hasExtra("register")){
			register = getIntent().getBooleanExtra("register", false);
		}
		
		// The server copy is fetched only for a registering user with a non-empty uid. Otherwise
		// the fields are left to initView.
		if (register && mUid != null &&
				!mUid.equals("")) {
			// Shows the non-cancelable flip dialog. Every callback of this handler closes it
			// again.
			onCreateProgressDialog(this);
			
			RequestParams params = new RequestParams();
			params.put("uid", mUid);
			params.put("showuid", mUid);
			HttpUtil.getInstance().get("user/show", params, new JsonHttpResponseHandler(){
			    
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			    	// An array or plain-string body is not expected here. The dialog is closed and
			    	// the body is only logged.
			    	onDestroyProgressDialog();
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			    }
			    
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			        try {
			        	
			        	// The dialog is closed before any parsing, so a JSON error caught below
			        	// cannot leave it on screen.
			        	onDestroyProgressDialog();
			        	
			        	// Success requires both HTTP 200 and ret 0; anything else shows the
			        	// server's msg. getString throws on a missing key, and the catch below
			        	// then stops filling the remaining fields.
			        	if(statusCode == 200 && response.getInt("ret") == 0) {
							JSONObject jsonObject = response.getJSONObject("data");
							String areaname = jsonObject.getString("areaname");
							String nickname = jsonObject.getString("nickname");
							// Stored in the fields rather than in locals, so commit can later find
							// these images in the disk cache by URL.
							background = jsonObject.getString("background");
							head = jsonObject.getString("head");
							
							// isExpert is read when the reply arrives, so only the fields of the
							// visible layout are filled.
							if (isExpert) {
								String typename = jsonObject.getString("typename");
								String introduction = jsonObject.getString("introduction");
								String weixin = jsonObject.getString("weixin");
								String address = jsonObject.getString("address");
								String weibo = jsonObject.getString("weibo");
								String mobile = jsonObject.getString("mobile");
								
								edtJob.setText(typename);
								edtSummary.setText(introduction);
								edtWeixin.setText(weixin);
								edtWeibo.setText(weibo);
								edtAddress.setText(address);
								edtContactNumber.setText(mobile);
							} else {
								String weddingtime = jsonObject.getString("weddingtime");
								etWeddingdate.setText(weddingtime);
							}
							
							edtName.setText(nickname);
							edtLocation.setText(areaname);
							
							imageLoader.displayImage(background, ivBackground, options, animateFirstListener);
							imageLoader.displayImage(head, ivHead, options, animateFirstListener);
						} else {
							TipTool.onCreateToastDialog(PersonInfoSetActivity.this, response.getString("msg"));
						}
			        } catch(Exception e) {
			        	e.printStackTrace();
			        }
			    }
			    
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, String responseString) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
			        onDestroyProgressDialog();
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
			        onDestroyProgressDialog();
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			    	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
			    	onDestroyProgressDialog();
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
			        onDestroyProgressDialog();
			    }
			});
		}
		
	}

	/*
	 * 方法:initView 功能:初始化View 参数： 返回：
	 */
	@Override
	public void initView() {
		topLayout = (RelativeLayout) findViewById(R.id.feedback_top_layout);
		// The expert flag comes from shared preferences, not from either server reply.
		isExpert = preferences.getBoolean("is_expert", false);
		ivBack = (ImageView) findViewById(R.id.back);
		tvCommit = (TextView) findViewById(R.id.commit);
		ivHeadEdit = (ImageView) findViewById(R.id.head_edit);
		ivBackground = (ImageView) findViewById(R.id.background);
		ivHead = (CircleImageView) findViewById(R.id.head);
		ivBackgroundEdit = (ImageView) findViewById(R.id.background_edit);
		edtName = (EditText) findViewById(R.id.name);
		edtJob = (TextView) findViewById(R.id.job);
		edtLocation = (TextView) findViewById(R.id.location);
		edtWeixin = (EditText) findViewById(R.id.weixin);
		edtWeibo = (EditText) findViewById(R.id.weibo);
		edtAddress = (EditText) findViewById(R.id.address);
		edtContactNumber = (EditText) findViewById(R.id.contact_number);
		edtSummary = (EditText) findViewById(R.id.summary);
		ltSummary = (LinearLayout) findViewById(R.id.summary_layout);
		ltJob = (LinearLayout) findViewById(R.id.job_layout);
		ltWeddingdate = (LinearLayout) findViewById(R.id.weddingdate_layout);
		etWeddingdate = (TextView) findViewById(R.id.weddingdate);
		ltExpert = (LinearLayout) findViewById(R.id.expert_layout);
		tvETitle = (TextView) findViewById(R.id.expert_title);
		// Expert mode shows the title, type, introduction and contact layouts and hides the
		// wedding date. The other mode is the exact reverse.
		if (isExpert) {
			tvETitle.setVisibility(View.VISIBLE);
			ltSummary.setVisibility(View.VISIBLE);
			ltJob.setVisibility(View.VISIBLE);
			ltWeddingdate.setVisibility(View.GONE);
			ltExpert.setVisibility(View.VISIBLE);
		} else {
			tvETitle.setVisibility(View.GONE);
			ltSummary.setVisibility(View.GONE);
			ltJob.setVisibility(View.GONE);
			ltWeddingdate.setVisibility(View.VISIBLE);
			ltExpert.setVisibility(View.GONE);
		}
		
		// Outside registration the stored User fills every field on screen. Fields in hidden
		// layouts get the "" defaults of the other group.
		if (!register) {
			User user = UserStore.fetch(this);
			
			background = user.getBackground();
		    head = user.getHead();
			if (isExpert) {
				typename = user.getTypename();
				introduction = user.getIntroduction();
				weixin = user.getWeixin();
				address = user.getAddress();
				weibo = user.getWeibo();
				mobile = user.getMobile();
			} else {
				weddingtime = user.getWeddingtime();
			}
			nickname = user.getNickname();
			areaname = user.getAreaname();
			edtJob.setText(typename);
			edtSummary.setText(introduction);
			edtWeixin.setText(weixin);
			edtWeibo.setText(weibo);
			edtAddress.setText(address);
			edtContactNumber.setText(mobile);
			etWeddingdate.setText(weddingtime);
			edtName.setText(nickname);
			edtLocation.setText(areaname);
			// Loading through the shared options also places these images in the disk cache that
			// commit reads.
			imageLoader.displayImage(background, ivBackground, options, animateFirstListener);
			imageLoader.displayImage(head, ivHead, options, animateFirstListener);
		}
		
		// Every clickable view routes to this activity's onClick, which switches on the view id.
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		ivHeadEdit.setOnClickListener(this);
		ivBackgroundEdit.setOnClickListener(this);
		edtJob.setOnClickListener(this);
		edtLocation.setOnClickListener(this);
		etWeddingdate.setOnClickListener(this);
	}

	/*
	 * 方法:saveData 功能:保存数据 参数： 返回：
	 */
	@Override
	public void saveData() {

	}

	/*
	 * 方法:updateView 功能:更新UI 参数： 返回：
	 */
	@Override
	public void updateView() {

	}

	/**
	 * 方法:onConfigurationChanged
	 * 功能:当前的设备方向发生改动时会调用这个方法，前提是AndroidManifest.xml加非系统横竖屏处理代码：
	 * <activity android:configChanges="orientation" /> 参数：Configuration
	 * newConfig:发生变动后的方向 返回：
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * 方法:handleAsynMsg 功能:处理异步消息 参数: 返回:true表示传播此异步消息，false表示停止传播此异步消息
	 */
	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	/*
	 * 方法:onEventMainThread 功能:处理eventbus传递过来消息 参数: 返回:
	 */
	@Override
	public void onEventMainThread(HttpResponseEvent httpResponseEvent) {

	}

	/*
	 * 方法:freeData 功能:释放数据 参数: 返回:
	 */
	@Override
	public void freeData() {

	}

	/*
	 * 方法:onClick 功能:点击事件处理函数 参数: 返回:
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.location:
			// A cached province list opens the picker directly. Otherwise GetCityDictiry reads the
			// areas off the main thread and opens the picker itself when it finishes.
			if (application != null &&
					application.areas != null &&
					provinces.length > 0) {
				new AlertDialog.Builder(this)
				    .setTitle("地区")
				    .setItems(provinces, new DialogInterface.OnClickListener() {

				    	@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row's index in provinces, so the field shows
							// exactly the name that getAreaId later looks up.
							String province = provinces[which];
							edtLocation.setText(province);
							dialog.cancel();
						}
					})

					.create().show();
				
			} else {
				GetCityDictiry task = new GetCityDictiry();
				// From Honeycomb on, execute runs tasks one at a time on a single background
				// thread. executeOnExecutor with the thread pool lets this read run beside other
				// tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
			break;
		case R.id.commit:
			// Without a uid there is no account to update, so the tap is ignored without a
			// message.
			if (mUid == null || mUid.equals("")) {
				return;
			}
			RequestParams params = new RequestParams();
			params.put("uid", mUid);
			
			// Checks run in screen order: nickname, then type or wedding date, then area. The
			// first empty one shows a toast and returns before any request is built or sent.
			if (!"".equals(edtName.getText().toString().trim())) {
				params.put("nickname", edtName.getText().toString().trim());
			} else {
				TipTool.onCreateToastDialog(this, "请填写昵称");
				return;
			}
			
			if (isExpert) {
				// The displayed type name is turned back into its id. A name with no match sends
				// an empty id.
				if (!"".equals(edtJob.getText().toString().trim())) {
					params.put("typeid", getJobTypeId(edtJob.getText().toString().trim()));
				} else {
					TipTool.onCreateToastDialog(this, "请选择类型");
					return;
				}

				// The optional expert fields are trimmed and always included, even when empty.
				params.put("introduction", edtSummary.getText().toString().trim());
				params.put("weixin", edtWeixin.getText().toString().trim());
				params.put("weibo", edtWeibo.getText().toString().trim());
				params.put("address", edtAddress.getText().toString().trim());
				params.put("mobile", edtContactNumber.getText().toString().trim());
			} else {
				// Not trimmed, unlike the other fields. The picker writes it as year-month-day
				// without zero padding.
				weddingTime = etWeddingdate.getText().toString();
				if (weddingTime.equals("")) {
					TipTool.onCreateToastDialog(this, "请结婚时间");
					return;
				} else {
					params.put("weddingtime", weddingTime);
				}
			}
			if (!"".equals(edtLocation.getText().toString().trim())) {
				params.put("areaid", getAreaId(edtLocation.getText().toString().trim()));
				// params.put with a File throws FileNotFoundException when the file does not
				// exist. Each image has its own catch, so a failure on the head still adds the
				// background, and the request is still sent.
				try {
					
					
					// A freshly cropped photo takes priority. Otherwise the image already on the
					// server is re-uploaded from the disk cache. With no image at all, a default
					// file from the image cache directory is sent.
					if (headImageFile != null) {
						params.put("head", headImageFile);
					} else {
						if (head != null &&
								!"".equals(head)) {
							
							// The cache file for the URL is renamed with a .jpg suffix, which
							// moves it out of the loader's cache path. If the rename does not
							// happen, the new name does not exist, params.put throws, and the head
							// is left out of the request.
							File headoldTempImageFile = new File(imageLoader.getDiscCache().get(head).getAbsolutePath());
							File headnewTempImageFile = new File(imageLoader.getDiscCache().get(head).getAbsolutePath()+".jpg");
							headoldTempImageFile.renameTo(headnewTempImageFile);
							params.put("head", headnewTempImageFile);
						} else {
							File file = new File(WeddingManager.getImageCahce(),"head_default.png");
							params.put("head", file);
						}
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				try {
					if (backgroundImageFile != null) {
						params.put("background", backgroundImageFile);
					} else {
						if (background != null &&
								!"".equals(background)) {
							
							// Same rename-and-upload as the head. It is moved out of the cache
							// path, and the background is left out of the request if the renamed
							// file is missing.
							File backgroundOldTempImageFile = new File(imageLoader.getDiscCache().get(background).getAbsolutePath());
							File backgroundNewTempImageFile = new File(imageLoader.getDiscCache().get(background).getAbsolutePath()+".jpg");
							backgroundOldTempImageFile.renameTo(backgroundNewTempImageFile);
							params.put("background", backgroundNewTempImageFile);
						} else {
							// Default background used when the user never had one.
							File file = new File(WeddingManager.getImageCahce(),"personal_background.png");
							params.put("background", file);
						}
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else {
				TipTool.onCreateToastDialog(this, "请选择地区");
				return;
			}

			// The dialog appears only after validation passes. Each response path below closes it.
			onCreateProgressDialog(this);
			HttpUtil.getInstance().post("user/update", params, new JsonHttpResponseHandler(){
			    
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			    	onDestroyProgressDialog();
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			    }
			    
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			        try {
			        	
			        	onDestroyProgressDialog();
			        	
			        	// On success the reply overwrites the stored User field by field and is
			        	// saved with UserStore.store, so later screens read the new profile.
			        	if(statusCode == 200 && response.getInt("ret") == 0) {
							TipTool.onCreateToastDialog(PersonInfoSetActivity.this, "个人信息修改成功");
							User user = UserStore.fetch(PersonInfoSetActivity.this);
							JSONObject jsonObject = response.getJSONObject("data");
						    String areaname = jsonObject.getString("areaname");
						    String nickname = jsonObject.getString("nickname");
						    String background = jsonObject.getString("background");
						    String head = jsonObject.getString("head");
						    user.setAreaname(areaname);
						    user.setNickname(nickname);
						    user.setBackground(background);
						    user.setHead(head);
						    
						    // username, attention_num and score are optional in the reply and are
						    // copied only when present. Every key read with getString must exist;
						    // otherwise the catch ends the update before the User is stored or the
						    // screen closes.
						    if (jsonObject.has("username")) {
						    	String username = jsonObject.getString("username");
							    user.setUsername(username);
						    }
						    
						    if (jsonObject.has("attention_num")) {
						    	String attention_num = jsonObject.getString("attention_num");
						    	user.setAttention_num(attention_num);
						    }
						    
						    if (isExpert) {
						    	String typename = jsonObject.getString("typename");
							    user.setTypename(typename);
							    String introduction = jsonObject.getString("introduction");
							    user.setIntroduction(introduction);
							    String weixin = jsonObject.getString("weixin");
							    user.setWeixin(weixin);
							    String address = jsonObject.getString("address");
							    user.setAddress(address);
							    String weibo = jsonObject.getString("weibo");
							    user.setWeibo(weibo);
							    String mobile = jsonObject.getString("mobile");
							    user.setMobile(mobile);
							    if (jsonObject.has("score")) {
							    	String evaluation_num = jsonObject.getString("score");
							    	user.setEvaluation_num(evaluation_num);
							    }
							    
								// optString returns "" for a missing status, so an expert's status
								// is always overwritten.
								String status = jsonObject.optString("status");
								user.setStatus(status);
						    } else {
						    	String weddingtime = jsonObject.getString("weddingtime");
							    user.setWeddingtime(weddingtime);
						    }
						    UserStore.store(PersonInfoSetActivity.this, user);
						    
							// When WeddingManager.isRefreshInfo is false, HomeActivity is started
							// and a ChangeTabEvent with 0 and "wedding" is posted. In both cases
							// this screen then finishes.
							if(!WeddingManager.isRefreshInfo){
								Intent intent=new Intent(PersonInfoSetActivity.this, HomeActivity.class);
						    	startActivity(intent);
								EventBus.getDefault().post(new ChangeTabEvent(0,"wedding"));
							}
						    
						    PersonInfoSetActivity.this.finish();
							
						} else {
							TipTool.onCreateToastDialog(PersonInfoSetActivity.this, response.getString("msg"));
						}
			        } catch(Exception e) {
			        	e.printStackTrace();
			        }
			    }
			    
			    @Override
			    public void onSuccess(int statusCode, Header[] headers, String responseString) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
			        onDestroyProgressDialog();
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
			        onDestroyProgressDialog();
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			    	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
			    	onDestroyProgressDialog();
			    }
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
			        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
			        onDestroyProgressDialog();
			    }
			});
			break;
		case R.id.head_edit:
			// Must be set before the popup opens, so the camera button and onActivityResult know
			// which image the result is for.
			fromWhere = "head";
			new PopupWindows(this, topLayout);
			break;
		case R.id.background_edit:
			fromWhere = "background";
			new PopupWindows(this, topLayout);
			break;
		case R.id.job:
			// Cached job names open the picker at once. Otherwise TipTool's dialog is shown and
			// requestExpertTypes fetches the list, closes that dialog and opens the picker itself.
			if (jobs != null &&
					jobs.length > 0) {
				new AlertDialog.Builder(this)
			    .setTitle("职业")
			    .setItems(jobs, new DialogInterface.OnClickListener() {

			    	@Override
					public void onClick(DialogInterface dialog, int which) {
						String job = jobs[which];
						edtJob.setText(job);
						dialog.cancel();
					}
				})

				.create().show();
			} else {
				TipTool.onCreateProgressDialog(this);
			    requestExpertTypes();
			}
			break;
		case R.id.weddingdate:
			// The picker starts on today's date.
			Calendar calendar=Calendar.getInstance(Locale.CHINA);
			int year=calendar.get(Calendar.YEAR);
			int month=calendar.get(Calendar.MONTH);
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog = new DatePickerDialog(PersonInfoSetActivity.this,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1. Day and month are not padded, so
					// the third month's fifth day comes out as year-3-5.
					etWeddingdate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
			}, year, month, day);
			
			dialog.show();
			// The minimum is set after show, from the same calendar instance, so days before today
			// cannot be picked.
			DatePicker dp = dialog.getDatePicker();
			dp.setMinDate(calendar.getTimeInMillis());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the type list from "type/typelist", rebuilds the aligned id and name lists,
	 * publishes them through WeddingManager, rebuilds jobs and opens the job picker. The
	 * resolution is half the screen width as a square, and special is that square at double width.
	 * On a 1080-pixel-wide screen they are "540_540" and "1080_540".
	 */
	public void requestExpertTypes() {
		DisplayMetrics metric = this.getResources().getDisplayMetrics();
		int width = metric.widthPixels / 2;
		int height = width;
		Debug.o(new Exception(), "width = " + width + ", height = " + height);
		RequestParams params = new RequestParams();
		params.put("resolution", width + "_" + height);
		params.put("special", (width * 2) + "_" + height);
		params.put("type", 0);
		HttpUtil.getInstance().get("type/typelist", params, new JsonHttpResponseHandler(){
		    
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	// The TipTool dialog opened by the job click is closed first, on success and on a
		    	// JSON failure alike.
		    	TipTool.onDestroyProgressDialog();
		        Debug.o(new Exception(), "statusCode : " + statusCode);
		        try {
					// A non-zero ret only closes the dialog; no picker opens.
					if (response.getInt("ret") == 0) {
						JSONArray jarray = response.optJSONArray("data");

						// Existing lists are cleared and reused on repeated fetches rather than
						// replaced.
						if (PersonInfoSetActivity.this.expertTypeIdsNoAll != null) {
							PersonInfoSetActivity.this.expertTypeIdsNoAll.clear();
						} else {
							PersonInfoSetActivity.this.expertTypeIdsNoAll = new ArrayList<String>();
						}
						
						if (PersonInfoSetActivity.this.expertTypeNamesNoAll != null) {
							PersonInfoSetActivity.this.expertTypeNamesNoAll.clear();
						} else {
							PersonInfoSetActivity.this.expertTypeNamesNoAll = new ArrayList<String>();
						}
						 
						// Ids and names are appended in pairs, keeping both lists the same length
						// and aligned, which getJobTypeId depends on.
						if (jarray != null) {
							for (int i = 0; i < jarray.length(); i++) {
								ExpertType type = new ExpertType();

								type.tid = jarray.getJSONObject(i).optString("tid");
								type.type = jarray.getJSONObject(i).optString("type");
								type.cnName = jarray.getJSONObject(i).optString("name");
								type.enName = jarray.getJSONObject(i).optString("name_en");
								type.picUrl = jarray.getJSONObject(i).optString("pic");
								type.icoUrl = jarray.getJSONObject(i).optString("ico");
								type.order = jarray.getJSONObject(i).optString("order");

								Debug.o(new Exception(), type.toString());

								
								PersonInfoSetActivity.this.expertTypeIdsNoAll.add(type.tid);
								PersonInfoSetActivity.this.expertTypeNamesNoAll.add(type.cnName);
							}
						}
						
						// Publishing must come before readJobType, because that method reads only
						// WeddingManager's lists and not these fields.
						WeddingManager.setExpertTypeNamesNoAll(expertTypeNamesNoAll);
						WeddingManager.setExpertTypeIdsNoAll(expertTypeIdsNoAll);
						readJobType();
						// A reply with at most one type leaves jobs empty, and the picker then
						// opens with no rows.
						new AlertDialog.Builder(PersonInfoSetActivity.this)
					    .setTitle("职业")
					    .setItems(jobs, new DialogInterface.OnClickListener() {

					    	@Override
							public void onClick(DialogInterface dialog, int which) {
								String job = jobs[which];
								edtJob.setText(job);
								dialog.cancel();
							}
						})

						.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	TipTool.onDestroyProgressDialog();
		    	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
		    }
		});
	}

	/**
	 * Returns true only if a dialog was showing. It stops the animator, closes the dialog and
	 * clears the reference, so a second call does nothing and returns false.
	 */
	public boolean onDestroyProgressDialog() {

		boolean result = false;

		if (mProgressDialog != null) {
			flipAnim.cancel();
			mProgressDialog.cancel();
			mProgressDialog = null;
			result = true;
		}

		return result;
	}
	
	/**
	 * Closes any earlier dialog first, so at most one is open and no animator keeps running
	 * without its dialog. The dialog cannot be dismissed with the back key or an outside tap, so
	 * it stays until a callback calls onDestroyProgressDialog.
	 */
	public void onCreateProgressDialog(Context context) {

		onDestroyProgressDialog();

		mProgressDialog = new Dialog(context, R.style.loading);
		mProgressDialog.setContentView(R.layout.flip_loading);
		ImageView flipView = ((ImageView) mProgressDialog
				.findViewById(R.id.loading));

		// Spins the loading image about its vertical axis, from 0 to 360 degrees.
		flipAnim = ObjectAnimator.ofFloat(flipView, "rotationY", 0, 360);
		flipAnim.setDuration(2000);
		flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		// One turn takes 2000 ms and repeats without end; it stops only through
		// onDestroyProgressDialog.
		flipAnim.setRepeatCount(ObjectAnimator.INFINITE);
		flipAnim.start();

		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

	}
	
	/**
	 * Reads the province list through CityDirctory off the main thread. TipTool's progress dialog
	 * is shown from onPreExecute until onPostExecute.
	 */
	private class GetCityDictiry extends AsyncTask<Void, Void, Area[]> {

		@Override
		protected Area[] doInBackground(Void... params) {
			return CityDirctory.readProvince(PersonInfoSetActivity.this);
		}

		@Override
		protected void onPostExecute(Area[] result) {
			super.onPostExecute(result);

			// Only a dialog that is still showing is closed.
			if (TipTool.isDialogShow()) {
				TipTool.onDestroyProgressDialog();
			}

			// A null or empty result leaves application.areas as it was and opens nothing, so the
			// tap has no visible effect beyond the dialog.
			if (result != null && result.length > 0) {
				// Stored on the application, so later taps and getAreaId use the list without
				// reading it again.
				application.areas = result;
				readCityDictory();
				new AlertDialog.Builder(PersonInfoSetActivity.this)
				.setTitle("地区")
				.setItems(provinces, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String province = provinces[which];
						edtLocation.setText(province);
						dialog.cancel();
					}
				})
	
				.create().show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			TipTool.onCreateProgressDialog(PersonInfoSetActivity.this);
		}

	}
	
	/**
	 * Full-screen bottom sheet offering camera, album or cancel. It shows itself from the
	 * constructor, so creating one is enough. Camera and album both lead to onActivityResult,
	 * where fromWhere picks head or background.
	 */
	public class PopupWindows extends PopupWindow {
		
		public PopupWindows(Context mContext, View parent) {
			
			super(mContext);
			
			View view = View
			.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
			R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
			.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
			R.anim.push_bottom_in_2));
			
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A non-null background drawable lets outside touches and the back key dismiss the
			// window on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown at the bottom of the window that topLayout belongs to. Width and height are
			// match-parent, so it covers the screen.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button btCamera = (Button) view
			.findViewById(R.id.item_popupwindows_camera);
			Button btAlbum = (Button) view
			.findViewById(R.id.item_popupwindows_Photo);
			Button btCancel = (Button) view
			.findViewById(R.id.item_popupwindows_cancel);
			btCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The camera is told to write to a new timestamp-named .jpg in the image cache
					// directory. Its path is saved because onActivityResult reads the photo from
					// this file, not from the result intent. Without mounted external storage
					// nothing starts, but the popup still closes.
					if (fromWhere.equals("head")) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							File dir = new File(WeddingManager.getImageCahce());
							if (!dir.exists()) {
								dir.mkdirs();
							}
						    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						      
						    // 根据文件地址创建文件  
						    File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");  
						    
						    // 图片路径  
						    headImagePath = file.getPath();
						      
						    // 把文件地址转换成Uri格式  
						    Uri imageUri = Uri.fromFile(file);  
						      
						    // 设置系统相机拍摄照片完成后图片文件的存放地址  
						    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
						    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    startActivityForResult(openCameraIntent, WeddingManager.RESULT_CAMARA_IMAGE);
						}
					} else {
						if (fromWhere.equals("background")) {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								File dir = new File(WeddingManager.getImageCahce());
								if (!dir.exists()) {
									dir.mkdirs();
								}
							    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
							      
							    // 根据文件地址创建文件  
							    File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");  
							    
							    // 图片路径  
							    backgroundImagePath = file.getPath();
							      
							    // 把文件地址转换成Uri格式  
							    Uri imageUri = Uri.fromFile(file);  
							      
							    // 设置系统相机拍摄照片完成后图片文件的存放地址  
							    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
							    
							    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    startActivityForResult(openCameraIntent, WeddingManager.RESULT_CAMARA_IMAGE);
							}
						}
					}
					
					PopupWindows.this.dismiss();
				}
				
			});
			btAlbum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The album returns a content Uri in the result. Cropping later writes to a
					// new file named by getTempFile.
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, WeddingManager.RESULT_LOAD_IMAGE);
					PopupWindows.this.dismiss();
				}
			});
			btCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
		
		}

	}
	
	/**
	 * Three results form a chain: an album pick or camera shot leads to a crop request, and the
	 * crop's result sets the upload file and the preview. A result other than RESULT_OK at any
	 * step ends the chain and keeps the previous image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WeddingManager.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			if (fromWhere.equals("head")) {
				// Head crops use a 1:1 aspect with a square output of 70 dp on each side.
				startPhotoZoomForAlbum(selectedImage,1,1,dip2px(this,70f),dip2px(this,70f),false);
			} else {
				if (fromWhere.equals("background")) {
					// Background crops are the screen width by 280 dp, with the aspect given as
					// those same pixel numbers.
					int width = application.metric.widthPixels;
					int height = dip2px(this,280f);
					startPhotoZoomForAlbum(selectedImage,width,height,width,height,false);
				}
			}
		} else if (requestCode == WeddingManager.RESULT_CAMARA_IMAGE && resultCode == Activity.RESULT_OK) {
			if (fromWhere.equals("head")) {
				// The camera already wrote to headImagePath, and startPhotoZoom crops that same
				// file in place. This local does not touch the headImageFile field, which is set
				// only once the crop returns.
				File headImageFile = new File(headImagePath);
				startPhotoZoom(Uri.fromFile(headImageFile),1,1,dip2px(this,70f),dip2px(this,70f),false);
			} else {
				if (fromWhere.equals("background")) {
					File backgroundImageFile = new File(backgroundImagePath);
					int width = application.metric.widthPixels;
					int height = dip2px(this,280f);
					startPhotoZoom(Uri.fromFile(backgroundImageFile),width,height,width,height,false);
				}
			}
		} else if (requestCode == WeddingManager.RESULT_CAMARA_CROP && resultCode == Activity.RESULT_OK) {
			// The crop's result intent must be non-null. The image itself is read from the path
			// chosen earlier, not from the intent.
			if (data != null) {
				if (fromWhere.equals("head")) {
					if (headImagePath != null) {
						headImageFile = new File(headImagePath);
						ivHead.setImageBitmap(createImageThumbnail(headImagePath));
					}
				} else {
					if (fromWhere.equals("background")) {
						if (backgroundImagePath != null) {
							backgroundImageFile = new File(backgroundImagePath);
							ivBackground.setImageBitmap(createImageThumbnail(backgroundImagePath));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts the platform crop action on uri and writes the JPEG back over that same uri; used for
	 * camera shots. With return-data false, the result carries no bitmap and only the file is
	 * written.
	 */
	public void startPhotoZoom(Uri uri,int aspectX,int aspectY,int outputX, int outputY,boolean isReturnData) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", isReturnData);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		startActivityForResult(intent, WeddingManager.RESULT_CAMARA_CROP);
	}
	
	/**
	 * Builds the same crop request, but writes to a fresh file from getTempUri, since the picked
	 * Uri belongs to the gallery. getTempFile also records that path, where the crop result later
	 * looks for it.
	 */
	public void startPhotoZoomForAlbum(Uri uri,int aspectX,int aspectY,int outputX, int outputY,boolean isReturnData) {
		// Without external storage there is no file to crop into, so the pick is dropped, as the
		// camera does.
		Uri output = getTempUri();
		if (output == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", isReturnData);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		startActivityForResult(intent, WeddingManager.RESULT_CAMARA_CROP);
	}
	
	// 得到临时Uri
	private Uri getTempUri() {
		// getTempFile's null is passed on, so the caller can give up.
		File file = getTempFile();
		return file != null ? Uri.fromFile(file) : null;
	}

	// 创建一个以当前系统时间为名称的文件
	private File getTempFile() {
		 // Creates the directory if needed and names a new timestamp .jpg there, recording its
		 // path in headImagePath or backgroundImagePath according to fromWhere. The file itself is
		 // not created here. Without mounted storage, or with any other fromWhere, it returns
		 // null.
		 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 File dir = new File(WeddingManager.getImageCahce());
			 if (!dir.exists()) {
				 dir.mkdirs();
			 }
			 if (fromWhere.equals("head")) {
				 File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
				 headImagePath = file.getPath();
				 
				 return file;
			 }
			 
			 if (fromWhere.equals("background")) {
				 File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
				 backgroundImagePath = file.getPath();
				 
				 return file;
			 }
		 }
		 
		 return null;
	}

	
}
