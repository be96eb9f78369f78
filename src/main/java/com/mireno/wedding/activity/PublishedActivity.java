/*
 * Lets the user title and price a work built from the paths in Bimp.pickedPaths, then posts it.
 * initData asks the worker thread to decode a thumbnail per path. handleAsynMsg builds the list
 * and hands it back through mainHandler. handleMessage swaps it into thumbs and refreshes the
 * grid. publish sends the form and files as a multipart post under a progress dialog, which every
 * response handler closes.
 */
package com.mireno.wedding.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.util.Bimp;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Publishes a new work: the images picked for it (Bimp.pickedPaths, shown as thumbnails), a title and a
 * price range go to "user/opus_add". Back leaves Bimp.pickedPaths as it is, so the pick survives a return
 * to the picker or the camera; a published work empties it and has the works list reload.
 */
public class PublishedActivity extends AbsActivity {
	/**
	 * Empty until decoding finishes, so the grid first shows no cells. handleMessage replaces the
	 * list as a whole instead of changing it in place.
	 */
	private List<Bitmap> thumbs = new ArrayList<Bitmap>();
	private BaseAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_published);
	}

	@Override
	public void initData() {
		// Decoding runs on the worker thread; handleMessage shows the result.
		workHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Iterates over a copy, so a change to Bimp.pickedPaths during decoding cannot break the
		// loop.
		for (String path : new ArrayList<String>(Bimp.pickedPaths)) {
			bitmaps.add(createImageThumbnail(path));
		}
		// what is 0 and obj is the bitmap list, in the same order as the paths.
		mainHandler.obtainMessage(0, bitmaps).sendToTarget();
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		thumbs = (List<Bitmap>) msg.obj;
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void initView() {
		findViewById(R.id.published_back).setOnClickListener(this);
		findViewById(R.id.published_submit).setOnClickListener(this);
		// Cell height, from dip2px(this, 80). Cells fill the column width and crop the image to
		// this height.
		final int size = dip2px(this, 80);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return thumbs.size();
			}

			@Override
			public Object getItem(int position) {
				return thumbs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is; only its bitmap changes.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(PublishedActivity.this);
					iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				iv.setImageBitmap(thumbs.get(position));
				return iv;
			}
		};
		((GridView) findViewById(R.id.published_grid)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.published_back:
			finish();
			break;
		case R.id.published_submit:
			publish();
			break;
		}
	}

	private void publish() {
		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		// The title is trimmed, and the prices go as typed. No check is made that they are numbers
		// or that start is at most end.
		params.put("title", ((EditText) findViewById(R.id.published_name)).getText().toString().trim());
		params.put("price_start", ((EditText) findViewById(R.id.published_price_start)).getText().toString());
		params.put("price_end", ((EditText) findViewById(R.id.published_price_end)).getText().toString());
		try {
			// Files go as pic0 to picN-1 in pick order; three picks send pic0, pic1 and pic2.
			for (int i = 0; i < Bimp.pickedPaths.size(); i++) {
				params.put("pic" + i, new File(Bimp.pickedPaths.get(i)));
			}
		} catch (FileNotFoundException e) {
			Debug.o(e);
		}
		// Each onSuccess and onFailure path below closes this dialog.
		TipTool.onCreateProgressDialog(this);
		HttpUtil.getInstance().post("user/opus_add", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				TipTool.onDestroyProgressDialog();
				try {
					// The server's msg is shown whether or not the post succeeded.
					TipTool.onCreateToastDialog(PublishedActivity.this, response.getString("msg"));
					if (statusCode == 200 && response.getInt("ret") == 0) {
						// Only success clears the pick and flags the works list for reload. Any
						// failure keeps the pick, so the user can retry.
						Bimp.pickedPaths.clear();
						WeddingManager.isRefreshProduction = true;
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failure only closes the dialog; the form and the pick stay as they were.
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
				TipTool.onDestroyProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}

	@Override
	public void updateView() {
	}

	@Override
	public void saveData() {
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	@Override
	public void freeData() {
	}
}
