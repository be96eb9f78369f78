/*
 * Stand-in for the Umeng social SDK, which cannot be had here. Nothing is sent to any network:
 * shares are only written to the log, and listeners are called back as the SDK would.
 */
package com.umeng.socialize.bean;

import android.util.Log;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;

/** Share settings. No OAuth dialog is ever shown, so the follow listener is never called. */
public class SocializeConfig {
	private static final String TAG = "UMSocialStandIn";

	public void setSsoHandler(SinaSsoHandler handler) {
		Log.i(TAG, "setSsoHandler " + handler);
	}

	public void addFollow(SHARE_MEDIA platform, String uid) {
		Log.i(TAG, "addFollow " + platform + " " + uid);
	}

	public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
		Log.i(TAG, "setOauthDialogFollowListener");
	}
}
