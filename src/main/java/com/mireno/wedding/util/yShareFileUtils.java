package com.mireno.wedding.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file: initSharePre opens it, setString writes one value.
 */
public class yShareFileUtils {
	private SharedPreferences sharedPreferences;

	public void initSharePre(Context context, String name, int mode) {
		sharedPreferences = context.getSharedPreferences(name, mode);
	}

	public void setString(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}
}
