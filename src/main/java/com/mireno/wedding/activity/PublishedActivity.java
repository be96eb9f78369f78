package com.mireno.wedding.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.util.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images picked for a new work (Bimp.drr) as thumbnails. Back leaves Bimp.drr as it
 * is, so the pick survives a return to the picker or the camera.
 */
public class PublishedActivity extends AbsActivity {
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
		for (String path : new ArrayList<String>(Bimp.drr)) {
			bitmaps.add(createImageThumbnail(path));
		}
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
		}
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
