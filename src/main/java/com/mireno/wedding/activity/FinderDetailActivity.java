/*
 * Shows one discovery post, chosen by the "fid" intent extra, and lets the user like it, favourite
 * it and comment on it. initData sends two requests at the same time: Find/NoteShow fills the
 * title, text, author, area, time, image pager and up to five liker avatars, and
 * Find/NoteCommentList fills the comment list. onClick sends each button to an action method. Each
 * action first checks the inherited mUid; when it is empty, a dialog offers LoginActivity instead.
 * A successful like or unlike calls getFinderDetail again, while favourite changes only update the
 * local isfav and icon. The reply callbacks use views and commentListAdapter that initView
 * creates, so initView must run before any reply arrives.
 */
package com.mireno.wedding.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.CommentListAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.AdmireInfo;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.view.CircleImageView;
import com.mireno.wedding.view.HorizontalListView;
import com.mireno.wedding.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the page listener for the image pager.
 */
public class FinderDetailActivity extends AbsActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Used only to scroll the page after a comment is posted; the scroll offset uses the heights
	 * of topLayout and bottomLayout.
	 */
	private ScrollView vScroll;
	private RelativeLayout topLayout;
	private LinearLayout bottomLayout;
	private ViewPager viewPager;
	/**
	 * Replaced on every successful detail fetch, and built over the same uriList instance each
	 * time.
	 */
	private FinderViewpagerAdapter adapter;
	private String uid = "";
	/**
	 * Image URLs from the post's imglist. The list is cleared and refilled in place, and the pager
	 * adapter and the preview intent both read this same ArrayList.
	 */
	private List<String> uriList = new ArrayList<String>();
	/**
	 * Last page reported by onPageSelected. It starts at 0 and is reset with the pager on re-fetch.
	 */
	private int position = 0;
	private PageIndicatorView mPageView;
	private LinearLayout layoutInfo;
	/**
	 * Post id from the intent extra "fid". It goes into every request, and the favourite calls
	 * also send it as "mid".
	 */
	private String fid;
	private TextView tvTilte;
	private TextView tvContent;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvTime;
	private ImageView ivBack;
	private ListView lvComment;
	private HorizontalListView lvHorizon;
	private RelativeLayout layAdmired;
	private CircleImageView ivAdmiredUserOne;
	private CircleImageView ivAdmiredUserTwo;
	private CircleImageView ivAdmiredUserThree;
	private CircleImageView ivAdmiredUserFour;
	private CircleImageView ivAdmiredUserFive;
	private ImageView ivAdmired;
	private LinearLayout layoutAdmired;
	private TextView tvadmiredNum;
	private LinearLayout layNoAdmired;
	private ImageView ivUnAdmired;
	private EditText etComment;
	private TextView tvComment;
	private ImageView ivCollect;
	private CircleImageView ivHead;
	/**
	 * Server flag read from "isfav". onClick treats "1" as favourited and anything else, including
	 * null before the first reply, as not favourited.
	 */
	protected String isfav;
	/**
	 * Server flag read from "ispraise". Only "1" counts as liked, both for the icon and for the
	 * toggle in onClick.
	 */
	protected String ispraise;
	private CommentListAdapter commentListAdapter;
	/**
	 * Shared by reference with CommentListAdapter, so every change must be followed by
	 * notifyDataSetChanged for the list to redraw.
	 */
	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
	/**
	 * Holds at most five likers, one for each avatar slot. It is cleared at the start of every
	 * detail reply.
	 */
	private List<AdmireInfo> admiredList = new ArrayList<AdmireInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Avatar options: the same head_defalt drawable is shown while loading, for an empty URI and
	 * on failure. Images are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel
	 * instead of ARGB_8888's 4.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.head_defalt)
	.showImageForEmptyUri(R.drawable.head_defalt)
	.showImageOnFail(R.drawable.head_defalt).cacheInMemory(true)
	.cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	private String mid = "";
	/**
	 * Sent as the "type" parameter to favorites/add and favorites/del. It is never changed in this
	 * class.
	 */
	private String type="0";
	/**
	 * Read from the "is_expert" preference in initView. When true, the favourite button is hidden.
	 */
	private boolean isExpert;



	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_finder_detail);
	}

	@Override
	public void initData() {
		// A missing extra leaves fid null, and that null is still put into every request. The two
		// fetches below run independently, so their replies may arrive in either order.
		fid = getIntent().getStringExtra("fid");
		getFinderDetail();
		getNoteCommentList();
	}
	
	/**
	 * 获取发现动态
	 */
	private void getFinderDetail(){
		// Requests the post with fid and mUid, then redraws the whole header, pager and like row
		// from the reply. Like and unlike success call it again to refresh the count and avatars.
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();

		params.put("fid", fid);
		params.put("uid", mUid);
		HttpUtil.getInstance().get("Find/NoteShow", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					// These resets come first inside the try, so the dialog closes and the avatar
					// slots are hidden even when ret is non-zero or parsing throws.
					TipTool.onDestroyProgressDialog();
					uriList.clear();
					admiredList.clear();
					ivAdmiredUserOne.setVisibility(View.GONE);
					ivAdmiredUserTwo.setVisibility(View.GONE);
					ivAdmiredUserThree.setVisibility(View.GONE);
					ivAdmiredUserFour.setVisibility(View.GONE);
					ivAdmiredUserFive.setVisibility(View.GONE);
					// Needs both HTTP 200 and ret 0. Any other ret shows the server's "msg" text
					// as a toast.
					if (statusCode == 200 && response.getInt("ret") == 0) {
						JSONObject jsonobj = response.getJSONObject("data");
						
						String title = jsonobj.getString("title");
						String detail = jsonobj.getString("detail");
						String pic = jsonobj.getString("pic");
						String contentfrom = jsonobj.getString("contentfrom");
						String areaname = jsonobj.getString("areaname");
						String createtime = jsonobj.getString("createtime");
						ispraise = jsonobj.getString("ispraise");
						if("1".equals(ispraise)){
							ivAdmired.setBackgroundResource(R.drawable.admired);
						}else{
							ivAdmired.setBackgroundResource(R.drawable.noadmired);
						}
						// Only "0" and "1" change the icon; any other value leaves the previous
						// background in place, though isfav still takes the new value.
						isfav = jsonobj.getString("isfav");
						if("0".equals(isfav)){
							ivCollect.setBackgroundResource(R.drawable.pic_collect_normal);
						}else if("1".equals(isfav)){
							ivCollect.setBackgroundResource(R.drawable.pic_collect_selected);
						}
						tvTilte.setText(title);
						tvContent.setText(detail);
						tvName.setText(contentfrom);
						tvAddress.setText(areaname);
						tvTime.setText(TimeUtil.fixTime(createtime));
						imageLoader.displayImage(pic, ivHead, options, animateFirstListener);
						
						JSONArray jsonArr = jsonobj.getJSONArray("imglist");
						
						for(int i=0;i<jsonArr.length();i++){
							uriList.add(jsonArr.getJSONObject(i).getString("pic"));
						}

						// A fresh adapter over the refilled uriList rebuilds every page, so images
						// from the previous reply are dropped.
						adapter = new FinderViewpagerAdapter(FinderDetailActivity.this, uriList);
						viewPager.setAdapter(adapter);
						// The indicator is hidden only for exactly one image. With zero images it
						// stays visible and gets a total of 0.
						if(uriList.size() == 1){
							mPageView.setVisibility(View.GONE);
						}else{
							mPageView.setVisibility(View.VISIBLE);
						}
						// Indicator, pager and position all return to page 0. This keeps the
						// preview intent's position in step after a re-fetch.
						mPageView.setTotalPage(uriList.size());
						mPageView.setCurrentPage(0);
						viewPager.setCurrentItem(0);
						position = 0;
						
						// count 0 shows the no-likes layout and a positive count shows the avatar
						// row. A negative count changes neither layout's visibility.
						JSONObject praiseJson = jsonobj.getJSONObject("praise");
						int count = praiseJson.getInt("count");
						if(count == 0){
							layNoAdmired.setVisibility(View.VISIBLE);
							layAdmired.setVisibility(View.GONE);
						}else if(count >0){
							layNoAdmired.setVisibility(View.GONE);
							layAdmired.setVisibility(View.VISIBLE);
							// The displayed number is the server's count, not the list length. For
							// example, count 12 with a 5-entry list shows "12" beside five
							// avatars.
							tvadmiredNum.setText(count+"");
							JSONArray listJsonArr = praiseJson.getJSONArray("list");
							// Copies the first five entries at most: a list of 8 gives 5, a list
							// of 3 gives 3, and an empty list gives none.
							if(listJsonArr.length() > 5){
								for(int i=0;i<5;i++){ 
									AdmireInfo admireInfo = new AdmireInfo();
									admireInfo.setHead(listJsonArr.getJSONObject(i).getString("head"));
									admireInfo.setUid(listJsonArr.getJSONObject(i).getString("uid"));
									admiredList.add(admireInfo);
								}
							}else if(listJsonArr.length() <6 && listJsonArr.length() > 0){
								for(int i=0;i<listJsonArr.length();i++){ 
									AdmireInfo admireInfo = new AdmireInfo();
									admireInfo.setHead(listJsonArr.getJSONObject(i).getString("head"));
									admireInfo.setUid(listJsonArr.getJSONObject(i).getString("uid"));
									admiredList.add(admireInfo);
								}
							}
							// Entry i is drawn into slot i and made visible. Slots without an
							// entry keep the GONE state set at the top of the reply.
							for(int i=0;i<admiredList.size();i++){
								if(i== 0){
									ivAdmiredUserOne.setVisibility(View.VISIBLE);
									imageLoader.displayImage(admiredList.get(i).getHead(), ivAdmiredUserOne, options, animateFirstListener);
								}
								if(i== 1){
									ivAdmiredUserTwo.setVisibility(View.VISIBLE);
									imageLoader.displayImage(admiredList.get(i).getHead(), ivAdmiredUserTwo, options, animateFirstListener);
								}
								if(i== 2){
									ivAdmiredUserThree.setVisibility(View.VISIBLE);
									imageLoader.displayImage(admiredList.get(i).getHead(), ivAdmiredUserThree, options, animateFirstListener);
								}
								if(i== 3){
									ivAdmiredUserFour.setVisibility(View.VISIBLE);
									imageLoader.displayImage(admiredList.get(i).getHead(), ivAdmiredUserFour, options, animateFirstListener);
								}
								if(i== 4){
									ivAdmiredUserFive.setVisibility(View.VISIBLE);
									imageLoader.displayImage(admiredList.get(i).getHead(), ivAdmiredUserFive, options, animateFirstListener);
								}
							}
						}
					} else {
						TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Every failure overload only logs and closes the progress dialog; no message is shown
			// to the user.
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
			// Called by the library when the body parses as an array rather than an object. It is
			// treated like a failure: only logged, then the dialog is closed.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	/**
	 * 发现动态的评论列表
	 */
	private void getNoteCommentList(){
		// Requests the comments for fid and refills commentList from the "data" array. It is also
		// called again after a comment is posted.
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();

		params.put("fid", fid);
		HttpUtil.getInstance().get("Find/NoteCommentList", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
				try {
					TipTool.onDestroyProgressDialog();
					// The list is emptied and redrawn before ret is checked, so a non-zero ret
					// leaves it empty.
					commentList.clear();
					commentListAdapter.notifyDataSetChanged();
					if (statusCode == 200 && response.getInt("ret") == 0) {
						
						JSONArray jsonArr = response.getJSONArray("data");
						// Each element must have head, uid, content, createtime, reply and
						// nickname. A missing key stops the loop, and the comments read before it
						// stay in the list.
						for(int i=0;i<jsonArr.length();i++){
							CommentInfo commentInfo = new CommentInfo();
							commentInfo.setHeadUrl(jsonArr.getJSONObject(i).getString("head"));
							commentInfo.setUid(jsonArr.getJSONObject(i).getString("uid"));
							commentInfo.setContent(jsonArr.getJSONObject(i).getString("content"));
							commentInfo.setTime(TimeUtil.convertStringToTime2(jsonArr.getJSONObject(i).getString("createtime")));
							commentInfo.setReply(jsonArr.getJSONObject(i).getString("reply"));
							commentInfo.setName(jsonArr.getJSONObject(i).getString("nickname"));
							commentList.add(commentInfo);
							// The adapter is notified after each add, so the list redraws as each
							// comment is added.
							commentListAdapter.notifyDataSetChanged();
						}
					} else {
						TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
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
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
				TipTool.onDestroyProgressDialog();
			}
		});
	}
	
	
	
	
	/**
	 * 评论帖子
	 */
	private void AddNoteComment(){
		// When mUid is empty, a dialog with OK/cancel is shown. OK opens LoginActivity and cancel
		// only closes the dialog. No request is sent in either case.
		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(FinderDetailActivity.this).setTitle(R.string.comment_need_login).setMessage(R.string.is_or_not_login)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(FinderDetailActivity.this, LoginActivity.class));
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			
			// The text is trimmed before it is checked, so a field of spaces only counts as empty.
			String content = etComment.getText().toString().trim();
			if ("".equals(content)) {
				TipTool.onCreateToastDialog(this, "评论内容不能为空");
			} else if (content.length() > 140) {
				TipTool.onCreateToastDialog(this, "评论内容最多可以输入140个字");
			} else {
				
				TipTool.onCreateProgressDialog(this);
				RequestParams params = new RequestParams();

				params.put("fid", fid);
				params.put("uid", mUid);
				params.put("content", content);
				// Sent as a POST with fid, uid and the trimmed content.
				HttpUtil.getInstance().post("Find/AddNoteComment", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
						try {

							TipTool.onDestroyProgressDialog();
							// The comment list is emptied, and its adapter told, on any JSON reply,
							// whatever ret is. On success, getNoteCommentList is called again and
							// refills it.
							commentList.clear();
							commentListAdapter.notifyDataSetChanged();

							if (statusCode == 200 && response.getInt("ret") == 0) {
								TipTool.onCreateToastDialog(FinderDetailActivity.this, "发布帖子评论成功");
								// The field is cleared and the comments are fetched again. That
								// fetch is asynchronous, so the scroll below runs while the list
								// is still empty.
								etComment.setText("");
								getNoteCommentList();
								DisplayMetrics metric = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metric);
								int height = metric.heightPixels;  // 屏幕高度（像素）
								// Target y = layAdmired top − screen height + top bar height +
								// layAdmired height + bottom bar height + 250. For example, 1400 −
								// 1920 + 120 + 160 + 100 + 250 gives 110. ScrollView.scrollTo
								// clamps the value to the child's bounds, so a negative result
								// stops at 0.
								vScroll.scrollTo(0, layAdmired.getTop()-height+topLayout.getHeight()+layAdmired.getHeight()+bottomLayout.getHeight()+250);
							} else {
								TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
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
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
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
				});

			}

		}
	}
	
	/**
	 * 点赞
	 */
	private void AddPraise(){
		// Has the same login gate as commenting. Without a user id, it shows the like-specific
		// dialog title and sends no request.
		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(FinderDetailActivity.this).setTitle(R.string.admird_need_login).setMessage(R.string.is_or_not_login)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(FinderDetailActivity.this, LoginActivity.class));
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			params.put("fid", fid);
			params.put("uid", mUid);
			// GET request with fid and uid. The reply only needs ret 0, and no data is read from
			// it.
			HttpUtil.getInstance().get("Find/AddPraise", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {

						TipTool.onDestroyProgressDialog();

						if (statusCode == 200 && response.getInt("ret") == 0) {
							TipTool.onCreateToastDialog(FinderDetailActivity.this, "点赞成功");
							// The local flag is set first, but getFinderDetail then overwrites it
							// with the server's "ispraise" and redraws the count and avatars.
							ispraise = "1";
							getFinderDetail();
						} else {
							TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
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
	}
	
	/**
	 * 取消赞
	 */
	private void DelPraise(){
		// Mirror of AddPraise: it calls Find/DelPraise and, on success, sets ispraise to "0"
		// before re-fetching the detail.
		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(FinderDetailActivity.this).setTitle(R.string.admird_cancel_need_login).setMessage(R.string.is_or_not_login)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(FinderDetailActivity.this, LoginActivity.class));
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			TipTool.onCreateProgressDialog(this);
			RequestParams params = new RequestParams();
			params.put("fid", fid);
			params.put("uid", mUid);
			HttpUtil.getInstance().get("Find/DelPraise", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {

						TipTool.onDestroyProgressDialog();

						if (statusCode == 200 && response.getInt("ret") == 0) {
							TipTool.onCreateToastDialog(FinderDetailActivity.this, "取消点赞成功");
							ispraise = "0";
							// Re-fetches the detail so the count, the like/no-like layout and the
							// avatar row show the server's state after unliking.
							getFinderDetail();
						} else {
							TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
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
	}
	
	/**
	 * Removes the favourite with a POST of uid, mid (the post's fid) and type. Without a user id,
	 * it shows the login dialog instead.
	 */
	private void delFavorites() {

		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(FinderDetailActivity.this).setTitle(R.string.favorite_cancel_need_login).setMessage(R.string.is_or_not_login)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(FinderDetailActivity.this, LoginActivity.class));
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		} else {
			TipTool.onCreateProgressDialog(this);

			RequestParams params = new RequestParams();

			params.put("uid", mUid);
			params.put("mid", fid);
			params.put("type", type);

			HttpUtil.getInstance().post("favorites/del", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {

						TipTool.onDestroyProgressDialog();

						if (statusCode == 200 && response.getInt("ret") == 0) {
							// The static flag is raised only on success. The icon and isfav are
							// then updated locally, with no detail re-fetch.
							WeddingManager.isRefreshCollect = true;
							TipTool.onCreateToastDialog(FinderDetailActivity.this, "取消收藏成功");
							isfav = "0";
							ivCollect.setBackgroundResource(R.drawable.pic_collect_normal);
						} else {
							TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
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
	}
	/**
	 * Adds the favourite with the same parameters as delFavorites. On success it raises the same
	 * static flag and switches the icon to selected.
	 */
	private void addFavorites() {

		if (TextUtils.isEmpty(mUid)) {
			new AlertDialog.Builder(FinderDetailActivity.this).setTitle(R.string.favorite_need_login).setMessage(R.string.is_or_not_login)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(FinderDetailActivity.this, LoginActivity.class));
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			

		} else {
			TipTool.onCreateProgressDialog(this);

			RequestParams params = new RequestParams();

			params.put("uid", mUid);
			params.put("mid", fid);
			params.put("type", type);

			HttpUtil.getInstance().post("favorites/add", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {

						TipTool.onDestroyProgressDialog();

						if (statusCode == 200 && response.getInt("ret") == 0) {
							WeddingManager.isRefreshCollect = true;
							TipTool.onCreateToastDialog(FinderDetailActivity.this, "收藏成功");
							// Setting isfav to "1" makes the next tap on the button go to
							// delFavorites.
							isfav = "1";
							ivCollect.setBackgroundResource(R.drawable.pic_collect_selected);
						} else {
							TipTool.onCreateToastDialog(FinderDetailActivity.this, response.getString("msg"));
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
	}

	/**
	 * Binds every view, wires the click and page listeners, and creates commentListAdapter over
	 * commentList. The request callbacks rely on these fields.
	 */
	@Override
	public void initView() {
		vScroll = (ScrollView) findViewById(R.id.scroll);
		viewPager = (ViewPager) findViewById(R.id.pager);
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		// Page changes go to onPageSelected, which keeps the indicator and position in step with
		// the pager.
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnClickListener(this);
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		layoutInfo = (LinearLayout) findViewById(R.id.info);
		ivBack = (ImageView) findViewById(R.id.back);
		tvTilte = (TextView) findViewById(R.id.title);
		tvContent = (TextView) findViewById(R.id.content);
		ivHead = (CircleImageView) findViewById(R.id.head);
		tvName = (TextView) findViewById(R.id.name);
		tvAddress = (TextView) findViewById(R.id.address);
		tvTime = (TextView) findViewById(R.id.time);
		layAdmired = (RelativeLayout) findViewById(R.id.finder_horizon_relativeLayout);
		ivAdmiredUserOne = (CircleImageView) findViewById(R.id.admired_user_one);
		ivAdmiredUserTwo = (CircleImageView) findViewById(R.id.admired_user_two);
		ivAdmiredUserThree = (CircleImageView) findViewById(R.id.admired_user_three);
		ivAdmiredUserFour = (CircleImageView) findViewById(R.id.admired_user_four);
		ivAdmiredUserFive = (CircleImageView) findViewById(R.id.admired_user_five);
		ivAdmired = (ImageView) findViewById(R.id.admired_iv);
		layoutAdmired = (LinearLayout) findViewById(R.id.admired_iv_line);
		tvadmiredNum = (TextView) findViewById(R.id.admired_number);
		layNoAdmired = (LinearLayout) findViewById(R.id.finder_horizon_linearlayout_noadmired);
		ivUnAdmired = (ImageView) findViewById(R.id.unadmired_iv);
		//finder 评论列表  
		lvComment= (ListView) findViewById(R.id.comment_list);
		// The adapter gets the same commentList instance, so the fetch and post callbacks only
		// change the list and then notify.
		commentListAdapter = new CommentListAdapter(this, commentList);
		lvComment.setAdapter(commentListAdapter);
		etComment = (EditText) findViewById(R.id.comment);
		// Hides the soft keyboard using the comment field's window token at setup time.
		closeInputMethod();
		tvComment = (TextView) findViewById(R.id.comment_tv);
		ivCollect = (ImageView) findViewById(R.id.collect);
		ivBack.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		ivCollect.setOnClickListener(this);
		ivUnAdmired.setOnClickListener(this);
		layoutAdmired.setOnClickListener(this);
		layAdmired.setOnClickListener(this);
		// "preferences" is not declared in this class, so it comes from the base class. Expert
		// users never see the favourite button.
		isExpert = preferences.getBoolean("is_expert", false);
		if(isExpert){
			ivCollect.setVisibility(View.GONE);
		}else{
			ivCollect.setVisibility(View.VISIBLE);
		}
		// On any touch of the scroll area, the keyboard is hidden if a view has focus. Returning
		// false lets the ScrollView still handle the touch and scroll.
		vScroll.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) { 
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				} 
				return false;
			}
		});
		// Colours the send label by whether the raw text is empty. It checks the text before
		// trimming, so spaces alone give the "check" colour even though AddNoteComment will reject
		// them.
		etComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String comment = etComment.getText().toString();

				if (!TextUtils.isEmpty(comment)) {
					tvComment.setTextColor(getResources().getColor(R.color.finder_comment_check));
				} else {
					tvComment.setTextColor(getResources().getColor(R.color.finder_comment_uncheck));
				}

			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			public void afterTextChanged(Editable s) {

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Passing 0 as the flags hides the keyboard unconditionally, unlike the HIDE_NOT_ALWAYS used
	 * in the touch listener.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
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

	/**
	 * Sends each click to an action by view id. Ids without a case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.collect:
				// Chooses remove or add from the last known isfav. Before the detail reply
				// arrives, isfav is null, so a tap adds.
				if("1".equals(isfav)){
					delFavorites();
				}else{
					addFavorites();
				}
				break;
			// Tapping the avatar row opens AdmiredActivity with the same fid.
			case R.id.finder_horizon_relativeLayout :
				Intent intent = new Intent(this, AdmiredActivity.class);
				intent.putExtra("fid", fid);
				startActivity(intent);
				break;
			case R.id.admired_iv_line:
				// Toggles the like from the last known ispraise: "1" unlikes, and anything else
				// likes.
				if("1".equals(ispraise)){
					DelPraise();
				}else{
					AddPraise();
				}
				break;
			// The no-likes layout's icon only ever likes, since that layout is shown only when the
			// count is 0.
			case R.id.unadmired_iv:
				AddPraise();
				break;
			case R.id.comment_tv:
				AddNoteComment();
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the indicator and the activity's position field in step. The image click handler
	 * passes position to the preview screen.
	 */
	@Override
	public void onPageSelected(int pos) {
		mPageView.setCurrentPage(pos);
		position = pos;
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {

	}

	@Override
	public void freeData() {

	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI show it without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance in the process. It grows by one entry for each
		 * new URI and is not cleared in this class.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Inner (non-static) class, so page clicks can read the activity's position, fid and title
	 * view. Each page is the inflated view itself, which isViewFromObject compares by equality.
	 */
	public class FinderViewpagerAdapter extends PagerAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private List<String> uriList;
		private LayoutInflater inflater;
		private Context context;
		private DisplayImageOptions options;

		public FinderViewpagerAdapter(Context ctx, List<String> uris) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
			uriList = uris;
			// Pager options: booth_map_background is shown for an empty URI or on failure. The
			// view is cleared before each load, scaling is EXACTLY, images are disk-cached and
			// fade in over 300 ms.
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.booth_map_background).showImageOnFail(R.drawable.booth_map_background)
			.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return uriList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int pos) {

			// Inflated with attachToRoot false, so it is added to the container by hand below.
			View imageLayout = inflater.inflate(R.layout.view_pager_item, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent showPicIntent = new Intent(FinderDetailActivity.this, ImagePreviewActivity.class);
					// Passes the activity's position, the last page reported as selected, not this
					// page's pos. The two match when the tapped page is the current one.
					showPicIntent.putExtra("position", position);
					showPicIntent.putExtra("type", "find");
					showPicIntent.putExtra("id", fid);
					showPicIntent.putExtra("title", tvTilte.getText());
					// The cast works because the adapter was built over the activity's ArrayList
					// field.
					showPicIntent.putStringArrayListExtra("uri_list", (ArrayList<String>) uriList);
					startActivity(showPicIntent);
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageLoader.displayImage(uriList.get(pos), imageView, options, new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Picks a localized string for each listed failure type. A type not listed
					// leaves message null.
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = context.getResources().getString(R.string.io_error);
						
						break;
					case DECODING_ERROR:
						message = context.getResources().getString(R.string.decode_error);
						break;
					case NETWORK_DENIED:
						message = context.getResources().getString(R.string.network_error);
						break;
					case OUT_OF_MEMORY:
						message = context.getResources().getString(R.string.out_of_memory);
						
						break;
					case UNKNOWN:
						message = context.getResources().getString(R.string.unknown_error);
						break;
					}

					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The spinner is hidden whether the load succeeds or fails, so it shows only
					// while a load is in progress.
					spinner.setVisibility(View.GONE);
				}

			});
			
			// Added at index 0 of the container, then returned as the page's key object.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself.
			return view.equals(object);
		}

		/**
		 * Pager state is neither saved nor restored, so pages are rebuilt from uriList after a
		 * restore.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

}
