/*
 * Reads the installed versionName and versionCode, shows the name, and compares versionCode with
 * the release code from the server. initData fills both fields and only then calls checkUpdate,
 * because the comparison reads versionCode. The response handler binds UpdateVerServices through
 * the application context with the static, empty updateConnection. The binding exists only to
 * create the service.
 */
package com.mireno.wedding.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.service.UpdateVerServices;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * "About" screen opened from SettingActivity: the app name and the installed versionName. It asks
 * "other/version" for the newest release; when its code is above the installed versionCode,
 * UpdateVerServices is bound with the release's apkUrl and downloads it.
 */
public class AboutActivity extends AbsActivity {
	/**
	 * Starts as "" so the version line still formats if the package lookup fails.
	 */
	private String versionName = "";
	/**
	 * Stays 0 if the package lookup fails, so then any release code above 0 counts as newer.
	 */
	private int versionCode;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initData() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkUpdate();
	}

	private void checkUpdate() {
		RequestParams params = new RequestParams();
		params.put("type", "1");
		HttpUtil.getInstance().get("other/version", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					// optJSONObject gives null when "data" is missing. data.getInt then throws,
					// and the catch below swallows it, so no update starts.
					JSONObject data = response.optJSONObject("data");
					// Only a strictly higher code triggers a download. For example, installed 12
					// and server 13 binds the service; 12 against 12 does nothing.
					if (statusCode == 200 && response.getInt("ret") == 0 && data.getInt("code") > versionCode) {
						Intent intent = new Intent(AboutActivity.this, UpdateVerServices.class);
						intent.putExtra("apkUrl", data.getString("url"));
						// Bound through the application, so the download outlives this screen.
						getApplicationContext().bindService(intent, updateConnection, BIND_AUTO_CREATE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Static, so it holds no reference to this activity while the application-level binding lasts.
	 * Both callbacks are empty because nothing is called on the service.
	 */
	private static final ServiceConnection updateConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void initView() {
		findViewById(R.id.about_back).setOnClickListener(this);
		TextView tvVersion = (TextView) findViewById(R.id.about_version);
		// Fills the about_version string with whatever versionName holds at this point.
		tvVersion.setText(getString(R.string.about_version, versionName));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;
		}
	}

	@Override
	public void updateView() {
	}

	@Override
	public void saveData() {
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	@Override
	public void freeData() {
	}
}
