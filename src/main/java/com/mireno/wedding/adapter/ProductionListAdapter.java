/*
 * Shows a list of productions passed in by the caller, one row each with a first image, a name, a
 * picture count and a price. The list is held by reference, so changes the caller makes appear
 * after notifyDataSetChanged. Images load through the loader, options and listener inherited from
 * AsyncImageAdapter.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.ProductionInfo;

import java.util.List;

public class ProductionListAdapter extends AsyncImageAdapter {
	private List<ProductionInfo> productionList;
	
	public ProductionListAdapter(Context ctx, List<ProductionInfo> list) {
		super(ctx);
		productionList = list;
	}

	@Override
	public int getCount() {
		// Needs a non-null list from the constructor; there is no empty fallback here.
		return productionList.size();
	}

	@Override
	public Object getItem(int position) {
		return productionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.production_list_item, null);

			holder = new ViewHodler();
			holder.ivImage = (ImageView) view.findViewById(R.id.background);
			holder.tvName = (TextView) view.findViewById(R.id.name);
			holder.tvPicCount = (TextView) view.findViewById(R.id.pic_count);
			holder.tvPrice = (TextView) view.findViewById(R.id.price);
			view.setTag(holder);
		} else {
			holder = (ViewHodler) view.getTag();
		}

		// A count of "0" loads an empty URI, so the loader treats this view as having no image
		// even if a recycled row showed one. Otherwise the first URL is shown. With an empty URL
		// list the view is left as it was.
		if ("0".equals(productionList.get(position).getPicCount())) {
			imageLoader.displayImage("", holder.ivImage, options, animateFirstListener);
		} else {
			if (productionList.get(position).getImageUrlList().size() > 0) {
				imageLoader.displayImage(productionList.get(position).getImageUrlList().get(0),
						holder.ivImage, options, animateFirstListener);
			}
		}
		holder.tvName.setText(productionList.get(position).getName());
		// The count is shown as text with the 张 suffix appended, so "12" becomes "12张".
		holder.tvPicCount.setText(productionList.get(position).getPicCount() + "张");
		holder.tvPrice.setText(productionList.get(position).getPrice());

		return view;
	}

	private class ViewHodler {
		TextView tvName;
		public TextView tvPicCount;
		public TextView tvPrice;
		public ImageView ivImage;
	}
}
