package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Baidu Frontia's push receiver base, whose SDK can't be had here. It hands the
 * result of binding, sent by the stand-in PushManager, to onBind.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		onBind(context, 0, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
				intent.getStringExtra("channel_id"), null);
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
}
