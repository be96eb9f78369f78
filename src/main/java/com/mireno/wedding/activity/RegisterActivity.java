/*
 * Runs a phone sign-up on one screen by switching between four panels: phone number, verification
 * code, and then either a newlywed profile or an expert profile, chosen by the stored is_expert
 * flag. onClick drives every step. It asks the server to send a code, checks the code, validates
 * the profile fields locally, and posts the registration form through HttpUtil; the JSON callbacks
 * then switch panels or show the server's msg. Province and job pickers read parallel arrays built
 * from application.areas and the WeddingManager type lists, and GetCityDictiry or
 * requestExpertTypes load those lists when they are missing. The expert form also needs an ID
 * photo, taken or picked through PopupWindows and stored in imageFile by onActivityResult. A
 * successful registration saves the User with UserStore, posts TYPE_FINISH_LOGIN_PAGE and opens
 * PersonInfoSetActivity.
 */
package com.mireno.wedding.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.Area;
import com.mireno.wedding.model.ExpertType;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.CityDirctory;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. userName is captured when the code is requested and reused by the check and
 * both registration requests, so each later step depends on the earlier ones having run in order.
 * Each transition between steps sets the visibility of all four panels, so exactly one panel ends
 * up shown.
 */
public class RegisterActivity extends AbsActivity{
	private Button btRegister_next; //注册下一步按钮
	private Button btRegister_verify;//验证码填写完毕按钮
	private Button btRegister_complete_Wedding;//个人资料填写完毕按钮
	private Button btRegister_complete_Expert;
	
	private RelativeLayout linRegister_username; //注册用户名
	private RelativeLayout linRegister_verify;//注册验证码
	private RelativeLayout linRegister_complete_wedding;//注册完善新人
	private RelativeLayout linRegister_complete_expert;
	
	private ImageView ivUserNameback;
	private EditText  etUserName; //用户名
	private ImageButton  iBtnUserancel;
	/**
	 * The 60-second resend countdown. initView creates it, a successful code request starts it,
	 * and freeData cancels it.
	 */
	protected TimeCount  time;
	private TextView tvTime;
	
	private ImageView ivVerifyback;
	private EditText etVerifyNumber;
	
	private ImageView ivWeddingback;
	private EditText etWeddingNickName;
	private EditText etWeddingPassword;
	private TextView tvWeddingdate;
	private TextView tvWeddingLocation;
	
	private ImageView ivExpertback;
	private EditText etNickName;
	private EditText etExpertPassword;
	private TextView tvJob; //职业
	private TextView tvLocation;
	private EditText etRealName;
	private EditText etId;
	private ImageButton 	ibtnCancel;
	private ImageView ivId;
	private ScrollView scrollView;
	
	private AlertDialog tipDialog;
	private AlertDialog sTipDialog;
	/**
	 * Phone number read and trimmed when a code is requested. It is reset to empty when the user
	 * goes back to the first panel.
	 */
	private String userName = "";
	private String verifyNumber = "";
	/**
	 * Province id and job id picked on the expert panel. Both stay empty until the user picks from
	 * a dialog, and the expert submit rejects an empty value.
	 */
	protected String areaid ="";
	protected String typeid = "";
	/**
	 * Path of the file the camera is asked to write. onActivityResult reads it back, because the
	 * camera result carries no path of its own.
	 */
	private String imagePath = "";
	/**
	 * The ID photo for the expert form, set by onActivityResult from either the camera or the
	 * gallery. The expert submit refuses to send while it is null, and the expert back actions
	 * clear it.
	 */
	private File imageFile;
	/**
	 * Read from preferences in initData. It picks which profile panel follows a good code and
	 * which label the loaded-province dialog fills. It also sets the "type" parameter: "1" for
	 * expert, "0" otherwise.
	 */
	private boolean isExpert;//用户注册类型
	private String weddingTime ="";
	protected String weddingAreaid = "";
	
