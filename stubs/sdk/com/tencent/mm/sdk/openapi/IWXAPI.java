/*
 * Stand-in for the WeChat (Tencent MM) open SDK, which cannot be had here. Nothing is sent to
 * WeChat: a request is only written to the log.
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

/** WeChat API: registerApp and sendReq log and report success. */
public class IWXAPI {
	private static final String TAG = "WXApiStandIn";
	private String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		Log.i(TAG, "registerApp " + appId);
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		WXMediaMessage msg = req.message;
		Log.i(TAG, appId + " sendReq " + req.transaction + " scene " + req.scene + ": " + msg.title + " "
				+ (msg.mediaObject == null ? null : msg.mediaObject.webpageUrl)
				+ ", thumb " + (msg.thumbData == null ? 0 : msg.thumbData.length) + " bytes");
		return true;
	}
}
