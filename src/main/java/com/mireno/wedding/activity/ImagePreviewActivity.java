/*
 * Shows the image URIs passed in the launching intent as a swipeable pager, with a one-based
 * "current/total" counter and a caption, and lets the user save or share the image on screen.
 * initView reads type, title, price, position and uriList, which initData sets from the intent, so
 * initData has to run first. The share button opens a dialog list, and the tapped row decides the
 * action. Saving loads the image through imageLoader with this activity as listener, and
 * onLoadingComplete writes the file. Sina sharing goes through the social service, and WeChat
 * sharing is posted to workHandler. Each action takes its URI from viewPager.getCurrentItem().
 */
package com.mireno.wedding.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.ImagePagerAdapter;
import com.mireno.wedding.adapter.ImageShareAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.FileUtils;
import com.mireno.wedding.util.Util;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImagePreviewActivity extends AbsActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, ImageLoadingListener{
   /**
    * Width and height in pixels of the WeChat thumbnail; the image is stretched to this square, so
    * its aspect ratio is not kept.
    */
   private static final int THUMB_SIZE = 150;
   /**
    * These four values are the row indexes of the share list that onItemClick compares against:
    * row 0 saves, 1 shares to Sina, 2 to a WeChat chat, 3 to the WeChat timeline.
    */
   private static final int SAVE_TO_LOCAL = 0;
   private static final int SHARE_BY_SINA = 1;
   private static final int SHARE_BY_WEIXIN = 2;
   private static final int SHARE_BY_WXCIRCLE = 3;
   
   //微信图片分享相关
   private IWXAPI api;
   
   private String title = "";
   private String type = "";
   private String id   = "";
   private String price;
   private TextView tvTitle;
   private TextView tvLocation;
   private PopupWindow shareWindow;
   /**
    * Set on the first window focus change, so measurePopupWindow runs only once.
    */
   private boolean hasMeasured;
   private ImageShareAdapter shareAdapter;
   
   private ViewPager viewPager;
   /**
    * Starting page from the intent, 0 when absent; it is not updated when the user swipes.
    */
   private int position;
   private List<String> uriList;
   private ImagePagerAdapter adapter;
   private UMSocialService controller;
   private static final String DESCRIPTOR = "com.umeng.share";
   private AlertDialog shareDialog;
   private ListView shareList;
   private ImageView ivLocationIcon;
   private LinearLayout headLayout;
   
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_image_preview);
	}

	@Override
	public void initData() {
		// The same app id is used to create the WeChat API and to register the app.
		this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		if (getIntent().hasExtra("title")) 
			title = getIntent().getStringExtra("title");
		else 
			title = getString(R.string.beautiful_image);
		position = getIntent().getIntExtra("position",0);
		// uriList must be non-null, because initView calls size() on it.
		uriList = getIntent().getStringArrayListExtra("uri_list");
		// The intent must carry a "type" extra, because equals is called on it here and in
		// initView; price is read only when type is "opus".
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		if(type.equals("opus")){
			price = getIntent().getStringExtra("price");
		}
		adapter = new ImagePagerAdapter(this, uriList);
		shareAdapter = new ImageShareAdapter(this);
		controller = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		controller.getConfig().setSsoHandler(new SinaSsoHandler());
		SocializeConfig config = controller.getConfig();
		config.addFollow(SHARE_MEDIA.SINA, "YOUR_SINA_UID");
		// This listener only logs: on status 200 it prints each followed id with its result code.
		config.setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {
			@Override
			public void onStart() {
				Debug.o(new Exception(),"Follow Start");
			}
			@Override
			public void onComplete(MultiStatus multiStatus, int status,
					SocializeEntity entity) {
				if (status == 200) {
					Map<String, Integer> allChildren = multiStatus.getAllChildren();
					Set<String> set = allChildren.keySet();
					Iterator<String> social = set.iterator();
					while (social.hasNext()) {
						String fid = social.next();
						Debug.o(new Exception(),fid + "    " + allChildren.get(fid));
					}

				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		return false;
	}

	@Override
	public void initView() {
		headLayout = (LinearLayout)findViewById(R.id.header_bar);
		headLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_bg_dark));
		ivLocationIcon = (ImageView)findViewById(R.id.location_icon);
		tvTitle = (TextView)findViewById(R.id.title);
		tvLocation = (TextView)findViewById(R.id.location);
		// For "opus" the caption has two lines, title then yen sign and price; title "A" with
		// price "999" shows "A\r\n￥999", and the location icon is hidden.
		if(type.equals("opus")){//作品集
			tvLocation.setText(title + "\r\n" + "￥" +price);
			ivLocationIcon.setVisibility(View.GONE);
		}else{
			tvLocation.setText(title);
			ivLocationIcon.setVisibility(View.VISIBLE);
		}


		// The counter is one-based: page 0 of five images shows "1/5". onPageSelected refreshes it
		// on each swipe.
		tvTitle.setText((position + 1) + "/" + uriList.size());
		ImageButton back = (ImageButton)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ImageButton menu = (ImageButton)findViewById(R.id.menu);
		menu.setImageResource(R.drawable.icon_share);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(this);
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		// The adapter is set first so the pager has pages to jump to.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void saveData() {
		
	}

	@Override
	public void updateView() {
		
	}
	
	
	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.menu:
			showShareDialog();
			break;
		}
		
	}

	private void measurePopupWindow(){
	}
	
	private void showShareDialog(){
		// A new dialog is built on each menu tap. Its window content is replaced with the share
		// list layout after show() returns it.
		shareDialog = new AlertDialog.Builder(this, R.style.dialog).show();
		shareDialog.setCancelable(true);
		shareDialog.setCanceledOnTouchOutside(true);
		final Window window = shareDialog.getWindow();
		window.setContentView(R.layout.popup_share_list);
		shareList = (ListView) window.findViewById(R.id.share_list);
		shareList.setAdapter(shareAdapter);
		shareList.setOnItemClickListener(this);
	}
	
	private void dismissShareDialog(){
		shareDialog.dismiss();
	}
	
	private void showPopupWindow(){
		shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	private void dismissPopupWindow(){
		shareWindow.dismiss();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The parameter shadows the field, so the field keeps the starting page while the header
		// follows the current one.
		tvTitle.setText((position + 1) + "/" + uriList.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!hasMeasured){
			measurePopupWindow();
			hasMeasured = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position here is the clicked share-list row, not a pager page.
		switch(position){
		case SAVE_TO_LOCAL:
			// Nothing is saved here: the file is written later in onLoadingComplete.
			imageLoader.loadImage(uriList.get(viewPager.getCurrentItem()), this);
			break;
		case SHARE_BY_SINA:
			// The Sina share takes the image from the URI of the page on screen.
			UMImage image = new UMImage(ImagePreviewActivity.this,uriList.get(viewPager.getCurrentItem()));
			controller.setShareImage(image);
			controller.postShare(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener(){
				@Override
				public void onComplete(SHARE_MEDIA platform, int stCode,
						SocializeEntity entity) {
					Toast.makeText(ImagePreviewActivity.this, "分享完成",Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onStart() {
					Toast.makeText(ImagePreviewActivity.this, "开始分享",Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case SHARE_BY_WEIXIN:
			// Queued on workHandler rather than run here, because shareByWeiXin blocks while it
			// downloads the image.
			workHandler.post(new Runnable(){
				@Override
				public void run() {
					shareByWeiXin(false);
				}
			});
			break;
		case SHARE_BY_WXCIRCLE:
			workHandler.post(new Runnable(){
				@Override
				public void run() {
					shareByWeiXin(true);
				}
			});
			break;
		}
		
		// Runs for every row, including indexes with no case, and before any posted WeChat share
		// has run.
		dismissShareDialog();
	}
	
	/**
	 * Sends a webpage link built from type and id; the image only supplies its thumbnail. For
	 * example, type "opus" with id "12" gives server_url + "other/share?type=opus&id=12". Any
	 * exception, such as a network or decode failure, is printed and nothing is sent.
	 */
	private void  shareByWeiXin(boolean timeline){
		String url = uriList.get(viewPager.getCurrentItem());
		try{
			WXWebpageObject webObj = new WXWebpageObject();
			webObj.webpageUrl = getString(R.string.server_url) + "other/share?type="+type+"&id="+id;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webObj;
			//获取图片，转换成缩略图
			Bitmap bmp =  BitmapFactory.decodeStream(new URL(url).openStream());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			msg.title = "#婚礼达人#自从有了婚礼达人，妈妈再也不用担心我的婚礼。" + title;
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			bmp.recycle();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// false sends to a single chat (WXSceneSession) and true to the timeline.
			req.scene = timeline==false?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private String buildTransaction(final String type) {
		// Returns the type followed by the current milliseconds, such as "img" plus the
		// millisecond count, or the milliseconds alone when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// The name comes from the current milliseconds, so repeated saves get distinct names
			// unless two happen in the same millisecond.
			String filename = System.currentTimeMillis() + ".jpg";
			String path = FileUtils.saveFile(loadedImage, filename);
			// When saveFile returns null, no scan runs and no toast is shown.
			if (path != null) {
				// The media scanner broadcast makes the new file visible to gallery apps.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(new File(path)));
				sendBroadcast(scanIntent);
				Toast.makeText(this, R.string.save_complete, Toast.LENGTH_LONG).show();
			}
		}
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void freeData() {
	
		
	}

}
