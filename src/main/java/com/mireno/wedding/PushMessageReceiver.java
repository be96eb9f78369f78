/*
 * Writes the device id to the default shared preferences under "user_id" when the push service
 * reports a bind, but only when errorCode is 0.
 */
package com.mireno.wedding;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * Receives the push device id once push is bound, and keeps it as "user_id", which login,
 * registration and logout send as user_dev_id.
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			// commit() writes synchronously. A failed bind leaves any earlier "user_id" as it was.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", userId).commit();
		}
	}
}
