package com.mireno.wedding.util;

import android.os.Environment;

/**
 * Device storage facts.
 */
public class ySysInfoUtils {
	/**
	 * The external storage (SD card) root; callers check that it is mounted.
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
