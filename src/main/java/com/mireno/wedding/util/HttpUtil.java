/*
 * Lazily created singleton around one AsyncHttpClient. get and post prefix the configured base URL
 * and return at once, and results are delivered to the handler.
 */
package com.mireno.wedding.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;

/**
 * The app's one HTTP client. Callers pass paths relative to the server's API base, which comes
 * from the server_url setting.
 */
public class HttpUtil {
	private static HttpUtil instance;
	private AsyncHttpClient client = new AsyncHttpClient();
	private String baseUrl = "";

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void init(Context context) {
		// Must run before the first request: until then baseUrl is empty and the path alone is
		// used as the URL.
		baseUrl = context.getString(R.string.server_url);
	}

	public void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// Plain concatenation, so exactly one of baseUrl and path should carry the joining slash.
		client.get(baseUrl + path, params, handler);
	}

	public void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(baseUrl + path, params, handler);
	}
}
