/*
 * Base for the app's screens: onCreate registers with the event bus, fills the application's
 * shared metric and DeviceId, and builds a main-thread handler plus a worker handler on the
 * application's background Looper. It then calls the subclass hooks in the order setContentView,
 * initData, initView. Resume refreshes mUid and calls updateView, pause calls saveData, and
 * destroy unregisters and calls freeData, with page analytics around resume and pause. Worker
 * messages reach handleAsynMsg; main-thread messages reach the subclass's handleMessage.
 */
package com.mireno.wedding.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mireno.wedding.R;
import com.mireno.wedding.WeddingApplication;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.UserStore;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

@SuppressLint("NewApi") 
public abstract class  AbsActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
	/**
	 * Message code for the request timeout that subclasses post to mainHandler, delayed by
	 * HTTP_REQUEST_TIMEOUT_DURATION, which is 4 * 1000 = 4000 ms.
	 */
	protected static final int MSG_HTTP_REQUEST_TIMEOUT = 0;
	protected static final int HTTP_REQUEST_TIMEOUT_DURATION = 4 * 1000;
	protected static final int HTTP_REQUEST_TIMEOUT_DURATION_HASNEXT = 1 * 1000;
	
	protected String mUid = "";
	protected WeddingApplication application;
	protected ImageLoader imageLoader;
	protected Handler mainHandler;
	protected Handler workHandler;
	protected SharedPreferences preferences;
	public String currentPageName = null;
	protected Dialog quakeDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		//注册订阅者关系
		EventBus.getDefault().register(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		application = (WeddingApplication) getApplication();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		application.DeviceId = tm.getDeviceId();
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		currentPageName = getLocalClassNameBySelf();
		
		application.metric = metric;
		imageLoader = ImageLoader.getInstance();
		mainHandler = new Handler(this);
		// Needs WeddingApplication.onCreate to have started its HandlerThread; every activity's
		// worker handler shares that one thread.
		Looper looper = application.getWorkLooper();
		workHandler = new Handler(looper, new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				return handleAsynMsg(msg);
			}
		});
		User userInfo = UserStore.fetch(this);
		if (userInfo != null) {
			mUid = userInfo.getUid();
		}
		// The layout is set before initView looks up its views.
		setContentView();
		// 判断当前网络是否可用
        if (!NetworkUtil.isNetworkConnected(this)) {
        	// initData runs on every branch; being offline only adds the network-down dialog.
        	initData();
        	// 对话框网络断开提示
        	onCreateNetWorkNotWorkDialog(this);
        } else {
            // 判断当前网络是否wifi时
        	if (NetworkUtil.isWifiConnected(this)) {
        		initData();
        	} else {
        		initData();
        	}
        }
        initView();
	}
	
	public void onCreateNetWorkNotWorkDialog(Context context) {
		// show() comes before setContentView so the custom layout replaces the dialog's built-in
		// content instead of being overwritten when it is shown.
		quakeDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		quakeDialog.show();
		Window window = quakeDialog.getWindow();
		window.setContentView(R.layout.network_dialog);
		Button btnComplete = (Button) window.findViewById(R.id.complete);
		
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quakeDialog.cancel();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(currentPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
		User userInfo = UserStore.fetch(this); //如果要刷新UI，保证获取有效元素
		if (userInfo != null) {
			mUid = userInfo.getUid();
		}
		updateView();
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(currentPageName);
        MobclickAgent.onPause(this);
		saveData();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//解除订阅者关系
		EventBus.getDefault().unregister(this);
		freeData();
	}
	
	/**
	 * Runs on the application's worker thread for each message sent to workHandler.
	 */
	public abstract boolean handleAsynMsg(Message msg);
	public abstract void initData();
	public abstract void initView();
	public abstract void updateView();
	public abstract void saveData();
	public abstract void freeData();
	public abstract void setContentView();
	/**
     * 定义要订阅的事件，以及对事件的处理
     */
    public abstract void onEventMainThread(HttpResponseEvent evt);
	
	/**
	 * Decodes filePath as an RGB_565 bitmap scaled down by a factor picked from the file's byte
	 * length, not its pixel size; returns null if decoding throws.
	 */
	public static Bitmap createImageThumbnail(String filePath) {
		
		Bitmap bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills opts with the image's dimensions; the
		// bitmap it returns is replaced below.
		bitmap = BitmapFactory.decodeFile(filePath, opts);

		//压缩图片
		File file = new File(filePath);
		if (file.length() > 3000000) {    // 3000kb
			opts.inSampleSize = 10;
		} else if (file.length() > 2500000) {  // 2500kb
			opts.inSampleSize = 8;
		} else if (file.length() > 2000000) {  // 2000kb
			opts.inSampleSize = 8;
		} else if (file.length() > 1500000) { // 1500kb
			opts.inSampleSize = 6;
		} else if (file.length() > 1000000) { // 1000kb
			// Example: a 1,200,000-byte file falls through to this branch, so inSampleSize 4
			// decodes a quarter of the width and height, about 1/16 of the pixels.
			opts.inSampleSize = 4;
		} else if (file.length() > 600000) { // 600kb
			opts.inSampleSize = 2;
		} else {
			opts.inSampleSize = 1;
		}
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;	
		opts.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}
	
    /**
     * Returns the last dot-separated segment of getLocalClassName, used as the analytics page
     * name; for example "activity.AdmiredActivity" yields "AdmiredActivity", and a name with no
     * dot is returned unchanged.
     */
    public String getLocalClassNameBySelf() {
    	String lClssName = getLocalClassName();
    	
    	if (lClssName.contains(".")) {
    		String[] lClassArray = lClssName.replace(".", "@@").split("@@");// 先将点换成@@再以@@为界获取MyDateActivity 
    		lClssName = lClassArray[lClassArray.length-1];
    	}
    	return lClssName;
    }
    
    /**
     * Rounds dp times density to the nearest pixel: at density 1.5, 10 dp gives 15 + 0.5 = 15.5,
     * which truncates to 15.
     */
    public int dip2px(Context context,float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
