/*
 * Lets the user choose between camera and album for a photo and hands the choice back through the
 * activity result. The camera and album buttons set RESULT_OK with a "check" extra of "camera" or
 * "albums". Cancel finishes without setting a result, so the caller gets the default canceled
 * result.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;

public class CheckPhotoActivity extends AbsActivity {
	private Button check_photo_cancel, check_photo_camera, check_photo_albums;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The launching intent is returned as the result data, so any extras it carried come back
		// alongside "check".
		Intent intent = getIntent();
		switch (v.getId()) {
		case R.id.item_popupwindows_camera:

			intent.putExtra("check", "camera");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.item_popupwindows_Photo:
			intent.putExtra("check", "albums");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.item_popupwindows_cancel:
			finish();
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.item_popupwindows);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {

		check_photo_albums = (Button) findViewById(R.id.item_popupwindows_Photo);
		check_photo_albums.setOnClickListener(this);
		check_photo_camera = (Button) findViewById(R.id.item_popupwindows_camera);
		check_photo_camera.setOnClickListener(this);
		check_photo_cancel = (Button) findViewById(R.id.item_popupwindows_cancel);
		check_photo_cancel.setOnClickListener(this);
	}

	@Override
	public void saveData() {
	}

	@Override
	public void freeData() {
	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {

	}
}
