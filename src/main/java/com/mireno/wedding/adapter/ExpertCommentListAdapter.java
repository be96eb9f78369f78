/*
 * Reuses CommentListAdapter's row binding with the expert comment layout, then sets the evaluation
 * RatingBar from the item.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.mireno.wedding.R;
import com.mireno.wedding.model.CommentInfo;

import java.util.List;

/**
 * Review rows on an expert's page: a comment row with the review's star score (evaluations).
 */
public class ExpertCommentListAdapter extends CommentListAdapter {

	public ExpertCommentListAdapter(Context context, List<CommentInfo> commentList) {
		super(context, commentList, R.layout.item_expert_comment_list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent has already bound head, name, time and content. The layout must also hold an
		// R.id.evaluation RatingBar.
		View view = super.getView(position, convertView, parent);
		// The score is a whole number of stars, as CommentActivity posts it.
		CommentInfo info = (CommentInfo) getItem(position);
		((RatingBar) view.findViewById(R.id.evaluation)).setRating(Float.parseFloat(info.getEvaluations()));
		return view;
	}
}
