/*
 * Shows a pull-to-refresh list of daily tips, where DailyTipsAdapter sends the requests and the
 * results come back as HttpResponseEvent on the main thread. Four actions start a request: the
 * first load, a tap on the empty view, a pull down for the first page and a pull up for the next
 * page. Each one also queues a delayed MSG_HTTP_REQUEST_TIMEOUT. The tips-list response or that
 * timeout, whichever arrives first, ends the refresh and closes the progress dialog, and the
 * response also removes the queued timeout. isPullDownToRefresh records the direction of the last
 * request so that only first-page loads scroll back to the top.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.DailyTipsAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.TipInfo;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;

import java.util.Date;

/**
 * 每日婚讯 Activity
 *
 */
public class DailyTipsActivity extends AbsActivity
		implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	private PullToRefreshListView pullRefreshListView;
	private DailyTipsAdapter adapter;
	private ListView listView;
	private View emptyView;

	private TextView stubTip;

	//标记下拉刷新, false 则为上拉刷新
	private boolean isPullDownToRefresh;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_HTTP_REQUEST_TIMEOUT:
			// Several requests can each have queued a timeout, so this clears all of them at once
			// instead of letting later copies end a refresh again.
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			pullRefreshListView.onRefreshComplete();

			// The reload hint is shown only when the device is offline; a timeout while online
			// leaves the tip text as it was.
			if (!NetworkUtil.isNetworkConnected(this)) {
				stubTip.setText(R.string.click_to_reload);
			}

			break;
		}
		return true;
	}


	/**
	 * 设置当前 view
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_daily_tips);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

		adapter = new DailyTipsAdapter(this);
		// When offline, no request or timeout is queued, so the list stays empty and its empty
		// view becomes the way to retry.
		if (NetworkUtil.isNetworkConnected(this)) {
			//第一次进入定位到第一页
			adapter.postRequest(false);
			isPullDownToRefresh = true;

			TipTool.onCreateProgressDialog(this);
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		}
	}

	@Override
	public void initView() {

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.daily_tips);

		emptyView = findViewById(R.id.empty);
		emptyView.setOnClickListener(this);
		stubTip = (TextView) findViewById(R.id.stub_tip);

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.daily_tips);
		// Both pull directions are on at first; each tips response narrows this to pull-down only
		// once there is no further page.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);

		listView = pullRefreshListView.getRefreshableView();
		// The list shows this view while the adapter has no rows, and tapping it retries the first
		// page through onClick.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 保存数据
	 */
	@Override
	public void saveData() {

	}

	/**
	 * 更新界面
	 */
	@Override
	public void updateView() {

		if (!NetworkUtil.isNetworkConnected(this)) {
			stubTip.setText(R.string.click_to_reload);
		}
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	/**
	 * 处理点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back:
			finish();
			break;

		// Retry mirrors initData: if online it requests the first page, shows a progress dialog
		// and queues a timeout; otherwise it shows the no-network dialog and the reload hint.
		case R.id.empty:
			if (NetworkUtil.isNetworkConnected(this)) {
				adapter.postRequest(false);
				isPullDownToRefresh = true;
				TipTool.onCreateProgressDialog(this);
				mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			} else {
				onCreateNetWorkNotWorkDialog(this);
				stubTip.setText(R.string.click_to_reload);
			}
			break;

		}
	}

	/**
	 * 打开婚讯详情
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WeddingManager.requestTipFvIds();

		// The list position is one ahead of the adapter index, so position 0 is a row before the
		// tips; for example, tapping the first tip gives position 1 and reads item 0.
		TipInfo tipInfo = (TipInfo)adapter.getItem(position-1);
		Intent intent = new Intent(this, TipsDetailActivity.class);
		intent.putExtra("tpid", tipInfo.tipid);
		startActivity(intent);
	}

	@Override
	public void onLastItemVisible() {

	}


	/**
	 * 下拉刷新
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		//请求第一页
		adapter.postRequest(false);
		isPullDownToRefresh = true;
		// A pull shows its own refresh indicator, so no progress dialog is opened here; only the
		// timeout is queued.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}


	/**
	 * 上拉刷新
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		//请求下一页
		adapter.postRequest(true);
		isPullDownToRefresh = false;
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}

	/**
	 * 监听网络请求事件
	 * @param evt   网络返回event
	 */
	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		// Events of other request types are ignored, so they neither end the refresh nor remove
		// the timeout.
		if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_TIPS_LIST) {
			pullRefreshListView.onRefreshComplete();
			TipTool.onDestroyProgressDialog();
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);

			adapter.notifyUpdate();
			if (isPullDownToRefresh) {
				// Only a first-page load jumps back to the top; after loading the next page the
				// scroll position is kept.
				listView.setSelection(0);
			}

			if (adapter.getCount() == 0) {
				stubTip.setText(R.string.empty);
			}

			// When the manager reports no next page, pull-up is turned off so no further page
			// request can be made.
			if (WeddingManager.isTipHasNext()) {
				pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	@Override
	public void freeData() {

		// adapter is created in initData, so the null check covers a release that happens before
		// it ran.
		if (adapter != null) {
			adapter.release();
		}
	}

}
