/*
 * Backs a list of four share rows from two parallel resource-id arrays: a row's label and left
 * icon come from the same position, and getView reuses one TextView per row.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.wedding.R;

/**
 * The fixed share menu of ImagePreviewActivity. Rows keep the order its onItemClick switches on:
 * save to local (0), Sina Weibo (1), WeChat friend (2), WeChat Moments (3).
 */
public class ImageShareAdapter extends BaseAdapter {
	/**
	 * The position in these two arrays is the row index the click handler receives, so reordering
	 * or adding an entry means changing both arrays together.
	 */
	private static final int[] LABELS = { R.string.share_save_local, R.string.share_sina_weibo,
			R.string.share_weixin_friend, R.string.share_weixin_circle };
	private static final int[] ICONS = { android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_share,
			android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_share };
	private LayoutInflater layoutInflater;

	public ImageShareAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id boxed as an Integer, not the label text.
		return LABELS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_image_share, null);
		}
		// The cast requires item_image_share's root view to be a TextView; a recycled convertView
		// is that same view, so only its text and icon are reset.
		TextView tvLabel = (TextView) convertView;
		tvLabel.setText(LABELS[position]);
		tvLabel.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
		return convertView;
	}
}
