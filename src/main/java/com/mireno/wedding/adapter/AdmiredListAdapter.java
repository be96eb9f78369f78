/*
 * Binds a list of UserInfo records supplied by the caller to rows of the expert_wedding_item
 * layout, with the admired icon shown on every row. Rows are recycled through a holder stored in
 * each view's tag. The head image is loaded through the image loader, options and listener
 * inherited from AsyncImageAdapter. The type field picks one of two row forms: "1" shows job,
 * divider and rating, and any other value shows a time.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.view.CircleImageView;

import java.util.List;

public class AdmiredListAdapter extends AsyncImageAdapter {
	/**
	 * Kept as passed, not copied, so each call reads the caller's current contents; it must be
	 * non-null because getCount and getItem use it without a check.
	 */
	private List<UserInfo> userInfoList;

	public AdmiredListAdapter(Context context, List<UserInfo> userInfoList) {
		super(context);
		this.userInfoList = userInfoList;
	}

	@Override
	public int getCount() {
		return userInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.expert_wedding_item, null);
			holder = new ViewHodler();
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.head);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvJob = (TextView) convertView.findViewById(R.id.job);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.address);
			holder.tvFans = (TextView) convertView.findViewById(R.id.fans);
			holder.rbScore = (RatingBar) convertView.findViewById(R.id.evaluation);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.ivTimeIcon = (ImageView) convertView.findViewById(R.id.time_icon);
			holder.ivDiver = (ImageView) convertView.findViewById(R.id.diver);
			holder.ivAdmired = (ImageView) convertView.findViewById(R.id.admired);
			// Made visible once when the row is created; neither branch below touches it, so it
			// stays visible on recycled rows too.
			holder.ivAdmired.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		imageLoader.displayImage(userInfoList.get(position).imageUrl, holder.ivHead, options, animateFirstListener);
		holder.tvName.setText(userInfoList.get(position).name);
		// Putting the constant first makes a null type fall to the else branch instead of
		// throwing.
		if ("1".equals(userInfoList.get(position).type)) {
			// Each branch sets the visibility of all toggled views, because a recycled row may
			// still show the other form.
			holder.ivTimeIcon.setVisibility(View.GONE);
			holder.tvTime.setVisibility(View.GONE);
			holder.ivDiver.setVisibility(View.VISIBLE);
			holder.tvJob.setVisibility(View.VISIBLE);
			holder.tvJob.setText(userInfoList.get(position).job);
			int number = Integer.valueOf(userInfoList.get(position).getEvaluationNum());
			holder.rbScore.setVisibility(View.VISIBLE);
			holder.rbScore.setRating(number);
		} else {
			holder.ivDiver.setVisibility(View.GONE);
			holder.tvJob.setVisibility(View.GONE);
			holder.ivTimeIcon.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime.setText(userInfoList.get(position).time);
			holder.rbScore.setVisibility(View.GONE);
		}
		holder.tvAddress.setText(userInfoList.get(position).address);
		holder.tvFans.setText("粉丝" + userInfoList.get(position).fansNumber);
		return convertView;
	}

	private class ViewHodler {
		public CircleImageView ivHead;
		TextView tvName;
		public TextView tvJob;
		public TextView tvAddress;
		public TextView tvFans;
		public RatingBar rbScore;
		public TextView tvTime;
		public ImageView ivTimeIcon;
		public ImageView ivDiver;
		public ImageView ivAdmired;
	}
}
