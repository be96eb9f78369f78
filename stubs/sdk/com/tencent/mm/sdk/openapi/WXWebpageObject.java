/*
 * Stand-in for the WeChat (Tencent MM) open SDK, which cannot be had here. Nothing is sent to
 * WeChat: a request is only written to the log.
 */
package com.tencent.mm.sdk.openapi;

/** A web page to share. */
public class WXWebpageObject {
	public String webpageUrl;
}
