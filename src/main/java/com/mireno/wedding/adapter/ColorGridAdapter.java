/*
 * Shows one coloured swatch per entry of WeddingManager.getColorList(), without a ViewHolder. Each
 * code is parsed in getView.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;

import java.util.List;

/**
 * Colour filter grid: one swatch per colour in WeddingManager.getColorList(), whose entries are
 * the colours' name_en codes (index-aligned with getColorTypes()).
 */
public class ColorGridAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<String> colorList;

	public ColorGridAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		// The list is fetched once here; getCount and getView read this reference.
		this.colorList = WeddingManager.getColorList();
	}

	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Object getItem(int position) {
		return colorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_color_grid, null);
		}
		// Codes may come with or without the leading '#'.
		String code = colorList.get(position);
		// For example, "ff0000" becomes "#ff0000" and "#00ff00" is used as is. Color.parseColor
		// throws IllegalArgumentException for a code it cannot read.
		convertView.findViewById(R.id.swatch).setBackgroundColor(Color.parseColor(code.startsWith("#") ? code : "#" + code));
		return convertView;
	}
}
