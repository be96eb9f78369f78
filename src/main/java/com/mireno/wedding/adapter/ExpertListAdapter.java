/*
 * Shows experts from the list WeddingManager holds in expert_list_item rows, with background,
 * photo, rating, name, type and area, attention count and a price range. The list stays null, and
 * the adapter empty, until notifyUpdate first reads it from WeddingManager. postRequest only
 * forwards the filter and paging arguments. getView trims ".00" from both price bounds and shows a
 * free label when both are "0". Otherwise it shortens each bound of 1000 or more to thousands with
 * a "k" suffix.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertInfo;
import com.mireno.wedding.util.Debug;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ExpertListAdapter extends AsyncImageAdapter {
	private List<ExpertInfo> expertList;
	/**
	 * Hides the inherited options within this class: loading, an empty URL and failure all show
	 * booth_map_background, images are cached in memory and on disk, and RGB_565 stores 2 bytes
	 * per pixel instead of 4.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.booth_map_background).showImageForEmptyUri(R.drawable.booth_map_background)
			.showImageOnFail(R.drawable.booth_map_background).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ExpertListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// The list is null before the first notifyUpdate, which counts as no rows.
		return (null == expertList) ? 0 : expertList.size();
	}

	@Override
	public ExpertInfo getItem(int position) {
		return (null == expertList) ? null : expertList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void postRequest(String areaid, String typeid, String sort, boolean hasnext) {
		// All four arguments are forwarded unchanged; rows change only after notifyUpdate reads
		// the list again.
		WeddingManager.requestExpertList(areaid, typeid, sort, hasnext);
	}

	public void notifyUpdate() {
		// Read again on each update so the redraw sees the current list from WeddingManager.
		expertList = WeddingManager.getExpertList();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.expert_list_item, null);
			holder = new ViewHodler();
			holder.ivBackgroud = (ImageView) convertView.findViewById(R.id.background);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.photo);
			holder.rbScore = (RatingBar) convertView.findViewById(R.id.evaluation);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvTypeArea = (TextView) convertView.findViewById(R.id.type_area);
			holder.tvAttention = (TextView) convertView.findViewById(R.id.attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		imageLoader.displayImage(expertList.get(position).backgroundUrl, holder.ivBackgroud, options,
				animateFirstListener);
		imageLoader.displayImage(expertList.get(position).photoUrl, holder.ivPhoto, options, animateFirstListener);
		holder.rbScore.setRating(Integer.valueOf(expertList.get(position).score));
		holder.tvName.setText(expertList.get(position).nickName);
		holder.tvTypeArea.setText(expertList.get(position).typeName + "/" + expertList.get(position).areaName);
		holder.tvAttention.setText(expertList.get(position).attentionNum);
		String minPrice = expertList.get(position).minPrice;
		String maxPrice = expertList.get(position).maxPrice;
		// Strips the cents so Integer.valueOf can parse the bound; for example, "1500.00" becomes
		// "1500".
		if (minPrice.contains(".00")) {
			minPrice = minPrice.replace(".00", "");
		}
		if (maxPrice.contains(".00")) {
			maxPrice = maxPrice.replace(".00", "");
		}
		Debug.o(new Exception(), "minPrice = " + minPrice + ", maxPrice = " + maxPrice);
		// Shows the free label only when both bounds are zero; "0" with a nonzero max still shows
		// a range such as "0-800".
		if ("0".equals(minPrice) && "0".equals(maxPrice)) {
			holder.tvPrice.setText(R.string.expert_free);
		} else {
			// At 1000 and up, a price is shown in thousands with one decimal, and a trailing ".0"
			// is dropped. For example, 1500 gives "1.5k", 2000 gives "2.0k" and then "2k", and 800
			// stays "800".
			// A decimal point in every locale, so the ".0" below is found.
			DecimalFormat df = new DecimalFormat("######.0", new DecimalFormatSymbols(Locale.US));
			if (Integer.valueOf(minPrice) >= 1000) {
				// Dividing as a float keeps the fraction: 1500 gives 1.5, where integer division
				// would give 1.
				float min = Integer.valueOf(minPrice) / (float) 1000;
				minPrice = df.format(min) + "k";
				if (minPrice.contains(".0")) {
					// For 12000, the format gives "12.0k", and removing ".0" leaves "12k".
					minPrice = minPrice.replace(".0", "");
				}
			}
			if (Integer.valueOf(maxPrice) >= 1000) {
				float max = Integer.valueOf(maxPrice) / (float) 1000;
				maxPrice = df.format(max) + "k";
				if (maxPrice.contains(".0")) {
					maxPrice = maxPrice.replace(".0", "");
				}
			}
			// Both bounds are joined with a hyphen into the expert_price string, giving for
			// example "800-1.5k".
			holder.tvPrice.setText(context.getString(R.string.expert_price, minPrice + "-" + maxPrice));
		}
		Debug.o(new Exception(), expertList.get(position).toString());
		return convertView;
	}

	private class ViewHodler {
		public ImageView ivBackgroud;
		public ImageView ivPhoto;
		public RatingBar rbScore;
		public TextView tvPrice;
		public TextView tvName;
		public TextView tvTypeArea;
		public TextView tvAttention;
	}
}
