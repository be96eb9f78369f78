/*
 * Debug and info logging, gated by one static flag.
 */
package com.mireno.wedding.util;

import android.util.Log;

/**
 * Log wrapper that writes only while isDebug is set (WeddingApplication sets it from
 * BuildConfig.DEBUG).
 */
public class yLog {
	/**
	 * Off by default, so anything logged before it is set to true is dropped.
	 */
	public static boolean isDebug = false;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
}
