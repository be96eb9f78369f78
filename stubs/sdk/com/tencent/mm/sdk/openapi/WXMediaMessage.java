/*
 * Stand-in for the WeChat (Tencent MM) open SDK, which cannot be had here. Nothing is sent to
 * WeChat: a request is only written to the log.
 */
package com.tencent.mm.sdk.openapi;

/** The message shown in WeChat: title, thumbnail and the shared object. */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public byte[] thumbData;
}
