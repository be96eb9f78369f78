/*
 * Shows the splash layout for one second, then opens either the first-start guide or the home
 * screen and closes itself.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;

public class SplashActivity extends AbsActivity implements Runnable{
	
	private boolean isFirstStart ;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void initData() {
		// Defaults to true, so the guide keeps opening until SplashWelcomeActivity stores false.
		isFirstStart = preferences.getBoolean("is_first_start",true);
	}

	@Override
	public void initView() {
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void saveData() {
	}

	@Override
	public void updateView() {
		// Posts this activity's own run() on mainHandler, to execute one second later.
		mainHandler.postDelayed(this, 1000);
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

	@Override
	public void run() {
		 if(isFirstStart){
			 //第一次启动 ，引导页
	         startActivity(new Intent(this, SplashWelcomeActivity.class));
		 }else{
			 // 普通启动
			 startActivity(new Intent(this, HomeActivity.class));
		 }
		 // finish() removes the splash, so pressing Back on the next screen does not return here.
		 finish();
	}
}
