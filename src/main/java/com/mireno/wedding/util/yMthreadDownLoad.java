/*
 * Resumable single-thread download. The number of bytes already on disk becomes the Range start.
 * The response then decides the total size and where writing begins, and each chunk written
 * updates the caller's bean and posts a message.
 */
package com.mireno.wedding.util;

import android.os.Message;

import com.mireno.wedding.model.yFileBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads bean.mUrl to bean.mSaveFullPath on its own thread, going on from the bytes already
 * in the file with a Range request. It reports to bean.mHandler: 1001 progress, 1002 the local
 * file is longer than the remote one, 1003 the file is already complete, 1005 failed. Each
 * message carries a copy of the bean as it was then; the bean itself holds the latest state.
 */
public class yMthreadDownLoad {
	/**
	 * Shared with the thread that started the download: this worker writes the bean's sizes and
	 * positions and polls isInterrupt, with no locking.
	 */
	private final yFileBean bean;

	public yMthreadDownLoad(yFileBean bean) {
		this.bean = bean;
	}

	public void startDownLoad() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download();
				} catch (IOException e) {
					e.printStackTrace();
					send(1005);
				}
			}
		}).start();
	}

	private void download() throws IOException {
		File file = new File(bean.mSaveFullPath);
		new File(bean.mSavePath).mkdirs();
		// A missing file has length 0, so a fresh start asks for "bytes=0-".
		int local = (int) file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(bean.mUrl).openConnection();
		conn.setConnectTimeout(bean.mTimeOut);
		conn.setReadTimeout(bean.mTimeOut);
		conn.setRequestProperty("Range", "bytes=" + local + "-");
		try {
			int code = conn.getResponseCode();
			// 206 and 416 give the whole size after the "/" of Content-Range; 200 sends the whole file.
			String range = conn.getHeaderField("Content-Range");
			if ((code == HttpURLConnection.HTTP_PARTIAL || code == 416) && range != null) {
				bean.mFileSize = Integer.parseInt(range.substring(range.lastIndexOf('/') + 1).trim());
			} else if (code == HttpURLConnection.HTTP_OK) {
				// An unknown length comes back as -1 and is reported as 1005 below.
				bean.mFileSize = conn.getContentLength();
			} else {
				bean.mFileSize = 0;
			}
			if (bean.mFileSize <= 0) {
				send(1005);
				return;
			}
			// With 1000 bytes on disk and a size of 1000, nothing is fetched.
			if (local == bean.mFileSize) {
				bean.mCompleteSize = local;
				send(1003);
				return;
			}
			// With 1200 bytes on disk and a size of 1000, the local file is kept and only 1002 is
			// sent.
			if (local > bean.mFileSize || code == 416) {
				send(1002);
				return;
			}
			// A 200 means the server ignored Range and sends from byte 0, so writing restarts at
			// the beginning.
			if (code == HttpURLConnection.HTTP_OK) {
				local = 0;
			}
			bean.mStartPos = local;
			bean.mEndPos = bean.mFileSize - 1;
			bean.mCompleteSize = local;
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				// Truncates the file to the resume point, which after a 200 discards the old
				// contents.
				out.setLength(local);
				out.seek(local);
				byte[] buffer = new byte[8192];
				int n;
				// isInterrupt is checked before each read, so a stop takes effect after the
				// current chunk and leaves a partial file to resume from.
				while (!bean.isInterrupt && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					bean.mCompleteSize += n;
					send(1001);
				}
			} finally {
				out.close();
				in.close();
			}
			// A stream that ends early counts as a failure, but a stopped download sends nothing
			// more.
			if (bean.mCompleteSize != bean.mFileSize && !bean.isInterrupt) {
				send(1005);
			}
		} finally {
			conn.disconnect();
		}
	}

	private void send(int what) {
		// The copy is a snapshot the handler can read while this thread keeps changing the bean;
		// isInterrupt is not copied.
		yFileBean copy = new yFileBean();
		copy.mStartPos = bean.mStartPos;
		copy.mEndPos = bean.mEndPos;
		copy.mCompleteSize = bean.mCompleteSize;
		copy.mUrl = bean.mUrl;
		copy.mFileSize = bean.mFileSize;
		copy.mTimeOut = bean.mTimeOut;
		copy.mSavePath = bean.mSavePath;
		copy.mSaveFullPath = bean.mSaveFullPath;
		copy.mContext = bean.mContext;
		copy.mHandler = bean.mHandler;
		Message.obtain(bean.mHandler, what, copy).sendToTarget();
	}
}
