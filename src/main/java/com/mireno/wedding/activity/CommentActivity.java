/*
 * Lets the user rate and review the person named by the "byuid" intent extra. It posts byuid, the
 * signed-in uid, the star score and the trimmed text to "Master/AddMasterScore". The rating bar
 * listener keeps score current, and the publish button runs publishComment, which checks the text,
 * shows a progress dialog and sends the request. On ret 0 it sets
 * WeddingManager.isRefreshCommentList, clears the text and closes; other replies show the server's
 * msg.
 */
package com.mireno.wedding.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends AbsActivity {

	private EditText editArea;
	/**
	 * Sent as a whole-number string, and it stays "0" if the user never touches the rating bar.
	 */
	protected String score="0";
	private RatingBar scoreBar;
	private String byuid;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_comment);
	}

	@Override
	public void initData() {
		byuid = getIntent().getStringExtra("byuid");
	}

	@Override
	public void initView() {
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.publish).setOnClickListener(this);
		editArea = (EditText) findViewById(R.id.edit_area);
		scoreBar  = (RatingBar)findViewById(R.id.evaluation_num);
		scoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The cast drops any fraction, so a rating of 3.5 is sent as "3".
				score = String.valueOf((int)rating);
			}
			
		});
	}

	@Override
	public void saveData() {}

	@Override
	public void freeData() {}

	@Override
	public void updateView() {}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {}

	private void publishComment(){
		String content = editArea.getText().toString();
        // This check sees the raw text, so input of only spaces passes here and is caught by the
        // trimmed check below.
        if(TextUtils.isEmpty(content)){
            Toast.makeText(this,
                    R.string.input_is_null,
                    Toast.LENGTH_LONG).show();
            return;
        }
        
        TipTool.onCreateProgressDialog(this);
        String uid = UserStore.fetch(this).getUid();
        
        RequestParams params = new RequestParams();
        // The dialog is already showing by now, which is why this branch closes it before
        // returning.
        if("".equals(editArea.getText().toString().trim())){
			TipTool.onCreateToastDialog(this, "评价内容不能为空");
			TipTool.onDestroyProgressDialog();
			return;
		}
		params.put("byuid", byuid);
		params.put("uid", uid);
		params.put("score", score);
		params.put("content", editArea.getText().toString().trim());

		HttpUtil.getInstance().post("Master/AddMasterScore", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						TipTool.onDestroyProgressDialog();
						try {
							if (statusCode == 200 && response.getInt("ret") == 0) {
								// The flag is set before finish, so it is already true once this
								// screen closes.
								WeddingManager.isRefreshCommentList=true;
								TipTool.onCreateToastDialog(CommentActivity.this, "评论成功");
								editArea.setText("");
								finish();
                            } else {                                	
                            	// Any ret other than 0 shows the server's msg and keeps the screen
                            	// open; a missing ret or msg throws and is only printed.
                            	TipTool.onCreateToastDialog(CommentActivity.this, response.getString("msg"));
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
					
					// Failures only log and close the dialog, leaving the text in place for
					// another try.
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
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.publish:
			publishComment();
			break;
		default:
			break;
		}
	}

}
