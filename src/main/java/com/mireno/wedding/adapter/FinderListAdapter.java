/*
 * Binds FinderInfo items to rows through a ViewHolder in each row's tag. It loads two images per
 * row, the background and the head, both with the shared options and first-display fade. Four text
 * fields come from the item's getters, and position doubles as the item id.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.FinderInfo;
import com.mireno.wedding.view.CircleImageView;

import java.util.List;

/**
 * Finder note rows: background picture with the head, title, source (name), area and time over
 * it. The list is held by reference.
 */
public class FinderListAdapter extends AsyncImageAdapter {
	private List<FinderInfo> finderList;

	public FinderListAdapter(Context context, List<FinderInfo> finderList) {
		super(context);
		this.finderList = finderList;
	}

	@Override
	public int getCount() {
		return finderList.size();
	}

	@Override
	public Object getItem(int position) {
		return finderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflated with a null root. Lookups happen only for new rows, and recycled rows reuse
			// the holder.
			convertView = layoutInflater.inflate(R.layout.item_finder_list, null);
			holder = new ViewHolder();
			holder.ivBackground = (ImageView) convertView.findViewById(R.id.background);
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.head);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.address);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FinderInfo info = finderList.get(position);
		// Both loads name the current item's URIs, so a recycled row shows the right pictures once
		// they arrive.
		imageLoader.displayImage(info.getBackgroundUrl(), holder.ivBackground, options, animateFirstListener);
		imageLoader.displayImage(info.getHeadUrl(), holder.ivHead, options, animateFirstListener);
		holder.tvContent.setText(info.getContent());
		holder.tvName.setText(info.getName());
		// Address text fills the row's address view.
		holder.tvAddress.setText(info.getAddress());
		holder.tvTime.setText(info.getTime());
		return convertView;
	}

	private class ViewHolder {
		ImageView ivBackground;
		CircleImageView ivHead;
		TextView tvContent;
		TextView tvName;
		TextView tvAddress;
		TextView tvTime;
	}
}
