/*
 * Handles phone-number login: the two text watchers enable the login button only while both fields
 * hold text, and tapping it checks the stored push device id, the phone number and the password
 * length before posting to "user/login". The request's type is "1" or "0" depending on the
 * "is_expert" preference. On a success reply with ret 0, the "data" object is parsed into a User,
 * "is_expert" is rewritten from the reply's own type, the user is saved through UserStore and the
 * activity finishes. Every response callback dismisses the progress dialog opened before the
 * request.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class LoginActivity extends AbsActivity {

	private ScrollView scrollView;
	private ImageView ivBack;
	private EditText mLogin_eidttext_username;
	private EditText mLogin_eidttext_password;
	private TextView mFindpassword;
	private Button mLogin_register;
	private Button mLoginTile;
	private Button mLogin;
	private String userName;
	private ImageButton iBtnUserancel;
	private ImageButton iBtnPassancel;
	/**
	 * Read from the "just_stop_self" intent extra; when true, the back button only finishes
	 * instead of also opening HomeActivity.
	 */
	private boolean justStopSelf;
	/**
	 * Taken from the "is_expert" preference and used only to choose the request's type, "1" when
	 * true and "0" otherwise.
	 */
	private boolean isExpert;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData() {
		// Defaults to false when the key was never written, so a first login is sent with type
		// "0".
		isExpert = preferences.getBoolean("is_expert", false);
		justStopSelf = getIntent().getBooleanExtra("just_stop_self", false);
	}

	@Override
	public void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		ivBack = (ImageView) findViewById(R.id.back);
		mLogin_eidttext_username = (EditText) findViewById(R.id.login_eidttext_username);
		mLogin_eidttext_password = (EditText) findViewById(R.id.login_eidttext_password);
		mFindpassword = (TextView) findViewById(R.id.findpassword);
		mLogin_register = (Button) findViewById(R.id.login_register);
		mLogin = (Button) findViewById(R.id.login);
		iBtnUserancel = (ImageButton) findViewById(R.id.username_cancel);
		iBtnPassancel = (ImageButton) findViewById(R.id.password_cancel);

		iBtnUserancel.setOnClickListener(this);
		iBtnPassancel.setOnClickListener(this);
		mFindpassword.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mLogin_register.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// Hide the soft keyboard when the scroll view is touched
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Both the focused view and its window token can be null when nothing has focus,
				// and hideSoftInputFromWindow needs the token.
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls
				// after the keyboard is hidden.
				return false;
			}
		});
		mLogin_eidttext_username.addTextChangedListener(new TextWatcher() {

			// Both fields are reread rather than using s, so the button reflects the pair: a typed
			// username with an empty password leaves login disabled.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = mLogin_eidttext_username.getText().toString();
				String password = mLogin_eidttext_password.getText().toString();
				if (!TextUtils.isEmpty(username)) {
					iBtnUserancel.setVisibility(View.VISIBLE);
				} else {
					iBtnUserancel.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
					mLogin.setEnabled(true);
				} else {
					mLogin.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		mLogin_eidttext_password.addTextChangedListener(new TextWatcher() {

			// Mirrors the username watcher, but toggles the password clear button instead.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = mLogin_eidttext_username.getText().toString();
				String password = mLogin_eidttext_password.getText().toString();
				if (!TextUtils.isEmpty(password)) {
					iBtnPassancel.setVisibility(View.VISIBLE);
				} else {
					iBtnPassancel.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
					mLogin.setEnabled(true);
				} else {
					mLogin.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void saveData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public void freeData() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.username_cancel:
			// Clearing fires the watcher, which hides this clear button and disables login.
			mLogin_eidttext_username.setText("");
			break;
		case R.id.password_cancel:
			mLogin_eidttext_password.setText("");
			break;
		case R.id.findpassword:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.login:
			String user_dev_id;
			// The push device id is kept under "user_id" in the default shared preferences; when
			// it is empty, login stops at a toast before any field is checked.
			user_dev_id = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "");
			if (user_dev_id != null && user_dev_id.equals("")) {
				TipTool.onCreateToastDialog(LoginActivity.this, "推送初始化失败，请退出重新进入");
				break;
			}
			userName = mLogin_eidttext_username.getText().toString().trim();
			// Any username that PhoneNumberUtils does not accept as a global number skips the
			// whole request and reaches the toast in the else branch.
			if (PhoneNumberUtils.isGlobalPhoneNumber(userName)) {
				if (mLogin_eidttext_password.getText().toString().trim().equals("")) {
					TipTool.onCreateToastDialog(LoginActivity.this, "请输入密码");
					break;
				}
				// Length is measured after trimming: "abc12" (5 chars) is rejected, "abc123" (6)
				// passes, and 19 or more chars are rejected.
				if (mLogin_eidttext_password.getText().toString().trim().length() < 6
						|| mLogin_eidttext_password.getText().toString().trim().length() > 18) {
					TipTool.onCreateToastDialog(LoginActivity.this, "密码必须为6-18位字母或数字");
					break;
				}
				String type;
				if (isExpert) {
					type = "1";
				} else {
					type = "0";
				}
				// Shown before posting; each of the six callbacks below dismisses it.
				TipTool.onCreateProgressDialog(this);
				RequestParams params = new RequestParams();
				params.put("username", userName);
				params.put("password", mLogin_eidttext_password.getText().toString().trim());
				params.put("type", type);
				params.put("user_dev_id", user_dev_id);
				params.put("push_dev_type", "1");
				HttpUtil.getInstance().post("user/login", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
						try {
							// Success needs both HTTP 200 and ret == 0; any other ret shows the
							// server's "msg" text instead.
							if (statusCode == 200 && response.getInt("ret") == 0) {
								JSONObject jsonObject = response.getJSONObject("data");
								String type = "";
								User user = new User();
								if (jsonObject.has("type")) {
									type = jsonObject.getString("type");
								}
								// The reply's type, not the local isExpert, decides which fields
								// are read and rewrites "is_expert", so the next login sends the
								// matching type.
								if ("0".equals(type)) {
									// 婚期
									preferences.edit().putBoolean("is_expert", false).commit();
									String weddingtime = "";
									if (jsonObject.has("weddingtime")) {
										weddingtime = jsonObject.getString("weddingtime");
									}
									user.setWeddingtime(weddingtime);
								} else if ("1".equals(type)) {
									preferences.edit().putBoolean("is_expert", true).commit();
									// getString throws when a key is absent; the catch below then
									// only prints the stack, so no user is stored, no toast
									// appears and the activity stays open.
									String weixin = jsonObject.getString("weixin");
									String address = jsonObject.getString("address");
									user.setWeixin(weixin);
									user.setAddress(address);
									String introduction = jsonObject.getString("introduction");
									String weibo = jsonObject.getString("weibo");
									String mobile = jsonObject.getString("mobile");
									user.setIntroduction(introduction);
									user.setWeibo(weibo);
									user.setMobile(mobile);
									String typename = jsonObject.getString("typename");
									user.setTypename(typename);
									if (jsonObject.has("score")) {
										String evaluation_num = jsonObject.getString("score");
										user.setEvaluation_num(evaluation_num);
									}
									// optString yields "" for a missing status instead of
									// throwing.
									String status = jsonObject.optString("status");
									user.setStatus(status);
								}
								// These common fields are read for every type, including a type
								// other than "0" or "1", in which case only they are set.
								String uid = jsonObject.getString("uid");
								String nickname = jsonObject.getString("nickname");
								String username = jsonObject.getString("username");
								String background = jsonObject.getString("background");
								String head = jsonObject.getString("head");
								if (jsonObject.has("attention_num")) {
									String attention_num = jsonObject.getString("attention_num");
									user.setAttention_num(attention_num);
								}

								String areaname = jsonObject.getString("areaname");
								user.setAreaname(areaname);
								user.setUid(uid);
								user.setNickname(nickname);
								user.setUsername(username);
								user.setBackground(background);
								user.setHead(head);
								// Even with ret 0, an empty uid is reported as a wrong username or
								// password and nothing is stored.
								if (uid == null || "".equals(uid)) {
									TipTool.onCreateToastDialog(LoginActivity.this, "用户名或密码不正确");
								} else {
									TipTool.onCreateToastDialog(LoginActivity.this, "登录成功");
									// The user is persisted before the activity finishes.
									UserStore.store(LoginActivity.this, user);
									if (justStopSelf) {
										finish();
									} else {
										finish();
									}
								}

							} else {
								TipTool.onCreateToastDialog(LoginActivity.this, response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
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
			} else {
				TipTool.onCreateToastDialog(LoginActivity.this, "请输入正确的电话号码");
			}
			break;
		case R.id.back:
			if (justStopSelf) {
				finish();
			} else {
				// Without justStopSelf, back goes to HomeActivity before this activity finishes.
				startActivity(new Intent(this, HomeActivity.class));
				finish();
			}
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		// Lets another screen close this one by posting an HttpResponseEvent of type
		// TYPE_FINISH_LOGIN_PAGE.
		if (evt.requestType == HttpResponseEvent.TYPE_FINISH_LOGIN_PAGE) {
			finish();
		}
	}

}
