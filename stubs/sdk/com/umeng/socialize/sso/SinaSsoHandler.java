/*
 * Stand-in for the Umeng social SDK, which cannot be had here. Nothing is sent to any network:
 * shares are only written to the log, and listeners are called back as the SDK would.
 */
package com.umeng.socialize.sso;

/** Sina Weibo single sign-on; no sign-on happens here. */
public class SinaSsoHandler {
}
