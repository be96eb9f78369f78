/*
 * Lazy singleton whose init sets up Universal Image Loader with its default configuration.
 */
package com.mireno.wedding.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader's global instance, with its memory and disk caches.
 */
public class ImageUtil {
	private static ImageUtil instance;

	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	public void init(Context context) {
		// Must run once before any ImageLoader display call, such as those made through
		// AbsFragment's imageLoader field; an ImageLoader that was never initialised throws.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
