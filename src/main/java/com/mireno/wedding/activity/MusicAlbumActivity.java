/*
 * Shows music albums in a pull-to-refresh grid and opens MusicPlayerActivity for a tapped album.
 * adapter.postRequest(false) reloads from the start and postRequest(true) fetches more; the reply
 * arrives as an HttpResponseEvent of type TYPE_REQUEST_MUSIC_ALBUM, which ends the refresh, closes
 * the dialog, cancels the timeout and refreshes the adapter. Each request also schedules
 * MSG_HTTP_REQUEST_TIMEOUT, which stops the spinners if no reply comes first. Pull-up is allowed
 * only while WeddingManager.isAlbumHasNext() reports another page.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.MusicAlbumAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.AlbumInfo;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;

import java.util.Date;

public class MusicAlbumActivity extends AbsActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView>, PullToRefreshBase.OnLastItemVisibleListener {

	private PullToRefreshGridView pullRefreshGridView;
	private GridView gridView;
	private MusicAlbumAdapter adapter;
	private View emptyView;
	private TextView stubTip;
	/**
	 * True for start-over requests, so their results scroll the grid to the top; false for
	 * load-more, which keeps the position.
	 */
	private boolean isPullDownToRefresh;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_HTTP_REQUEST_TIMEOUT:
			// Drops any further pending timeouts, such as those queued by repeated requests.
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			pullRefreshGridView.onRefreshComplete();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_music_album);
	}

	@Override
	public void initData() {
		adapter = new MusicAlbumAdapter(this);
		// Offline, no request is sent; updateView then sets the reload tip and tapping the empty
		// view retries.
		if (NetworkUtil.isNetworkConnected(this)) {
			adapter.postRequest(false);
			isPullDownToRefresh = true;
			TipTool.onCreateProgressDialog(this);
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		}
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.wedding_music);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		emptyView = findViewById(R.id.empty);
		emptyView.setOnClickListener(this);
		stubTip = (TextView) findViewById(R.id.stub_tip);

		pullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.album_view);
		pullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshGridView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshGridView.setOnRefreshListener(this);
		pullRefreshGridView.setOnLastItemVisibleListener(this);
		gridView = pullRefreshGridView.getRefreshableView();
		// The empty view shows while the adapter has no items and doubles as the retry button.
		gridView.setEmptyView(emptyView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void saveData() {

	}

	@Override
	public void updateView() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			stubTip.setText(R.string.click_to_reload);
		}
	}

	@Override
	public void freeData() {
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlbumInfo aInfo = (AlbumInfo) adapter.getItem(position);
		Intent intent = new Intent(this, MusicPlayerActivity.class);
		// The player receives the album's tid under the "mtid" extra.
		intent.putExtra("mtid", aInfo.tid);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.empty:
			if (NetworkUtil.isNetworkConnected(this)) {
				adapter.postRequest(false);
				isPullDownToRefresh = true;
				TipTool.onCreateProgressDialog(MusicAlbumActivity.this);
				mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			} else {
				super.onCreateNetWorkNotWorkDialog(MusicAlbumActivity.this);
				stubTip.setText(R.string.click_to_reload);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_MUSIC_ALBUM) {
			pullRefreshGridView.onRefreshComplete();
			TipTool.onDestroyProgressDialog();
			// Cancelling here keeps a timeout scheduled for this request from firing after the
			// data has already arrived.
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);

			adapter.notifyUpdate();
			if (isPullDownToRefresh) {
				gridView.smoothScrollToPosition(0);
			}
			// The tip changes to the empty text only after a reply with no items.
			if (adapter.getCount() == 0) {
				stubTip.setText(R.string.empty);
			}
			if (WeddingManager.isAlbumHasNext()) {
				pullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				// With no next page, only pull-down stays enabled, so the grid cannot request past
				// the last page.
				pullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		adapter.postRequest(false);
		isPullDownToRefresh = true;
		// No progress dialog here, since the pull header already shows progress; only the timeout
		// is scheduled.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		adapter.postRequest(true);
		isPullDownToRefresh = false;
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}

	@Override
	public void onLastItemVisible() {

	}

}
