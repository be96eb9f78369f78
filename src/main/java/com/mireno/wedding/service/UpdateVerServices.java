/*
 * Downloads an APK from the URL passed in the binding intent, shows its progress in a custom
 * notification, and opens the package installer on the finished file. onBind does all the setup.
 * It picks a cache directory, derives the target path, records that path in the "wedding_ver"
 * preferences, posts the notification and hands a yFileBean to yMthreadDownLoad. The downloader
 * reports back through the handler. The handler updates the notification and, once the download
 * completes or the file already exists, opens the APK and stops the service.
 */
package com.mireno.wedding.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.mireno.wedding.R;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.model.yFileBean;
import com.mireno.wedding.util.yLog;
import com.mireno.wedding.util.yMthreadDownLoad;
import com.mireno.wedding.util.yShareFileUtils;
import com.mireno.wedding.util.ySysInfoUtils;

import java.io.File;

public class UpdateVerServices extends Service {

	private final String TAG = "UpdateVerServices";

	private String currentTempFilePath = "";

	// 保存在自己路径下子目录
	private File updateDir;
	// 本地版本
	private yShareFileUtils mShareFileUtils;

	private String apkUrl = "";

	private NotificationManager mNotificationManager;

	private Notification mNotification;

	/**
	 * Last progress percentage seen by the handler; it decides when the notification is reposted.
	 */
	private int downloadCount = 0;

	private yFileBean mFileBean;

	@Override
	public IBinder onBind(Intent intent) {
		yLog.d(TAG, "onBind:");

		mShareFileUtils = new yShareFileUtils();
		mShareFileUtils.initSharePre(this, "wedding_ver", Context.MODE_PRIVATE);

		// External storage is used when it is mounted, otherwise the app's private files
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(ySysInfoUtils.getSDPath(), "/wedding/cache/");
		} else {
			updateDir = getFilesDir();
		}

		yLog.i(TAG, "updateDir:" + updateDir.getPath());

		apkUrl = intent.getStringExtra("apkUrl");

		yLog.i(TAG, "apkUrl:" + apkUrl);

		// Only URLs containing "http" start a download; any other value just returns without a
		// notification.
		if (apkUrl.contains("http")) {

			// The file name is the URL's hashCode, so the same URL always maps to the same path;
			// e.g. a hash of -123 gives "<updateDir>/-123.apk".
			String cacheFileName = new StringBuilder().append(apkUrl.hashCode()).toString();

			currentTempFilePath = new StringBuilder().append(updateDir.getPath()).append("/").append(cacheFileName).append(".apk").toString();

			mShareFileUtils.setString("update_ver_url", currentTempFilePath);

			mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE); // 下载任务栏信息
			mNotification = new Notification(R.drawable.ic_launcher, "最新版本更新中，请稍候...", System.currentTimeMillis());
			mNotification.contentView = new RemoteViews(this.getPackageName(), R.layout.updata_nitification);

			Intent updateIntent = new Intent(this, HomeActivity.class);

			mNotification.contentIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

			// The notification starts at 0 of 100 with "0%" before any progress arrives.
			mNotification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
			mNotification.contentView.setTextViewText(R.id.txtProgress, "0%");
			// R.id.admired is the notification id for every later notify and cancel, so all
			// updates replace this single entry.
			mNotificationManager.notify(R.id.admired, mNotification);// 将Notification 传递给 NotificationManager

			doDownloadTheFile(apkUrl);
		}
		// Binding returns no IBinder; the bind call serves only to start the download.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		yLog.d(TAG, "onCreate:");
	}

	private void doDownloadTheFile(String strPath) {

		// The bean carries the handler so the downloader can post its progress and result messages
		// back to this service.
		mFileBean = new yFileBean();
		mFileBean.mContext = this;
		mFileBean.mHandler = handler;
		mFileBean.mSavePath =updateDir.getPath();
		mFileBean.mSaveFullPath = currentTempFilePath;
		mFileBean.mUrl = strPath;

		new yMthreadDownLoad(mFileBean).startDownLoad();
	}

	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001: {
				// 下载进度
				yFileBean rFileBean = (yFileBean) msg.obj;

				// Percentage in integer arithmetic, e.g. 3,500,000 of 7,000,000 bytes gives 50.
				int tCurrentCount = (mFileBean.mCompleteSize * 100) / mFileBean.mFileSize;

				mNotification.contentView.setViewVisibility(R.id.progressBarLayout, View.VISIBLE);
				mNotification.contentView.setProgressBar(R.id.progressBar, 100, tCurrentCount, false);
				mNotification.contentView.setTextViewText(R.id.txtProgress, tCurrentCount + "%");

				// downloadCount holds the previous percentage, so the notification is reposted
				// only when that previous value is 0 or a multiple of 10; e.g. a step from 20 to
				// 23 reposts, from 23 to 27 does not.
				if ((downloadCount == 0) || (downloadCount % 10 == 0)) {
					yLog.i(TAG, "downloadCount:" + downloadCount);
					mNotificationManager.notify(R.id.admired, mNotification);
				}

				downloadCount = tCurrentCount;

				// Completion is judged from the sizes carried in the message's bean.
				if (rFileBean.mFileSize == rFileBean.mCompleteSize) {
					// 此时当前下载完成
					mNotification.defaults = Notification.DEFAULT_SOUND;// 设置产生的背景音为默认的
					mNotification.contentView.setViewVisibility(R.id.progressBarLayout, View.GONE);
					mNotification.contentView.setTextViewText(R.id.progressBar, "下载完成");

					// The progress notification is removed before the installer opens.
					mNotificationManager.cancel(R.id.admired);
					openFile(new File(rFileBean.mSaveFullPath));
					stopSelf();
				}
			}
				break;
			// Deletes the temp file and restarts the download with the same bean.
			case 1002: {
				yLog.i(TAG, "本地文件存在问题需要重新下载");
				delFile();
				new yMthreadDownLoad(mFileBean).startDownLoad();
			}
				break;
			// Handled like a finished download: opens whatever file sits at the computed temp
			// path.
			case 1003: {
				// 此时当前下载完成
				mNotificationManager.cancel(R.id.admired);
				openFile(new File(currentTempFilePath));
				stopSelf();
			}
				break;

			// On failure the notification stays visible with the failure text while the service
			// stops.
			case 1005:
				// 下载失败
				mNotification.contentView.setViewVisibility(R.id.progressBarLayout, View.GONE);
				mNotification.contentView.setTextViewText(R.id.txtProgress,"下载失败！");
				mNotificationManager.notify(R.id.admired, mNotification);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};


	private void openFile(File f) {
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from a Service context rather than
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), getMIMEType(f));
		startActivity(intent);
	}

	public void delFile() {
		File myFile = new File(currentTempFilePath);
		if (myFile.exists()) {
			yLog.i(TAG, myFile.getName() + "删除成功");
			myFile.delete();
		}
	}

	/**
	 * Always the APK MIME type whatever the file, so ACTION_VIEW resolves to the package
	 * installer.
	 */
	private String getMIMEType(File f) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onUnbind(Intent intent) {
		yLog.d(TAG, "onUnbind:");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		yLog.d(TAG, "onDestroy:");
		yLog.i(TAG, "服务停止.......");
	}
}
