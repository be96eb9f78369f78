/*
 * Shows a paged list of the users that one account follows, for a uid delivered by a
 * FragmentInnerEvent, and loads each page with a GET to "attentions/attentionslist" built from
 * pageflag and lastid. Pull-down reloads from the first page, and pull-up asks for the rows after
 * the last id received. list_action_Type decides whether a response replaces or extends
 * concernListdata. A delayed handler message 0 ends the refresh spinner after 10 seconds unless a
 * successful response removes it first. On the logged-in user's own list, a long press opens a
 * dialog that calls "Master/DelAttention" and reloads from page one on success.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.WeddingUserInfoDetailActivityNew;
import com.mireno.wedding.adapter.ExpertAndWeddingUserAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 我的关注Fragment
 */
@SuppressLint("NewApi")
public class ConcernFragment extends AbsFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	/** 空内容显示 **/
	private LinearLayout emptyLayout;

	/** 内容列表 **/
	private ListView listConcern;
	/**
	 * Rows shown by the list; every load or clear changes this list in place and then calls
	 * notifyDataSetChanged on the adapter built from it.
	 */
	private List<UserInfo> concernListdata = new ArrayList<UserInfo>();
	private ExpertAndWeddingUserAdapter concernListAdapter;
	
	private PullToRefreshListView pullRefreshListView;

	/* 数据第一页0或下一页1 */
	protected int pageflag = 0;
	/* 数据返回的最后一个ID */
	protected int lastid = 0;
	/* ListView刷新标识 */
	protected int list_action_Type = 0;
	
	
	/* 我的关注列表显示提示语 */
	private TextView tvCTip;
	private AlertDialog delDialog;
	/**
	 * Uid whose follow list is displayed; it stays empty until a "concern" FragmentInnerEvent
	 * arrives, and initConcernListData sends nothing while it is empty.
	 */
	private String userUid = "";
	/**
	 * Set when scrolling goes idle; the initial empty value matches neither branch in onScroll.
	 */
	protected String scrollFlag = "";//listView滚动标记  
	/**
	 * Last visible position recorded when a touch scroll starts, compared with the position at
	 * idle to tell the direction.
	 */
	protected int lvIndext;//listView开始滚动时最后可见的位置  

	/** 标签切换事件处理 **/
	public void onEventMainThread(TabChangeEvent evt) {
		if ("concern".equals(evt.tabId)) {
			// 选择我的关注Fragment显示
			Toast.makeText(getActivity(), "The selected tab is : " + evt.tabId,
					Toast.LENGTH_LONG).show();
		}
	}

	/** 我的关注内部Fragment切换事件处理 **/
	public void onEventMainThread(FragmentInnerEvent evt) {
		if ("concern".equals(evt.tabId)) {
			userUid = evt.uid;
			// Refreshes mUid from UserStore so the own-list check here, the long-press check and
			// the unfollow request all use the logged-in uid.
			mUid = UserStore.fetch(getActivity()).getUid();
			// If the viewed uid matches the logged-in uid, the list is the user's own follows, so
			// the empty view gets the own-list tip. Otherwise it gets the other-user tip. Both
			// wait for the views to exist.
			if (mUid.equals(userUid) && listConcern != null) {
				tvCTip.setText(getResources().getString(R.string.concern_nocontent));
			} else if (listConcern != null) {
				tvCTip.setText(getResources().getString(R.string.concern_nocontent_user));
			}
			// Resets to an initial first-page load, so the response replaces whatever list was
			// shown for the previous uid.
			list_action_Type = pageflag = lastid = 0;
			initConcernListData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置Fragment显示界面
		View rootview = inflater.inflate(R.layout.me_expert_concern, container,
				false);

		pullRefreshListView = (PullToRefreshListView) rootview
				.findViewById(R.id.concern_list);
		// BOTH enables pull-down and pull-up; each response narrows this to PULL_FROM_START when
		// the server reports no next page.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新时禁止滚动
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);
		listConcern = pullRefreshListView.getRefreshableView();
		// 设置没有内容显示
		emptyLayout = (LinearLayout) rootview.findViewById(R.id.empty);
		// The empty layout, with tvCTip inside it, appears whenever the adapter has no rows,
		// including during the moment after a reload clears the list.
		listConcern.setEmptyView(emptyLayout);
		// 无数据提示文字显示
		tvCTip = (TextView) rootview.findViewById(R.id.concern_tip);
		// 设置我的关注界面用户列表显示
		concernListAdapter = new ExpertAndWeddingUserAdapter(getActivity(),
				concernListdata);
		listConcern.setAdapter(concernListAdapter);

		/** 我的关注ListView单条记录点击事件 **/
		listConcern.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position minus one is the data index: with 3 rows, positions 1 to 3 map to
				// indexes 0 to 2, and position 4 (size plus one) is skipped.
				if (position - 1 != concernListdata.size()) {
					String uid = concernListdata.get(position - 1).getUid();
					// 数据类型0是新人，1是专家
					String type = concernListdata.get(position - 1).getType();

					// Any type other than "0" or "1", or a row whose type was never set, opens
					// nothing.
					if ("0".equals(type)) {
						Intent intent = new Intent(getActivity(),
								WeddingUserInfoDetailActivityNew.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					} else if ("1".equals(type)) {
						Intent intent = new Intent(getActivity(),
								ExpertUserInfoDetailActivityNew.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					}
				}
			}

		});

		/** 长按删除每一条数据 **/
		listConcern.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mUid = UserStore.fetch(getActivity()).getUid();
				// Unfollowing is offered only when the displayed list belongs to the logged-in
				// user; returning true consumes the long press in every case, so no item click
				// follows it.
				if (userUid.equals(mUid)) {
					onCreateDelDialog(getActivity(), position);
				}
				return true;
			}
		});
		//实现监听listview滚动时触发事件;  
		listConcern.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastVisibleItemPosition = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Example: a touch scroll starting with position 5 last visible that settles
					// with 8 last visible sets "up" and posts an event built with "0"; a settle at
					// 5 or lower, including a touch with no movement, sets "down" and posts one
					// built with "1".
					int scrolled = view.getLastVisiblePosition();
					if (scrolled > lvIndext)
					{
						scrollFlag = "up";
						EventBus.getDefault().post(new FragmentInnerEvent("0", null, null));
						Log.i("gwd", "scrolled====down");
					} else
					{
						scrollFlag = "down";
						EventBus.getDefault().post(new FragmentInnerEvent("1", null, null));
						Log.i("gwd", "scrolled====up");
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Captured at the start of a finger drag only; a fling continues from the same
					// recorded value.
					lvIndext = view.getLastVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				Log.i("gwd", "scrollFlag===" + scrollFlag);
				Log.i("gwd", "firstVisibleItem===" + firstVisibleItem);
				if (scrollFlag.equals("up"))
				{
					lastVisibleItemPosition = firstVisibleItem;
				}else if(scrollFlag.equals("down")){
				}
			}
		});
		return rootview;
	}

	/** 删除我的关注数据创建弹出框 */
	public void onCreateDelDialog(Context context, final int position) {
		// The dialog is shown before its window content is replaced, so the custom del_dialog
		// layout takes the place of the default AlertDialog content.
		delDialog = new AlertDialog.Builder(context, R.style.dialog).create();
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.del_dialog);
		TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		tvDelTip.setText(getResources().getString(R.string.cancel_concern));

		tvDelTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rechecks the index at click time, because the list may have been reloaded while
				// the dialog was open.
				if (position > 0 && position <= concernListdata.size()) {
					// The same one-row offset applies here: the long-pressed position minus one is
					// the index of the user to unfollow; the header and footer rows have none.
					UserInfo userInfo = concernListdata.get(position - 1);
					String uid = userInfo.getUid();
					DelConcern(uid);
				}
				// The dialog closes whether or not an unfollow request was sent.
				delDialog.cancel();
			}
		});
	}
	/* 取消关注 */
	private void DelConcern(String attentionuid) {
		// Each response callback below closes this progress dialog.
		TipTool.onCreateProgressDialog(getActivity());
		RequestParams params = new RequestParams();
		params.put("attentionuid", attentionuid);
		// mUid was refreshed in the long-press handler just before this dialog opened.
		params.put("uid", mUid);
		HttpUtil.getInstance().get("Master/DelAttention", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i("gwd", "response=====" + response);
				Debug.o(new Exception(), "statusCode : " + statusCode
						+ ", response : " + response);
				// A body without "ret" or "msg" throws and is only logged; the progress dialog was
				// already closed at that point.
				try {
					TipTool.onDestroyProgressDialog();
					// ret=0代表取数据成功
					if (statusCode == 200 && response.getInt("ret") == 0) {
						TipTool.onCreateToastDialog(getActivity(), "取消关注成功");
						// A successful unfollow reloads the first page, so the removed user
						// disappears from the list.
						list_action_Type = pageflag = lastid = 0;
						initConcernListData();
					} else {
						TipTool.onCreateToastDialog(getActivity(),
								response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Responses that are not a JSON object close the progress dialog and change nothing
			// else.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				TipTool.onDestroyProgressDialog();
				Debug.o(new Exception(), "statusCode : " + statusCode
						+ ", response : " + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Debug.o(new Exception(), "statusCode : " + statusCode
						+ ", response : " + errorResponse);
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

	/**
	 * Nothing is loaded here; the list loads only through the FragmentInnerEvent or a pull
	 * gesture.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void initData() {

	}

	/** 我的关注界面数据初始化 **/
	private void initConcernListData() {
		// No uid means no request and no timeout message.
		if (userUid != null && !"".equals(userUid)) {
			// 超时未返回时由handleMessage结束刷新
			handler.sendEmptyMessageDelayed(0, 10000);
			RequestParams params = new RequestParams();
			params.put("uid", userUid);
			// pageflag 0 asks for the first page and 1 for the following one. Example: after a
			// page whose last row had id 57, a pull-up sends pageflag 1 and lastid 57.
			params.put("pageflag", pageflag + "");
			params.put("lastid", lastid + "");
			Log.i("gwd", "userUid===" + userUid + ",pageflag===" + pageflag + ",lastid===" + lastid);
			// 请求成功返回数据
			HttpUtil.getInstance().get("attentions/attentionslist", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
					try {
						// Type 0 (initial) and 1 (pull-down) replace the list. Type 2 (pull-up)
						// appends the next page to the rows already shown. The adapter is told of
						// the clearing at once, before ret is checked.
						if (list_action_Type == 0 || list_action_Type == 1) {
							concernListdata.clear();
							concernListAdapter.notifyDataSetChanged();
						}
						if (response != null) {
							// ret 0 marks success; only this path cancels the timeout and ends the
							// refresh at once.
							if (statusCode == 200 && response.getInt("ret") == 0) {
								handler.removeMessages(0);
								TipTool.onDestroyProgressDialog();
								pullRefreshListView.onRefreshComplete();
								Log.i("gwd", "response.getInthasnex)===" + response.getInt("hasnext"));
								// hasnext 0 turns off pull-up until a later response reports more
								// rows.
								if (response.getInt("hasnext") == 0) {
									// 没有下一页数据，只允许下拉刷新
									pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								if (response.has("data")) {
									JSONArray JsonArr = response.optJSONArray("data");
									if (JsonArr != null) {
										for (int i = 0; i < JsonArr.length(); i++) {
											JSONObject jsonObj = JsonArr.getJSONObject(i);
											UserInfo uerInfo = new UserInfo();
											uerInfo.setImageUrl(jsonObj.getString("head"));
											uerInfo.setBackground(jsonObj.getString("background"));
											uerInfo.setName(jsonObj.getString("nickname"));
											uerInfo.setAddress(jsonObj.getString("areaname"));
											// weddingtime and type are optional. Every other key
											// is required, and a missing one throws, stops the
											// loop and is caught below, which shows the rows so far.
											if (jsonObj.has("weddingtime")) {
												uerInfo.setTime(jsonObj.getString("weddingtime"));
											}
											uerInfo.setJob(jsonObj.getString("typename"));
											uerInfo.setFansNumber(jsonObj.getString("attention_num"));
											uerInfo.setEvaluationNum(jsonObj.getString("score"));
											if (jsonObj.has("type")) {
												uerInfo.setType(jsonObj.getString("type"));
											}
											uerInfo.setUid(jsonObj.getString("uid"));
											concernListdata.add(uerInfo);
											// 记录最后一条数据的ID,用于请求下一页
											lastid = Integer.parseInt(jsonObj.getString("id"));
										}
									}
								}
								// 数据更新
								concernListAdapter.notifyDataSetChanged();
							} else {
								// A non-zero ret shows the server's msg; for types 0 and 1 the
								// list was already cleared above, so the empty view appears.
								TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Shows any rows parsed before the entry that failed.
						concernListAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					// Non-object responses close the progress dialog, but the refresh spinner
					// waits for the timeout message.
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

	@Override
	public void updateData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only message 0, the load timeout, is handled; returning true marks every message as
		// consumed.
		switch (msg.what) {
		case 0:
			// Also clears any later copies of message 0 queued by repeated loads.
			handler.removeMessages(0);
			TipTool.onDestroyProgressDialog();
			// Ends the pull spinner even if the request is still running; a late successful
			// response still updates the list.
			pullRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void freeData() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reaching the last row loads nothing; more rows come only from a pull-up.
	 */
	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 显示最后更新刷新时间
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		//设置ListView刷新标记
		list_action_Type = 1;
		//重新从第一页开始加载
		pageflag = 0;
		// Clearing lastid with pageflag 0 makes the server start from the top, and type 1 makes
		// the response replace the list.
		lastid = 0;
		// 请求该页的数据
		initConcernListData();
	}

	/**
	 * lastid is left as set by the previous load, so the next page starts after the last row
	 * shown, and type 2 appends it.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		//设置ListView刷新标记
		list_action_Type = 2;
		//设置加载的数据开始页为下一页
		pageflag = 1;
		// 请求下一页的数据
		initConcernListData();
	}
}
