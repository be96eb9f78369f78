/*
 * Shows a paged list of comments for one user id, fetched from "Master/MasterScoreList" into
 * commentListData, which the adapter reads. A FragmentInnerEvent with tabId "comment" sets the uid
 * and loads the first page. Pull-down resets paging and reloads, and pull-up asks for the next
 * page after lastid. Each request posts a delayed message 0 to handler, and handleMessage ends the
 * spinners if a successful response has not removed that message first. When scrolling stops, the
 * list posts a FragmentInnerEvent "0" or "1" for the scroll direction.
 */
package com.mireno.wedding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.CommentActivity;
import com.mireno.wedding.adapter.ExpertCommentListAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.CommentInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentFragment extends AbsFragment implements
		OnRefreshListener2<ListView>, OnLastItemVisibleListener {

	private Button btnComment; // 编写点评按钮
	private List<CommentInfo> commentListData = new ArrayList<CommentInfo>(); // 点评列表数据
	private ExpertCommentListAdapter commentListAdapter;// 点评列表适配器
	private PullToRefreshListView pullRefreshListView;// 列表
	private ListView listComment;// 列表
	private LinearLayout emptyLayout;// 点评为空
	private Button btnCommentNoContent;// 点评列表为空，无数据
	/**
	 * Last visible position, saved when a touch scroll begins and compared once scrolling goes
	 * idle to tell the direction.
	 */
	protected int lvIndext;

	/**
	 * Sent as "pageflag": 0 asks for the first page, 1 for the page after lastid.
	 */
	protected int pageflag = 0;
	/**
	 * Cursor for paging: the raw createtime of the last item received, or 0 to start over.
	 */
	protected int lastid = 0;
	/**
	 * 0 means first load, 1 pull-down and 2 pull-up; the response handler uses it to choose
	 * between replacing and appending.
	 */
	protected int list_action_Type = 0;
	/**
	 * Stays empty until a "comment" event arrives, and initCommentListData sends nothing while it
	 * is empty.
	 */
	private String userUid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comment, container, false);
		btnComment = (Button) v.findViewById(R.id.write_comment);
		btnComment.setOnClickListener(this);

		pullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.comment_list);
		// Both pull directions start enabled; each successful page narrows this to PULL_FROM_START
		// when the server reports no next page.
		pullRefreshListView.setMode(Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);

		listComment = pullRefreshListView.getRefreshableView();

		emptyLayout = (LinearLayout) v.findViewById(R.id.empty);
		btnCommentNoContent = (Button) v.findViewById(R.id.comment_btn);
		btnCommentNoContent.setOnClickListener(this);

		commentListAdapter = new ExpertCommentListAdapter(getActivity(),
				commentListData);
		listComment.setAdapter(commentListAdapter);

		listComment.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		listComment.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Example: a touch scroll starts with position 5 last visible and stops at 9,
					// so 9 > 5 posts "0". If it stops at 5 or below, "1" is posted.
					int scrolled = view.getLastVisiblePosition();
					if (scrolled > lvIndext) {
						// 上滑
						EventBus.getDefault().post(
								new FragmentInnerEvent("0", null, null));
					} else // 下滑
					{
						EventBus.getDefault().post(
								new FragmentInnerEvent("1", null, null));
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					lvIndext = view.getLastVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The emptyLayout with its own write button shows whenever the adapter has no rows.
		listComment.setEmptyView(emptyLayout);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set just before CommentActivity opens, so coming back reloads the list from
		// the first page once and then clears the flag.
		if (WeddingManager.isRefreshExpertComment) {
			list_action_Type = pageflag = lastid = 0;
			initCommentListData();
			WeddingManager.isRefreshExpertComment = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:
		case R.id.write_comment:
			// An empty uid from UserStore blocks writing and shows the tip instead.
			if (UserStore.fetch(getActivity()).getUid().equals("")) {
				TipTool.onCreateToastDialog(context, getResources().getString(
						R.string.comment_expert_tip));
			} else {
				// Set before launching, so onResume reloads page one after CommentActivity closes.
				WeddingManager.isRefreshExpertComment = true;
				Intent intent = new Intent(getActivity(), CommentActivity.class);
				// Passes the listed user's uid from the event, not the uid from UserStore.
				intent.putExtra("byuid", userUid);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(TabChangeEvent evt) {
	}

	@Override
	public void onEventMainThread(FragmentInnerEvent evt) {
		// Events for other tabs are ignored; a matching one switches user and restarts paging from
		// zero.
		if ("comment".equals(evt.tabId)) {
			userUid = evt.uid;
			list_action_Type = pageflag = lastid = 0;
			initCommentListData();
		}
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

	/**
	 * 请求数据--点评列表
	 */
	private void initCommentListData() {
		if (null == userUid || "".equals(userUid))
			return;
		// 超时
		handler.sendEmptyMessageDelayed(0, 10000);
		RequestParams params = new RequestParams();
		// All values go as strings, e.g. uid, pageflag "1" and lastid "1700" on a pull-up.
		params.put("uid", userUid);
		params.put("pageflag", pageflag + "");
		params.put("lastid", lastid + "");

		HttpUtil.getInstance().get("Master/MasterScoreList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
						try {
							// Types 0 (first load) and 1 (pull-down) replace the list, while type
							// 2 (pull-up) appends to it. The clearing runs before the status and
							// ret checks, and the adapter is told at once.
							if (list_action_Type == 0
									|| list_action_Type == 1) {
								commentListData.clear();
								commentListAdapter.notifyDataSetChanged();
							}
							if (response != null) {
								// On a non-200 status or nonzero ret the server's msg is toasted.
								// On a first load or pull-down the list has already been emptied
								// by then.
								if (statusCode == 200
										&& response.getInt("ret") == 0) {
									handler.removeMessages(0);
									TipTool.onDestroyProgressDialog();
									pullRefreshListView.onRefreshComplete();
									if (response.has("data")) {
										JSONArray JsonArr = response
												.optJSONArray("data");
										if (JsonArr != null) {
											for (int i = 0; i < JsonArr.length(); i++) {
												JSONObject jsonObj = JsonArr
														.getJSONObject(i);
												CommentInfo commentInfo = new CommentInfo();
												commentInfo.setHeadUrl(jsonObj
														.getString("head"));
												commentInfo
														.setName(jsonObj
																.getString("nickname"));
												commentInfo.setContent(jsonObj
														.getString("content"));
												commentInfo
														.setTime(TimeUtil
																.fixTime(jsonObj
																		.getString("createtime")));
												commentInfo
														.setEvaluations(jsonObj
																.getString("score"));
												commentInfo.setUid(jsonObj
														.getString("uid"));
												commentListData
														.add(commentInfo);
												// Only the last item moves the cursor. With three
												// items, i == 2 sets lastid to that item's raw
												// createtime. A value that is not an integer throws,
												// and the catch below keeps the items added so far.
												if (i == JsonArr.length() - 1) {
													lastid = Integer
															.parseInt(JsonArr
																	.getJSONObject(
																			i)
																	.getString(
																			"createtime"));
												}
											}
										}
									}
									commentListAdapter.notifyDataSetChanged();
									// hasnext 0 turns pull-up off, so onPullUpToRefresh cannot
									// fire until a later page reports more.
									if (response.getInt("hasnext") == 0) {
										pullRefreshListView
												.setMode(Mode.PULL_FROM_START);
									} else {
										pullRefreshListView
												.setMode(Mode.BOTH);
									}
								} else {
									TipTool.onCreateToastDialog(getActivity(),
											response.getString("msg"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Refreshes the view so it matches however much of the list was filled
							// before the failure.
							commentListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						// A bare JSON array is only logged. The timeout message still runs later
						// to end the pull spinner.
						TipTool.onDestroyProgressDialog();
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						// Failures only log and dismiss the dialog; the list keeps its current
						// rows.
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + errorResponse);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + responseString);
						TipTool.onDestroyProgressDialog();
					}
				});
	}

	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull header shows the time of this refresh as its last-updated label.
		String label = getString(R.string.last_refresh,
				new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A full reload: the cursor goes back to zero, and the response replaces the list.
		list_action_Type = 1;
		pageflag = 0;
		lastid = 0;
		initCommentListData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// lastid is left as the last page set it, so the server continues after the last item
		// shown, and the response appends.
		list_action_Type = 2;
		pageflag = 1;
		initCommentListData();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The timeout path ends both the progress dialog and the pull spinner even though no
			// usable response came.
			handler.removeMessages(0);
			TipTool.onDestroyProgressDialog();
			pullRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		// Returns true for every message, including ones other than 0.
		return true;
	}

}
