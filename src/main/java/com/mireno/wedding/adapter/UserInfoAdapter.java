/*
 * Fills a list with one row per User, showing the profile's introduction and, for each non-empty
 * contact field (weibo, weixin, mobile, address), that field's row with its divider line, hiding
 * both when the field is empty. Every row also shows the same strip of recommended profiles, taken
 * from the list given to setRecommendInfoList, and each item opens a detail screen for its uid.
 * Long-pressing a contact row opens a small popup whose image copies that field's text to the
 * clipboard. A click on the phone row goes to the hosting Activity, which must implement
 * OnClickListener and finds the row's User in that view's tag.
 */
package com.mireno.wedding.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireno.wedding.R;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.model.RecommendInfo;
import com.mireno.wedding.model.User;

import java.util.List;

/**
 * 达人页，达人基本信息，UserInfo 列表
 *
 */
public class UserInfoAdapter extends AsyncImageAdapter {

	/**
	 * Serves as the source for system services and resources and as the phone row's click
	 * listener, so it must be an Activity that implements OnClickListener.
	 */
	private Activity context;
	private List<User> userList;

	/**
	 * Shared by every row; when it is null or empty, each row shows the no-recommendation text
	 * instead of a strip.
	 */
	private List<RecommendInfo> recommendInfoList;

	/**
	 * Overwritten with the current row's values on each getView call; the long-press listeners
	 * read from the row's User, not from these fields.
	 */
	private String weixin;
	private String address;
	private String weibo;
	private String mobile;

