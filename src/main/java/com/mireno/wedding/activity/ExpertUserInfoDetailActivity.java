/*
 * Shows another user's expert profile: a header with name, job, area, rating, avatar and
 * background, a follow/unfollow button, and three tabs whose pages live in a ViewPager. initData
 * takes the profile id from the launching intent and requests the profile, and the response fills
 * the header and builds a User that is handed to the first page directly or to the other pages
 * through EventBus. The tab host and the pager keep each other's index in step through
 * onTabChanged and onPageSelected. The attentions field carries the server's "0"/"1" follow state
 * between the profile response, the follow requests and the click handler, and selects which
 * request a click sends.
 */
package com.mireno.wedding.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.ExpertDetailFragmentAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.fragment.MessageFragment;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertUserInfoDetailActivity extends AbsActivity implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,TabHost.OnTabChangeListener {
	
	/**
	 * Shared image loader for the avatar and background; animateFirstListener fades each image URI
	 * in only on its first display.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected DisplayImageOptions options;
	
	/**
	 * Declared but never read or written in this class.
	 */
	protected String attention_num;
	private TextView tvConcern;
	
	/**
	 * Slide animations for rLayoutTop, built in initView and started from
	 * onEventMainThread(FragmentInnerEvent).
	 */
	private TranslateAnimation translateUp;
	private TranslateAnimation translateDown;
	
	private LinearLayout rLayoutTop;
	private ImageView ivBack;
	private ImageView ivConcern;
	private LayoutInflater mLayoutInflater;
	
	private TextView tvName;
	private RatingBar rbScore;
	private CircleImageView ivHead;
	private ImageView ivBackground;
	private TextView tvJob;
	private TextView tvLocation;
	
	private ViewPager viewPager;
    private TabHost mTabHost;
    /**
     * Id of the profile being viewed, read from the "uid" intent extra; it is sent as showuid and
     * attentionuid and passed on to the pages.
     */
    private String attentionuid="";
    protected User userInfo;
    /**
     * Follow state as the server reports it, "1" or "0"; it stays empty until the profile loads,
     * so a click before that sends an add request.
     */
    protected String attentions="";

    public ExpertUserInfoDetailActivity() { 
    	// Uses one placeholder drawable for loading, empty URI and failure, so a missing image
    	// still fills the view; RGB_565 uses half the memory of ARGB_8888 for images that need no
    	// alpha.
    	options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.booth_map_background)
				.showImageForEmptyUri(R.drawable.booth_map_background)
				.showImageOnFail(R.drawable.booth_map_background)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    /**
     * Handed to the pager adapter, which getFragment reads when looking up the first page's
     * MessageFragment.
     */
    private HashMap<Integer, MessageFragment> mPageReferenceMap = new HashMap<Integer, MessageFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_me_expert);
	}

	@Override
	public void initData() {
		// Any code that reads attentionuid, including the own-profile check in initView and both
		// request builders, needs this extra to be present, since a missing extra yields null.
		attentionuid = getIntent().getStringExtra("uid");
		initPersonalInfo();
	}

	@Override
	public void initView() {
		rLayoutTop = (LinearLayout) findViewById(R.id.top_layout);
		ivBack = (ImageView) findViewById(R.id.back);
		ivConcern = (ImageView) findViewById(R.id.concern);
		tvName = (TextView) findViewById(R.id.personalcenter_expert_name);
		ivHead = (CircleImageView) findViewById(R.id.personalcenter_expert_head);
		ivBackground = (ImageView) findViewById(R.id.background);
		tvJob = (TextView) findViewById(R.id.personalcenter_expert_job);
		tvLocation = (TextView) findViewById(R.id.personalcenter_expert_location);
		tvConcern = (TextView) findViewById(R.id.personalcenter_expert_concern_text);tvConcern.setVisibility(View.GONE);
		rbScore = (RatingBar) findViewById(R.id.evaluation);
		
		viewPager = (ViewPager)this.findViewById(R.id.viewpager);
        // The adapter gets the shared fragment map, so this activity can later reach a page's
        // fragment through adapter.getFragment.
        mPagerAdapter = new ExpertDetailFragmentAdapter(getSupportFragmentManager(), mPageReferenceMap);
        viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
        
		mLayoutInflater = getLayoutInflater();
		
		
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab because the TabHost is found by id rather than hosted in
        // a TabActivity.
        mTabHost.setup();
        
        // All three tabs point their content at android.R.id.tabcontent, so the TabHost shows no
        // page of its own; the tags "message", "production" and "comment" are the tabId values
        // that onTabChanged later posts.
        mTabHost.addTab(mTabHost.newTabSpec("message").setIndicator(mLayoutInflater.inflate(R.layout.tab_message, null)).setContent(android.R.id.tabcontent));
        mTabHost.addTab(mTabHost.newTabSpec("production").setIndicator(mLayoutInflater.inflate(R.layout.tab_production, null)).setContent(android.R.id.tabcontent));
        mTabHost.addTab(mTabHost.newTabSpec("comment").setIndicator(mLayoutInflater.inflate(R.layout.tab_comment, null)).setContent(android.R.id.tabcontent));
        mTabHost.setOnTabChangedListener(this);
        
        ivBack.setOnClickListener(this);
        ivConcern.setOnClickListener(this);
        User user = UserStore.fetch(this);
        // Hides the follow button when the viewed id equals the stored user's uid, so users cannot
        // follow themselves; the check relies on attentionuid already being set from the intent.
        if(this.attentionuid.equals(user.getUid())){
        	ivConcern.setVisibility(View.GONE);
        }else{
        	ivConcern.setVisibility(View.VISIBLE);
        }
        // Both animations move the header by the same distance, 280 dip converted to pixels, so
        // one exactly reverses the other.
        int height = dip2px(ExpertUserInfoDetailActivity.this, 280);
		// Slides from -height back to 0; fillAfter keeps the header at its final position once the
		// animation ends.
		translateDown = new TranslateAnimation(0.0f, 0.0f, -height, 0.0f); 
		translateDown.setDuration(300);
		translateDown.setFillEnabled(true); 
		translateDown.setFillAfter(true);
		translateDown.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				// The header is made visible when the slide-in starts, so it can be seen while it
				// moves into place.
				rLayoutTop.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
		});
		
		// Slides the header from 0 up to -height; the overshoot interpolator moves it slightly
		// past the end before settling.
		translateUp = new TranslateAnimation(0.0f, 0.0f, 0.0f,-height); 
		translateUp.setInterpolator(new OvershootInterpolator());
		translateUp.setDuration(300);
		translateUp.setFillEnabled(true); 
		translateUp.setFillAfter(true);
		translateUp.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
				// Sets the header GONE at the start of the slide-up, so the layout below takes its
				// space at once instead of after the 300 ms move.
				rLayoutTop.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
		});
	}

	@Override
	public void saveData() { }

	@Override
	public void updateView() { }

	@Override
	public boolean handleAsynMsg(Message msg) { return false; }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
				finish();
			break;
		case R.id.concern:
			// The follow state chosen here comes from the last profile response or follow request;
			// "1" sends an unfollow, and any other value, including the empty initial value, sends
			// a follow.
			if ("1".equals(attentions)) {
				DelConcern();
			}else{
				AddConcern();
			}
			break;
		default:
			break;
		}
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { }

	private ExpertDetailFragmentAdapter mPagerAdapter;
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		 // Keeps the tab strip in step with a swipe; setCurrentTab in turn calls onTabChanged,
		 // which sets the pager back to the page it is already on.
		 mTabHost.setCurrentTab(position);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Moves the pager to the chosen tab first, so the position read next is the new page's
		// index.
		viewPager.setCurrentItem(mTabHost.getCurrentTab());
		int position = viewPager.getCurrentItem();  
        ExpertDetailFragmentAdapter adapter =  (ExpertDetailFragmentAdapter) viewPager.getAdapter();
        
        // The first page gets userInfo by a direct call when its fragment exists; the other pages
        // get it through an EventBus event tagged with their tab id, for example "comment" when
        // the third tab is chosen.
        if(position == 0){
        	MessageFragment fragment = adapter.getFragment(position);  
        	if(fragment != null)
        		fragment.initUserInfo(userInfo, this.attentionuid);
        }else{
        	EventBus.getDefault().post(new FragmentInnerEvent(tabId,userInfo,this.attentionuid));    
        }
	}
	
	
	/**
	 * Reacts only to tab ids "1" (slide header down) and "0" (slide header up); the events this
	 * class posts carry "message", "production" or "comment", so they match neither branch.
	 */
	public void onEventMainThread(FragmentInnerEvent evt)  {
		if(evt.tabId.equals("1")){
			rLayoutTop.startAnimation(translateDown);
		}else if(evt.tabId.equals("0")){
			rLayoutTop.startAnimation(translateUp);
		}
	}
	
	private void initPersonalInfo() {
    	// The progress dialog opened here is closed first in every response handler below,
    	// whichever form the response takes.
    	TipTool.onCreateProgressDialog(ExpertUserInfoDetailActivity.this);
		RequestParams params = new RequestParams();
		// Sends the local mUid as uid and the viewed profile's id as showuid; the attentions value
		// in the reply is read as this viewer's follow state for that profile.
		params.put("uid", mUid);
		params.put("showuid", attentionuid);
		HttpUtil.getInstance().get("user/show", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					// Dismisses the dialog before parsing, so it is already gone if a missing key
					// makes getString throw and the catch below only prints the stack trace.
					TipTool.onDestroyProgressDialog();
					if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
						/** 解析返回的个人信息 */
						JSONObject jsonObj = response.getJSONObject("data");
						// Each getString throws if its key is absent, which skips all remaining
						// steps, including the header text, images and page hand-off; only score
						// is checked with has() first.
						String areaname =  jsonObj.getString("areaname");
						String nickname = jsonObj.getString("nickname");
						String weixin = jsonObj.getString("weixin");
						String address =  jsonObj.getString("address");
						String typename = jsonObj.getString("typename");
						String background = jsonObj.getString("background");
						String head = jsonObj.getString("head");
						String introduction = jsonObj.getString("introduction");
						String weibo = jsonObj.getString("weibo");
						String mobile = jsonObj.getString("mobile");	
						// Stores the follow state for onClick; a value other than "0" or "1"
						// leaves the button's background unchanged.
						attentions = jsonObj.getString("attentions");
						if("0".equals(attentions)){
							ivConcern.setBackgroundResource(R.drawable.concern_noselect);
						}else if("1".equals(attentions)){
							ivConcern.setBackgroundResource(R.drawable.concern_selected);
						}
						String evaluation_num = "";
						if(jsonObj.has("score")){
							evaluation_num = jsonObj.getString("score");
						}
						tvName.setText(nickname);
						tvJob.setText(typename);
						tvLocation.setText(areaname);
						// a missing score leaves the rating unset
						int evaluation = evaluation_num.isEmpty() ? 0 : Integer.valueOf(evaluation_num);
						if(evaluation>0)
							rbScore.setRating(evaluation);
						
						// Only address, introduction, mobile, weibo and weixin go into this User;
						// the name, job and area are shown only in the header.
						userInfo = new User();
						userInfo.setAddress(address);
						userInfo.setIntroduction(introduction);
						userInfo.setMobile(mobile);
						userInfo.setWeibo(weibo);
						userInfo.setWeixin(weixin);
						// TabHost.setCurrentTab does nothing when tab 0 is already selected, so
						// onTabChanged may not fire; the lines below hand userInfo to the pages
						// directly for that reason.
						mTabHost.setCurrentTab(0);
						imageLoader.displayImage(background, ivBackground, options, animateFirstListener);
				        imageLoader.displayImage(head, ivHead, options, animateFirstListener);
				        
				        int position = viewPager.getCurrentItem();  
				        ExpertDetailFragmentAdapter adapter =  (ExpertDetailFragmentAdapter) viewPager.getAdapter();
				        
				        
				        if(position == 0){
				        	MessageFragment fragment = adapter.getFragment(position);
				        	if(fragment != null)
				        		fragment.initUserInfo(userInfo, attentionuid);
				        }else{
				        	// When another page is showing, the profile goes out as an event
				        	// tagged "message", the first tab's tag.
				        	EventBus.getDefault().post(new FragmentInnerEvent("message",userInfo,attentionuid));    
				        }
					} else {
						// 返回服务器提示
						TipTool.onCreateToastDialog(ExpertUserInfoDetailActivity.this,response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					JSONArray response) {
				// The other success and failure forms only close the dialog and log, so the header
				// keeps its layout defaults.
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			// 当返回值不是200会回调
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers,
					String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
			
		});
    }
	
	private void AddConcern() {
		// An empty mUid shows a toast and sends nothing, so no progress dialog is opened on that
		// path.
		if("".equals(mUid))
			TipTool.onCreateToastDialog(this, "登陆后才能关注");
		else{
			TipTool.onCreateProgressDialog(ExpertUserInfoDetailActivity.this);
			RequestParams params = new RequestParams();
			params.put("attentionuid", attentionuid);
			params.put("uid", mUid);
			// Uses the same parameter pair as the unfollow request, with the profile id as
			// attentionuid and the local mUid as uid.
			HttpUtil.getInstance().get("Master/AddAttention", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {
						TipTool.onDestroyProgressDialog();
						if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
							TipTool.onCreateToastDialog(ExpertUserInfoDetailActivity.this, "关注成功");
							// Sets the follow state and icon only after the server confirms with
							// ret 0, so the next click sends an unfollow.
							attentions = "1";
							ivConcern.setBackgroundResource(R.drawable.concern_selected);
						} else {
							TipTool.onCreateToastDialog(ExpertUserInfoDetailActivity.this,response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						JSONArray response) {
					// The remaining handlers only close the dialog and log, leaving attentions and
					// the icon as they were before the request.
					TipTool.onDestroyProgressDialog();
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				}
	
				// 当返回值不是200会回调
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
	
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
	
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						String responseString, Throwable throwable) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}
				
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						String responseString) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}
				
			});
		}
	}
	private void DelConcern() {
		// Mirrors AddConcern: the same guard and parameters, against Master/DelAttention.
		if("".equals(mUid))
			TipTool.onCreateToastDialog(this, "登陆后才能取消关注");
		else{
			TipTool.onCreateProgressDialog(ExpertUserInfoDetailActivity.this);
			RequestParams params = new RequestParams();
			params.put("attentionuid", attentionuid);
			params.put("uid", mUid);
			HttpUtil.getInstance().get("Master/DelAttention", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {
						TipTool.onDestroyProgressDialog();
						if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
							TipTool.onCreateToastDialog(ExpertUserInfoDetailActivity.this, "取消关注成功");
							// After a confirmed unfollow, the next click on the button sends a
							// follow request.
							attentions = "0";
							ivConcern.setBackgroundResource(R.drawable.concern_noselect);
						} else {
							TipTool.onCreateToastDialog(ExpertUserInfoDetailActivity.this,response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						JSONArray response) {
					TipTool.onDestroyProgressDialog();
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				}
	
				// 当返回值不是200会回调
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
	
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
	
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers,
						String responseString, Throwable throwable) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}
				
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers,
						String responseString) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
					TipTool.onDestroyProgressDialog();
				}
				
			});
		}
	}
	
	/**
	 * Fades a loaded bitmap in over 500 ms only the first time its URI is shown in this process;
	 * later displays of the same URI, even from a new activity instance, appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized because one list is shared by every listener instance and may be
		 * reached from the loader's callback threads; URIs are added here and never removed in
		 * this class.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so the URI is not recorded and the fade
			// stays available for a later successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains() checks the whole linked list, so each lookup costs time in proportion
				// to the number of URIs already shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		
	}
	@Override
	public void freeData() {
		
	}
	
	
}