	/**
	 * provinces and provincesId are parallel arrays: index i holds the display name and id of the
	 * same Area. A picker choice at index "which" reads both arrays.
	 */
	private String[] provinces;
    /**
     * jobs and jobsId are parallel in the same way, and readJobType fills them from the
     * WeddingManager lists.
     */
    private String[] jobs;
	private String[] provincesId;
	private String[] jobsId;
	/**
	 * The lists filled by requestExpertTypes and handed to WeddingManager. The same instances are
	 * cleared and refilled on each later load.
	 */
	private List<String> expertTypeIdsNoAll;
	private List<String> expertTypeNamesNoAll;
	/**
	 * Shows the tip dialog after an expert registration succeeds. Cancelling it, by its close
	 * button, a touch outside or back, runs the onCancel listener. That listener finishes the
	 * login page through the event bus, opens PersonInfoSetActivity with "register" set to true,
	 * and closes this screen. The layout is set on the window after show(), as onCreateTipDialog
	 * also does.
	 */
	@SuppressLint("NewApi")
	public void onCreateDelDialog(Context context) {
		sTipDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		sTipDialog.show();
		Window window = sTipDialog.getWindow();
		window.setContentView(R.layout.register_tip_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		Button btnClose = (Button) window.findViewById(R.id.complete);
		tvDelTip.setText(getResources().getString(R.string.resgister_tip));
		sTipDialog.setCancelable(true);
		sTipDialog.setCanceledOnTouchOutside(true);
		// Navigation lives in the cancel listener, so every way of cancelling the dialog leads to
		// the same next screen.
		sTipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				EventBus.getDefault().post(new HttpResponseEvent(HttpResponseEvent.TYPE_FINISH_LOGIN_PAGE, 0));
				Intent intent = new Intent(RegisterActivity.this, PersonInfoSetActivity.class);
				intent.putExtra("register", true);
				startActivity(intent);
				finish();
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() is used rather than dismiss() because cancel() fires the
				// OnCancelListener above, and that listener performs the navigation.
				sTipDialog.cancel();
			}
		});
	}
	
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
		
	}

	@Override
	public void initData() {
		// The expert flag must be read before the first click, since onClick turns it into the
		// "type" parameter. The picker arrays are built here from whatever data is already cached.
		isExpert = preferences.getBoolean("is_expert", false);
		readCityDictory();
		readJobType();
	}


	/**
	 * Copies each Area's province name and id into the two parallel arrays, at the same index. If
	 * the areas are not loaded yet, both arrays stay null, and the location clicks fall back to
	 * GetCityDictiry.
	 */
	private void readCityDictory() {
		if (application != null && application.areas != null) {
			provinces = new String[application.areas.length];
			provincesId = new String[application.areas.length];
			for (int i = 0; i < application.areas.length; i++) {
				provinces[i] = application.areas[i].getProvince();
				provincesId[i] = application.areas[i].getProvinceId(); 
			}
		}
	}
	
	/**
	 * Copies every entry after the first of the WeddingManager name and id lists into jobs and
	 * jobsId, shifted down one slot. For example, names [A, B, C] give jobs [B, C].
	 */
	private void readJobType() {
		
		if(WeddingManager.getExpertTypeIdsNoAll() !=null && WeddingManager.getExpertTypeNamesNoAll() != null)
		{
			// Math.max keeps an empty list from producing a negative array size: size 0 gives 0
			// slots instead of -1. The job click then sees a zero-length array and requests the
			// types again.
			jobs = new String[Math.max(WeddingManager.getExpertTypeNamesNoAll().size()-1, 0)];
			jobsId = new String[Math.max(WeddingManager.getExpertTypeIdsNoAll().size()-1, 0)];
			for (int i = 1; i < WeddingManager.getExpertTypeNamesNoAll().size(); i++) {
				jobs[i-1] = WeddingManager.getExpertTypeNamesNoAll().get(i);
				jobsId[i-1] = WeddingManager.getExpertTypeIdsNoAll().get(i); 
			}
		}
	}

	@Override
	public void initView() {
		// 60000 ms in total with a tick every 1000 ms, so the label counts down from 59 before
		// onFinish sets the resend label.
		time=new TimeCount(60000, 1000);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		
		btRegister_next =(Button)findViewById(R.id.register_next);
		btRegister_verify =(Button)findViewById(R.id.register_verify);
		btRegister_complete_Wedding = (Button)findViewById(R.id.register_complete_wedding);
		btRegister_complete_Expert = (Button)findViewById(R.id.register_complete_expert);
		
		linRegister_username = (RelativeLayout)findViewById(R.id.register_username_layout);
		linRegister_verify = (RelativeLayout)findViewById(R.id.register_verify_layout);
		linRegister_complete_wedding = (RelativeLayout)findViewById(R.id.register_complete_wedding_layout);
		linRegister_complete_expert = (RelativeLayout)findViewById(R.id.register_complete_expert_layout);
		
		btRegister_next.setOnClickListener(this);
		btRegister_verify.setOnClickListener(this);
		btRegister_complete_Wedding.setOnClickListener(this);
		btRegister_complete_Expert.setOnClickListener(this);
		
		
		// Any touch on the scroll area hides the soft keyboard of the focused view, if there is
		// one.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击空白隐藏键盘
				if (RegisterActivity.this.getCurrentFocus() != null
						&& RegisterActivity.this.getCurrentFocus().getWindowToken() != null) {  
						((InputMethodManager) RegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								RegisterActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}  
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls and
				// its children still get clicks.
				return false;
			}
		});
		
		ivUserNameback = (ImageView)findViewById(R.id.username_back);
		ivUserNameback.setOnClickListener(this);
		etUserName = (EditText)findViewById(R.id.register_eidttext_username);
		iBtnUserancel = (ImageButton)findViewById(R.id.username_cancel);
		iBtnUserancel.setOnClickListener(this);
		
		// Shows the clear button only while the phone field holds text. The text is read back from
		// the field, not taken from the CharSequence argument.
		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = etUserName.getText().toString();
				if(!TextUtils.isEmpty(username))
				{
					iBtnUserancel.setVisibility(View.VISIBLE);		
				}else {
					iBtnUserancel.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ivVerifyback = (ImageView)findViewById(R.id.verify_back);
		ivVerifyback.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.time);
		tvTime.setOnClickListener(this);
		etVerifyNumber = (EditText)findViewById(R.id.register_eidttext_verifynumber);
		ivWeddingback = (ImageView)findViewById(R.id.wedding_back);
		ivWeddingback.setOnClickListener(this);
		etWeddingNickName = (EditText)findViewById(R.id.register_eidttext_wedding_nickname);
		etWeddingPassword  = (EditText)findViewById(R.id.register_eidttext_wedding_password);
		tvWeddingdate = (TextView)findViewById(R.id.weddingdate);
		tvWeddingLocation = (TextView)findViewById(R.id.wedding_location);
		tvWeddingdate.setOnClickListener(this);
		tvWeddingLocation.setOnClickListener(this);
		
		ivExpertback = (ImageView)findViewById(R.id.expert_back);
		ivExpertback.setOnClickListener(this);
		etNickName = (EditText)findViewById(R.id.register_eidttext_nickname);
		etExpertPassword = (EditText)findViewById(R.id.register_eidttext_password);
		tvJob = (TextView)findViewById(R.id.job);
		tvLocation = (TextView)findViewById(R.id.location);
		tvJob.setOnClickListener(this);
		tvLocation.setOnClickListener(this);
		etRealName = (EditText)findViewById(R.id.register_eidttext_realname);
		etId = (EditText)findViewById(R.id.register_eidttext_id);
		ibtnCancel = (ImageButton)findViewById(R.id.cancel);
		// Same rule for the ID number field and its clear button, ibtnCancel.
		etId.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String id = etId.getText().toString();
				if(!TextUtils.isEmpty(id))
				{
					ibtnCancel.setVisibility(View.VISIBLE);		
				}else {
					ibtnCancel.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ivId = (ImageView)findViewById(R.id.id_iv);
		ivId.setOnClickListener(this);
		ibtnCancel.setOnClickListener(this);
	}

	/**
	 * Shows a message dialog that can be dismissed, used for validation errors. tipDialog is
	 * replaced on each call, and the close button cancels whichever dialog was built last.
	 */
	@SuppressLint("NewApi")
	public void onCreateTipDialog(Context context,String tip) {
		tipDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		tipDialog.setCancelable(true);
		tipDialog.setCanceledOnTouchOutside(true);
		tipDialog.show();
		Window window = tipDialog.getWindow();
		// The custom layout is installed only after show(), because AlertDialog sets up its own
		// window content when it is first shown. The views are therefore looked up through the
		// window.
		window.setContentView(R.layout.register_tip_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		Button btnClose = (Button) window.findViewById(R.id.complete);
		tvDelTip.setText(tip);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.cancel();
			}
		});
	}

	@Override
	public void saveData() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	  /*
     * 匹配备注中英文 和数字
     */
	public boolean isNickName(String content) {
		// Accepts only digits, Latin letters and CJK characters, with a weighted length from 4 to
		// 16. A null or non-matching input returns false.
		boolean isnickname = false;
		if (content != null)
		{
			String regExp = "^[0-9a-zA-Z\\u4e00-\\u9fa5]+$";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(content);
			boolean match = m.matches();
			if (match)
			{
				String double_walue = getChineseWord(content);
				// Each CJK character counts twice, since the matched CJK characters are added on
				// top of the plain length. "ab中文" has length 4 plus 2, giving 6, which passes.
				// "abc" gives 3, which fails the "> 3" test.
				int chineselength = content.length()+double_walue.length();
				if(chineselength > 3 && chineselength < 17)
				{
					isnickname = true;
				}
			}
		}
		return isnickname;
	}
	
	/**
	 * Joins every run of CJK characters in the text, in order, into one string. It returns "" when
	 * there are none, so the weighted-length callers then use the plain length.
	 */
	public String getChineseWord(String ori_text)
	{
		String value="";
		final String regex="([\u4e00-\u9fa5]+)";
		Matcher matcher=Pattern.compile(regex).matcher(ori_text);
		while (matcher.find()) 
		{
		    value=value+matcher.group();
		}
		return value;
	}
	
	
	/**
	 * Allows any characters, but the weighted length, with CJK characters counted twice as in
	 * isNickName, must be from 6 to 16. "abcde" gives 5 and fails. "abc中文" gives 5 plus 2, which
	 * is 7, and passes.
	 */
	public boolean isPassword(String content) {
		boolean ispassword = false;
		if (content != null)
		{
			String double_walue = getChineseWord(content);
			int chineselength = content.length()+double_walue.length();
			if(chineselength > 5 && chineselength < 17)
			{
				ispassword = true;
			}
		}
		return ispassword;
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
		// The registration type is worked out again on every click from isExpert. Each request
		// below sends it as "type".
		String type;
		if(isExpert)
			type = "1";
		else
			type = "0";
		
		switch (v.getId()) {
		case R.id.username_back:
			finish();
			break;
		case R.id.register_next:
			userName = etUserName.getText().toString().trim();
			// Only the Android global-number format check is applied here, so digits with an
			// optional leading + pass.
			if(!PhoneNumberUtils.isGlobalPhoneNumber(userName))
			{
				TipTool.onCreateToastDialog(this, "请输入正确的电话号码");
			}else{
				TipTool.onCreateProgressDialog(this);
				RequestParams params = new RequestParams();
				params.put("username", userName); 
				params.put("type", type);
				// A GET to send the code. The progress dialog shown just above is dismissed in
				// every callback, whether the request succeeds or fails.
				HttpUtil.getInstance().get("User/SendregCode", params,new JsonHttpResponseHandler(){
				 
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						try {
							TipTool.onDestroyProgressDialog();
							// The move to the code panel needs both HTTP 200 and ret == 0 in the
							// body. Any other ret shows the server's msg and stays on the phone
							// panel.
							if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
								TipTool.onCreateToastDialog(RegisterActivity.this, "验证码获取成功，请耐心等待");
								linRegister_username.setVisibility(View.GONE);
								linRegister_complete_wedding.setVisibility(View.GONE);
								linRegister_complete_expert.setVisibility(View.GONE);
								linRegister_verify.setVisibility(View.VISIBLE);
								// Starting the countdown here means the resend label only becomes
								// clickable again after 60 seconds have passed since the latest
								// successful send.
								time.start();
							} else{
								TipTool.onCreateToastDialog(RegisterActivity.this, response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
						TipTool.onDestroyProgressDialog();
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
		            }
					
					 @Override  
				     public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						 Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						 TipTool.onDestroyProgressDialog();
				     }  
					
					@Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				    {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
				    }
				    
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
				    }
				   
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
		            }
		        });
			}
			break;
		case R.id.username_cancel:
			etUserName.setText("");
			break;
		case R.id.verify_back:
			// Going back from the code panel returns to the phone panel and clears the number, so
			// a new number must be entered and sent again.
			linRegister_username.setVisibility(View.VISIBLE);
			linRegister_complete_wedding.setVisibility(View.GONE);
			linRegister_complete_expert.setVisibility(View.GONE);
			linRegister_verify.setVisibility(View.GONE);
			etUserName.setText("");
			userName = "";
			break;
		case R.id.time:
			// A resend happens only once the timer's onFinish has set this label. While the
			// countdown shows seconds, the click does nothing. The resend reuses the register_next
			// branch, which reads the phone field again.
			if ("重新获取".equals(tvTime.getText().toString().trim())) {
				etVerifyNumber.setText("");
				// 重新发送验证码
				onClick(btRegister_next);
			} else
				return;
			break;
		case R.id.register_verify:
			// A blank code is caught here, before any request is sent. Otherwise the code is
			// posted together with the userName captured when it was sent.
			verifyNumber = etVerifyNumber.getText().toString().trim();
			if("".equals(verifyNumber))
			{
				TipTool.onCreateToastDialog(this, "验证码不能为空");
			}else{
				TipTool.onCreateProgressDialog(this);
				RequestParams codeParams = new RequestParams();
				codeParams.put("username", userName); 
				codeParams.put("code", verifyNumber);
				codeParams.put("type", type);
				Debug.o(new Exception(), "code = " + etVerifyNumber.getText().toString());
				// A POST to check the code. On success the next panel depends on isExpert; the
				// other outcomes mirror the send-code callbacks.
				HttpUtil.getInstance().post("User/CheckregCode", codeParams,new JsonHttpResponseHandler(){
				 
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
						try {
							if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
								linRegister_username.setVisibility(View.GONE);
								linRegister_verify.setVisibility(View.GONE);
								// Only the profile panel that matches the stored flag is shown.
								// The other one is hidden, so a user cannot fill in the wrong
								// form.
								if(isExpert)
								{
									linRegister_complete_wedding.setVisibility(View.GONE);
									linRegister_complete_expert.setVisibility(View.VISIBLE);
								}else
								{
									linRegister_complete_wedding.setVisibility(View.VISIBLE);
									linRegister_complete_expert.setVisibility(View.GONE);
								}
							} else{
								TipTool.onCreateToastDialog(RegisterActivity.this, response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
		            }
					
					 @Override  
				     public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						 Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						 TipTool.onDestroyProgressDialog();
				     }  
					
					@Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				    {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
				    }
				    
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
				    }
				   
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
		            }
		        });
			}

			break;
		case R.id.wedding_back:
			// Going back from the newlywed panel returns to the code panel. It clears every
			// newlywed field and the entered code, but keeps userName so the same code flow can
			// continue.
			linRegister_username.setVisibility(View.GONE);
			linRegister_complete_wedding.setVisibility(View.GONE);
			linRegister_complete_expert.setVisibility(View.GONE);
			linRegister_verify.setVisibility(View.VISIBLE);
			etWeddingNickName.setText("");
			etWeddingPassword.setText("");
			tvWeddingdate.setText("");
			weddingTime = "";
			tvWeddingLocation.setText("");
			weddingAreaid ="";
			verifyNumber = "";
			etVerifyNumber.setText("");
			break;
		case R.id.weddingdate:
			// The picker starts on today's date.
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog =  new DatePickerDialog(RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					// DatePicker months are 0-based, so monthOfYear 2 is written as 3. No zero
					// padding is added, giving text such as year-3-5. This text is later sent as
					// weddingtime.
					tvWeddingdate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
			}, year, monthOfYear, dayOfMonth);
			dialog.show();
			DatePicker dp = dialog.getDatePicker();
			// The minimum date is set after show() from the same Calendar, which stops the user
			// from choosing any day before today.
			dp.setMinDate(calendar.getTimeInMillis());
			break;
		case R.id.wedding_location:
			// Once areas are loaded, the province list is offered directly. Picking one fills the
			// label and weddingAreaid from the same index.
			if (application != null && application.areas != null) {
				new AlertDialog.Builder(RegisterActivity.this).setTitle("地区")
				        .setItems(provinces, new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) 
				                    {
				                    	String province = provinces[which];
				                    	tvWeddingLocation.setText(province);
				                    	weddingAreaid = provincesId[which];
				                        dialog.cancel();
				                    }
				                })
				     .create().show();
			}else
			{
				// Without areas, the provinces are loaded in the background. GetCityDictiry shows
				// the picker itself when done. Newer platforms get the thread-pool executor so the
				// task is not queued behind other AsyncTasks.
				GetCityDictiry task = new GetCityDictiry();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
			break;
		case R.id.register_complete_wedding:
		{
			// An empty stored "user_id" blocks registration before any field is checked, since it
			// is sent as user_dev_id.
			String  user_dev_id = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "");
			if(user_dev_id  != null && user_dev_id.equals(""))
			{
				TipTool.onCreateToastDialog(this, "推送初始化失败，请退出重新进入");
				break;
			}
			// The checks run in a fixed order: nickname, password, date, area. The first failure
			// shows its tip and breaks out of the switch, so only one message appears per click.
			if(!isNickName(etWeddingNickName.getText().toString().trim()))
			{
				onCreateTipDialog(this,"请输入合法的昵称!\n4-16位汉字、字母、数字");
				break;
			}
			if(!isPassword(etWeddingPassword.getText().toString().trim()))
			{
				onCreateTipDialog(this,"请输入正确的密码\n!6-16位任意字符");
				break;
			}else{
				weddingTime = tvWeddingdate.getText().toString();
				if(weddingTime.equals(""))
				{
					onCreateTipDialog(this,"请选择结婚日期");
					break;
				}
				
				// An area id of "0" is sent as "1". This runs before the empty check, so an
				// unpicked area, which is "", is still reported.
				if(weddingAreaid.equals("0"))
				{
					weddingAreaid = "1";
				}
				if(weddingAreaid.equals(""))
				{
					onCreateTipDialog(this,"请选择地区");
					break;
				}
				
				TipTool.onCreateProgressDialog(this);
				RequestParams codeParams = new RequestParams();
				codeParams.put("username", userName); 
				codeParams.put("password", etWeddingPassword.getText().toString().trim());
				codeParams.put("nickname", etWeddingNickName.getText().toString().trim());
				codeParams.put("weddingtime", weddingTime);
				codeParams.put("areaid", weddingAreaid);
				// Besides the form fields, the request carries the device id from the application
				// and a push device type of "1".
				codeParams.put("device", application.DeviceId);
				codeParams.put("type", type);
				codeParams.put("user_dev_id", user_dev_id);
				codeParams.put("push_dev_type", "1");
				HttpUtil.getInstance().post("User/NewMarriedreg", codeParams,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						try {
							TipTool.onDestroyProgressDialog();
							// As in the other steps, success needs HTTP 200 and ret == 0. Any
							// other ret shows the server's msg and leaves the form in place.
							if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
								TipTool.onDestroyProgressDialog();
								TipTool.onCreateToastDialog(RegisterActivity.this, "注册成功");
								JSONObject jsonObject = response.getJSONObject("data");
								String type = "";
								User user = new User();
								// The returned "type" decides which extra fields are read and
								// rewrites the is_expert preference. A missing type leaves the
								// preference unchanged and skips both branches.
								if (jsonObject.has("type")) {
									type = jsonObject.getString("type");
			                    }
								if("0".equals(type))
								{
									preferences.edit().putBoolean("is_expert", false).commit();
			                    	
									String weddingtime = "";
									if (jsonObject.has("weddingtime")) {
			                    	   weddingtime = jsonObject.getString("weddingtime");
									}
			                    	user.setWeddingtime(weddingtime);
			                    }else if("1".equals(type))
			                    {
			                    	preferences.edit().putBoolean("is_expert", true).commit();
			                    	// getString throws JSONException for a missing key. The catch
			                    	// below then skips saving the user and moving to the next
			                    	// screen, although the success toast has already been shown.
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
			                    	
			                    	String status = jsonObject.optString("status");
			                    	user.setStatus(status);
			                    }
			                   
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
			                    UserStore.store(RegisterActivity.this, user);
			                    // Posting TYPE_FINISH_LOGIN_PAGE lets the login screen close
			                    // itself before this one hands over to PersonInfoSetActivity.
			                    EventBus.getDefault().post(new HttpResponseEvent(HttpResponseEvent.TYPE_FINISH_LOGIN_PAGE, statusCode));
			                    Intent intent = new Intent(RegisterActivity.this, PersonInfoSetActivity.class);
			                    intent.putExtra("register", true);
								startActivity(intent);
								finish();
							} else{
								TipTool.onCreateToastDialog(RegisterActivity.this, response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
		            }
					
					 @Override  
				     public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						 Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						 TipTool.onDestroyProgressDialog();
				     }  
					
					@Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				    {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
				    }
				    
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
				    }
				   
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
		            }
		      });
			}
			
			break;
		}
			
		case R.id.expert_back:
			// Going back from the expert panel clears all expert fields, including imageFile, and
			// returns to the code panel. Unlike the key handler, it does not clear the photo
			// preview in ivId.
			linRegister_username.setVisibility(View.GONE);
			linRegister_complete_wedding.setVisibility(View.GONE);
			linRegister_complete_expert.setVisibility(View.GONE);
			linRegister_verify.setVisibility(View.VISIBLE);
			etNickName.setText("");
			etExpertPassword.setText("");
			tvJob.setText("");
			typeid = "";
			areaid = "";
			tvLocation.setText("");
			etRealName.setText("");
			etId.setText("");
			imageFile = null;
			verifyNumber = "";
			etVerifyNumber.setText("");
			break;
		case R.id.job:
            // When job types are cached, a picker fills tvJob and typeid from matching indexes. An
            // empty or missing list triggers requestExpertTypes, which opens the picker after
            // loading.
            if(jobs!=null && jobs.length>0){
            	new AlertDialog.Builder(RegisterActivity.this).setTitle("职业")
		        .setItems(jobs, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) 
		                    {
		                    	String job = jobs[which];
		                    	tvJob.setText(job);
		                    	typeid = jobsId[which];
		                    	Log.i("gwd", "typeid==="+typeid);
		                        dialog.cancel();
		                    }
		                })
		     .create().show();
            }else{
            	requestExpertTypes();
            }
			break;
		case R.id.location:

			// Works like the newlywed location, but writes tvLocation and areaid.
			if (application != null && application.areas != null) {
				new AlertDialog.Builder(RegisterActivity.this).setTitle("地区")
				        .setItems(provinces, new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) 
				                    {
				                    	String province = provinces[which];
				                    	tvLocation.setText(province);
				                    	areaid = provincesId[which];
				                        dialog.cancel();
				                    }
				                })
				     .create().show();
			}else{
				GetCityDictiry task = new GetCityDictiry();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
			break;
		case R.id.cancel:
			etId.setText("");
			break;
		case R.id.register_complete_expert:		//完成注册
		{
			// Follows the same order as the newlywed submit, then adds the job, real name, ID
			// number and photo checks.
			String  user_dev_id = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "");
			if(user_dev_id  != null && user_dev_id.equals(""))
			{
				TipTool.onCreateToastDialog(this, "推送初始化失败，请退出重新进入");
				break;
			}
			if(!isNickName(etNickName.getText().toString().trim()))
			{
				onCreateTipDialog(this,"请输入合法的昵称!\n4-16位汉字、字母、数字");
				break;
			}
			if(!isPassword(etExpertPassword.getText().toString().trim()))
			{
				onCreateTipDialog(this,"请输入正确的密码!\n6-16位任意字符");
				break;
			}else{
				
				if(typeid.equals(""))
				{
					onCreateTipDialog(this,"请选择职业");
					break;
				}
				if(areaid.equals("0"))
				{
					areaid = "1";
				}
				if(areaid.equals(""))
				{
					onCreateTipDialog(this,"请选择地区");
					break;
				}
				
				if(etRealName.getText().toString().trim().equals(""))
				{
					onCreateTipDialog(this,"请输入真实姓名");
					break;
				}
				// The only ID number rule is a trimmed length of exactly 18 characters. The
				// content is not checked.
				if(etId.getText().toString().trim().length() != 18)
				{
					onCreateTipDialog(this,"请输入正确的身份证号");
					break;
				}
				
				// A photo must have been chosen through the camera or the gallery before the form
				// is sent.
				if(imageFile == null)
				{
					onCreateTipDialog(this,"请上传手持身份证照片");
					break;
				}
				
				TipTool.onCreateProgressDialog(this);
				RequestParams codeParams = new RequestParams();
				codeParams.put("username", userName); 
				codeParams.put("password", etExpertPassword.getText().toString().trim());
				codeParams.put("nickname", etNickName.getText().toString().trim());
				codeParams.put("typeid", typeid);
				codeParams.put("areaid", areaid);
				codeParams.put("type", type);
				codeParams.put("realname", etRealName.getText().toString().trim());
				codeParams.put("idcard", etId.getText().toString().trim());
				// RequestParams.put(String, File) declares FileNotFoundException. If the file is
				// gone, the exception is printed and the request is still sent without idcardpic.
				try {
					if(imageFile!= null)
						codeParams.put("idcardpic", imageFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				codeParams.put("device", application.DeviceId);
				codeParams.put("user_dev_id", user_dev_id);
				codeParams.put("push_dev_type", "1");
				
				HttpUtil.getInstance().post("User/Masterreg", codeParams,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						try {
							TipTool.onDestroyProgressDialog();
							if (statusCode == HttpStatus.SC_OK && response.getInt("ret") == 0) {
								TipTool.onDestroyProgressDialog();
								TipTool.onCreateToastDialog(RegisterActivity.this, "注册成功");
								JSONObject jsonObject = response.getJSONObject("data");
								User user = new User();
								String type = "";
								if (jsonObject.has("type")) {
									type = jsonObject.getString("type");
			                    }
								if("0".equals(type))
								{
									preferences.edit().putBoolean("is_expert", false).commit();
			                    	
									String weddingtime = "";
									if (jsonObject.has("weddingtime")) {
			                    	   weddingtime = jsonObject.getString("weddingtime");
									}
			                    	user.setWeddingtime(weddingtime);
			                    }else if("1".equals(type))
			                    {
			                    	preferences.edit().putBoolean("is_expert", true).commit();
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
			                    	String status = jsonObject.optString("status");
			                    	user.setStatus(status);
			                    }
			                   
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
			                    UserStore.store(RegisterActivity.this, user);
			                    // The expert path ends in a dialog instead of navigating at once.
			                    // Its cancel listener finishes the login page and opens
			                    // PersonInfoSetActivity.
			                    onCreateDelDialog(RegisterActivity.this);
							} else{
								TipTool.onCreateToastDialog(RegisterActivity.this, response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
		            }
					
					 @Override  
				     public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						 Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						 TipTool.onDestroyProgressDialog();
				     }  
					
					@Override
				    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
				    {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
				    }
				    
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
				    }
				   
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
		            }
		        });
			}
			
			break;
		}
		case R.id.id_iv:
			// The camera-or-gallery chooser shows itself from inside its constructor, anchored to
			// the expert panel.
			new PopupWindows(this, linRegister_complete_expert);
			break;
		default:
			break;
		}
	}


	/**
	 * Loads the expert type list, stores it in WeddingManager, rebuilds the job arrays and opens
	 * the job picker. Only a response with ret == 0 changes anything.
	 */
	public void requestExpertTypes(){
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// The size parameters come from half the screen width. A 1080-pixel-wide screen gives
		// resolution "540_540" and special "1080_540".
		int width = metric.widthPixels/2;
		int height = width;
		Debug.o(new Exception(), "width = " + width + ", height = " + height);
		RequestParams params = new RequestParams();
		params.put("resolution", width+"_"+height);
		params.put("special", width*2+"_"+height);
		params.put("type", 0);
		HttpUtil.getInstance().get("type/typelist", params, new JsonHttpResponseHandler() {
			
			@Override
            public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode);
				try {
					if (response.getInt("ret") == 0) {
						JSONArray jarray = response.optJSONArray("data");
						
						// The same list instances are reused across loads, so the lists handed to
						// WeddingManager are cleared and refilled instead of replaced.
						if(expertTypeIdsNoAll != null)
							expertTypeIdsNoAll.clear();
						else
							expertTypeIdsNoAll = new ArrayList<String>();
						if(expertTypeNamesNoAll != null)
							expertTypeNamesNoAll.clear();
						else
							expertTypeNamesNoAll = new ArrayList<String>();
						
						ExpertType type;
						if(jarray != null){
							for(int i = 0; i < jarray.length(); i++){
								type = new ExpertType();
								type.tid = jarray.getJSONObject(i).optString("tid");
								type.type = jarray.getJSONObject(i).optString("type");
								type.cnName = jarray.getJSONObject(i).optString("name");
								type.enName = jarray.getJSONObject(i).optString("name_en");
								type.picUrl = jarray.getJSONObject(i).optString("pic");
								type.icoUrl = jarray.getJSONObject(i).optString("ico");
								type.order = jarray.getJSONObject(i).optString("order");
								Debug.o(new Exception(), type.toString());
								expertTypeIdsNoAll.add(type.tid);
								expertTypeNamesNoAll.add(type.cnName);
							}
						}
						// The lists are stored first, because readJobType reads them back through
						// WeddingManager rather than from these fields.
						WeddingManager.setExpertTypeNamesNoAll(expertTypeNamesNoAll);
						WeddingManager.setExpertTypeIdsNoAll(expertTypeIdsNoAll);
						// After readJobType the first loaded type is left out of jobs, so the
						// picker shows one entry fewer than the server returned.
						readJobType();
						new AlertDialog.Builder(RegisterActivity.this).setTitle("职业")
				        .setItems(jobs, new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) 
				                    {
				                    	String job = jobs[which];
				                    	tvJob.setText(job);
				                    	typeid = jobsId[which];
				                    	Log.i("gwd", "typeid==="+typeid);
				                        dialog.cancel();
				                    }
				                })
				     .create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }


			// This callback and the default handlers only log a failed or non-JSON load, so no
			// picker appears and no message is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
			}
        });
	
	}
	
	 /**
	  * Makes back step through the flow one panel at a time: phone panel closes the screen, code
	  * panel goes back to phone, and either profile panel goes back to code, clearing what that
	  * panel held.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		    boolean isHandle = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// All four visibilities are read before any change. The later if checks therefore
				// act on the panel shown when back was pressed, not on the one an earlier branch
				// just revealed.
				int valueUser = linRegister_username.getVisibility();
				int valueWedding = linRegister_complete_wedding.getVisibility();
				int valueExpert = linRegister_complete_expert.getVisibility();
				int valueVerify = linRegister_verify.getVisibility();
				// finish() does not return, but the other checks still run on the saved values.
				// Since only the phone panel was visible, they do nothing.
				if(valueUser == View.VISIBLE)
				{
					finish();
				}
				if(valueVerify == View.VISIBLE)
				{
					linRegister_username.setVisibility(View.VISIBLE);
					linRegister_complete_wedding.setVisibility(View.GONE);
					linRegister_complete_expert.setVisibility(View.GONE);
					linRegister_verify.setVisibility(View.GONE);
					etUserName.setText("");
					userName = "";
					verifyNumber ="";
					etVerifyNumber.setText("");
				}
				if(valueExpert == View.VISIBLE)
				{
					linRegister_username.setVisibility(View.GONE);
					linRegister_complete_wedding.setVisibility(View.GONE);
					linRegister_complete_expert.setVisibility(View.GONE);
					linRegister_verify.setVisibility(View.VISIBLE);
					etNickName.setText("");
					etExpertPassword.setText("");
					tvJob.setText("");
					typeid = "";
					areaid = "";
					tvLocation.setText("");
					etRealName.setText("");
					etId.setText("");
					imageFile = null;
					verifyNumber ="";
					etVerifyNumber.setText("");
					ivId.setImageBitmap(null);
				}
				if(valueWedding == View.VISIBLE)
				{
					linRegister_username.setVisibility(View.GONE);
					linRegister_complete_wedding.setVisibility(View.GONE);
					linRegister_complete_expert.setVisibility(View.GONE);
					linRegister_verify.setVisibility(View.VISIBLE);
					etWeddingNickName.setText("");
					etWeddingPassword.setText("");
					tvWeddingdate.setText("");
					weddingTime = "";
					tvWeddingLocation.setText("");
					weddingAreaid ="";
					verifyNumber ="";
					etVerifyNumber.setText("");
				}
			}else{
				isHandle = super.onKeyDown(keyCode, event);
			}
	    // The back key always returns false here, without calling super. Every other key is passed
	    // to the superclass and its result is returned.
	    return isHandle;
	}
	/**
	 * Writes the whole seconds left into tvTime on each tick. At the end it writes the label that
	 * the R.id.time click compares against to allow a resend.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			tvTime.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 59 999 ms left shows 59, and 999 ms shows 0.
			tvTime.setText(millisUntilFinished / 1000 + "");
		}
	}
	
	/**
	 * A full-screen bottom sheet with camera, album and cancel buttons. Each button dismisses it
	 * after acting, and the chosen image comes back through onActivityResult.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set so the window answers outside touches and focus, which
			// makes touches outside it dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The window is shown at the bottom of the parent panel before the buttons are wired.
			// The views already exist at that point, so the listeners attach normally.
			showAtLocation(parent,Gravity.BOTTOM, 0, 0);
			update();

			Button btCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btAlbum = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			btCamera.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The camera is offered only when external storage is mounted. The file name
					// is the current time in milliseconds plus ".jpg". The path is kept in
					// imagePath because the camera writes to EXTRA_OUTPUT and onActivityResult
					// needs the path afterwards.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File dir = new File(WeddingManager.getImageCahce());
						if (!dir.exists())
						{
							dir.mkdirs();
						}
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
						imagePath = file.getPath();
						Uri imageUri = Uri.fromFile(file);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(openCameraIntent, WeddingManager.RESULT_CAMARA_IMAGE);
					} else {
						TipTool.onCreateToastDialog(RegisterActivity.this, "未插入存储卡");
					}
					// The sheet closes whether or not storage was available.
					dismiss();
				}
			});
			btAlbum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Picks from the external image store. The result comes back as a content uri
					// that onActivityResult resolves to a file path.
					Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, WeddingManager.RESULT_LOAD_IMAGE);
					dismiss();
				}
			});
			btCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both image sources end the same way: imageFile is set and ivId shows a thumbnail.
		// Cancelled results leave the current photo as it was.
		if (requestCode == WeddingManager.RESULT_LOAD_IMAGE && resultCode == RESULT_OK) 
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			if(null != selectedImage) {
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				// A uri that no provider answers, or without a path in its DATA column, leaves the
				// photo unset.
				if (cursor == null) {
					return;
				}
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A missing DATA column gives getColumnIndex -1. It is treated as no path, so
				// imageFile stays as it was.
				String picturePath = columnIndex != -1 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (picturePath != null) {
					imageFile = new File(picturePath);
					ivId.setImageBitmap(createImageThumbnail(picturePath));
				}
			}
		}else if(requestCode == WeddingManager.RESULT_CAMARA_IMAGE && resultCode == RESULT_OK)
		{
			// The camera returns no data for a file target, so the path saved before launching is
			// used. An empty path leaves the photo unset.
			if(!imagePath.equals("")){
				imageFile = new File(imagePath);
				ivId.setImageBitmap(createImageThumbnail(imagePath));
			}
		}
	}
	
	/**
	 * Reads the province list off the main thread between a progress dialog and the picker. The
	 * result is kept in application.areas, so later location clicks skip the load.
	 */
	private class GetCityDictiry extends AsyncTask<Void, Void, Area[]> {
		@Override
		protected Area[] doInBackground(Void... params) {
			return CityDirctory.readProvince(RegisterActivity.this);
		}
		
		@Override
		protected void onPostExecute(Area[] result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before the result is checked, so an empty or null
			// result also clears it and simply shows no picker.
			if (TipTool.isDialogShow()) {
				TipTool.onDestroyProgressDialog();
			}
			if (result != null && result.length > 0) {
				application.areas = result;
				readCityDictory();
				// Which label and id get filled depends on isExpert, not on which location view
				// started the load.
				if(isExpert)
				{
					new AlertDialog.Builder(RegisterActivity.this).setTitle("地区")
			        .setItems(provinces, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) 
			                    {
			                    	String province = provinces[which];
			                    	tvLocation.setText(province);
			                    	areaid = provincesId[which];
			                    	Log.i("gwd", "areaid==="+areaid);
			                        dialog.cancel();
			                    }
			                })
			     .create().show();
				}else{
					new AlertDialog.Builder(RegisterActivity.this).setTitle("地区")
			        .setItems(provinces, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) 
			                    {
			                    	String province = provinces[which];
			                    	tvWeddingLocation.setText(province);
			                    	weddingAreaid = provincesId[which];
			                        dialog.cancel();
			                    }
			                })
			     .create().show();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TipTool.onCreateProgressDialog(RegisterActivity.this);
		}
	}
	@Override
	public void onEventMainThread(HttpResponseEvent evt) 
	{
	}
	
	@Override
	public void freeData() {
		// The countdown would keep writing to this screen's label after it is gone.
		time.cancel();
	}
	
}
