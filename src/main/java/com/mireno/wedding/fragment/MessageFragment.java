/*
 * Fills a profile-details page from a User and a uid delivered either by a FragmentInnerEvent with
 * tab id "message" or by a direct initUserInfo call. While WeddingManager.initMessageFragment is
 * true, it also requests "user/recommend" for that uid. The returned entries become tappable head
 * images in a horizontal strip, each tagged with its uid and opening
 * ExpertUserInfoDetailActivityNew for it. The flag is set to true whenever the view is created and
 * cleared once a non-empty list arrives. Tapping the contact-number row, when the shown uid
 * differs from the logged-in uid, opens a dialog whose confirm button calls the displayed number.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.RecommendInfo;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * message tab 对应的fragment .
 */
@SuppressLint("NewApi")
public class MessageFragment extends AbsFragment {

	/**
	 * A new dialog is built on each qualifying tap, and its buttons cancel whichever dialog this
	 * field holds.
	 */
	private AlertDialog   				telDialog;//拨打电话对话框
	private TextView 					tvTip;
	private TextView 					tvResume;//简介
	private TextView 					tvWeixin;
	private TextView 					tvWeibo;
	private TextView   					tvAddress;
	private LinearLayout 				layoutCNumber;
	private TextView 					tvContact_number;//联系方式
	private LinearLayout   				selectedImageLayout;
	private User                        userInfo;
	/**
	 * Cleared and refilled by the JSONObject success callback, then read by initSelectImage.
	 */
	private List<RecommendInfo>         recommendInfoList = new ArrayList<RecommendInfo>() ;
	private HorizontalScrollView        scrollView;
	/**
	 * Empty until a user is delivered; initRecommendData sends nothing while it is null or empty,
	 * and onClick compares it with the logged-in uid.
	 */
	private String                      userUid = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_expert_message,container,false);
      
    	// Raised on every view creation, so the next delivered user triggers a recommendation
    	// request.
    	WeddingManager.initMessageFragment = true;
       
 
        tvResume = (TextView)rootView.findViewById(R.id.resume);
        tvWeixin = (TextView)rootView.findViewById(R.id.weixin);
        tvWeibo  = (TextView)rootView.findViewById(R.id.weibo);
        tvAddress = (TextView)rootView.findViewById(R.id.address);
        layoutCNumber = (LinearLayout)rootView.findViewById(R.id.contact_number_layout);
        layoutCNumber.setOnClickListener(this);
        tvContact_number = (TextView)rootView.findViewById(R.id.contact_number);
        selectedImageLayout = (LinearLayout)rootView.findViewById(R.id.selected_image_layout);
        scrollView  = (HorizontalScrollView)rootView.findViewById(R.id.scrollview);
        return rootView;
    }
	
	@Override
	public void initData() {
		
	}

	@Override
	public void updateData() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public void freeData() {
		
	}

	
	private void initSelectImage(){
		if(recommendInfoList != null){
    		for(int i = 0;i<recommendInfoList.size();i++){
    			// Tags are matched with equals, so a uid already shown in the strip is skipped and
    			// repeat calls add no duplicates. Images for uids no longer in the list stay in
    			// place.
    			ImageView imageViewTag = (ImageView)selectedImageLayout.findViewWithTag(recommendInfoList.get(i).getUid());
    			if(imageViewTag == null){
    				// Inflated with attachToRoot false so the parent's layout params apply, then
    				// added by hand.
    				ImageView imageView = (ImageView)LayoutInflater.from(getActivity()).inflate(R.layout.horizontal_list_item,selectedImageLayout, false); 
    				selectedImageLayout.addView(imageView);
        			// An empty head URL gets a placeholder background, but the image loader is
        			// still called with it.
        			if("".equals(recommendInfoList.get(i).getHead())){
        				imageView.setBackgroundResource(R.drawable.set_head);
        			}
        			imageLoader.displayImage(recommendInfoList.get(i).getHead(), imageView, options, animateFirstListener);
        			// The uid tag serves both the duplicate check above and the click handler
        			// below.
        			imageView.setTag(recommendInfoList.get(i).getUid());
        			imageView.setOnClickListener(new View.OnClickListener( ) {
						@Override
						public void onClick(View v) {
							String uid = (String)v.getTag();
							Intent intent = new Intent(getActivity(),ExpertUserInfoDetailActivityNew.class);
							intent.putExtra("uid", uid);
							startActivity(intent);
						}
        				
        			});
    			}
    			
    		}
    		    		
    	}
	}
	
	
    private void initRecommendData() {
    	
    	if(userUid == null || userUid.equals("")){
    		return;
    	}
		
		RequestParams params = new RequestParams();
		// The uid of the profile being shown is sent as the only parameter.
		params.put("uid", userUid);
		HttpUtil.getInstance().get("user/recommend", params, new JsonHttpResponseHandler() {
    		
    		@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
                try {
                	// The list is cleared before ret is checked, so a response with a non-zero ret
                	// leaves it empty while earlier image views remain.
                	recommendInfoList.clear();
                	
                	// The progress dialog is dismissed in every callback of this handler, whether
                	// it succeeds or fails.
                	TipTool.onDestroyProgressDialog();
                	// ret 0 means success; any other value shows the server's msg text in a toast
                	// dialog.
                	if (statusCode == 200 && response.getInt("ret") == 0) {
                		
                		JSONArray jsonArr = response.getJSONArray("data");
                		// Each item must have head, uid and nickname. A missing key throws
                		// JSONException into the catch below, leaving the entries parsed so far in
                		// the list without calling initSelectImage.
                		for (int i=0;i<jsonArr.length();i++) {
                			JSONObject jsonObj = jsonArr.getJSONObject(i);
                			RecommendInfo recommendInfo = new RecommendInfo();

                			recommendInfo.setHead(jsonObj.getString("head"));
                			recommendInfo.setUid(jsonObj.getString("uid"));
                			recommendInfo.setNickName(jsonObj.getString("nickname"));
                			recommendInfoList.add(recommendInfo);
                		}
                		
                		// The flag is cleared only when at least one entry arrived, so an empty
                		// result lets the next delivered user request again.
                		if(recommendInfoList.size() > 0){
               			 	WeddingManager.initMessageFragment = false;
               			 	initSelectImage();
                   		}

                	} else {
                		TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
                	}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            	TipTool.onDestroyProgressDialog();
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                TipTool.onDestroyProgressDialog();
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
            	TipTool.onDestroyProgressDialog();
            }
    	});
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == R.id.contact_number_layout){
			//显示对话框，询问是否真的需要打电话
			mUid = UserStore.fetch(getActivity()).getUid();
			// When the shown profile is the user's own, the tap does nothing.
			if(!userUid.equals(mUid)){//仅查看他人资料时可拨打
				// The content view is set after show(), and the dialog's views are then looked up
				// from its window.
				telDialog = new AlertDialog.Builder(getActivity(),R.style.dialog).create();
		        telDialog.setCanceledOnTouchOutside(true);
		        telDialog.show();
		        Window window = telDialog.getWindow();
		        // The clear-cache dialog layout is reused, with its tip text and confirm label
		        // replaced.
		        window.setContentView(R.layout.clearcache_dialog);//设置显示内容
		        tvTip = (TextView)window.findViewById(R.id.tip);
		        tvTip.setText(getResources().getString(R.string.tel_tip));
		        Button btnComplete = (Button)window.findViewById(R.id.complete);
		        btnComplete.setText(getResources().getString(R.string.complete));
		        btnComplete.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//打电话
						String strMobile = tvContact_number.getText().toString();
				        // The number is read from the text view at tap time; ACTION_CALL dials at
				        // once and needs the CALL_PHONE permission.
				        Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+strMobile));
				        startActivity(intent);
				        telDialog.cancel();
					}
		        });
		        Button btnCancel = (Button)window.findViewById(R.id.cancel);
		        btnCancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						telDialog.cancel();//关闭对话框
					}
		        });
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// No messages are handled here.
		return false;
	}
	
	@Override
	public void onEventMainThread(TabChangeEvent evt){//处理tab 切换事件
		if("message".equals(evt.tabId)){
			// Only shows a toast naming the tab.
			Toast.makeText(getActivity(), "The selected tab is : "+evt.tabId, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onEventMainThread(FragmentInnerEvent evt){
		// Events for other tab ids are ignored; the uid is stored even when the event carries no
		// user.
		if("message".equals(evt.tabId)){
			userInfo = evt.user;
			userUid = evt.uid;
			// A request is sent only while the shared flag is still true.
			if(WeddingManager.initMessageFragment){
				initRecommendData();
			}
			
			if(userInfo!=null){
				tvResume.setText(userInfo.getIntroduction());
				tvWeixin.setText(userInfo.getWeixin());
				tvWeibo.setText(userInfo.getWeibo());
				tvAddress.setText(userInfo.getAddress());
				tvContact_number.setText(userInfo.getMobile());
			}
		}
	}

	/**
	 * Same steps as the FragmentInnerEvent handler, for direct callers. It needs onCreateView to
	 * have run, because it writes into the text views.
	 */
	public void initUserInfo(User user, String attentionUid){
		userInfo = user;
		userUid = attentionUid;
		if(WeddingManager.initMessageFragment){
			initRecommendData();
		}
		
		if(userInfo!=null){
			tvResume.setText(userInfo.getIntroduction());
			tvWeixin.setText(userInfo.getWeixin());
			tvWeibo.setText(userInfo.getWeibo());
			tvAddress.setText(userInfo.getAddress());
			tvContact_number.setText(userInfo.getMobile());
		}
	} 
}
