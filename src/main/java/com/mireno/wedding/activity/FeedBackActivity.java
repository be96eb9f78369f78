/*
 * Shows a feedback form whose send action posts the trimmed text to the server and closes the
 * screen once the server accepts it. initView wires the back image and the send label to onClick,
 * which handles both. The send path opens a progress dialog before the request, and every callback
 * of the response handler dismisses it, so the dialog closes on each success or failure shape. The
 * remaining base-class hooks are left empty.
 */
package com.mireno.wedding.activity;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackActivity extends AbsActivity{
	
	private ImageView ivBack;
	private TextView tvSend;
	private EditText etFeedback;
	private TextView tvLength;
	/**
	 * Holds the trimmed text taken from the edit box when send is pressed; it starts empty and is
	 * only read inside onClick.
	 */
	private String content="";
	

	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		ivBack=(ImageView) findViewById(R.id.feedback_back);
		tvSend=(TextView) findViewById(R.id.feedback_send);
		etFeedback=(EditText) findViewById(R.id.feedback_eidttext);
		tvLength=(TextView) findViewById(R.id.feedback_textlength);
		ivBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			this.finish();
			break;
		case R.id.feedback_send:
			content=etFeedback.getText().toString().trim();
			// Trimming first means input of only spaces counts as empty and gets the warning toast
			// instead of a request.
			if("".equals(content)){
				TipTool.onCreateToastDialog(this, "反馈内容不能为空");
			}else{
				TipTool.onCreateProgressDialog(FeedBackActivity.this);
				RequestParams params = new RequestParams();
				params.put("content", content);
				
				// The request is asynchronous, and the library picks the callback overload by
				// whether the body parses as a JSON object, a JSON array or neither.
				HttpUtil.getInstance().post("other/feedback", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
						try {
							// Success needs both HTTP 200 and a ret of 0 in the body; any other
							// ret shows the server's msg text, and a body missing ret or msg
							// throws, is caught below and leaves the screen open.
							if (statusCode == 200 && response.getInt("ret")==0) {
								TipTool.onCreateToastDialog(FeedBackActivity.this,"发送成功");
								FeedBackActivity.this.finish();
							}else{
								TipTool.onCreateToastDialog(FeedBackActivity.this, response.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Array and plain-string bodies, and all failure shapes, only log and dismiss
					// the dialog, so the user gets no toast in those cases.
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

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
	}

	@Override
	public void freeData() {
	}


}
