/*
 * Builds the settings screen, where each row opens another activity, one row measures and clears
 * cached files, and another logs the user out. initData loads the is_expert flag from preferences,
 * and initView uses it together with mUid to decide which account rows to show, so initData must
 * run first. The back icon and every row send their clicks to the single onClick switch. Cache
 * clearing runs in the DataClean task off the main thread. Logout clears the stored user, starts
 * HomeActivity, posts a ChangeTabEvent for the me fragment and then reports the logout to the
 * server.
 */
package com.mireno.wedding.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.FragmentAdapter;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.DataCleanManager;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingActivity extends AbsActivity implements CompoundButton.OnCheckedChangeListener {
    private RelativeLayout rtPersonalInfo, rtRecommend, rtChangepassword;
    private RelativeLayout rtFeedback, rtAbout, rtExist, rtClearCache;
    private RelativeLayout rtAppRecommend;
    private ImageView ivBack;
    private CheckBox cBoxSwitch;
    private TextView tvSystem, tvCache;
    /**
     * Copied from the is_expert preference, which SplashWelcomeActivity writes when the user picks
     * single or expert. It is false when the key was never written.
     */
    private boolean isExpert = false;
    /**
     * onCreateDelDialog assigns tipDialog, and the clear-cache branch assigns clearDialog. Each is
     * reassigned every time its dialog opens, so the button handlers cancel the latest one.
     */
    private AlertDialog tipDialog, clearDialog;
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }
    @Override
    public void initData() {
        isExpert = preferences.getBoolean("is_expert", false);
    }
    @Override
    public void initView() {
        ivBack = (ImageView) findViewById(R.id.set_back);
        rtPersonalInfo = (RelativeLayout) findViewById(R.id.set_personal_message);
        rtRecommend = (RelativeLayout) findViewById(R.id.set_expert_recommend);
        rtChangepassword = (RelativeLayout) findViewById(R.id.set_changepassword);
        rtClearCache = (RelativeLayout) findViewById(R.id.set_clearcache);
        rtFeedback = (RelativeLayout) findViewById(R.id.set_feedback);
        rtAbout = (RelativeLayout) findViewById(R.id.set_about);
        rtExist = (RelativeLayout) findViewById(R.id.set_exist);
        rtAppRecommend = (RelativeLayout) findViewById(R.id.app_recommend);
        tvSystem = (TextView) findViewById(R.id.system);
        cBoxSwitch = (CheckBox) findViewById(R.id.notify_switch);
        cBoxSwitch.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);
        rtPersonalInfo.setOnClickListener(this);
        rtRecommend.setOnClickListener(this);
        rtChangepassword.setOnClickListener(this);
        rtFeedback.setOnClickListener(this);
        rtAbout.setOnClickListener(this);
        rtExist.setOnClickListener(this);
        rtClearCache.setOnClickListener(this);
        rtAppRecommend.setOnClickListener(this);
        // When mUid is empty or null, the personal info, change password, exit and expert
        // recommend rows and the system label are taken out of the layout.
        if(TextUtils.isEmpty(mUid)){
        	rtPersonalInfo.setVisibility(View.GONE);
        	rtChangepassword.setVisibility(View.GONE);
        	rtExist.setVisibility(View.GONE);
        	rtRecommend.setVisibility(View.GONE);
        	tvSystem.setVisibility(View.GONE);
        }else{
        	rtPersonalInfo.setVisibility(View.VISIBLE);
        	rtChangepassword.setVisibility(View.VISIBLE);
        	rtExist.setVisibility(View.VISIBLE);
        	rtRecommend.setVisibility(View.VISIBLE);
            tvSystem.setVisibility(View.INVISIBLE);
            // The expert recommend row ends up shown only when isExpert is true. This overrides
            // the VISIBLE set just above, so for a non-expert with a uid the row is GONE.
            if(isExpert){
            	rtRecommend.setVisibility(View.VISIBLE);
            }else{
            	rtRecommend.setVisibility(View.GONE);
            }
        }
        tvCache = (TextView) findViewById(R.id.tvCache);
        // Filled when the view is built. DataClean's onPostExecute later overwrites it with 0KB
        // after clearing.
        tvCache.setText(getCahceSize());
    }
    @Override
    public void saveData() {
    }
    @Override
    public void updateView() {
    }
    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    /**
     * Deletes the image, data and music caches named by WeddingManager on a background thread. A
     * progress dialog is shown in onPreExecute and dismissed in onPostExecute, and the returned
     * string becomes the toast text.
     */
    private class DataClean extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			DataCleanManager.cleanApplicationData(SettingActivity.this, WeddingManager.getImageCahce(), WeddingManager.getDataCahce(), WeddingManager.getMusicCahce());
			return "已清除";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(TipTool.isDialogShow()){
				TipTool.onDestroyProgressDialog();
			}
			// Set to 0KB directly rather than by measuring the directory again.
			tvCache.setText("0KB");
			TipTool.onCreateToastDialog(SettingActivity.this, result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TipTool.onCreateProgressDialog(SettingActivity.this);
		}
    }
    /**
     * Shows a tip dialog with the status_tip text, and tapping the text closes it. setContentView
     * runs after show() because an AlertDialog installs its own layout when first shown, which
     * would otherwise replace this one.
     */
    public void onCreateDelDialog(Context context){
    	tipDialog = new AlertDialog.Builder(context,R.style.dialog).create();
		tipDialog.show();
		Window window = tipDialog.getWindow();  
		window.setContentView(R.layout.del_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		tvDelTip.setText(getResources().getString(R.string.status_tip));
		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.cancel();
			}
		});
	}
    @Override
    public void onClick(View v) {
    	// The back icon and every row wired in initView use this activity as their click listener,
    	// so one switch on the view id routes them. An id with no case does nothing.
    	switch (v.getId()) {
    	case R.id.set_back:
    		finish();
    		break ;
    	// 个人信息
    	case R.id.set_personal_message:
            Intent toPersonalSet = new Intent();
            toPersonalSet.setClass(this, PersonInfoSetActivity.class);
            startActivity(toPersonalSet);
    		break ;
    	// 专家推荐
    	case R.id.set_expert_recommend:
    		Intent toExpertSet = new Intent();
            toExpertSet.setClass(this, ExpertRecommendForSetActivity.class);
            startActivity(toExpertSet);
    		break ;
    	// 密码修改
    	case R.id.set_changepassword:
    		Intent changepwd = new Intent(this,ChangePasswordActivity.class);
    		startActivity(changepwd);
    		break ;
    	// 清除缓存
    	case R.id.set_clearcache:
    		// getDirSize returns KB. Anything above 1024 KB is shown in MB, e.g. 1536 KB gives
    		// "1.5MB" and 300.4 KB gives "300.4KB".
    		DecimalFormat df = new DecimalFormat("#####0.0");
            // Measures the cache directory again at tap time, so the dialog shows a fresh figure
            // rather than the text already on tvCache.
            double size =  getDirSize(new File(WeddingManager.getWeddingCahce()));
            String sizeText;
            if(size>1024){
                size/=1024;
                sizeText = String.valueOf(df.format(size))+"MB";
            }else{
                sizeText =String.valueOf(df.format(size))+"KB";
            }
            // The test runs after any MB division, so it holds only when the total is exactly
            // zero, as for a missing or empty directory. A single 1-byte file gives 1/1024 KB,
            // which is not zero, and opens the dialog.
            if(size == 0){
            	TipTool.onCreateToastDialog(SettingActivity.this, "缓存已清空");
            }else{
    			// Tapping outside dismisses the dialog without clearing anything.
    			clearDialog = new AlertDialog.Builder(this,R.style.dialog).create();
    			clearDialog.setCanceledOnTouchOutside(true);
    			clearDialog.show();
    			Window window = clearDialog.getWindow();  
    			window.setContentView(R.layout.clearcache_dialog);
    			TextView tvSize = (TextView) window.findViewById(R.id.size);
    			tvSize.setText("缓存大小为"+sizeText);
    			Button btnComplete = (Button) window.findViewById(R.id.complete);
    			btnComplete.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					// A new task is built on each tap because an AsyncTask instance can be
    					// executed only once.
    					DataClean task = new DataClean();
    					// From Honeycomb on, execute() uses a serial executor shared by all tasks.
    					// The thread pool is chosen so clearing does not wait behind other queued
    					// tasks.
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    					else
    						task.execute(new Void[] {});
    					// Closed straight away, so from here the task's own progress dialog
    					// reports the work.
    					clearDialog.cancel();
    				}
    			});
    			Button btnCancel = (Button) window.findViewById(R.id.cancel);
    			btnCancel.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					clearDialog.cancel();
    				}
    			});
            }
    		break ;
    	// 意见反馈	
    	case R.id.set_feedback:
    		Intent feedback = new Intent(this,FeedBackActivity.class);
    		startActivity(feedback);
    		break ;
    	case R.id.set_about:
    		Intent inAbout = new Intent(this,AboutActivity.class);
    		startActivity(inAbout);
    		break ;
    	case R.id.app_recommend:
    		Intent inRecommend = new Intent(this,AppRecommendActivity.class);
    		startActivity(inRecommend);
    		break ;
    	case R.id.set_exist:
			// quakeDialog is an inherited field, overwritten on every tap of the exit row. Tapping
			// outside cancels it without logging out.
			quakeDialog = new AlertDialog.Builder(this,R.style.dialog).create();
			quakeDialog.setCanceledOnTouchOutside(true);
			quakeDialog.show();
			Window window = quakeDialog.getWindow();  
			window.setContentView(R.layout.logout_dialog);
			Button btnComplete = (Button) window.findViewById(R.id.complete);
			btnComplete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local logout happens first and does not depend on the server call: the
					// stored user is cleared and HomeActivity is started before the request, so a
					// failed request still leaves the stored user cleared.
					UserStore.clear(SettingActivity.this);
	                Intent intent = new Intent(SettingActivity.this,HomeActivity.class);
	                startActivity(intent);
	                // 结束后跳转到首页
	                EventBus.getDefault().post(new ChangeTabEvent(FragmentAdapter.FRAGMENT_ME_INDEX, FragmentAdapter.FRAGMENT_ME));
	                
	                // user_dev_id is read from the user_id key of the default preferences and is
	                // sent as an empty string when that key is absent.
	                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
	    	        String user_dev_id = sharedPreferences.getString("user_id", "");
	    	        RequestParams params = new RequestParams();
	    			// Only an exactly empty mUid triggers the fallback, and a null mUid skips it.
	    			// The uid then comes from UserStore.fetch when that returns a user; otherwise
	    			// the empty value is sent.
	    			if("".equals(mUid)){
	    				User userInfo = UserStore.fetch(SettingActivity.this);
	    				if(userInfo != null){
	    					mUid = userInfo.getUid();
	    				}
	    			}
	    			params.put("uid", mUid);
	    			params.put("user_dev_id", user_dev_id);
	    			HttpUtil.getInstance().post("user/log_out", params, new JsonHttpResponseHandler(){
	    				@Override
	    				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
	    					Debug.o(new Exception(), "statusCode : "+statusCode +", response : " + response);
	    					try {
	    						// Success needs both HTTP 200 and ret equal to 0. Any other reply
	    						// shows the server's msg text. A missing ret or msg key throws an
	    						// exception that is only printed.
	    						if(statusCode == 200 && response.getInt("ret") == 0){
	    							TipTool.onDestroyProgressDialog();
	    							TipTool.onCreateToastDialog(SettingActivity.this, "您已退出账号");
	    						}else{
	    							TipTool.onCreateToastDialog(SettingActivity.this, response.getString("msg"));
	    						}
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				}
	    				@Override
	    				public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
	    					Debug.o(new Exception(), "statusCode : "+statusCode +", response : " + response);
	    					TipTool.onDestroyProgressDialog();
	    				}
	    				@Override
	    				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
	    					Debug.o(new Exception(), "statusCode : "+statusCode +", response : " + errorResponse);
	    					TipTool.onDestroyProgressDialog();
	    				}
	    				@Override
	    				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
	    					Debug.o(new Exception(), "statusCode : "+statusCode +", response : " + errorResponse);
	    					TipTool.onDestroyProgressDialog();
	    				}
	    				@Override
	    				public void onFailure(int statusCode, Header[] headers,String response, Throwable throwable) {
	    					Debug.o(new Exception(), "statusCode : "+statusCode +", response : " + response);
	    					TipTool.onDestroyProgressDialog();
	    				}
	    				@Override
	    				public void onSuccess(int statusCode, Header[] headers,String responseString) {
	    					Debug.o(new Exception(), "statusCode : "+statusCode +", response : " + responseString);
	    					TipTool.onDestroyProgressDialog();
	    				}
	    			});
					// Cancelled right after the request is queued, because the response handlers
					// never touch this dialog.
					quakeDialog.cancel();
				}
			});
			Button btnCancel = (Button) window.findViewById(R.id.cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quakeDialog.cancel();
				}
			});
    		break ;
    	}
	}
    /**
     * Formats the cache size for tvCache. For example, 2048.0 KB becomes 2.0 and then 2.0MB, while
     * exactly 1024 KB stays 1024.0KB because the test is strictly greater than.
     */
    private String getCahceSize(){
		DecimalFormat df = new DecimalFormat("#####0.0");
        double size =  getDirSize(new File(WeddingManager.getWeddingCahce()));
        String sizeText;
        if(size>1024){
            size/=1024;
            sizeText=String.valueOf(df.format(size))+"MB";
        }else{
            sizeText=String.valueOf(df.format(size))+"KB";
        }
        return sizeText;
    }
    /**
     * Returns the size in KB as a double, summing files recursively through subdirectories, and
     * gives 0.0 for a missing path. Example: a folder holding a 2048-byte file and a subfolder
     * with a 512-byte file gives 2.0 + 0.5 = 2.5.
     */
    public static double getDirSize(File file){
       //判断文件是否存在
       if (file.exists()){
           //如果是目录则递归计算其内容的总大小
           if (file.isDirectory()){
               File[] children = file.listFiles();
               double size = 0;
               // A directory that can't be listed counts as empty.
               if (children != null) {
                   for (File f : children)
                      size += getDirSize(f);
               }
                 return size;
           }else{
                //如果是文件则直接返回其大小,以“KB”为单位
               return (double) file.length() /1024;
           }
       }else{
        return 0.0;
        }
    }
	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}
	@Override
	public void freeData() {
	}
}
