/*
 * Lists recommended experts, one row each with avatar, name, job, address, fans count and a star
 * rating, and highlights the rows flagged as recommended. The flags live in a static map from row
 * index to boolean. The constructor recreates that map and fills it from each user's isrem value,
 * so all instances share it and the newest adapter's data wins. getView reads the map by position,
 * so it must hold an entry for every row shown.
 */
package com.mireno.wedding.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class ExpertRecommendAdapter extends AsyncImageAdapter {
    private List<UserInfo> userInfoList;
    private Context mContext;
    /**
     * Static, so it is shared by every instance and reachable from outside through the static
     * accessors; constructing a new adapter replaces it.
     */
    private static HashMap<Integer, Boolean> isSelected;

    public ExpertRecommendAdapter(Context context, List<UserInfo> userInfoList) {
        super(context);
        mContext = context;
        this.userInfoList = userInfoList;

        isSelected = new HashMap<Integer, Boolean>();
        // Filling the flags here means getView finds an entry for each position from the first
        // layout pass.
        initDate(userInfoList);
    }

    // Init check info
    public void initDate(List<UserInfo> userInfoList) {
        // Index i in the list becomes key i, and only the exact string "1" counts as selected, so
        // null or "0" give false; for example values "1", "0", null give {0:true, 1:false,
        // 2:false}. Keys at or past the current size are left untouched.
        for (int i = 0; i < userInfoList.size(); i++) {
            if ("1".equals(userInfoList.get(i).getIsrem()))
                getIsSelected().put(i, true);
            else
                getIsSelected().put(i, false);
        }
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // A fresh row inflates the layout and caches its child views in a holder; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.expert_recommend_item, null);
            viewHodler = new ViewHodler();
            viewHodler.ivHead = (CircleImageView) convertView.findViewById(R.id.head);
            viewHodler.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHodler.tvJob = (TextView) convertView.findViewById(R.id.job);
            viewHodler.tvAddress = (TextView) convertView.findViewById(R.id.address);
            viewHodler.tvFans = (TextView) convertView.findViewById(R.id.fans);
            viewHodler.rbScore = (RatingBar) convertView.findViewById(R.id.evaluation);
            viewHodler.ivHeadRecommend = (ImageView) convertView.findViewById(R.id.head_hasrecommend);
            viewHodler.ivBackground = (ImageView) convertView.findViewById(R.id.background);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        imageLoader.displayImage(userInfoList.get(position).imageUrl, viewHodler.ivHead, options, animateFirstListener);

        viewHodler.tvName.setText(userInfoList.get(position).name);
        viewHodler.tvJob.setText(userInfoList.get(position).job);
        // The evaluation value is converted to an int and used directly as the rating, so a value
        // of 3 shows three stars.
        int number = Integer.valueOf(userInfoList.get(position).getEvaluationNum());
        viewHodler.rbScore.setVisibility(View.VISIBLE);
        viewHodler.rbScore.setRating(number);
        viewHodler.tvAddress.setText(userInfoList.get(position).address);
        viewHodler.tvFans.setText("粉丝" + userInfoList.get(position).fansNumber);

        // Highlight the experts marked as selected
        if (getIsSelected().get(position)) {
            // Both branches set the marker's visibility and the background, so a recycled row
            // never keeps the previous row's highlight.
            viewHodler.ivHeadRecommend.setVisibility(View.VISIBLE);
            viewHodler.ivBackground.setBackgroundColor(mContext.getResources().getColor(R.color.user_list_selector));
        } else {
            viewHodler.ivHeadRecommend.setVisibility(View.INVISIBLE);
            viewHodler.ivBackground.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    /**
     * Returns the shared map itself, so writes through it change what the next getView draws.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Swaps the map for all instances at once; the new map needs an entry for every position that
     * will be shown.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ExpertRecommendAdapter.isSelected = isSelected;
    }

    public class ViewHodler {
        public ImageView ivBackground;
        public CircleImageView ivHead;
        TextView tvName;
        public TextView tvJob;
        public TextView tvAddress;
        public TextView tvFans;
        public RatingBar rbScore;
        public ImageView ivHeadRecommend;
    }

}
