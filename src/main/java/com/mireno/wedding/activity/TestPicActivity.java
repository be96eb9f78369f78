/*
 * Lists the device's images from MediaStore and toggles their paths in the shared
 * Bimp.pickedPaths. initData sends MSG_LOAD_IMAGES to the worker thread. handleAsynMsg queries and
 * builds ImageItems, and handleMessage swaps them into imageList on the main thread. onItemClick
 * keeps each item's isSelected equal to whether its path is in Bimp.pickedPaths. "Done" hands over
 * to PublishedActivity and closes this screen.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.AsyncImageAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.model.ImageItem;
import com.mireno.wedding.util.Bimp;
import com.mireno.wedding.util.TipTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Local album picker for publishing a work. It lists the device's images, newest first, and a
 * tick adds or removes the image's path in Bimp.pickedPaths, which holds at most 9. "完成" opens
 * PublishedActivity.
 */
public class TestPicActivity extends AbsActivity implements AdapterView.OnItemClickListener {
	/**
	 * Cap on Bimp.pickedPaths, enforced only in onItemClick.
	 */
	private static final int MAX_PICK = 9;
	/**
	 * Used both for the request to the worker thread and for the reply to the main thread.
	 */
	private static final int MSG_LOAD_IMAGES = 0;
	/**
	 * Replaced wholesale by handleMessage. Empty until the query returns, so taps before then
	 * cannot reach an item.
	 */
	private List<ImageItem> imageList = new ArrayList<ImageItem>();
	private PicAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_test_pic);
	}

	@Override
	public void initData() {
		// The MediaStore query runs on the worker thread; handleMessage shows its result.
		workHandler.sendEmptyMessage(MSG_LOAD_IMAGES);
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		List<ImageItem> items = new ArrayList<ImageItem>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		// Newest first by DATE_ADDED. A null cursor leaves the list empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				// Indexes 0 and 1 follow the order of the columns array.
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Paths already picked (by an earlier visit) show ticked.
				item.isSelected = Bimp.pickedPaths.contains(item.imagePath);
				items.add(item);
			}
			cursor.close();
		}
		mainHandler.obtainMessage(MSG_LOAD_IMAGES, items).sendToTarget();
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		imageList = (List<ImageItem>) msg.obj;
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void initView() {
		findViewById(R.id.test_pic_back).setOnClickListener(this);
		findViewById(R.id.test_pic_done).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.test_pic_grid);
		adapter = new PicAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A ticked item is unticked and removed. An unticked one is added only below the cap. At 9
		// picks, a tenth tap shows the limit toast and changes nothing.
		ImageItem item = imageList.get(position);
		if (item.isSelected) {
			Bimp.pickedPaths.remove(item.imagePath);
		} else if (Bimp.pickedPaths.size() < MAX_PICK) {
			Bimp.pickedPaths.add(item.imagePath);
		} else {
			TipTool.onCreateToastDialog(this, getString(R.string.test_pic_max));
			return;
		}
		// Flipped only after Bimp.pickedPaths changed, so the tick and the list never disagree.
		item.isSelected = !item.isSelected;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_pic_back:
			finish();
			break;
		case R.id.test_pic_done:
			startActivity(new Intent(this, PublishedActivity.class));
			// Finishing here means leaving PublishedActivity does not land back on this picker.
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

	/**
	 * Grid of the local images with a tick on each. Local files are not copied to the disk cache.
	 */
	private class PicAdapter extends AsyncImageAdapter {
		/**
		 * Same as the base options minus cacheOnDisk.
		 */
		private DisplayImageOptions localOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public PicAdapter() {
			super(TestPicActivity.this);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = layoutInflater.inflate(R.layout.item_test_pic, parent, false);
			ImageItem item = imageList.get(position);
			imageLoader.displayImage("file://" + item.imagePath,
					(ImageView) convertView.findViewById(R.id.test_pic_image), localOptions);
			((CheckBox) convertView.findViewById(R.id.test_pic_check)).setChecked(item.isSelected);
			return convertView;
		}
	}
}
