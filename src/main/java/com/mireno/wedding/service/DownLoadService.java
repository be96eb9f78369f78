/*
 * Downloads the file named by the "downloadUrl" extra into the app's data cache directory as
 * "<title>.apk" and reports through notification 0. onStartCommand sets up the paths and the
 * notification builder, then runs updateRunnable on a new thread. downloadUpdateFile streams the
 * HTTP body to the file and posts DOWNLOADING progress messages. The runnable then posts
 * DOWNLOAD_COMPLETE if the bytes written equal updateTotalSize, or DOWNLOAD_FAIL otherwise.
 * updateHandler runs on the main thread, redraws the notification, points it at an install intent
 * on success, and stops the service on success or failure.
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
import android.support.v4.app.NotificationCompat;

import com.mireno.wedding.R;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.manager.WeddingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
	
	private String title = "";
	
	private File updateDir = null;
	private File updateFile = null;
	
	/**
	 * Written by the worker thread: the server's Content-Length, or -1 when none is sent; the size
	 * check in updateRunnable compares against it.
	 */
	private int updateTotalSize;
	
	private NotificationCompat.Builder builder;
	
	private NotificationManager mNotificationManager;
	
	private Intent updateIntent = null; 
	private PendingIntent updatePendingIntent = null; 
	
	private String downloadUrl = "";
	
	private static final int DOWNLOAD_COMPLETE = 0;  
	private static final int DOWNLOAD_FAIL = 1;    
	private static final int DOWNLOADING = 2; 
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The title is used both in the notification text and as the saved file's base name.
		title = intent.getStringExtra("title");
		downloadUrl = intent.getStringExtra("downloadUrl");
		//创建文件  
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
			updateDir = new File(WeddingManager.getDataCahce());
			// getName keeps only the last path segment, so a title of "a/b" saves "b.apk" directly
			// in updateDir.
			updateFile = new File(updateDir.getPath(), new File(title + ".apk").getName());  
		}  
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		updateIntent = new Intent(this, HomeActivity.class);   
		// While downloading, tapping the notification opens HomeActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);  
		// 设置通知栏显示内容  
		builder = new NotificationCompat.Builder(this)  
		.setSmallIcon(R.drawable.ic_launcher)  
		.setContentTitle(title + "下载")
		.setContentText("开始下载" + title)
		.setContentIntent(updatePendingIntent);
		builder.setAutoCancel(true);
		// The network work runs on its own thread; doing it on the main thread would throw
		// NetworkOnMainThreadException.
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程  
		// Not sticky: a restart after the process is killed would come with a null intent.
		return START_NOT_STICKY;
	}
	
	class updateRunnable implements Runnable{  
		public void run() {  
			try {  
				if (!updateDir.exists()) {  
					updateDir.mkdirs();  
				}  
				if (!updateFile.exists()) {  
					updateFile.createNewFile();  
				}  
				long downloadSize = downloadUpdateFile(downloadUrl, updateFile);  
				// Example: Content-Length 5000 and 5000 bytes read means complete; a cut-off
				// stream of 4000 bytes means fail.
				if (downloadSize == updateTotalSize){  
					Message message = updateHandler.obtainMessage();  
					message.what = DOWNLOAD_COMPLETE;    
					updateHandler.sendMessage(message);  
				}else{  
					Message message = updateHandler.obtainMessage();  
					message.what = DOWNLOAD_FAIL;    
					updateHandler.sendMessage(message);  
				}  
			} catch (Exception ex) {  
				ex.printStackTrace();  
				// Any exception, such as a malformed URL, a timeout or a file error, is reported
				// as a failure.
				updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}  
		}  
	}
	
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		// Reset so that a size from an earlier run is never compared.
		updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);// 读取URL
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);//设置连接的超时为10秒
			httpConnection.setReadTimeout(20000);
			// HttpURLConnection returns -1 here when the response has no Content-Length.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = httpConnection.getInputStream();
				// Opened with append false, so any earlier contents of the file are overwritten.
				fos = new FileOutputStream(saveFile, false);
				// read in 4k bytes
				byte[] buffer = new byte[4096];
				int readsize = 0;
				int per = 0;
				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// Without a Content-Length (-1) there is no percentage to show.
					if (updateTotalSize > 0 && ((downloadCount == 0)
							|| (int) (totalSize * 100 / updateTotalSize) - 5 > downloadCount)) {
						downloadCount += 5;
						per = (int) (totalSize * 100 / updateTotalSize);
						Message msg = updateHandler.obtainMessage();
						msg.arg1 = per;
						msg.what = DOWNLOADING;
						updateHandler.sendMessage(msg);
					} else {
						continue;
					}
				}
				// Without a Content-Length the file is whole when the stream ends.
				if (updateTotalSize < 0) {
					// Adopting the bytes actually read makes the equality check in updateRunnable
					// succeed for a stream that ended normally.
					updateTotalSize = (int) totalSize;
				}
			} else {
				// A non-200 response posts failure here and returns 0 bytes.
				Message message = updateHandler.obtainMessage();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		} finally {
			// Runs whether the copy finished or threw, so the connection and both streams are
			// always released.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
	
	/**
	 * Created while the service is constructed on the main thread, so messages are handled there
	 * and may update the notification.
	 */
	private Handler updateHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case DOWNLOAD_COMPLETE:  
                //点击安装PendingIntent  
                Uri uri = Uri.fromFile(updateFile);  
                Intent installIntent = new Intent(Intent.ACTION_VIEW);  
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");    
                updatePendingIntent = PendingIntent.getActivity(DownLoadService.this, 0, installIntent, 0);    
                builder.setContentText(title + "下载完成")
                .setContentIntent(updatePendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setProgress(0, 0, false);
                // Same ID 0 as the progress updates, so this replaces that notification instead of
                // adding one.
                mNotificationManager.notify(0, builder.build());
                // The service stops, but the notification stays until it is tapped, because
                // autoCancel is set.
                stopSelf();
                break;  
            case DOWNLOAD_FAIL:  
                //下载失败  
            	builder.setContentText(title + "下载失败")
            	.setProgress(0, 0, false);
            	mNotificationManager.notify(0, builder.build());
            	stopSelf();
                break;  
            case DOWNLOADING:  
            	// arg1 carries the whole percentage computed in downloadUpdateFile.
            	builder.setContentText("已下载" + msg.arg1 + "%")
            	.setProgress(100, msg.arg1, false);
            	mNotificationManager.notify(0, builder.build());
            	break;  
            default:  
                stopSelf();  
                break;  
            }  
        }  
    };  
}
