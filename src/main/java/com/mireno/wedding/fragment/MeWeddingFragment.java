/*
 * Shows the current user's wedding profile page, switching between a logged-out layout and a
 * logged-in layout depending on whether the stored user has a non-empty uid. A ViewPager of child
 * CollectFragment pages and a three-tab TabHost are kept in step. Selecting a page selects the tab
 * with the same index, and a tab change moves the pager to match. Once a user is loaded, a tab
 * change also posts a FragmentInnerEvent carrying the tab id and uid on EventBus. The profile
 * header slides up or down when a FragmentInnerEvent with tab id "0" or "1" arrives, and after the
 * profile is filled in, a delayed handler message asks the first page to load its data.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mireno.wedding.R;
import com.mireno.wedding.activity.LoginActivity;
import com.mireno.wedding.activity.SettingActivity;
import com.mireno.wedding.adapter.WeddingFragmentAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 我的婚礼主页 
 */
@SuppressLint("NewApi")
public class MeWeddingFragment extends AbsFragment
								implements AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener,TabHost.OnTabChangeListener{
	
	private RelativeLayout lyNoLogin;//未登录布局
	private ImageView ivNoLoginSet;//未登录时的设置按钮
	private Button btnLogin;//登录
	private LinearLayout lyLogin;
	
	private TabHost mTabHost;//标题
	private LinearLayout rLayoutTop;
	private ImageView ivSet;//设置按钮
	private ImageView ivBackground;//背景图
	private CircleImageView ivHead;//头像
	private TextView tvName;//姓名
	private TextView tvLocation;//TA的地点
	private TextView tvConcern;//粉丝数
	private TextView tvWeddingTime;//婚礼日期
	
	private RelativeLayout top_rlayout;
	/**
	 * Set only by initPersonalInfo; until then onTabChanged posts no event, and handleMessage
	 * relies on it for the uid it passes to the first page.
	 */
	private User user;	
	
    /**
     * Both animations are built in onCreateView and started on rLayoutTop from the
     * FragmentInnerEvent handler.
     */
    private TranslateAnimation translateDown;
    private TranslateAnimation translateUp;
    private TranslateAnimation translateUpTab;
	
	private ViewPager viewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Handed to WeddingFragmentAdapter at construction; handleMessage reaches pages through
	 * adapter.getFragment rather than reading this map itself.
	 */
	private HashMap<Integer,CollectFragment> mPageReferenceMap = new HashMap<Integer,CollectFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me_wedding,container,false);
        
        //未登录情况
        lyNoLogin = (RelativeLayout)rootView.findViewById(R.id.nologin_layout);
        ivNoLoginSet = (ImageView)rootView.findViewById(R.id.set_nologin);
        btnLogin = (Button)rootView.findViewById(R.id.now_login);
        lyLogin = (LinearLayout)rootView.findViewById(R.id.login_layout);
        // Both buttons route to this class's onClick, which tells them apart by view id.
        ivNoLoginSet.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
       
        rLayoutTop = (LinearLayout)rootView.findViewById(R.id.top_layout);
        ivSet = (ImageView)rootView.findViewById(R.id.personalcenter_wedding_set);				//设置按钮
        tvName = (TextView)rootView.findViewById(R.id.personalcenter_wedding_name);				//姓名
        tvLocation = (TextView)rootView.findViewById(R.id.personalcenter_wedding_location);		//TA的地点
        tvConcern = (TextView)rootView.findViewById(R.id.personalcenter_wedding_concern_text);	//粉丝数
        tvWeddingTime = (TextView)rootView.findViewById(R.id.personalcenter_wedding_time);		//婚礼日期
        ivHead = (CircleImageView)rootView.findViewById(R.id.head);													//头像
        ivBackground = (ImageView)rootView.findViewById(R.id.background);													//背景图
      
        ivSet.setOnClickListener(this);
        //创建ViewPager,使用WeddingFragmentAdapter
        viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        //实例化并进行初始化
        mPagerAdapter = new WeddingFragmentAdapter(this.getChildFragmentManager(),mPageReferenceMap);
        // The adapter is given the child fragment manager, so the pages are nested under this
        // fragment.
        viewPager.setAdapter(mPagerAdapter);
        // Pager-to-tab sync goes through onPageSelected.
        viewPager.setOnPageChangeListener(this);
        mTabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();
        // Tabs get indices 0, 1 and 2 in the order added, and those indices map one to one onto
        // pager positions. All tabs share tabcontent because the visible pages come from the
        // ViewPager.
        mTabHost.addTab(mTabHost.newTabSpec("collect")
        		.setIndicator(inflater.inflate(R.layout.tab_collected,null))
        		.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost.newTabSpec("concern")
				.setIndicator(inflater.inflate(R.layout.tab_concern,null))
				.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost.newTabSpec("fans")
				.setIndicator(inflater.inflate(R.layout.tab_fans,null))
				.setContent(android.R.id.tabcontent));
		mTabHost.setOnTabChangedListener(this);
        
		
        // The 280 dp slide distance is converted to pixels, e.g. 280 × 1.5 density + 0.5 = 420.5,
        // which becomes 420 px.
        int offset = dip2px(getActivity(), 280);
        // Slides from offset pixels above its laid-out place down to it; fill-after keeps the
        // final position once the animation ends.
        translateDown = new TranslateAnimation(0, 0, -offset, 0);
        translateDown.setDuration(300);
        translateDown.setFillEnabled(true);
        translateDown.setFillAfter(true);
        translateDown.setAnimationListener( new Animation.AnimationListener( ){
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible at the start so the slide-in can be seen.
				rLayoutTop.setVisibility(LinearLayout.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
        });

        // Slides up by offset pixels with a slight overshoot at the end.
        translateUp = new TranslateAnimation(0, 0, 0, -offset);
        translateUp.setInterpolator( new OvershootInterpolator( ));
        translateUp.setDuration(300);
        translateUp.setFillEnabled(true);
        translateUp.setFillAfter(true);
        translateUp.setAnimationListener( new Animation.AnimationListener( ){
			@Override
			public void onAnimationStart(Animation animation) {
				rLayoutTop.setVisibility(LinearLayout.GONE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
        });
		
		
        return rootView;
    }
	
	@Override
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 100 dp
		// at density 1.5 gives 150.5, which becomes 150.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public void onClick(View v){
		// Stays null for any other view id, so nothing is launched.
		Intent intent = null;
		switch(v.getId()){
		case R.id.personalcenter_wedding_set:			//设置按钮
		case R.id.set_nologin:
			// Raising the flag makes onResume re-read the stored user when this fragment comes
			// back to the front.
			WeddingManager.isRefreshInfo = true;
			intent = new Intent(getActivity(),SettingActivity.class);
			break;
		case R.id.now_login://登录
			WeddingManager.isRefreshInfo = true;
			intent = new Intent(getActivity(), LoginActivity.class);
			break;
		default:;
		}
		if(intent != null){
			// If no activity can handle the intent, a toast with the unrealized string is shown
			// instead of crashing.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.unrealized, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onEventMainThread(TabChangeEvent evt){
		// Reacts only to the "me" tab. With no stored user both layouts keep their current
		// visibility, and a null or empty uid counts as logged out.
		if("me".equals(evt.tabId)){
			User userInfo = UserStore.fetch(getActivity());
			if(userInfo != null){
				String uid = userInfo.getUid();
				if(uid == null || "".equals(uid)){
					lyNoLogin.setVisibility(View.VISIBLE);
					lyLogin.setVisibility(View.GONE);
				}else{
					lyLogin.setVisibility(View.VISIBLE);
					lyNoLogin.setVisibility(View.GONE);
					initPersonalInfo();
				}
			}
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored user is re-read only after onClick raised the flag, and the flag is cleared
		// even when no user is stored.
		if(WeddingManager.isRefreshInfo){
			User userInfo = UserStore.fetch(getActivity());
			if(userInfo != null){
				String uid = userInfo.getUid();
				if(uid == null || "".equals(uid)){
					lyNoLogin.setVisibility(View.VISIBLE);
					lyLogin.setVisibility(View.GONE);
				}else{
					lyLogin.setVisibility(View.VISIBLE);
					lyNoLogin.setVisibility(View.GONE);
					initPersonalInfo();
				}
			}			
	    	WeddingManager.isRefreshInfo = false;
		}
	}
	
	@Override
	public void initData() {
		
	}

	@Override
	public void updateData() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public void freeData() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// The onTabChanged this triggers sets the pager to the same index, so the two listeners
		// settle instead of looping.
		this.mTabHost.setCurrentTab(index);
	}

	@Override
	public void onTabChanged(String tabId) {
		//viewPager的索引随着mTabHost的变化而变化
		viewPager.setCurrentItem(this.mTabHost.getCurrentTab());
		// While no user has been loaded, tab changes only move the pager.
		if(user != null){
			EventBus.getDefault().post(new FragmentInnerEvent(tabId,null,user.getUid()));
		}
	}
	
	@Override
	public void onEventMainThread(FragmentInnerEvent evt) {
		//滚动时顶部布局的显示/隐藏动画
		Log.i("gwd", "scrolled===="+evt.tabId);
		// "1" slides the header into view and "0" slides it away; any other tab id is ignored.
		if(evt.tabId.equals("1")){
			rLayoutTop.startAnimation(translateDown);//设置动画
		}else if(evt.tabId.equals("0")){
			rLayoutTop.startAnimation(translateUp);//设置动画
		}
	}
	
	
	//初始化个人中心的资料
	private void initPersonalInfo(){
		// Callers reach this only after UserStore.fetch returned a user with a non-empty uid.
		user = UserStore.fetch(getActivity());
		String background = user.getBackground();
		String head = user.getHead();
    	String weddingtime = user.getWeddingtime();
    	String nickname = user.getNickname();
        String areaname = user.getAreaname();
        String attention_num = user.getAttention_num();
        tvWeddingTime.setText(weddingtime);
        tvName.setText(nickname);
        tvLocation.setText(areaname);
        // A null attention_num shows as the prefix followed by "null".
        tvConcern.setText("粉丝"+attention_num);
        // Returns to the first tab, which also brings the pager back to page 0.
        this.mTabHost.setCurrentTab(0);
		imageLoader.displayImage(background,  ivBackground, options,animateFirstListener);//初始化背景图片
		imageLoader.displayImage(head, ivHead, options, animateFirstListener);//初始化个人头像
		
		//延迟通知当前页加载收藏数据
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			// Drops any other queued message 0, so several profile loads within the 500 ms delay
			// trigger only one data request.
			this.handler.removeMessages(0);
			int index = viewPager.getCurrentItem();
			WeddingFragmentAdapter adapter = (WeddingFragmentAdapter)viewPager.getAdapter();
			Log.i("gwd", "index==="+index);
			// Only page 0 is asked to load; if the user has already moved to another page, nothing
			// is loaded.
			if(index == 0){
				CollectFragment fragment = adapter.getFragment(index);
				Log.i("gwd", "fragment==="+fragment);
				// The page may not have been created yet, in which case loading is skipped.
				if(fragment != null){
					fragment.initCollectData(user.getUid());
				}
			}
			break;
		}
		// Every message is reported as handled.
		return true;
	}
	
}
