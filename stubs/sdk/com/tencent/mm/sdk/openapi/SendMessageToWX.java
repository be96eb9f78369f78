/*
 * Stand-in for the WeChat (Tencent MM) open SDK, which cannot be had here. Nothing is sent to
 * WeChat: a request is only written to the log.
 */
package com.tencent.mm.sdk.openapi;

/** Send-message request to WeChat. */
public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
