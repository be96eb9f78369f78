/*
 * Lists expert search results with a photo, a nickname, a type and area, a star rating and a fan
 * count. The adapter starts empty and gets data only when notifyUpdate reads WeddingManager's
 * search list. release clears the held list in place but keeps the reference, so getCount drops to
 * zero and a later notifyUpdate can fill the adapter again.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertInfo;

import java.util.List;

public class SearchListAdapter extends AsyncImageAdapter {
	private List<ExpertInfo> expertList;

	public SearchListAdapter(Context ctx) {
		super(ctx);
	}

	public void release() {
		if (null != expertList) expertList.clear();
	}

	public void notifyUpdate() {
		expertList = WeddingManager.getSearchList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (null != expertList) ? expertList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != expertList) ? expertList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.search_list_item, null);

			holder = new ViewHolder();
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.typearea = (TextView) view.findViewById(R.id.type_area);
			holder.fansnum = (TextView) view.findViewById(R.id.fans_num);
			holder.score = (RatingBar) view.findViewById(R.id.score_bar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		imageLoader.displayImage(expertList.get(position).photoUrl, holder.photo, options, animateFirstListener);
		holder.name.setText(expertList.get(position).nickName);
		// Type and area are joined with a slash, so "photo" and "north" show as photo/north.
		holder.typearea.setText(expertList.get(position).typeName + "/" + expertList.get(position).areaName);
		// score and attentionNum must be whole-number strings. A value such as "4" sets four
		// stars, while "4.5" or null makes Integer.valueOf throw NumberFormatException.
		int score = Integer.valueOf(expertList.get(position).score);
		int fansNum = Integer.valueOf(expertList.get(position).attentionNum);
		holder.score.setRating(score);
		// fans_num is a format string that receives the parsed count as its argument.
		holder.fansnum.setText(context.getString(R.string.fans_num, fansNum));

		return view;
	}

	private class ViewHolder {
		ImageView photo;
		TextView name;
		TextView typearea;
		TextView fansnum;
		RatingBar score;
	}
}
