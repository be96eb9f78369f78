/*
 * Shows a paged list of images that reloads on pull-down and loads more on pull-up, narrowed by
 * three filter tabs. Each tab opens a PopupWindow, either a color grid or a list shared by style
 * and goods, built new on each open from lists cached in WeddingManager. A pick stores its id in
 * ctid, itid or goodsid, shows the progress dialog and asks ImageListAdapter again with all three
 * ids. Each load may arm a delayed MSG_HTTP_REQUEST_TIMEOUT message; that message or the
 * image-list HttpResponseEvent closes the dialog and ends the refresh. The response also decides
 * whether pull-up stays on and, after a fresh load, jumps back to the top.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.ColorGridAdapter;
import com.mireno.wedding.adapter.FilterListAdapter;
import com.mireno.wedding.adapter.ImageListAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ColorType;
import com.mireno.wedding.model.GoodsType;
import com.mireno.wedding.model.ImageType;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;

import java.util.Date;
import java.util.List;

public class ImageListActivity extends AbsActivity
		implements
			AdapterView.OnItemClickListener,
			PullToRefreshBase.OnRefreshListener2<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener {
	
	private TextView				tvColor;
	private TextView				tvType;
	private TextView				tvGoods;
	private View					emptyView;
	private TextView				stubTip;
	
	private PopupWindow				popupWindow;
	private PullToRefreshListView	pullRefreshListView;
	private ListView				listView;
	private GridView				colorView;
	private ListView				typeView;
	private ImageListAdapter		adapter;
	private List<ColorType>			colorTypes;
	private List<String>			colorList;
	private List<ImageType>			imageTypes;
	private List<String>			typeList;
	private List<GoodsType>			goodsTypes;
	private List<String>			goodsList;
	
	/**
	 * Filter ids sent with every postRequest; initData sets all three to "0" and each changes only
	 * when a row in its popup is picked.
	 */
	private String					ctid;
	private String					itid;
	private String					goodsid;
	/**
	 * Rows last picked in the style and goods lists, passed to FilterListAdapter when that list is
	 * rebuilt on the next open.
	 */
	private int						typePosition;
	private int						goodsPosition;
	/**
	 * True for requests that replace the data (last postRequest argument false), false for pull-up
	 * appends; the response handler reads it to decide whether to jump to the top.
	 */
	private boolean					isPullDownToRefresh;  // 标识是否下拉刷新
	
	/**
	 * Values for whichWindow; style and goods popups share typeView, so onItemClick uses these to
	 * tell their picks apart.
	 */
	private static final int		WINDOW_COLOR	= 0;
	private static final int		WINDOW_TYPE		= 1;
	private static final int		WINDOW_GOODS	= 2;
	/**
	 * Set by each show method before its data check, so it holds the last tab tapped even when no
	 * popup opened.
	 */
	private int						whichWindow;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_image_list);
	}
	
	@Override
	public void initData() {
		ctid = "0";
		itid = "0";
		goodsid = "0";
		typePosition = 0;
		goodsPosition = 0;
		adapter = new ImageListAdapter(this);
		// Online only: fetch the first page, show the progress dialog, arm the timeout and ask for
		// the filter lists; offline nothing is sent, and a tap on the empty view retries.
		if (NetworkUtil.isNetworkConnected(this)) {
			adapter.postRequest(ctid, itid, goodsid, false);
			isPullDownToRefresh = true;
			TipTool.onCreateProgressDialog(this);
			// Reaches handleMessage after HTTP_REQUEST_TIMEOUT_DURATION unless the response
			// removes it first.
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			WeddingManager.requestColorType();
		}
	}
	
	@Override
	public void initView() {
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.beautiful_image);
		tvColor = (TextView) findViewById(R.id.color_type);
		tvType = (TextView) findViewById(R.id.image_type);
		tvGoods = (TextView) findViewById(R.id.goods_type);
		emptyView = findViewById(R.id.empty);
		stubTip = (TextView) findViewById(R.id.stub_tip);
		tvColor.setOnClickListener(this);
		tvType.setOnClickListener(this);
		tvGoods.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.image_list);
		// BOTH allows pull-down reload and pull-up load-more; onEventMainThread narrows this to
		// PULL_FROM_START when no further page exists.
		pullRefreshListView.setMode(Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);
		listView = pullRefreshListView.getRefreshableView();
		// The empty view also acts as a retry button through onClick.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/** 初始化颜色选择窗口 */
	private void initColorWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_filter_color_grid, null);
		colorView = (GridView) view.findViewById(R.id.color_grid);
		colorView.setOnItemClickListener(this);
		// A new focusable, full-width PopupWindow replaces popupWindow on every open, so
		// dismissWindow always acts on the most recently built one.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}
	
	/** 初始化样式选择窗口 */
	private void initTypeWindow() {
		// Width follows the tab's measured width, so the tab must already be laid out; height is
		// 240 dp converted to pixels.
		int width = tvType.getWidth();
		int height = dip2px(this, 240);
		View view = getLayoutInflater().inflate(R.layout.popup_filter_list, null);
		typeView = (ListView) view.findViewById(R.id.filter_list);
		typeView.setOnItemClickListener(this);
		popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}
	
	/** 初始化商品选择窗口 */
	private void initGoodsWindow() {
		int width = tvGoods.getWidth();
		int height = dip2px(this, 240);
		// Same layout and same typeView field as the style window; whichWindow separates the two
		// on click.
		View view = getLayoutInflater().inflate(R.layout.popup_filter_list, null);
		typeView = (ListView) view.findViewById(R.id.filter_list);
		typeView.setOnItemClickListener(this);
		popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * 显示颜色下拉列表
	 * */
	private void showColorWindow() {
		whichWindow = WINDOW_COLOR;
		colorTypes = WeddingManager.getColorTypes();
		colorList = WeddingManager.getColorList();
		// While either cached list is null, asks for the filter data again and returns with no
		// popup; the tab must be tapped again once the data has arrived.
		if ((null == colorTypes) || (null == colorList)) {
			WeddingManager.requestColorType();
			return;
		}
		initColorWindow();
		ColorGridAdapter adapter = new ColorGridAdapter(this);
		// Positions in this grid are read against colorTypes in onItemClick.
		colorView.setAdapter(adapter);
		popupWindow.showAsDropDown(tvColor);
	}
	
	/**
	 * 显示样式下拉列表
	 * */
	private void showTypeWindow() {
		whichWindow = WINDOW_TYPE;
		imageTypes = WeddingManager.getImageTypes();
		typeList = WeddingManager.getTypeList();
		if ((null == imageTypes) || (null == typeList)) {
			WeddingManager.requestColorType();
			return;
		}
		initTypeWindow();
		FilterListAdapter adapter = new FilterListAdapter(this, typeList, typePosition);
		typeView.setAdapter(adapter);
		// Drops the popup below tvType, shifted up by 3 pixels.
		popupWindow.showAsDropDown(tvType, 0, -3);
	}
	
	/**
	 * 显示商品下拉列表
	 * */
	private void showGoodsWindow() {
		whichWindow = WINDOW_GOODS;
		goodsTypes = WeddingManager.getGoodsTypes();
		goodsList = WeddingManager.getGoodsList();
		if ((null == goodsTypes) || (null == goodsList)) {
			// Missing goods data is also re-requested through requestColorType.
			WeddingManager.requestColorType();
			return;
		}
		initGoodsWindow();
		FilterListAdapter adapter = new FilterListAdapter(this, goodsList, goodsPosition);
		typeView.setAdapter(adapter);
		popupWindow.showAsDropDown(tvGoods, 0, -3);
	}
	
	/**
	 * Needs a popup built by one of the init methods; it is only called after a popup row is
	 * clicked.
	 */
	private void dismissWindow() {
		popupWindow.dismiss();
	}
	
	@Override
	public void saveData() {}
	
	@Override
	public void updateView() {
		// Offline, switches the empty-view tip to the click-to-reload text.
		if (!NetworkUtil.isNetworkConnected(this)) {
			stubTip.setText(R.string.click_to_reload);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Timeout path: clears every pending timeout message, closes the progress dialog and stops
		// the pull indicator; nothing here cancels the request itself.
		case MSG_HTTP_REQUEST_TIMEOUT:
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			pullRefreshListView.onRefreshComplete();
			break;
		}
		return true;
	}
	
	@Override
	public boolean handleAsynMsg(Message msg) {
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Retry from the empty view: same steps as initData with the current filters, or a
		// no-network dialog and reload tip when offline.
		case R.id.empty:
			if (NetworkUtil.isNetworkConnected(this)) {
				adapter.postRequest(ctid, itid, goodsid, false);
				isPullDownToRefresh = true;
				TipTool.onCreateProgressDialog(this);
				mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
				WeddingManager.requestColorType();
			} else {
				onCreateNetWorkNotWorkDialog(this);
				stubTip.setText(R.string.click_to_reload);
			}
			break;
		case R.id.color_type:
			showColorWindow();
			break;
		case R.id.image_type:
			showTypeWindow();
			break;
		case R.id.goods_type:
			showGoodsWindow();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			Intent intent = new Intent(this, ImagePreviewActivity.class);
			intent.putExtra("type", "images");
			// The clicked position is lowered by one before use, so the first data row is taken to
			// sit at list position 1; for example a tap at position 3 opens image index 2, and
			// that same index goes to the image list, the adapter and the preview.
			intent.putExtra("id", WeddingManager.getImageList().get(position - 1).iid);
			intent.putExtra("title", adapter.getContentFrom(position - 1));
			intent.putExtra("position", position - 1);
			intent.putStringArrayListExtra("uri_list", adapter.getBigImageUrls());
			startActivity(intent);
		} else if (parent == colorView) {
			tvColor.setText(colorTypes.get(position).cnName);
			ctid = colorTypes.get(position).tid;
			adapter.postRequest(ctid, itid, goodsid, false);
			isPullDownToRefresh = true;
			dismissWindow();
			// Filter picks in this screen show the progress dialog and arm the timeout, as
			// initData does, and the response or the timeout closes the dialog.
			TipTool.onCreateProgressDialog(this);
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		} else if (parent == typeView) {
			dismissWindow();
			switch (whichWindow) {
			// Not reached by color picks, which arrive through colorView.
			case WINDOW_COLOR:
				break;
			case WINDOW_TYPE:
				typePosition = position;
				tvType.setText(imageTypes.get(position).cnName);
				itid = imageTypes.get(position).tid;
				adapter.postRequest(ctid, itid, goodsid, false);
				isPullDownToRefresh = true;
				TipTool.onCreateProgressDialog(this);
				mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
				break;
			case WINDOW_GOODS:
				goodsPosition = position;
				tvGoods.setText(goodsTypes.get(position).cnName);
				goodsid = goodsTypes.get(position).tid;
				adapter.postRequest(ctid, itid, goodsid, false);
				isPullDownToRefresh = true;
				TipTool.onCreateProgressDialog(this);
				mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
				break;
			}
		}
	}
	
	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		// Only image-list responses are handled here; other request types are ignored.
		if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_IMAGE_LIST) {
			pullRefreshListView.onRefreshComplete();
			TipTool.onDestroyProgressDialog();
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			adapter.notifyUpdate();
			// After a fresh load (start, retry, filter change or pull-down), setSelection jumps
			// straight to row 0; appends keep the current position.
			if (isPullDownToRefresh) listView.setSelection(0);
			if (0 == adapter.getCount()) stubTip.setText(R.string.empty);
			// With no next page, pull-up is switched off, so onPullUpToRefresh cannot fire until a
			// later response reports more pages.
			if (WeddingManager.isImageHasNext()) {
				pullRefreshListView.setMode(Mode.BOTH);
			} else {
				pullRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}
	}
	
	@Override
	public void onLastItemVisible() {}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets the pull header's last-refresh label to the current local time, then reloads page
		// one with the current filters.
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		adapter.postRequest(ctid, itid, goodsid, false);
		isPullDownToRefresh = true;
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// True asks for the next page of the current filters' results, to be appended; no progress
		// dialog is shown because the pull indicator is already visible.
		adapter.postRequest(ctid, itid, goodsid, true);
		isPullDownToRefresh = false;
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}
	
	@Override
	public void freeData() {
		// Skips release when the adapter was never created.
		if (null != adapter) adapter.release();
		
	}
	
}
