/*
 * Sets up logging, analytics, the manager and the image and HTTP utilities when the process
 * starts. It then starts one background HandlerThread and posts itself onto it, so run() parses
 * areas and copies the default head and background images off the main thread. Activities take
 * that thread's Looper through getWorkLooper and fill the shared metric and DeviceId fields;
 * exit() stops the loop.
 */
package com.mireno.wedding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.frontia.FrontiaApplication;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.Area;
import com.mireno.wedding.model.ExpertType;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.ImageUtil;
import com.mireno.wedding.util.yLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WeddingApplication extends FrontiaApplication implements  Runnable{
	  
	private static final String TAG = "WeddingApplication";
	
	public DisplayMetrics metric;
	public String DeviceId;
	public Area[] areas;
	public List<ExpertType> jobTypeList = new ArrayList<ExpertType>();
	private  HandlerThread handlerThread;
	private Looper looper;
	private Handler workHandler;
	
	@Override
    public void onCreate() {
        super.onCreate();
        yLog.isDebug = BuildConfig.DEBUG;
        
        // Automatic per-activity duration tracking is turned off; AbsActivity reports page start
        // and end itself in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        WeddingManager.init(WeddingApplication.this);
        //创建应用缓存目录
        WeddingManager.createAppDir();
        ImageUtil.getInstance().init(getApplicationContext());
        HttpUtil.getInstance().init(getApplicationContext());
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // getLooper waits until the new thread has prepared its Looper, so the handler below is
        // bound to a live loop.
        looper = handlerThread.getLooper();
        workHandler = new Handler(looper);
        workHandler.post(this);
    }
	
	public Handler getWorkHandler() {
		return workHandler;
	}
	
	public Looper getWorkLooper() {
		return looper;
	}
	
	public void exit() {
		looper.quit();
	}

	@Override
	public void run() {
	    // 初始化区域
        WeddingManager.parseArea();
        WeddingManager.copyDefaultHead();
        WeddingManager.copyDefaultBackground();
	}
}
