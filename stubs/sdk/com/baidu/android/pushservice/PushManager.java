package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for Baidu push's PushManager, whose service can't be had here. Starting push binds this
 * device at once: the app's own push receiver is handed a device id made from the app and the
 * device, as the push server would hand one out.
 */
public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String userId = UUID.nameUUIDFromBytes((context.getPackageName() + device).getBytes()).toString();
		context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("appid", apiKey).putExtra("user_id", userId).putExtra("channel_id", userId));
	}
}
