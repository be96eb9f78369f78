/*
 * Shows expert categories from WeddingManager as square tiles half the screen wide, each with a
 * cover image, a logo and Chinese and English names. Entry 0 of the manager's list is never shown,
 * so adapter position p always maps to list index p + 1. postRequest asks the manager to fetch the
 * categories, and notifyUpdate must be called afterwards to re-read the list and redraw.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertType;

import java.util.List;

public class ExpertTypeAdapter extends AsyncImageAdapter {

    private int imageWidth;
    private int imageHeight;
    // Note: the adapter skips the first entry of this list
    private List<ExpertType> typeList = WeddingManager.getExpertTypes();

    public ExpertTypeAdapter(Context ctx) {
        super(ctx);
        // Half the screen width in pixels, used for both sides so tiles are square; a 1080 px wide
        // screen gives 540 × 540 tiles.
        imageWidth = ctx.getResources().getDisplayMetrics().widthPixels / 2;
        imageHeight = imageWidth;
    }

    /**
     * Only starts the fetch; the list held here stays the same until notifyUpdate.
     */
    public void postRequest() {
        WeddingManager.requestExpertTypes();
    }

    public void notifyUpdate() {
        typeList = WeddingManager.getExpertTypes();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One fewer than the list size because entry 0 is never shown; an empty list shows none.
        return typeList != null && !typeList.isEmpty() ? typeList.size() - 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a list of 5 entries the count is 4, position 0 returns entry 1 and position 3
        // returns entry 4.
        return typeList != null ? typeList.get(position + 1) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the underlying list, not the adapter position.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.expert_type_item, null);
            // Only new tiles get the computed square size here; recycled tiles keep the size they
            // were given.
            convertView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.expert_cover);
            holder.logo = (ImageView) convertView.findViewById(R.id.expert_logo);
            holder.cnName = (TextView) convertView.findViewById(R.id.cn_name);
            holder.enName = (TextView) convertView.findViewById(R.id.en_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // pic
        imageLoader.displayImage(typeList.get(position + 1).picUrl, holder.cover, options, animateFirstListener);
        imageLoader.displayImage(typeList.get(position + 1).icoUrl, holder.logo, options, animateFirstListener);
        holder.cnName.setText(typeList.get(position + 1).cnName);
        holder.enName.setText(typeList.get(position + 1).enName);

        return convertView;
    }

    private class ViewHolder {
        ImageView cover;
        ImageView logo;
        TextView cnName;
        TextView enName;
    }

}
