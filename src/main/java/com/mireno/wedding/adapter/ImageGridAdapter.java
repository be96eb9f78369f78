/*
 * Shows a grid of images whose addresses come from WeddingManager, along with ImageInfo records
 * for the same positions. postRequest asks the manager to load images for the given category, type
 * and goods ids; notifyUpdate then re-reads both lists and redraws. getUris and getBigImageUrls
 * hand URL lists to callers as ArrayLists. release empties both lists and leaves the grid with no
 * items until the next notifyUpdate.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends AsyncImageAdapter {
    public static final String KEY_URI_LIST = "uri_list";
    public static final String KEY_POSITION = "position";

    /**
     * Declared here, this field hides the inherited options, so getView in this class uses it. The
     * mask drawable shows while loading, for an empty address and on failure. Bitmaps are cached
     * in memory and on disk and EXIF orientation is applied. RGB_565 stores 2 bytes per pixel
     * instead of 4.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.grid_image_mask)
            .showImageForEmptyUri(R.drawable.grid_image_mask).showImageOnFail(R.drawable.grid_image_mask).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Both lists are read once at construction, so they match the manager only as of then or as of
     * the last notifyUpdate.
     */
    private List<String> uriList = WeddingManager.getImageUrls();
    private List<ImageInfo> imageList = WeddingManager.getImageList();

    public ImageGridAdapter(Context ctx) {
        super(ctx);
    }

    public void postRequest(String ctypeid, String itypeid, String goodsid, boolean hasNext) {
        // hasNext is passed straight to the manager; results reach this grid only through
        // notifyUpdate.
        WeddingManager.requestImageList(ctypeid, itypeid, goodsid, hasNext);
    }

    private void testImage() {
        uriList = new ArrayList<String>(16);
        String uri0 = "http://imgsrc.baidu.com/forum/pic/item/0d48b099a9014c0808d6d0d30a7b02087af4f440.jpg";
        String uri1 = "http://imgsrc.baidu.com/forum/pic/item/d0c456df8db1cb13f2b8f011dd54564e93584b48.jpg";
        String uri2 = "http://imgsrc.baidu.com/forum/pic/item/9f9802d162d9f2d3d6fbab0ba9ec8a136127ccdd.jpg";
        String uri3 = "http://imgsrc.baidu.com/forum/pic/item/7366384e251f95caa9c3f228c9177f3e660952e2.jpg";
        String uri4 = "http://imgsrc.baidu.com/forum/pic/item/9d5d0255b319ebc45df664ea8226cffc1f1716a7.jpg";
        String uri5 = "http://imgsrc.baidu.com/forum/pic/item/4d6d44086e061d955068d9887bf40ad163d9cac5.jpg";
        String uri6 = "http://imgsrc.baidu.com/forum/pic/item/6328e3f81a4c510ffb4e97156059252dd52aa5a7.jpg";
        String uri7 = "http://imgsrc.baidu.com/forum/pic/item/de4525f5e0fe992513f0a32534a85edf8cb171b0.jpg";
        String uri8 = "http://imgsrc.baidu.com/forum/pic/item/ea9813d5ad6eddc4c9bdd56539dbb6fd53663346.jpg";
        String uri9 = "http://imgsrc.baidu.com/forum/pic/item/9f805ce736d12f2e089d7d2b4fc2d5628435684a.jpg";
        String uria = "http://imgsrc.baidu.com/forum/pic/item/d146ce5c10385343781146769313b07ecb80887c.jpg";
        String urib = "http://imgsrc.baidu.com/forum/pic/item/d0f70b3b5bb5c9eabe2af7e1d539b6003bf3b340.jpg";
        String uric = "http://imgsrc.baidu.com/forum/pic/item/92654336acaf2edd3b0388be8d1001e938019360.jpg";
        String urid = "http://imgsrc.baidu.com/forum/pic/item/5ecdc511728b471025a488c3c3cec3fdfd0323a6.jpg";
        String urie = "http://imgsrc.baidu.com/forum/pic/item/ee2afa1fbe096b6330abfe310c338744eaf8ac8a.jpg";
        String urif = "http://imgsrc.baidu.com/forum/pic/item/2eec6d380cd791232d406475ad345982b3b780f8.jpg";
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

    public ArrayList<String> getUris() {
        // The cast needs the manager to hold an ArrayList; after release this returns null.
        return (ArrayList<String>) uriList;
    }

    public ArrayList<String> getBigImageUrls() {
        return (ArrayList<String>) WeddingManager.getBigImageUrls();
    }

    // get contentfrom message
    public String getContentFrom(int position) {
        // A null or empty record list gives null; otherwise position must be a valid index, and
        // record positions are taken to line up with uriList.
        if (imageList != null && imageList.size() > 0) {
            return imageList.get(position).contentFrom;
        }
        return null;
    }

    /**
     * Reads imageList before uriList, then redraws the grid.
     */
    public void notifyUpdate() {
        imageList = WeddingManager.getImageList();
        uriList = WeddingManager.getImageUrls();
        notifyDataSetChanged();
    }

    /**
     * The lists are cleared before being dropped, so any other holder of the same list objects
     * sees them emptied too.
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
        // The item count follows the URL list only; a null list after release gives 0.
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
            convertView = layoutInflater.inflate(R.layout.image_grid_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image loads asynchronously into the possibly recycled view, and the loading mask
        // from options replaces the old picture meanwhile.
        imageLoader.displayImage(uriList.get(position), holder.image, options, animateFirstListener);

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
    }
}
