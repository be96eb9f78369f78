/*
 * Lists daily tips in daily_tips_item rows, reading the tip list that WeddingManager holds. The
 * list is taken from WeddingManager.getTipList in the constructor and again in notifyUpdate.
 * postRequest only forwards a fetch request, so new data reaches the screen only when notifyUpdate
 * runs afterwards. release empties and drops the list, after which the adapter reports no rows
 * until notifyUpdate is called again. Each row shows an image, the source, a formatted creation
 * time and the detail text.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.TipInfo;
import com.mireno.wedding.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyTipsAdapter extends AsyncImageAdapter{
	/**
	 * May be null: the result of getTipList is stored as is, and release sets it to null, so
	 * getCount and getItem check for it.
	 */
	private List<TipInfo> tipList;

	public DailyTipsAdapter(Context context) {
		super(context);
		tipList = WeddingManager.getTipList();
	}

	public void postRequest(boolean hasNext) {
		// hasNext is passed through unchanged; this adapter makes no paging decision of its own.
		WeddingManager.requestTipList(hasNext);
	}

	public void notifyUpdate() {
		// The reference is read again before notifying, so the redraw uses whatever list
		// WeddingManager now returns.
		tipList = WeddingManager.getTipList();
		notifyDataSetChanged();
	}

	public void release() {
		if (null != tipList) {
			// clear empties the list object itself, so any other holder of the same reference sees
			// it empty as well.
			tipList.clear();
			tipList = null;
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which also keeps getView from being called after release.
		return (null != tipList ? tipList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list has been released or was never set.
		return (null != tipList ? tipList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void testImage() {
		tipList = new ArrayList<TipInfo>(16);
		TipInfo tipInfo0 = new TipInfo();
		tipInfo0.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/0d48b099a9014c0808d6d0d30a7b02087af4f440.jpg";
		TipInfo tipInfo1 = new TipInfo();
		tipInfo1.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/d0c456df8db1cb13f2b8f011dd54564e93584b48.jpg";
		TipInfo tipInfo2 = new TipInfo();
		tipInfo2.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/9f9802d162d9f2d3d6fbab0ba9ec8a136127ccdd.jpg";
		TipInfo tipInfo3 = new TipInfo();
		tipInfo3.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/7366384e251f95caa9c3f228c9177f3e660952e2.jpg";
		TipInfo tipInfo4 = new TipInfo();
		tipInfo4.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/9d5d0255b319ebc45df664ea8226cffc1f1716a7.jpg";
		TipInfo tipInfo5 = new TipInfo();
		tipInfo5.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/4d6d44086e061d955068d9887bf40ad163d9cac5.jpg";
		TipInfo tipInfo6 = new TipInfo();
		tipInfo6.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/6328e3f81a4c510ffb4e97156059252dd52aa5a7.jpg";
		TipInfo tipInfo7 = new TipInfo();
		tipInfo7.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/de4525f5e0fe992513f0a32534a85edf8cb171b0.jpg";
		TipInfo tipInfo8 = new TipInfo();
		tipInfo8.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/ea9813d5ad6eddc4c9bdd56539dbb6fd53663346.jpg";
		TipInfo tipInfo9 = new TipInfo();
		tipInfo9.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/9f805ce736d12f2e089d7d2b4fc2d5628435684a.jpg";
		TipInfo tipInfo10 = new TipInfo();
		tipInfo10.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/d146ce5c10385343781146769313b07ecb80887c.jpg";
		TipInfo tipInfo11 = new TipInfo();
		tipInfo11.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/d0f70b3b5bb5c9eabe2af7e1d539b6003bf3b340.jpg";
		TipInfo tipInfo12 = new TipInfo();
		tipInfo12.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/92654336acaf2edd3b0388be8d1001e938019360.jpg";
		TipInfo tipInfo13 = new TipInfo();
		tipInfo13.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/5ecdc511728b471025a488c3c3cec3fdfd0323a6.jpg";
		TipInfo tipInfo14 = new TipInfo();
		tipInfo14.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/ee2afa1fbe096b6330abfe310c338744eaf8ac8a.jpg";
		TipInfo tipInfo15 = new TipInfo();
		tipInfo15.imageUrl = "http://imgsrc.baidu.com/forum/pic/item/2eec6d380cd791232d406475ad345982b3b780f8.jpg";
		tipList.add(tipInfo0);
		tipList.add(tipInfo1);
		tipList.add(tipInfo2);
		tipList.add(tipInfo3);
		tipList.add(tipInfo4);
		tipList.add(tipInfo5);
		tipList.add(tipInfo6);
		tipList.add(tipInfo7);
		tipList.add(tipInfo8);
		tipList.add(tipInfo9);
		tipList.add(tipInfo10);
		tipList.add(tipInfo11);
		tipList.add(tipInfo12);
		tipList.add(tipInfo13);
		tipList.add(tipInfo14);
		tipList.add(tipInfo15);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; recycled rows get the holder
		// back from their tag.
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.daily_tips_item, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.image);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.location);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvSummary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// No null check here: getView is only called for positions below getCount, which is 0 when
		// the list is null.
		imageLoader.displayImage(tipList.get(position).imageUrl, holder.ivImage, options, animateFirstListener);
		holder.tvLocation.setText(tipList.get(position).contentFrom);
		// createtime is passed through TimeUtil.fixTime rather than shown raw.
		holder.tvTime.setText(TimeUtil.fixTime(tipList.get(position).createtime));
		holder.tvSummary.setText(tipList.get(position).detail);
		return convertView;
	}

	private class ViewHolder {
		ImageView ivImage;
		TextView tvLocation;
		TextView tvTime;
		TextView tvSummary;
	}
}
