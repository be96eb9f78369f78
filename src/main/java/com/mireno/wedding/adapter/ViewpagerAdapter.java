/*
 * Supplies ViewPager pages that each show one image from the URI list, loaded through the shared
 * Universal Image Loader instance with a progress spinner while it loads. instantiateItem inflates
 * a page, starts the load and adds the page to the container. destroyItem removes that same view,
 * and isViewFromObject matches because the page view itself is the key object. A failed load shows
 * a toast naming the failure reason, and no page state is saved or restored.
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

import java.util.List;

/**
 * viewpager adapter
 *
 */
public class ViewpagerAdapter extends PagerAdapter  {
      
      private Context context;  
      private List<String> uriList;
      private LayoutInflater inflater;  
      private ImageLoader imageLoader = ImageLoader.getInstance();
      private DisplayImageOptions options;
      
      public ViewpagerAdapter(Context context, List<String> uris) {
            this.context = context;  
            this.inflater = LayoutInflater.from(context);
            this.uriList = uris;
            // Empty URIs and failures show the fallback drawable, and views are cleared before
            // each load. RGB_565 uses 2 bytes per pixel instead of 4, and loaded images fade in
            // over 300 ms.
            options = new DisplayImageOptions.Builder()
    		.showImageForEmptyUri(R.drawable.booth_map_background) 
    		.showImageOnFail(R.drawable.booth_map_background) 
    		.resetViewBeforeLoading(true) 
    		.cacheOnDisk(true) 
    		.imageScaleType(ImageScaleType.EXACTLY)
    		.bitmapConfig(Bitmap.Config.RGB_565) 
    		.considerExifParams(true) 
    		.displayer(new FadeInBitmapDisplayer(300)) 
    		.build();
      }
      @Override
      public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.view_pager_item, view, false);
    		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
    		// Final so the listener can toggle it: shown when the load starts, hidden on
    		// completion or failure.
    		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
    		imageLoader.displayImage(uriList.get(position),
    				imageView, options, new SimpleImageLoadingListener() {
    					@Override
    					public void onLoadingFailed(String imageUri, View view,
    							FailReason failReason) {
    						// Maps each failure type to a string resource for the toast.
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

    						spinner.setVisibility(View.GONE);
    					}

    					@Override
    					public void onLoadingStarted(String imageUri, View view) {
    						spinner.setVisibility(View.VISIBLE);
    					}

    					@Override
    					public void onLoadingComplete(String imageUri, View view,
    							Bitmap loadedImage) {
    						spinner.setVisibility(View.GONE);
    					}
    				});

    		// Index 0 puts the new page first among the container's children; the pager positions
    		// the pages itself.
    		view.addView(imageLayout, 0);
    		return imageLayout;
      }
      
      @Override 
      public void destroyItem(ViewGroup container, int position, Object object) {
    	  container.removeView((View)object);
      }
      
      @Override
      public int getCount()
      {
    	  // The list given to the constructor must not be null.
    	  return uriList.size();
      }
      
      @Override
      public boolean isViewFromObject(View view, Object object)
      {
          return view.equals(object);
      }
      
      @Override
      public void restoreState(Parcelable state, ClassLoader loader)
      {
      } 
      
      @Override
      public Parcelable saveState()
      {
          // Returning null, with an empty restoreState, means the adapter keeps no state across
          // recreation.
          return null;
      }
}
