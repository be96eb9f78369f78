/*
 * Shows another user's profile page and lets the current user follow or unfollow that user.
 * initData reads the viewed user's uid from the intent and calls initPersonalInfo, which GETs
 * "user/show" and fills the name, area, wedding time, fan count, images and follow icon. The
 * follow button calls AddConcern or DelConcern depending on the attentions string, and each
 * updates that string, the icon and the local fan count when it succeeds. A ViewPager and a
 * three-tab TabHost are kept on the same index, and each tab change posts a FragmentInnerEvent
 * carrying the tab id and the viewed uid on EventBus. A FragmentInnerEvent received on the main
 * thread slides the top header up or down.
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
import com.mireno.wedding.adapter.WeddingFragmentAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.fragment.CollectFragment;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeddingUserInfoDetailActivity extends AbsActivity implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
		TabHost.OnTabChangeListener {

	private LayoutInflater mLayoutInflater;
	private TextView tvName;
	private TextView tvLocation;
	private TextView tvConcern;
	private TextView tvWeddingTime;
	private CircleImageView ivHead;
	private ImageView ivBackground;
	private ImageView ivBack;
	private ImageView ivConcern;
	private ViewPager viewPager;
	private WeddingFragmentAdapter mPagerAdapter;
	private TabHost mTabHost;
	private TranslateAnimation translateUp;
	private TranslateAnimation translateDown;
	private LinearLayout rLayoutTop;
	
	/**
	 * Shared image settings: loading, empty-URI and failure all show the same placeholder
	 * drawable, and results are cached in memory and on disk; RGB_565 uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.booth_map_background)
			.showImageForEmptyUri(R.drawable.booth_map_background)
			.showImageOnFail(R.drawable.booth_map_background).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	
	/**
	 * Uid of the profile being viewed, set in initData from the "uid" intent extra; it is sent as
	 * showuid and as attentionuid in requests and carried in every posted FragmentInnerEvent.
	 */
	private String attentionuid = "";
	/**
	 * Follow state as the server sends it: "1" means already followed and "0" not; onClick calls
	 * DelConcern only for "1", so the initial "" or any other value leads to AddConcern.
	 */
	protected String attentions = "";
	
	/**
	 * Fan count kept as a string; the follow calls parse it, add or subtract one and store it
	 * back, e.g. "12" becomes "13" after a successful follow.
	 */
	protected String attention_num;
	
	/**
	 * Page index to CollectFragment map, handed to WeddingFragmentAdapter in initView; this class
	 * only passes it on.
	 */
	private HashMap<Integer, CollectFragment> mPageReferenceMap = new HashMap<Integer, CollectFragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		return false;
	}

	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_me_wedding);
	}
	

	@Override
	public void initData() {
		// The uid must be read before initPersonalInfo runs, because the request sends it as
		// showuid.
		attentionuid = getIntent().getStringExtra("uid");
		initPersonalInfo();
	}

	@Override
	public void initView() {
		rLayoutTop = (LinearLayout) findViewById(R.id.top_layout);
		ivBack = (ImageView) findViewById(R.id.back);
		ivConcern = (ImageView) findViewById(R.id.concern);
		tvName = (TextView) findViewById(R.id.personalcenter_wedding_name);
		tvLocation = (TextView) findViewById(R.id.personalcenter_wedding_location);
		tvConcern = (TextView) findViewById(R.id.personalcenter_wedding_concern_text);
		tvWeddingTime = (TextView) findViewById(R.id.personalcenter_wedding_time);
		ivHead = (CircleImageView) findViewById(R.id.head);
		ivBackground = (ImageView) findViewById(R.id.background);

		ivBack.setOnClickListener(this);
		ivConcern.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets the shared page map so it can record the fragments it creates.
		mPagerAdapter = new WeddingFragmentAdapter(getSupportFragmentManager(), mPageReferenceMap);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		mLayoutInflater = getLayoutInflater();

		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity. Tabs are added as collect, concern, fans, so their indices 0, 1, 2 line up
		// with the ViewPager pages that onPageSelected and onTabChanged sync. Every tab points at
		// android.R.id.tabcontent because the pager shows the actual content.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.addTab(mTabHost
				.newTabSpec("collect")
				.setIndicator(
						mLayoutInflater.inflate(R.layout.tab_collected, null))
				.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost
				.newTabSpec("concern")
				.setIndicator(
						mLayoutInflater.inflate(R.layout.tab_concern, null))
				.setContent(android.R.id.tabcontent));
		mTabHost.addTab(mTabHost
				.newTabSpec("fans")
				.setIndicator(
						mLayoutInflater.inflate(R.layout.tab_fans, null))
				.setContent(android.R.id.tabcontent));

		mTabHost.setOnTabChangedListener(this);
		// Compares the viewed uid with the stored user's uid, so it uses whatever attentionuid
		// holds when initView runs.
		User user = UserStore.fetch(this);
		// 查看自己的资料时不显示关注按钮
		if (attentionuid.equals(user.getUid())) {
			ivConcern.setVisibility(View.GONE);
		} else {
			ivConcern.setVisibility(View.VISIBLE);
		}
		// The header slide distance is 280dp converted to pixels by dip2px; both animations move
		// by exactly this amount.
		int top = dip2px(this,280);
		// Slides the header from one distance above back to its place over 300 ms; fill-after
		// keeps the end position once the animation stops, and the listener makes the header
		// visible as the animation starts.
		translateDown = new TranslateAnimation(0, 0, -top, 0);  
		translateDown.setDuration(300);
		translateDown.setFillEnabled(true);
		translateDown.setFillAfter(true);
		translateDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				rLayoutTop.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
		// The reverse slide moves the header up by the same distance with an overshoot, and its
		// listener sets the header to GONE as the animation starts.
		translateUp = new TranslateAnimation(0, 0, 0, -top);  
		translateUp.setInterpolator(new OvershootInterpolator());
		translateUp.setDuration(300);
		translateUp.setFillEnabled(true);
		translateUp.setFillAfter(true);
		translateUp.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						rLayoutTop.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
	}


	@Override
	public void saveData() {
		
	}

	@Override
	public void updateView() {
		
	}

	
	
	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	
	@Override
	public void onClick(View v) {
		// Back closes the screen; the follow button picks unfollow or follow from the current
		// attentions value.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.concern:
			if("1".equals(attentions))
			{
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
			long id) {
		
	}

	
	
	@Override
	public void onPageScrollStateChanged(int item) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Pager and tabs drive each other: a swipe selects the tab, and the tab change then sets the
	 * pager to that same index.
	 */
	@Override
	public void onPageSelected(int index) {
		mTabHost.setCurrentTab(index);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Posts the tab's string id ("collect", "concern" or "fans") with the viewed uid, so
		// subscribers know which list to show for which user.
		viewPager.setCurrentItem(mTabHost.getCurrentTab());
		EventBus.getDefault().post(new FragmentInnerEvent(tabId, null,attentionuid));
	}
	
	/**
	 * EventBus delivers this on the main thread, where starting view animations is allowed. Only
	 * tab ids "1" (slide header down) and "0" (slide header up) act; any other id is ignored.
	 */
	public void onEventMainThread(FragmentInnerEvent evt) {
		if (evt.tabId.equals("1")) {
			rLayoutTop.startAnimation(translateDown);
		} else if(evt.tabId.equals("0")){
			rLayoutTop.startAnimation(translateUp);
		}
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	
//	概要：根据showuid查看其他用户资料
//	HTTP请求方式: GET
//	请求URL：user/show
//	参数：uid、showuid
	private void initPersonalInfo() {
		// The progress dialog opened here is dismissed in every callback below, whichever one the
		// response reaches.
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		params.put("showuid", attentionuid);
		
		HttpUtil.getInstance().get("user/show", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					// The dialog is dismissed first inside the try, so it closes even if parsing
					// the data below throws; the exception is then only printed, and views set
					// before the failing key stay updated.
					TipTool.onDestroyProgressDialog();
					// Counts as success only with HTTP 200 and ret 0; otherwise the server's "msg"
					// is shown as a toast.
					if (statusCode == 200 && response.getInt("ret") == 0) {
						JSONObject jsonObject = response.getJSONObject("data");
						String nickname = jsonObject.getString("nickname");
						String areaname = jsonObject.getString("areaname");
						String weddingtime = jsonObject.getString("weddingtime");
						String background = jsonObject.getString("background");
						String head = jsonObject.getString("head");
						attentions = jsonObject.getString("attentions");
						// Any attentions value other than "0" or "1" leaves the follow icon as it
						// was.
						if("0".equals(attentions))
						{
							ivConcern.setBackgroundResource(R.drawable.concern_noselect);
						}else if("1".equals(attentions))
						{
							ivConcern.setBackgroundResource(R.drawable.concern_selected);
						}
						attention_num = jsonObject.getString("attention_num");
						
						tvWeddingTime.setText(weddingtime);
						tvName.setText(nickname);
						tvLocation.setText(areaname);
						// Shown as the label followed by the count, e.g. "粉丝12".
						tvConcern.setText("粉丝"+attention_num);
						
						// Selects the first tab and then explicitly posts the collect event with
						// the viewed uid, the same event onTabChanged would send for that tab.
						mTabHost.setCurrentTab(0);
						imageLoader.displayImage(background, ivBackground, options, animateFirstListener);
						imageLoader.displayImage(head, ivHead, options, animateFirstListener);
						EventBus.getDefault().post(new FragmentInnerEvent("collect", null,attentionuid));
					}else {
						TipTool.onCreateToastDialog(WeddingUserInfoDetailActivity.this, response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The remaining callbacks only close the dialog and log; they change no view or state.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
	 * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
	 * static and synchronized, so it is shared by all instances for the life of the process, and a
	 * URI already in it is shown without the fade.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so it is neither animated nor recorded.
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
		 * 概要：关注用户
			HTTP请求方式: GET
			请求URL：Master/AddAttention
			参数：attentionuid、uid
		 */
		private void AddConcern() {
			// With an empty mUid no request is made and only the login-required toast appears.
			if("".equals(mUid))
			{
				TipTool.onCreateToastDialog(this, "登陆后才能关注");
			}else{
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			params.put("attentionuid", attentionuid);
			params.put("uid", mUid);
			
			HttpUtil.getInstance().get("Master/AddAttention", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {
						TipTool.onDestroyProgressDialog();
						// On success the state becomes followed, the icon switches and the fan
						// count goes up by one, e.g. "12" to "13".
						if (statusCode == 200 && response.getInt("ret") == 0) {
							TipTool.onCreateToastDialog(WeddingUserInfoDetailActivity.this, "关注成功");
							attentions = "1";
							ivConcern.setBackgroundResource(R.drawable.concern_selected);
							int attenNum = Integer.parseInt(attention_num);
							attenNum += 1;
							attention_num = String.valueOf(attenNum);
							tvConcern.setText("粉丝"+attenNum);
						}else {
							TipTool.onCreateToastDialog(WeddingUserInfoDetailActivity.this, response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					TipTool.onDestroyProgressDialog();
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
					TipTool.onDestroyProgressDialog();
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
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
	 * 概要：取消关注
		HTTP请求方式: GET
		请求URL：Master/DelAttention
		参数：attentionuid、uid
	 */
	private void DelConcern() {
		// Mirrors AddConcern: an empty mUid gives a toast and no request.
		if("".equals(mUid))
		{
			TipTool.onCreateToastDialog(this, "登陆后才能取消关注");
		}else{
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("attentionuid", attentionuid);
		params.put("uid", mUid);
		
		HttpUtil.getInstance().get("Master/DelAttention", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					TipTool.onDestroyProgressDialog();
					// On success the state becomes not followed, the icon switches and the fan
					// count goes down by one, e.g. "13" to "12".
					if (statusCode == 200 && response.getInt("ret") == 0) {
						TipTool.onCreateToastDialog(WeddingUserInfoDetailActivity.this, "取消关注成功");
						attentions = "0";
						ivConcern.setBackgroundResource(R.drawable.concern_noselect);
						int attenNum = Integer.parseInt(attention_num);
						attenNum -= 1;
						attention_num = String.valueOf(attenNum);
						tvConcern.setText("粉丝"+attenNum);
					}else {
						TipTool.onCreateToastDialog(WeddingUserInfoDetailActivity.this, response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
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
	
	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	@Override
	public void freeData() {
	}
}
