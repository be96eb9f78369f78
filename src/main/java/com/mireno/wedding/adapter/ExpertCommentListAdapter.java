package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.view.CircleImageView;

import java.util.List;

/**
 * Review rows on an expert's page: head, name, star score (evaluations), time and content. The
 * list is held by reference.
 */
public class ExpertCommentListAdapter extends AsyncImageAdapter {
	private List<CommentInfo> commentList;

	public ExpertCommentListAdapter(Context context, List<CommentInfo> commentList) {
		super(context);
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_expert_comment_list, null);
			holder = new ViewHolder();
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.head);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.rbScore = (RatingBar) convertView.findViewById(R.id.evaluation);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = commentList.get(position);
		imageLoader.displayImage(info.getHeadUrl(), holder.ivHead, options, animateFirstListener);
		holder.tvName.setText(info.getName());
		// The score is a whole number of stars, as CommentActivity posts it.
		holder.rbScore.setRating(Float.parseFloat(info.getEvaluations()));
		holder.tvTime.setText(info.getTime());
		holder.tvContent.setText(info.getContent());
		return convertView;
	}

	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
		RatingBar rbScore;
		TextView tvTime;
		TextView tvContent;
	}
}
