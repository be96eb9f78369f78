/*
 * Pages through a list of image URIs, one page per URI. Each page shows a spinner while its image
 * loads and a toast naming the kind of failure if loading fails. The URI list comes from the
 * caller through the constructor or updateData, or from WeddingManager's current tip detail
 * through notifyUpdate. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
 * makes the pager drop and rebuild its live pages. Pages are not saved or restored with the
 * pager's state.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.TipDetail;

import java.util.ArrayList;
import java.util.List;

public class TipImagePagerAdapter extends PagerAdapter {
	private List<String> uriList;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Shared singleton loader. It must be initialised with a configuration before displayImage is
	 * used.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Sets no loading placeholder; the spinner covers that. resetViewBeforeLoading clears the old
	 * bitmap first. Images are scaled EXACTLY to the view and fade in over 300 ms. Only disk
	 * caching is enabled, not memory caching.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.booth_map_background)
        .showImageOnFail(R.drawable.booth_map_background)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();

	public TipImagePagerAdapter(Context ctx, List<String> list) {
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		uriList = list;
	}

	/**
	 * Swaps in the caller's list by reference and rebuilds the pages.
	 */
	public void updateData(List<String> list) {
		uriList = list;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the current list when there is no tip detail or image list, so a missing result does
	 * not empty the pager.
	 */
	public void notifyUpdate() {
		TipDetail tipDetail = WeddingManager.getTipDetail();
		if (null != tipDetail && null != tipDetail.imageList) {
			uriList = tipDetail.imageList;
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unused")
	private void testImage() {
		// Replaces the list with sixteen fixed URIs in order.
		uriList = new ArrayList<String>(16);

		String uri0 = "http://imgsrc.baidu.com/forum/pic/item/0d48b099a9014c0808d6d0d30a7b02087af4f440.jpg"; // 00000000
		String uri1 = "http://imgsrc.baidu.com/forum/pic/item/d0c456df8db1cb13f2b8f011dd54564e93584b48.jpg"; // 00000001
		String uri2 = "http://imgsrc.baidu.com/forum/pic/item/9f9802d162d9f2d3d6fbab0ba9ec8a136127ccdd.jpg"; // 00000010
		String uri3 = "http://imgsrc.baidu.com/forum/pic/item/7366384e251f95caa9c3f228c9177f3e660952e2.jpg"; // 00000011
		String uri4 = "http://imgsrc.baidu.com/forum/pic/item/9d5d0255b319ebc45df664ea8226cffc1f1716a7.jpg"; // 00000100
		String uri5 = "http://imgsrc.baidu.com/forum/pic/item/4d6d44086e061d955068d9887bf40ad163d9cac5.jpg"; // 00000101
		String uri6 = "http://imgsrc.baidu.com/forum/pic/item/6328e3f81a4c510ffb4e97156059252dd52aa5a7.jpg"; // 00000110
		String uri7 = "http://imgsrc.baidu.com/forum/pic/item/de4525f5e0fe992513f0a32534a85edf8cb171b0.jpg"; // 00000111
		String uri8 = "http://imgsrc.baidu.com/forum/pic/item/ea9813d5ad6eddc4c9bdd56539dbb6fd53663346.jpg"; // 00001000
		String uri9 = "http://imgsrc.baidu.com/forum/pic/item/9f805ce736d12f2e089d7d2b4fc2d5628435684a.jpg"; // 00001001

		String uria = "http://imgsrc.baidu.com/forum/pic/item/d146ce5c10385343781146769313b07ecb80887c.jpg"; // 00001010
		String urib = "http://imgsrc.baidu.com/forum/pic/item/d0f70b3b5bb5c9eabe2af7e1d539b6003bf3b340.jpg"; // 00001011
		String uric = "http://imgsrc.baidu.com/forum/pic/item/92654336acaf2edd3b0388be8d1001e938019360.jpg"; // 00001100
		String urid = "http://imgsrc.baidu.com/forum/pic/item/5ecdc511728b471025a488c3c3cec3fdfd0323a6.jpg"; // 00001101
		String urie = "http://imgsrc.baidu.com/forum/pic/item/ee2afa1fbe096b6330abfe310c338744eaf8ac8a.jpg"; // 00001110
		String urif = "http://imgsrc.baidu.com/forum/pic/item/2eec6d380cd791232d406475ad345982b3b780f8.jpg"; // 00001111

		uriList.add(uri0);
		uriList.add(uri1);
		uriList.add(uri2);
		uriList.add(uri3);
		uriList.add(uri4);
		uriList.add(uri5);
		uriList.add(uri6);
		uriList.add(uri7);
		uriList.add(uri8);
		uriList.add(uri9);

		uriList.add(uria);
		uriList.add(urib);
		uriList.add(uric);
		uriList.add(urid);
		uriList.add(urie);
		uriList.add(urif);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflates with attachToRoot false so the page can be added explicitly below and returned
		// as its own key object.
		View imageLayout = inflater.inflate(R.layout.tip_image_pager_item, view, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

		// The listener toggles only this page's spinner, captured as final, so pages loading at
		// the same time do not affect each other.
		imageLoader.displayImage(uriList.get(position), imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Maps the failure type to a message resource; for example DECODING_ERROR shows
				// decode_error.
				int message = 0;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = R.string.io_error;
						break;
					case DECODING_ERROR:
						message = R.string.decode_error;
						break;
					case NETWORK_DENIED:
						message = R.string.network_error;
						break;
					case OUT_OF_MEMORY:
						message = R.string.out_of_memory;
						break;
					case UNKNOWN:
						message = R.string.unknown_error;
						break;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

				// The spinner is hidden for any failure reason, leaving the fail drawable from the
				// options.
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
		});

		// The layout itself is returned as the key. That lets isViewFromObject match the page by
		// equality and lets destroyItem remove it by casting the key back to a View.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return (null != uriList) ? uriList.size() : 0;
	}

	/**
	 * No page outlives a change of the list, so pages already shown take the new images.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Both methods do nothing. Any content lives only in the list this adapter holds and must be
	 * supplied again after the pager is recreated.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