	/**
	 * 
	 * @param context
	 * @param userInfoList
	 *            ,达人的基本信息(简介，联系方式，地址等等)
	 */
	public UserInfoAdapter(Activity context,
			List<User> userInfoList) {
		super(context);
		this.context = context;
		this.userList = userInfoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for any row until a list is given.
		return userList != null ? userList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return userList != null ? userList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row inflates the layout once and keeps its child views in a ViewHolder tag,
		// while a recycled row reuses them. Every branch below therefore sets both the visible and
		// the gone state, clearing whatever the previous user left.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.fragment_expert_userinfo_new, null);
			holder = new ViewHolder();
			holder.layoutWeiBo = (LinearLayout) convertView
					.findViewById(R.id.weibo_layout);
			holder.layoutWeiXin = (LinearLayout) convertView
					.findViewById(R.id.weixin_layout);
			holder.layoutAddress = (LinearLayout) convertView
					.findViewById(R.id.layoutAddress);
			holder.ivLineFour = (ImageView) convertView.findViewById(R.id.line4);
			holder.ivLineThree = (ImageView) convertView.findViewById(R.id.line3);
			holder.ivLineTwo = (ImageView) convertView.findViewById(R.id.line2);
			holder.ivLineOne = (ImageView) convertView.findViewById(R.id.line1);
			holder.txtBrief = (TextView) convertView.findViewById(R.id.txtBrief);
			holder.txtWeibo = (TextView) convertView.findViewById(R.id.txtWeibo);
			holder.txtWeixin = (TextView) convertView.findViewById(R.id.txtWeixin);
			holder.txtTelNum = (TextView) convertView.findViewById(R.id.txtTelNum);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.txtAddress);
			holder.layoutTelNum = (LinearLayout) convertView
					.findViewById(R.id.layoutTelNum);
			holder.linRecommand = (LinearLayout) convertView.findViewById(R.id.linRecommand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final User userInfoBean = userList.get(position);
		String introduction = userInfoBean.getIntroduction();
		weixin = userInfoBean.getWeixin();
		address = userInfoBean.getAddress();
		weibo = userInfoBean.getWeibo();
		mobile = userInfoBean.getMobile();
		// An empty or null introduction shows a fixed placeholder text instead.
		if (TextUtils.isEmpty(introduction)) {
			holder.txtBrief.setText("一阵风一样，什么都没留下");
		} else {
			holder.txtBrief.setText(introduction);
		}
		// Each contact field hides its row together with its divider when empty, so no stray line
		// stays between hidden rows.
		if (TextUtils.isEmpty(weibo)) {
			holder.layoutWeiBo.setVisibility(View.GONE);
			holder.ivLineOne.setVisibility(View.GONE);
			
		} else {
			holder.layoutWeiBo.setVisibility(View.VISIBLE);
			holder.ivLineOne.setVisibility(View.VISIBLE);
			holder.txtWeibo.setText(weibo);
		}
		if (TextUtils.isEmpty(weixin)) {
			holder.layoutWeiXin.setVisibility(View.GONE);
			holder.ivLineTwo.setVisibility(View.GONE);
			
		} else {
			holder.layoutWeiXin.setVisibility(View.VISIBLE);
			holder.ivLineTwo.setVisibility(View.VISIBLE);
			holder.txtWeixin.setText(weixin);
		}
		if (TextUtils.isEmpty(mobile)) {
			holder.ivLineThree.setVisibility(View.GONE);
			holder.layoutTelNum.setVisibility(View.GONE);
			
		} else {
			holder.ivLineThree.setVisibility(View.VISIBLE);
			holder.layoutTelNum.setVisibility(View.VISIBLE);
			holder.txtTelNum.setText(mobile);
		}
		if (TextUtils.isEmpty(address)) {
			holder.ivLineFour.setVisibility(View.GONE);
			holder.layoutAddress.setVisibility(View.GONE);
			
		} else {
			holder.ivLineFour.setVisibility(View.VISIBLE);
			holder.layoutAddress.setVisibility(View.VISIBLE);
			holder.txtAddress.setText(address);
		}
		// 初始化推荐数据
		initSelectImage(holder.linRecommand);
		
		// 电话点击交由 Activity 处理
		holder.layoutTelNum.setOnClickListener((OnClickListener) context);
		
		//微博长按
		holder.layoutWeiBo.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Uses the User captured for this bind rather than the shared field, so the popup
				// copies this row's value even after other rows are bound; returning false leaves
				// the long press unconsumed.
				showReviewPop(v,userInfoBean.getWeibo());
				return false;
			}
		});
		//微信长按
		holder.layoutWeiXin.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showReviewPop(v,userInfoBean.getWeixin());
				return false;
			}
		});
		//电话长按
		holder.layoutTelNum.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showReviewPop(v,userInfoBean.getMobile());
				return false;
			}
		});
		//地址长按
		holder.layoutAddress.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showReviewPop(v,userInfoBean.getAddress());
				return false;
			}
		});
		// The Activity's click handler reads the User from this tag, so it is set on every bind,
		// recycled rows included.
		holder.layoutTelNum.setTag(userInfoBean);
		
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		public LinearLayout layoutWeiBo;
		public LinearLayout layoutWeiXin;
		public LinearLayout layoutAddress;
		TextView txtBrief;
		TextView txtWeibo;
		TextView txtWeixin;
		TextView txtTelNum;
		TextView txtAddress;
		LinearLayout linRecommand;
		LinearLayout layoutTelNum;
		public ImageView ivLineFour;
		public ImageView ivLineThree;
		public ImageView ivLineTwo;
		public ImageView ivLineOne;
		
	}

	/**
	 * Builds a 55 by 33 dp popup that holds only the copy image; tapping the image puts value on
	 * the clipboard and closes the popup.
	 */
	private void showReviewPop(View view, final String value) {
		
		final ImageView image = new ImageView(context);
		image.setImageDrawable(context.getResources().getDrawable(R.drawable.copy));
		final PopupWindow popupWindow = new PopupWindow(image, dip2px(context, 55),
				dip2px(context, 33));
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text-only setText of this ClipboardManager is deprecated, hence the
				// suppression.
				@SuppressWarnings("deprecation")
				ClipboardManager  copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(value);
				popupWindow.dismiss();
			}
		});
		
		// Focusable and outside-touchable, together with a background drawable, let a touch
		// outside the popup or the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		
		DisplayMetrics metric = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;    
		// Places the popup half a screen to the right of the row's left edge and exactly its own
		// height above the row's top. For a row at screen x 0, y 600 on a 1080 px wide, density-2
		// screen this is x 540, y 600 - 66 = 534.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,screenWidth/2 + location[0], location[1]
				-  popupWindow.getHeight());

	}
	/**
	 * Only stores the list; rows pick it up the next time getView binds them.
	 */
	public void setRecommendInfoList(List<RecommendInfo> mRecommendInfoList){
		recommendInfoList = mRecommendInfoList;
	}
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public int dip2px(Context context, float dpValue) {  
	         // Adds 0.5 before truncating so the result rounds to the nearest pixel: 55 dp at
	         // density 1.5 gives 82.5 + 0.5 = 83 px.
	         final float scale = context.getResources().getDisplayMetrics().density;  
	         return (int) (dpValue * scale + 0.5f);  
	   }  
	private void initSelectImage(LinearLayout linRecommand) {
		// Clears the previous row's items first, since a recycled row would otherwise keep them.
		linRecommand.removeAllViews();
		if(recommendInfoList != null && recommendInfoList.size() > 0){
			for(int i = 0;i < recommendInfoList.size();i++){
				// Looking up the uid among the views already added skips any later entry with the
				// same uid.
				RelativeLayout lyRootTag =  (RelativeLayout) linRecommand.findViewWithTag(recommendInfoList.get(i).getUid());
				if(lyRootTag == null){
					RelativeLayout lyRoot = (RelativeLayout) LayoutInflater.from(context).inflate(
							R.layout.horizontal_list_item, linRecommand, false);
					linRecommand.addView(lyRoot);
					ImageView imageView = (ImageView) lyRoot
							.findViewById(R.id.head);
					TextView tvNickName = (TextView) lyRoot.findViewById(R.id.nickname); 
					TextView tvTypeName = (TextView) lyRoot.findViewById(R.id.typename); 
					tvNickName.setText(recommendInfoList.get(i).getNickName());
					tvTypeName.setText(recommendInfoList.get(i).getTypeName());
					
					// An empty head URL sets the default head as the background; the loader is
					// still called with that URL.
					if("".equals(recommendInfoList.get(i).getHead())){
						imageView.setBackgroundResource(R.drawable.head_default);
					}
					imageLoader.displayImage(recommendInfoList.get(i).getHead(),
							imageView, options, animateFirstListener);
					// The uid tag serves both the duplicate check above and the click handler
					// below, which passes it as the "uid" extra.
					lyRoot.setTag(recommendInfoList.get(i).getUid());
					lyRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String uid = (String) v.getTag();
							Intent intent = new Intent(context,
									ExpertUserInfoDetailActivityNew.class);
							intent.putExtra("uid", uid);
							context.startActivity(intent);
						}
					});
				}
			}
		}else{
			// With no recommendations, a centered message text takes the strip's place.
			TextView textView = new TextView(context);
			textView.setText("他/她暂时还没有推荐的达人哦");
			textView.setTextSize(16);
			textView.setTextColor(context.getResources().getColor(R.color.no_recommend));
			linRecommand.setGravity(Gravity.CENTER);
			linRecommand.addView(textView);
		}
	}
}
