/*
 * Pages through a list of image URLs one full page at a time, each page an image with a progress
 * spinner. instantiateItem inflates a page and starts an asynchronous load that shows the spinner,
 * then hides it on success or failure. It adds the page to the container and returns the page view
 * itself as the key. isViewFromObject compares against that key and destroyItem removes it. No
 * pager state is saved or restored.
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

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Must be non-null, because getCount and instantiateItem read it directly.
     */
    private List<String> uriList;

    private LayoutInflater inflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The view is cleared before each load, the image is scaled exactly to the view and fades in
     * over 300 ms. Images are cached on disk only, and an empty or failed address shows the
     * background drawable.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.booth_map_background)
            .showImageOnFail(R.drawable.booth_map_background).resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

    public ImagePagerAdapter(Context ctx, List<String> uris) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        uriList = uris;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return uriList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflating with the container gives the page its layout params without attaching it; the
        // addView below attaches it.
        View imageLayout = inflater.inflate(R.layout.image_pager_item, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

        imageLoader.displayImage(uriList.get(position), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Each known failure type picks a string resource for a short toast, and the
                // spinner is hidden afterwards.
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
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });

        // Attaches the page as the container's first child before returning it as the key.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Equality with the returned page view ties each key to its own view.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null here and ignoring restoreState means nothing about the pages is kept
        // across recreation.
        return null;
    }
}
