/*
 * Stand-in for the WeChat (Tencent MM) open SDK, which cannot be had here. Nothing is sent to
 * WeChat: a request is only written to the log.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Gives the WeChat API object for an app id. */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(appId);
	}
}
