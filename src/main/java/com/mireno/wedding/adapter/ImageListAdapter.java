/*
 * Shows a vertical list of images from the same WeddingManager lists as the grid adapter, using
 * the image_list_item layout and the options inherited from the base adapter. The flow is the same
 * as the grid's. postRequest starts a load, notifyUpdate re-reads imageList and uriList and
 * redraws, and release empties both.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends AsyncImageAdapter {
    public static final String KEY_URI_LIST = "uri_list";
    public static final String KEY_POSITION = "position";

    /**
     * Captured at construction and stale until notifyUpdate.
     */
    private List<String> uriList = WeddingManager.getImageUrls();
    private List<ImageInfo> imageList = WeddingManager.getImageList();

    public ImageListAdapter(Context ctx) {
        super(ctx);
    }

    public void postRequest(String ctypeid, String itypeid, String goodsid, boolean hasNext) {
        WeddingManager.requestImageList(ctypeid, itypeid, goodsid, hasNext);
    }

    public ArrayList<String> getUris() {
        // Needs the manager to hold an ArrayList; returns null after release.
        return (ArrayList<String>) uriList;
    }

    public ArrayList<String> getBigImageUrls() {
        return (ArrayList<String>) WeddingManager.getBigImageUrls();
    }

    // get contentfrom message
    public String getContentFrom(int position) {
        // Returns null when there is no record list; a non-empty list still needs position in
        // range.
        if (imageList != null && imageList.size() > 0) {
            return imageList.get(position).contentFrom;
        }
        return null;
    }

    public void notifyUpdate() {
        imageList = WeddingManager.getImageList();
        uriList = WeddingManager.getImageUrls();
        notifyDataSetChanged();
    }

    /**
     * Clearing empties the list objects for every holder of them, not just this adapter; getCount
     * is 0 afterwards.
     */
    public void release() {
        if (uriList != null) {
            uriList.clear();
            uriList = null;
        }
        if (imageList != null) {
            imageList.clear();
            imageList = null;
        }
    }

    @Override
    public int getCount() {
        return uriList != null ? uriList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return uriList != null ? uriList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_list_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position indexes uriList directly, so getCount and this lookup must use the same list.
        imageLoader.displayImage(uriList.get(position), holder.image, options, animateFirstListener);

        return convertView;
    }

    private class ViewHolder {
        public ImageView image;
    }
}
