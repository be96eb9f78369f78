/*
 * Changes the signed-in user's password by checking three fields locally and then posting them
 * with the user's uid to "User/reset_password". initData reads the "is_expert" preference, which
 * onClick turns into the request's type: "1" for experts and "0" otherwise. A progress dialog
 * covers the request and every reply callback closes it. Only a ret of 0 closes the screen, and
 * any other server reply shows the server's msg.
 */
package com.mireno.wedding.activity;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends AbsActivity {

	private ImageView ivBack;
	private TextView tvCommit;
	private EditText etOldPassword, etNewPassword, etInputAgain;
	private String oldPassword,newPassword,newAgainPassword;
	/**
	 * Read once in initData, so a change to the preference while this screen is open is not seen.
	 */
	private boolean isExpert;
	private ScrollView rootLayout;
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.change_password);
	}

	@Override
	public void initData() {
		isExpert = preferences.getBoolean("is_expert", false);
	}

	@Override
	public void initView() {
		rootLayout = (ScrollView) findViewById(R.id.layout);
		ivBack = (ImageView) findViewById(R.id.back);
		tvCommit = (TextView) findViewById(R.id.commit);
		etOldPassword = (EditText) findViewById(R.id.old_password);
		etNewPassword = (EditText) findViewById(R.id.new_password);
		etInputAgain = (EditText) findViewById(R.id.input_again);
		// 点击屏幕空白处收起软键盘
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
				// Returning false leaves the touch unconsumed, so the scroll view still handles it
				// after the keyboard is hidden.
				return false;
			}
		});
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
	}

	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {

	}

	@Override
	public void onClick(View v) {
		
		// Worked out on every click, back included, though only the commit branch uses it.
		String type = "0";
		if(isExpert){
			type = "1";
		}
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// Each field is trimmed first, so a value of only spaces counts as empty and
			// surrounding spaces are never sent.
			oldPassword = etOldPassword.getText().toString().trim();
			if("".equals(oldPassword)){
				TipTool.onCreateToastDialog(this, "旧密码不能为空");
				break;
			}
			newPassword = etNewPassword.getText().toString().trim();
			if("".equals(newPassword)){
				TipTool.onCreateToastDialog(this, "新密码不能为空");
				break;
			}
			
			newAgainPassword = etInputAgain.getText().toString().trim();
			// Compared after trimming, so "abc " and "abc" match; an empty confirmation always
			// fails here because an empty new password was already rejected.
			if(!newPassword.equals(newAgainPassword)){
				TipTool.onCreateToastDialog(this, "两次密码不一致");
				break;
			}
			
			User user = UserStore.fetch(ChangePasswordActivity.this);
			
			// The dialog opens only after every check passes, so a rejected form never shows it.
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			params.put("uid", user.getUid());
			params.put("oldpassword", oldPassword);
			params.put("password", newPassword);
			// The confirmation is sent too, and by this point it always equals the new password.
			params.put("repassword", newAgainPassword);
			params.put("type", type);

			HttpUtil.getInstance().post("User/reset_password", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							Debug.o(
									new Exception(),
									"statusCode : " + statusCode
											+ ", response : " + response);
							TipTool.onDestroyProgressDialog();
							try {
								// With ret 0 the screen closes right after the toast; any other
								// ret or a non-200 status keeps the form for another try, and a
								// missing ret or msg throws and is only printed.
								if (statusCode == 200 && response.getInt("ret") == 0) {
									TipTool.onCreateToastDialog(ChangePasswordActivity.this, "修改成功");
									finish();
                                } else {                                	
                                	TipTool.onCreateToastDialog(ChangePasswordActivity.this, response.getString("msg"));
                                }

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							Debug.o(
									new Exception(),
									"statusCode : " + statusCode
											+ ", response : " + response);
							TipTool.onDestroyProgressDialog();
						}
						
						// Transport and parse failures only log and close the dialog, with no
						// message to the user.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Debug.o(
									new Exception(),
									"statusCode : " + statusCode
											+ ", response : " + errorResponse);
							TipTool.onDestroyProgressDialog();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Debug.o(
									new Exception(),
									"statusCode : " + statusCode
											+ ", response : " + errorResponse);
							TipTool.onDestroyProgressDialog();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							Debug.o(
									new Exception(),
									"statusCode : " + statusCode
											+ ", response : " + responseString);
							TipTool.onDestroyProgressDialog();
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Debug.o(
									new Exception(),
									"statusCode : " + statusCode
											+ ", response : " + responseString);
							TipTool.onDestroyProgressDialog();
						}
					});
			
			break;
		default:
			break;
		}

	}

}
