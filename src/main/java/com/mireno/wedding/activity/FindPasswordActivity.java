/*
 * Runs a three-step password reset on one screen by switching which of three panels is visible:
 * request a code for a phone number, check the code, then set a new password. onClick drives every
 * step, and each request shows a progress dialog that every callback of its handler dismisses.
 * Only a JSON object with HTTP 200 and ret 0 moves on to the next panel. The username and code
 * from earlier steps are kept in fields and resent with later requests, along with a type of 1 or
 * 0 derived from the is_expert preference read in initData. A 60-second countdown gates requesting
 * a new code, and the back key steps back one panel at a time.
 */
package com.mireno.wedding.activity;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindPasswordActivity extends AbsActivity{
	private RelativeLayout linFindpassword_username,linFindpassword_verify,linFindpassword_complete;
	private Button btFindpassword_next,btFindpassword_verify,btFindpassword_complete;
	private ImageView ivUserNameback, ivVerifyback,ivCompleteback;
	private EditText edtUserName,edtPassword,edtVerifynumber,edtRepeat;
	private ImageButton iBtnUserancel;// 用户名后面的 删除按钮
	private String userName,verifyNumber;
	private ScrollView scrollView;
	private TextView tvTime; 
	/**
	 * Counts down the resend delay on tvTime; it is started only after the code request succeeds.
	 */
	private TimeCount time;
	/**
	 * Read once in initData; onClick maps true to a type parameter of 1 and false to 0.
	 */
	private boolean isExpert;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_find_password_new);
	}

	@Override
	public void initData() {
		isExpert = preferences.getBoolean("is_expert", false);
	}

	@Override
	public void initView() {
		scrollView = (ScrollView) findViewById(R.id.scroll);
		// 60000 ms in total with a 1000 ms tick gives about one label update per second until
		// onFinish writes the retry text.
		time = new TimeCount(60000,1000);
		btFindpassword_next = (Button) findViewById(R.id.findpassword_next);
		btFindpassword_verify = (Button) findViewById(R.id.findpassword_verify);
		btFindpassword_complete = (Button) findViewById(R.id.findpassword_complete);
		ivUserNameback=(ImageView) findViewById(R.id.username_back);
		ivUserNameback.setOnClickListener(this);
		linFindpassword_username=(RelativeLayout) findViewById(R.id.findpassword_username_layout);
		linFindpassword_verify=(RelativeLayout) findViewById(R.id.findpassword_verify_layout);
		linFindpassword_complete=(RelativeLayout) findViewById(R.id.findpassword_complete_layout);
		ivVerifyback=(ImageView) findViewById(R.id.verify_back);
		ivVerifyback.setOnClickListener(this);
		btFindpassword_next.setOnClickListener(this);
		btFindpassword_verify.setOnClickListener(this);
		btFindpassword_complete.setOnClickListener(this);
		ivCompleteback=(ImageView) findViewById(R.id.complete_back);
		ivCompleteback.setOnClickListener(this);
		
		edtUserName=(EditText) findViewById(R.id.register_eidttext_username);
		iBtnUserancel = (ImageButton) findViewById(R.id.username_cancel);
		iBtnUserancel.setOnClickListener(this);
		// Shows the clear button only while the username box has text; clicking that button
		// empties the box, which hides the button again through this same listener.
		edtUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = edtUserName.getText().toString();
				if (!TextUtils.isEmpty(username)) // 用户名不为空
					iBtnUserancel.setVisibility(View.VISIBLE);
				else { // 用户名为空 
					iBtnUserancel.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		edtVerifynumber=(EditText) findViewById(R.id.findpassword_eidttext_verifynumber);
		tvTime=(TextView) findViewById(R.id.time);
		tvTime.setOnClickListener(this);
		edtPassword=(EditText) findViewById(R.id.findpassword_eidttext_password);
		edtRepeat=(EditText) findViewById(R.id.findpassword_eidttext_repeat);
		
		// Touching the scroll area hides the soft keyboard for whatever view has focus; returning
		// false leaves the touch unconsumed so scrolling still works.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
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
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Recomputed on each click from the value loaded in initData and sent as the type
		// parameter of all three requests.
		String type="";
		if(isExpert){
			type = "1";
		}else{
			type = "0";
		}
		switch (v.getId()) {
		case R.id.username_back:
			this.finish();
			break;
		case R.id.username_cancel:
			edtUserName.setText("");
			break;
		// The label matches the text compared here only after TimeCount.onFinish; while counting
		// it shows digits, so the click returns. A match has no break and falls through into the
		// next case.
		case R.id.time:
			// 倒计时结束后可重新获取验证码，与“下一步”发送同样的请求
			if("重新获取".equals(tvTime.getText().toString().trim())){
			}
			else{
				return;
			}
		case R.id.findpassword_next:
			userName = edtUserName.getText().toString().trim();
			// This accepts an optional leading plus followed by digits, dots or dashes and rejects
			// an empty string, so the number's length is left to the server.
			if(PhoneNumberUtils.isGlobalPhoneNumber(userName)){
				TipTool.onCreateProgressDialog(FindPasswordActivity.this);
				RequestParams params = new RequestParams();
				params.put("username", userName);
				params.put("type", type);
				HttpUtil.getInstance().get("user/get_verify", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						try {
							TipTool.onDestroyProgressDialog();
							// On success only the code panel stays visible and the countdown
							// starts; a non-zero ret toasts the server's msg and the user stays on
							// the first panel.
							if (statusCode == 200 && response.getInt("ret")==0) {
								TipTool.onCreateToastDialog(FindPasswordActivity.this, "验证码获取成功，请耐心等待");
								linFindpassword_username.setVisibility(View.GONE);
								linFindpassword_verify.setVisibility(View.VISIBLE);
								linFindpassword_complete.setVisibility(View.GONE);
								time.start();
							}else{
								TipTool.onCreateToastDialog(FindPasswordActivity.this, response.getString("msg"));
							}
						} catch (Exception  e) {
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
			}else{
				TipTool.onCreateToastDialog(FindPasswordActivity.this, "请输入正确的电话号码");
			}
			break;
		// Returns to the first panel and clears the stored username, so the next-step button must
		// be pressed again before a code can be checked.
		case R.id.verify_back:
			linFindpassword_username.setVisibility(View.VISIBLE);
			linFindpassword_verify.setVisibility(View.GONE);
			linFindpassword_complete.setVisibility(View.GONE);
			edtUserName.setText("");
			userName="";
			break;

		case R.id.findpassword_verify:
			verifyNumber = edtVerifynumber.getText().toString().trim();
			// Trimmed empty input is rejected locally; the return here acts like break because
			// nothing follows the switch.
			if("".equals(verifyNumber)){
				TipTool.onCreateToastDialog(FindPasswordActivity.this, "验证码不能为空");
				return;
			}
			
			TipTool.onCreateProgressDialog(FindPasswordActivity.this);
			RequestParams codeParams = new RequestParams();
			codeParams.put("username", userName);
			codeParams.put("code", verifyNumber);
			codeParams.put("type", type);
			Debug.o(new Exception(), "code = " + edtVerifynumber.getText().toString());
			// Sends the userName captured when the code was requested, not the current box text,
			// together with the code and the type.
			HttpUtil.getInstance().post("User/CheckregCode", codeParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					TipTool.onDestroyProgressDialog();
					try {
						// ret 0 reveals the password panel; verifyNumber stays set because the
						// final request sends it again.
						if (statusCode == 200 && response.getInt("ret")==0) {
							linFindpassword_username.setVisibility(View.GONE);
							linFindpassword_verify.setVisibility(View.GONE);
							linFindpassword_complete.setVisibility(View.VISIBLE);
						}else{
							TipTool.onCreateToastDialog(FindPasswordActivity.this, response.getString("msg"));
						}
					} catch (Exception  e) {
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
			break;
		// Goes back to the code panel and clears the code and both password boxes; the countdown
		// is not restarted, so tvTime keeps whatever it last showed.
		case R.id.complete_back:
			linFindpassword_username.setVisibility(View.GONE);
			linFindpassword_verify.setVisibility(View.VISIBLE);
			linFindpassword_complete.setVisibility(View.GONE);
			edtVerifynumber.setText("");
			verifyNumber="";
			edtPassword.setText("");
			edtRepeat.setText("");
			break;
		case R.id.findpassword_complete:
			// The checks run in order and stop at the first failure: empty, then a trimmed length
			// outside 6 to 18 (5 characters fails, 18 passes), then a mismatch with the repeat
			// box.
			if(edtPassword.getText().toString().trim().equals("")){
				TipTool.onCreateToastDialog(FindPasswordActivity.this, "请输入密码");
			}else if(edtPassword.getText().toString().trim().length()<6 || edtPassword.getText().toString().trim().length()>18){
				TipTool.onCreateToastDialog(FindPasswordActivity.this, "密码必须为6-18位字母或数字");
			}else if(!edtRepeat.getText().toString().trim().equals(edtPassword.getText().toString().trim())){
				TipTool.onCreateToastDialog(FindPasswordActivity.this, "两次输入密码必须一致");
			}
			else{
				TipTool.onCreateProgressDialog(FindPasswordActivity.this);
				// Reuses the local declared in the verify case; switch cases share one block, so
				// it is in scope here and is reassigned before use.
				codeParams = new RequestParams();
				codeParams.put("username", userName);
				codeParams.put("code", verifyNumber);
				codeParams.put("password", edtPassword.getText().toString().trim());
				codeParams.put("type", type);
				codeParams.put("repassword", edtRepeat.getText().toString().trim());
				// Sends the code again with both passwords; on success the response's data object
				// is turned into a stored user.
				HttpUtil.getInstance().post("user/update_password", codeParams, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
						try {
							if (statusCode == 200 && response.getInt("ret")==0) {
								TipTool.onCreateToastDialog(FindPasswordActivity.this, "密码找回成功");
								JSONObject jsonObject = response.getJSONObject("data");
								User user = new User();
								// This local shadows the type sent in the request and holds the
								// account type from the response; if the key is missing it stays
								// empty, so neither branch below runs.
								String type = "";
								if(jsonObject.has("type")){
									type = jsonObject.getString("type");
								}
								if("0".equals(type)){
									// Updating the preference from the response means the next
									// read in initData reflects the account kind the server
									// returned.
									preferences.edit().putBoolean("is_expert", false).commit();
									String weddingtime = "";
									if(jsonObject.has("weddingtime")){
										weddingtime = jsonObject.getString("weddingtime");
									}
									user.setWeddingtime(weddingtime);
								}else if("1".equals(type)){
									preferences.edit().putBoolean("is_expert", true).commit();
									// These getString calls throw JSONException when a key is
									// absent; the outer catch then skips storing the user and
									// finishing, after the success toast has already shown.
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
									if(jsonObject.has("score")){
										String evaluation_num = jsonObject.getString("score");
										user.setEvaluation_num(evaluation_num);
									}
									// optString returns an empty string instead of throwing when
									// status is missing.
									String status = jsonObject.optString("status");
									user.setStatus(status);
								}
								// uid, nickname, username, background, head and areaname are
								// required for every type, while attention_num and score are
								// copied only when present.
								String uid = jsonObject.getString("uid");
								String nickname = jsonObject.getString("nickname");
								String username = jsonObject.getString("username");
								String background = jsonObject.getString("background");
								String head = jsonObject.getString("head");
								if(jsonObject.has("attention_num")){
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
								// The user is stored only when uid is non-empty; either way the
								// event below is posted and the screen finishes.
								if(uid!=null && !"".equals(uid)){
									UserStore.store(FindPasswordActivity.this, user);
									FindPasswordActivity.this.finish();
								}
								// Posted on the default EventBus with the finish-login-page type,
								// so subscribers handling that type can react after a reset.
								EventBus.getDefault().post(new HttpResponseEvent(HttpResponseEvent.TYPE_FINISH_LOGIN_PAGE, statusCode));
								FindPasswordActivity.this.finish();
							}else{
								TipTool.onCreateToastDialog(FindPasswordActivity.this, response.getString("msg"));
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
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONArray errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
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
			break;
		default:
			break;
		}
	}
	
	/**
	 * CountDownTimer posts its callbacks to the looper of the thread that created it; it is built
	 * in initView, so onTick and onFinish can update the label directly.
	 */
	class TimeCount extends CountDownTimer {       
		public TimeCount(long millisInFuture, long countDownInterval) {    
			super(millisInFuture, countDownInterval);
			//参数依次为总时长,和计时的时间间隔    
		}    
		@Override   
		public void onFinish() {
			//计时完毕时触发
			tvTime.setText("重新获取");
		}    
		/**
		 * Shows whole seconds left by integer division, so 59400 ms becomes 59.
		 */
		@Override
		public void onTick(long millisUntilFinished){   
			//计时过程显示    
			tvTime.setText(millisUntilFinished /1000+"");   
		}
	}

	/**
	 * Back never reaches super here, so it moves back one panel. From the first panel it finishes;
	 * from the code panel it returns to the first and clears the username and code; from the
	 * password panel it returns to the code panel. The visibilities are read before any branch
	 * changes them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode== KeyEvent.KEYCODE_BACK){
			int valueUser = linFindpassword_username.getVisibility();
			int valueComplete = linFindpassword_complete.getVisibility();
			int valueVerify = linFindpassword_verify.getVisibility();
			if(valueUser==View.VISIBLE){
				finish();
			}
			verifyNumber = edtVerifynumber.getText().toString().trim();
			if(valueVerify==View.VISIBLE){
				linFindpassword_username.setVisibility(View.VISIBLE);
				linFindpassword_verify.setVisibility(View.GONE);
				linFindpassword_complete.setVisibility(View.GONE);
				edtUserName.setText("");
				userName="";
				edtVerifynumber.setText("");
				verifyNumber="";
			}
			if(valueComplete==View.VISIBLE){
				linFindpassword_username.setVisibility(View.GONE);
				linFindpassword_verify.setVisibility(View.VISIBLE);
				linFindpassword_complete.setVisibility(View.GONE);
				edtVerifynumber.setText("");
				verifyNumber="";
				edtPassword.setText("");
				edtRepeat.setText("");
			}
			// Returning false reports the back key as unhandled after the panel change.
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	@Override
	public void freeData() {
		// The countdown would keep writing to this screen's label after it is gone.
		time.cancel();
	}

	

}
