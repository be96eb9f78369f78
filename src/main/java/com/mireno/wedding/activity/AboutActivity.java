package com.mireno.wedding.activity;

import android.content.pm.PackageManager;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;

/**
 * "About" screen opened from SettingActivity: the app name and the installed versionName.
 */
public class AboutActivity extends AbsActivity {
	private String versionName = "";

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
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.about_back).setOnClickListener(this);
		TextView tvVersion = (TextView) findViewById(R.id.about_version);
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
