/*
 * Stand-in for the Umeng social SDK, which cannot be had here. Nothing is sent to any network:
 * shares are only written to the log, and listeners are called back as the SDK would.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/** Share service: postShare logs the share and reports onStart, then onComplete with 200. */
public class UMSocialService {
	private static final String TAG = "UMSocialStandIn";
	private String descriptor;
	private SocializeConfig config = new SocializeConfig();
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Log.i(TAG, descriptor + " share to " + platform + ", image " + shareImage);
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
