/*
 * Binds CollectInfo items to rows through a ViewHolder kept in each row's tag. It loads the image
 * through the inherited loader and sets the text fields from the item's getters. Position doubles
 * as the item id.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.CollectInfo;

import java.util.List;

/**
 * Favourites rows (finder notes and tips): image, time, source and summary. The list is held by
 * reference, so callers change it and call notifyDataSetChanged().
 */
public class CollectListAdapter extends AsyncImageAdapter {
	private List<CollectInfo> collectList;

	public CollectListAdapter(Context context, List<CollectInfo> collectList) {
		super(context);
		this.collectList = collectList;
	}

	@Override
	public int getCount() {
		return collectList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflated with a null root. Only a new row looks up its views, and recycled rows
			// reuse the holder.
			convertView = layoutInflater.inflate(R.layout.item_collect_list, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.image);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.location);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvSummary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectInfo info = collectList.get(position);
		// Recycled rows ask for the new URI, so the loader replaces the image for the row's
		// current position.
		imageLoader.displayImage(info.getImageUrl(), holder.ivImage, options, animateFirstListener);
		holder.tvLocation.setText(info.getLocation());
		// The time is already formatted by the caller.
		holder.tvTime.setText(info.getTime());
		holder.tvSummary.setText(info.getSummary());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivImage;
		TextView tvLocation;
		TextView tvTime;
		TextView tvSummary;
	}
}
