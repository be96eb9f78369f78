/*
 * Opens the page named by the WeddingManager.KEY_XISHI_URL extra in a WebView with JavaScript on.
 * A plain WebViewClient keeps navigation inside it.
 */
package com.mireno.wedding.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;

/**
 * Shows the web page given by the "url" extra (WeddingManager.KEY_XISHI_URL). Links open inside
 * the page.
 */
public class WebviewActivity extends AbsActivity {
	private WebView webView;
	private String url;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initData() {
		// Read in initData because initView loads whatever this field holds.
		url = getIntent().getStringExtra(WeddingManager.KEY_XISHI_URL);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		findViewById(R.id.webview_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a client, a tapped link would leave the app for the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_back:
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
		// Releases the WebView when the activity frees its data; it is not touched after this.
		webView.destroy();
	}
}
