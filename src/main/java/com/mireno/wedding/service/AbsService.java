/*
 * Base class for the app's services. In onCreate it gets the notification and connectivity
 * managers, the default preferences and the application. It builds a main-thread handler that
 * delivers to the subclass's handleMessage, and a worker handler on the application's work looper
 * that delivers to handleAsynMsg. It then holds a partial wake lock until onDestroy, so subclasses
 * only supply the two message callbacks.
 */
package com.mireno.wedding.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.mireno.wedding.WeddingApplication;
import com.mireno.wedding.util.Debug;

public abstract class AbsService extends Service implements Handler.Callback {
	
	private static final String TAG = AbsService.class.getName();

	/**
	 * 执行UI操作的Handler
	 */
	protected Handler mainHandler;
	
	/**
	 * 执行异步操作的Handler
	 */
	protected Handler workHandler;

	protected WeddingApplication application;
	
	protected NotificationManager notificationManager;
	
	protected ConnectivityManager connectivityManager;
	
	private PowerManager.WakeLock wakeLock;
	
	protected SharedPreferences preferences;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Debug.o(new Exception());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		application = (WeddingApplication) getApplication();
		// Built in onCreate, which runs on the main thread, so this handler uses the main looper.
		mainHandler = new Handler(this);
		// Messages sent here run on the application's work looper thread, not the UI thread.
		workHandler = new Handler(application.getWorkLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				return handleAsynMsg(msg);
			}
		});
		acquireWakeLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.o(new Exception());
		releaseWakeLock();
	}
	
	/**
	 * Called on the work looper thread for each message sent to workHandler.
	 */
	public abstract boolean handleAsynMsg(Message msg);

	/**
	 * 保持CPU运行，直到服务销毁时释放
	 */
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The null check keeps repeated calls from creating a second lock.
		if (null == wakeLock) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		// isHeld avoids releasing a lock that is not held, which would throw; nulling it lets a
		// later acquire create a fresh lock.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
