/*
 * Binds CommentInfo items to rows inflated from layoutId, through a ViewHolder in each row's tag.
 * The public constructor uses the plain comment row. Subclasses pass their own layout through the
 * protected constructor and can add fields after super.getView has bound the shared ones.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.view.CircleImageView;

import java.util.List;

/**
 * Comment rows under a finder note: head, name, date and content. The list is held by
 * reference.
 */
public class CommentListAdapter extends AsyncImageAdapter {
	private List<CommentInfo> commentList;
	/**
	 * Any layout passed in must contain the head, name, time and content ids, since getView looks
	 * all four up.
	 */
	private int layoutId;

	public CommentListAdapter(Context context, List<CommentInfo> commentList) {
		this(context, commentList, R.layout.item_comment_list);
	}

	/**
	 * Only subclasses pick the layout; outside callers get item_comment_list.
	 */
	protected CommentListAdapter(Context context, List<CommentInfo> commentList, int layoutId) {
		super(context);
		this.commentList = commentList;
		this.layoutId = layoutId;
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
			convertView = layoutInflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.ivHead = (CircleImageView) convertView.findViewById(R.id.head);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = commentList.get(position);
		// The head image loads through the shared options and the first-display fade.
		imageLoader.displayImage(info.getHeadUrl(), holder.ivHead, options, animateFirstListener);
		holder.tvName.setText(info.getName());
		holder.tvTime.setText(info.getTime());
		holder.tvContent.setText(info.getContent());
		return convertView;
	}

	private class ViewHolder {
		CircleImageView ivHead;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}
}
