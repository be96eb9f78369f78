/*
 * Gives image list adapters a context, an inflater, the shared ImageLoader and display options.
 * Subclasses call displayImage with options and animateFirstListener. The listener fades an image
 * only the first time its URI loads, tracked in a static list shared by all adapters.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base adapter for lists that show network images through Universal Image Loader.
 */
public abstract class AsyncImageAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater layoutInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images cached in memory and on disk and decoded as RGB_565, which takes 2 bytes a pixel
	 * against 4 for ARGB_8888.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	/**
	 * One listener per adapter, but its memory of shown URIs is static and common to all.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public AsyncImageAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Fades an image in the first time its URI is shown in the process.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Synchronized because load callbacks and adapters may touch it together. Entries are
		 * never removed, so a URI fades in only once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is not recorded, so the URI still fades when it later loads. The fade
			// lasts 500 ms.
			if (loadedImage != null && !displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}
