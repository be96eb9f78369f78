/*
 * Shows the logged-in user's profile page, with four tabs (message, production, concern, fans)
 * kept in step with a ViewPager. It switches between a logged-in layout and a login prompt based
 * on whether the stored user has a uid. That check runs when a TabChangeEvent for "me" arrives,
 * and again in onResume when the shared WeddingManager.isRefreshInfo flag is set. Tab changes and
 * the delayed handler message post FragmentInnerEvents carrying the user, and FragmentInnerEvents
 * with tabId "1" or "0" slide the top layout in or out. The publish popup starts a camera capture;
 * its result adds a path to Bimp.pickedPaths and opens PublishedActivity.
 */
package com.mireno.wedding.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mireno.wedding.R;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.PublishedActivity;
import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.activity.TestPicActivity;
import com.mireno.wedding.adapter.ExpertFragmentAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Bimp;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MeExpertFragment extends AbsFragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener{

	private TabHost mTabHost;
	private ViewPager viewPager;
	private ExpertFragmentAdapter mPagerAdapter;
	private ImageView ivPublish;
	private TextView tvName;
	private CircleImageView ivHead;
	private TextView tvJob;
	private TextView tvLocation;
	private TextView tvConcern;
	private RatingBar rbScore;
	private LinearLayout lyLogin;
	private RelativeLayout lyNoLogin;
	/**
	 * Top block moved by translateDown/translateUp; its visibility is switched when each animation
	 * starts.
	 */
	private LinearLayout rLayoutTop;//上拉隐藏的view
	private ImageView ivSet;
	private ImageView ivNoLoginSet;
	private Button btnLogin;
	/**
	 * File path of the photo requested in photo(); onActivityResult reads it only when isParent is
	 * true.
	 */
	private String path = "";
	private ImageView ivBackground;
	/**
	 * Filled only by initPersonalInfo, so it stays null until a logged-in profile has been shown;
	 * onTabChanged checks for that.
	 */
	private User user;
	/**
	 * Request code shared by startActivityForResult in photo() and the switch in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;

	private TranslateAnimation translateDown;
	private TranslateAnimation translateUp;

	@Override
	public void initData() {
	}

	@Override
	public void updateView() {
	}

	@Override
	public void updateData() {
	}

	@Override
	public void freeData() {

	}
	
	/**
	 * EventBus calls this on the main thread; only the "me" tab id is handled. A null stored user
	 * changes neither layout, while a user with a null or empty uid gets the login prompt.
	 */
	public void onEventMainThread(TabChangeEvent evt){
		if("me".equals(evt.tabId)){
			
			User user = UserStore.fetch(getActivity());
			if(user!=null){
				String uid = user.getUid();
				if(uid!=null && !"".equals(uid)){
					lyLogin.setVisibility(View.VISIBLE);
			    	lyNoLogin.setVisibility(View.GONE);
			    	initPersonalInfo();
				}else{
					lyLogin.setVisibility(View.GONE);
					lyNoLogin.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Reloads the user from UserStore rather than using a caller's copy, then fills the header
	 * views and images. It resets the tab to the first one and schedules the delayed handler
	 * message.
	 */
	private void initPersonalInfo(){
		user = UserStore.fetch(getActivity());
		
		String background = user.getBackground();
		String head = user.getHead();
		String typename = user.getTypename();
		String introduction = user.getIntroduction();
		String weixin = user.getWeixin();
		String address = user.getAddress();
		String weibo = user.getWeibo();
		String mobile = user.getMobile();
		String nickname = user.getNickname();
		String areaname = user.getAreaname();
		String evaluation_num = user.getEvaluation_num();
		String attention_num = user.getAttention_num();
		String status = user.getStatus();
		
		// Only status "1" shows the publish button; "0", null and any other value hide it.
		if("0".equals(status)){
			ivPublish.setVisibility(View.GONE);
		}else if("1".equals(status)){
			ivPublish.setVisibility(View.VISIBLE);
		}else{
			ivPublish.setVisibility(View.GONE);
		}
		
		tvName.setText(nickname);
		tvJob.setText(typename);
		tvLocation.setText(areaname);
		tvConcern.setText(attention_num + "关注");
		// Integer.valueOf throws NumberFormatException if evaluation_num is null or not a decimal
		// number.
		int number = Integer.valueOf(evaluation_num);
		// A count of zero or less leaves the rating bar at whatever value it already had.
		if(number>0){
			rbScore.setRating(number);
		}
		user.setAddress(address);
		user.setIntroduction(introduction);
		user.setMobile(mobile);
		user.setWeibo(weibo);
		user.setWeixin(weixin);			

		// Selecting tab 0 goes through onTabChanged, which moves the pager and posts a
		// FragmentInnerEvent, because user is already set at this point.
		mTabHost.setCurrentTab(0);
		
		imageLoader.displayImage(background, ivBackground, options,
	            animateFirstListener);
		imageLoader.displayImage(head, ivHead, options, animateFirstListener);
		
		// 延迟通知子页面加载消息列表
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts are inflated together, and visibility alone picks which one is shown.
		View rootView = inflater.inflate(R.layout.fragment_me_expert, container, false);
		lyNoLogin = (RelativeLayout) rootView.findViewById(R.id.nologin_layout);
		ivNoLoginSet = (ImageView) rootView.findViewById(R.id.set_nologin);
		btnLogin = (Button) rootView.findViewById(R.id.now_login);
		ivNoLoginSet.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		lyLogin = (LinearLayout) rootView.findViewById(R.id.login_layout);
		rLayoutTop = (LinearLayout) rootView.findViewById(R.id.top_layout);
		ivPublish = (ImageView) rootView.findViewById(R.id.personalcenter_expert_publish);
		ivSet = (ImageView) rootView.findViewById(R.id.personalcenter_expert_set);
		tvName = (TextView) rootView.findViewById(R.id.personalcenter_expert_name);
		ivHead = (CircleImageView) rootView.findViewById(R.id.personalcenter_expert_head);
		ivBackground = (ImageView)rootView.findViewById(R.id.background);
		
		tvJob = (TextView) rootView.findViewById(R.id.personalcenter_expert_job);
		tvLocation = (TextView) rootView.findViewById(R.id.personalcenter_expert_location);
		tvConcern = (TextView)rootView.findViewById(R.id.personalcenter_expert_concern_text);
		
		rbScore = (RatingBar) rootView.findViewById(R.id.evaluation);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mPagerAdapter = new ExpertFragmentAdapter(
				getChildFragmentManager());
		
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// Tabs are added in the order message, production, concern, fans, so their indices 0 to 3
		// are the pager positions that onTabChanged and onPageSelected swap between.
		mTabHost.addTab(mTabHost
				.newTabSpec("message")
				.setIndicator(
						inflater.inflate(R.layout.tab_message, null))
				.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost
				.newTabSpec("production")
				.setIndicator(
						inflater.inflate(R.layout.tab_production, null))
				.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost
				.newTabSpec("concern")
				.setIndicator(
						inflater.inflate(R.layout.tab_concern, null))
				.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost
				.newTabSpec("fans")
				.setIndicator(
						inflater.inflate(R.layout.tab_fans, null))
				.setContent(android.R.id.tabcontent));
		
		
		mTabHost.setOnTabChangedListener(this);
		
		ivPublish.setOnClickListener(this);;
		ivSet.setOnClickListener(this);;

		
		//下滑显示顶部布局
		int value = dip2px(getActivity(), 280);
		// Slides the top block from value pixels above its place down to its resting place; with
		// fill-after it stays where the animation ended.
		translateDown = new TranslateAnimation(0, 0, -value, 0);
	    translateDown.setDuration(300);
	    translateDown.setFillEnabled(true);// 使其可以控制
	    translateDown.setFillAfter(true);// 保持动画的状态
	    translateDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible as the slide begins so the block is seen moving in.
				rLayoutTop.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		//上拉隐藏顶部布局
		translateUp = new TranslateAnimation(0, 0, 0, -value);
		// OvershootInterpolator runs slightly past the end value before settling.
		translateUp.setInterpolator(new OvershootInterpolator());
		translateUp.setDuration(300);
		translateUp.setFillEnabled(true);// 使其可以控制
		translateUp.setFillAfter(true);// 保持动画的状态
		translateUp.setAnimationListener(new Animation.AnimationListener() {
					
			@Override
			public void onAnimationStart(Animation animation) {
					// The block is hidden as soon as the upward slide starts.
					rLayoutTop.setVisibility(View.GONE);
			}
					
			@Override
			public void onAnimationRepeat(Animation animation) {
					
			}
					
			@Override
			public void onAnimationEnd(Animation animation) {
					
			}
		});
		
		return rootView;
	}

	/**
	 * Converts density-independent pixels to pixels, adding 0.5 so the truncating cast rounds to
	 * nearest. For example, 280 dp at density 2.0 gives 560.5, which becomes 560, and at density
	 * 1.5 gives 420.5, which becomes 420.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 * Only tabId "1" (slide down) and "0" (slide up) are acted on; tab names such as "message",
	 * which onTabChanged posts, match neither branch.
	 */
	public void onEventMainThread(FragmentInnerEvent evt){
		Log.i("gwd", "scrolled===="+evt.tabId);
		if(evt.tabId.equals("1")){
			rLayoutTop.startAnimation(translateDown);
		}else if(evt.tabId.equals("0")){
			rLayoutTop.startAnimation(translateUp);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The flag is set in onClick before opening settings or login, so the profile is reloaded
		// once after returning from them, and the flag is then cleared.
		if(WeddingManager.isRefreshInfo){
			User user = UserStore.fetch(getActivity());
			if(user!=null){
				String uid = user.getUid();
				if(uid!=null && !"".equals(uid)){
					lyLogin.setVisibility(View.VISIBLE);
			    	lyNoLogin.setVisibility(View.GONE);
			    	initPersonalInfo();
				}else{
					lyLogin.setVisibility(View.GONE);
					lyNoLogin.setVisibility(View.VISIBLE);
				}
			}
			WeddingManager.isRefreshInfo = false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.personalcenter_expert_publish:
			new PopupWindows(getActivity(), mTabHost);
			break;
		// Both settings icons share one case through fall-through.
		case R.id.set_nologin:
		case R.id.personalcenter_expert_set:
			WeddingManager.isRefreshInfo = true;
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		case R.id.now_login:
			WeddingManager.isRefreshInfo = true;
			intent = new Intent(getActivity(), LoginActivity.class);
			break;
		default:
			break;
		}
		if(intent!=null){
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.unrealized,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Bottom sheet offering camera, picture picker or cancel. The constructor shows the window
	 * itself, so creating an instance is enough to display it.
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
			// On older Android versions a PopupWindow needs a background drawable for focusable
			// and outside-touch settings to dismiss it on a tap outside.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The window is shown anchored to the bottom of the given parent view; onClick passes
			// mTabHost.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btnPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// photo() records the target path and starts the camera before the popup is
					// dismissed.
					photo();
					dismiss();

				}

			});
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							TestPicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		
		
	}

	/**
	 * Mirrors a swipe onto the tab bar; onTabChanged does the reverse, so the tab index and pager
	 * index stay equal.
	 */
	@Override
	public void onPageSelected(int index) {
		
		mTabHost.setCurrentTab(index);
	}
	
	/**
	 * Marks that the camera was started by photo() here, so onActivityResult takes the path field
	 * instead of WeddingManager.path.
	 */
	private boolean isParent = false;

	public void photo() {
		isParent = true;
		// Checks that external storage is mounted, since the capture file is written under
		// WeddingManager.getImageCahce().
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否挂载了SD卡
			String storageDirectory = WeddingManager.getImageCahce();
			File file = new File(storageDirectory);
			if (!file.exists()) {
				file.mkdirs();// 创建存储图片文件夹
			}
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The file is named by the current time in milliseconds, so repeated captures get
			// distinct names.
			File photoFile = new File(file, String.valueOf(System
					.currentTimeMillis()) + ".jpg");
			path = photoFile.getPath();
			Log.i("gwd", "path======="+path);
			Uri imageUri = Uri.fromFile(photoFile);
			// EXTRA_OUTPUT makes the camera write the full image to this file rather than
			// returning a thumbnail in the result intent.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(getActivity(), "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.i("gwd", "========================Bimp.pickedPaths.size()===" + Bimp.pickedPaths.size());
		switch (requestCode) {
		case TAKE_PICTURE:
			// Adds a photo only while fewer than nine are picked and the capture succeeded. With
			// eight paths the new one becomes the ninth; with nine, nothing is added and
			// PublishedActivity is not opened.
			if (Bimp.pickedPaths.size() < 9 && resultCode == getActivity().RESULT_OK) {
				if(isParent){
					Bimp.pickedPaths.add(path);
					isParent = false;
				}else{
					Bimp.pickedPaths.add(WeddingManager.path);
					WeddingManager.path = "";
				}
				if(Bimp.pickedPaths.size() >0){
					Intent intent = new Intent(getActivity(),
							PublishedActivity.class);
					startActivity(intent);
				}
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:{
			// Drops any other pending what-0 messages so repeated scheduling results in a single
			// post.
			handler.removeMessages(0);
			// Tells the message page to load for this user, using the user set by
			// initPersonalInfo.
			EventBus.getDefault().post(new FragmentInnerEvent("message",user,user.getUid()));
			}break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index is used directly as the pager item because the tabs were added in pager
		// order.
		viewPager.setCurrentItem(mTabHost.getCurrentTab());
		
		// Before a logged-in profile has loaded, user is null, so tab switches only move the
		// pager.
		if(user!=null){
			EventBus.getDefault().post(new FragmentInnerEvent(tabId,user,user.getUid()));
		}
	}
}
