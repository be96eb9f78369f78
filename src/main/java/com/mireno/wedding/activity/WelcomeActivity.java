/*
 * Shows the first-run choice between two roles. Tapping either saves whether the expert role was
 * picked, marks first start as done, opens HomeActivity and closes this screen.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;

public class WelcomeActivity extends AbsActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		// INVISIBLE hides the header bar but keeps its space in the layout.
		findViewById(R.id.header_bar).setVisibility(View.INVISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.wedding_expert);
		findViewById(R.id.single).setOnClickListener(this);
		findViewById(R.id.expert).setOnClickListener(this);
	}

	@Override
	public void saveData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.single:
			preferences.edit().putBoolean("is_expert", false).commit();
			break;

		case R.id.expert:
			preferences.edit().putBoolean("is_expert", true).commit();
			break;
		}

		// Runs after the switch for any click, and commit() writes synchronously, so both flags
		// are saved before HomeActivity starts.
		preferences.edit().putBoolean("is_first_start", false).commit();
		startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
		finish();

	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {

	}

	@Override
	public void freeData() {


	}
}
