/*
 * Shows a filterable, pull-to-refresh list of experts, where the area, type and sort choices are
 * all picked from one shared dropdown popup. The three filter popups reuse the same PopupWindow
 * and ListView. whichWindow records which filter opened the popup, so onItemClick knows which id
 * and position to update before requestData posts a new request through the adapter. Loading
 * starts when a TabChangeEvent for "expert" arrives, and an expert-list HttpResponseEvent ends it
 * by clearing the progress dialog and the ten-second timeout message 0, which handleMessage
 * otherwise uses to stop the spinner. The popup is built only on the first FocusChangeEvent,
 * because its width is taken from the area filter view.
 */
package com.mireno.wedding.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.ExpertUserInfoDetailActivityNew;
import com.mireno.wedding.activity.SearchActivity;
import com.mireno.wedding.activity.WebviewActivity;
import com.mireno.wedding.adapter.ExpertListAdapter;
import com.mireno.wedding.adapter.FilterListAdapter;
import com.mireno.wedding.event.ExpertSelectedEvent;
import com.mireno.wedding.event.FocusChangeEvent;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.ExpertInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ExpertFragment extends AbsFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Values of whichWindow, naming which filter the shared popup is currently showing.
     */
    private static final int WINDOW_AREA = 0;
    private static final int WINDOW_TYPE = 1;
    private static final int WINDOW_SORTBY = 2;

    private TextView tvFilterArea;
    private TextView tvFilterType;
    private TextView tvSortBy;

    private ListView expertList;
    private ExpertListAdapter adapter;

    /**
     * Holds one of the WINDOW_ constants; the show methods set it and onItemClick reads it.
     */
    private int whichWindow;

    /**
     * The selected ids sent with every postRequest; initData sets them to "0", "0" and "1".
     */
    private String areaId;
    /**
     * Read at the same index as areaNames, and areaPosition indexes both lists.
     */
    private List<String> areaIds;
    private List<String> areaNames;

    private String typeId;
    private List<String> typeIds;
    private List<String> typeNames;

    private String sortId;
    /**
     * Both arrays are loaded from string-array resources in initData, and onItemClick reads them
     * at the same index.
     */
    private String[] sortIds;
    private String[] sortNames;

    private PopupWindow popupWindow;
    /**
     * The list inside the popup; onItemClick compares the clicked parent to it to tell popup
     * clicks from expert-row clicks.
     */
    private ListView listView;

    private View emptyView;
    private TextView stubTip;

    /**
     * True when the next response should scroll the list back to its top; only a pull-up sets it
     * false.
     */
    private boolean isPullDownToRefresh;

    private int popupWindowWidth;
    private int popupWindowHeight;

    private PullToRefreshListView pullRefreshListView;

    /**
     * Ensures initPopupWindow runs on the first FocusChangeEvent only.
     */
    private boolean hasMeasured;

    /**
     * Selected indexes into the name lists, starting at 0; they label the filter views and are
     * passed to FilterListAdapter.
     */
    private int areaPosition;
    private int typePosition;
    private int sortPosition;

    /**
     * Set after the first tab-triggered request, so later visits to the tab do not reload the
     * list.
     */
    private boolean lastUpdated;

    /**
     * 响应EventBus
     */
    @Override
    public void onEventMainThread(TabChangeEvent evt) {
        // Only the "expert" tab reacts. On the first visit with a network, it posts a first-page
        // request, shows a progress dialog and queues message 0 ten seconds ahead as a timeout.
        // lastUpdated keeps later visits from repeating this. Without a network, only the
        // empty-view tip changes.
        if ("expert".equals(evt.tabId)) {
            Debug.o(new Exception(), evt.toString());
            updateUi();
            if (NetworkUtil.isNetworkConnected(context)) {
                if (!lastUpdated) {
                    adapter.postRequest(areaId, typeId, sortId, false);
                    isPullDownToRefresh = true;
                    TipTool.onCreateProgressDialog(context);
                    handler.sendEmptyMessageDelayed(0, 10000L);
                    lastUpdated = true;
                }
            } else {
                stubTip.setText(R.string.click_to_reload);
            }
        }
    }

    /**
     * Reloads with the current filters. The false argument matches what pull-down passes, while
     * pull-up passes true. Message 0 is the timeout that ends the dialog if no response arrives.
     */
    private void requestData() {
        if (NetworkUtil.isNetworkConnected(context)) {
            adapter.postRequest(areaId, typeId, sortId, false);
            isPullDownToRefresh = true;
            TipTool.onCreateProgressDialog(context);
            handler.sendEmptyMessageDelayed(0, 10000L);
        } else {
            stubTip.setText(R.string.click_to_reload);
        }
    }

    /**
     * Takes the type at evt.selectedPosition; typeIds must already be loaded, since it is read
     * first. If any name list is missing, it asks WeddingManager to rebuild the lists and posts no
     * request. Otherwise it relabels all three filters and reloads.
     */
    public void onEventMainThread(ExpertSelectedEvent evt) {
        emptyView.setVisibility(View.GONE);
        typePosition = evt.selectedPosition;
        typeId = typeIds.get(typePosition);
        if (areaNames == null || typeNames == null || sortNames == null) {
            WeddingManager.parseArea();
            WeddingManager.requestExpertTypes();
        } else {
            tvFilterArea.setText(areaNames.get(areaPosition));
            tvFilterType.setText(typeNames.get(typePosition));
            tvSortBy.setText(sortNames[sortPosition]);
            requestData();
        }
    }

    public void onEventMainThread(FocusChangeEvent evt) {
        Debug.o(new Exception());
        if (!hasMeasured) {
            initPopupWindow();
            hasMeasured = true;
        }
    }

    /**
     * Wires the three filter views, search and the empty view to onClick, and the pull-to-refresh
     * list to this fragment's refresh, last-item and item listeners, using the adapter created in
     * initData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.o(new Exception());
        View rootView = inflater.inflate(R.layout.fragment_expert, container, false);

        tvFilterArea = (TextView) rootView.findViewById(R.id.filter_by_area);
        tvFilterType = (TextView) rootView.findViewById(R.id.filter_by_type);
        tvSortBy = (TextView) rootView.findViewById(R.id.sort_by);

        tvFilterArea.setOnClickListener(this);
        tvFilterType.setOnClickListener(this);
        tvSortBy.setOnClickListener(this);
        rootView.findViewById(R.id.search).setOnClickListener(this);
        
        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.expert_list);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setOnClickListener(this);
        stubTip = (TextView) rootView.findViewById(R.id.stub_tip);
        // BOTH lets a pull-down reload and a pull-up load more; the response handler narrows this
        // to PULL_FROM_START when there is no next page.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView.setOnLastItemVisibleListener(this);
        expertList = pullRefreshListView.getRefreshableView();
        expertList.setAdapter(adapter);
        expertList.setEmptyView(emptyView);
        expertList.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Sets the default filters and creates the list adapter. Sort names come from resources here,
     * while area and type names come from WeddingManager in updateData and updateUi.
     */
    @Override
    public void initData() {
        currentPageName = "ExpertFragment";

        Debug.o(new Exception());

        sortIds = context.getResources().getStringArray(R.array.sort_id);
        sortNames = context.getResources().getStringArray(R.array.sort_name);

        areaId = "0";
        typeId = "0";
        sortId = "1";

        adapter = new ExpertListAdapter(context);

    }

    @Override
    public void updateData() {
        Debug.o(new Exception());
        areaIds = WeddingManager.getAreaIds();
        areaNames = WeddingManager.getAreaNames();
        typeIds = WeddingManager.getExpertTypeIds();
        typeNames = WeddingManager.getExpertTypeNames();
    }

    @Override
    public void updateView() {
    }

    @Override
    public void onEventMainThread(FragmentInnerEvent evt) {
    }

    /**
     * Refreshes the filter lists from WeddingManager and labels the filter views. A null area or
     * type list triggers a reload in WeddingManager and leaves that label unchanged, while the
     * sort label is always set.
     */
    public void updateUi() {
        areaIds = WeddingManager.getAreaIds();
        areaNames = WeddingManager.getAreaNames();
        typeIds = WeddingManager.getExpertTypeIds();
        typeNames = WeddingManager.getExpertTypeNames();
        if (areaNames != null) {
            tvFilterArea.setText(areaNames.get(areaPosition));
        } else {
            WeddingManager.parseArea();
        }
        if (typeNames != null) {
            tvFilterType.setText(typeNames.get(typePosition));
        } else {
            WeddingManager.requestExpertTypes();
        }
        tvSortBy.setText(sortNames[sortPosition]);
    }

    /**
     * Sizes the popup to the area filter's current width, so it has to run after layout has given
     * that view a width; the height is 240 dp converted by dip2px. Passing true makes the popup
     * focusable, and the background drawable together with outside-touchable lets a touch outside
     * the popup dismiss it.
     */
    private void initPopupWindow() {
        popupWindowWidth = tvFilterArea.getWidth();
        popupWindowHeight = dip2px(context, 240);

        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_filter_list, null);

        listView = (ListView) view.findViewById(R.id.filter_list);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);

        popupWindow = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    private void showAreaWindow() {
        whichWindow = WINDOW_AREA;
        areaIds = WeddingManager.getAreaIds();
        areaNames = WeddingManager.getAreaNames();
        // Without the area names the area list is reparsed and no popup opens.
        if (areaNames == null) {
            WeddingManager.parseArea();
        } else {
            FilterListAdapter adapter = new FilterListAdapter(context, areaNames, areaPosition);
            listView.setAdapter(adapter);
            // The -3 vertical offset lifts the dropdown slightly so it overlaps the anchor's
            // bottom edge.
            popupWindow.showAsDropDown(tvFilterArea, 0, -3);
        }
    }

    /**
     * Opens the type popup from typeNames loaded earlier; if those names are null, it requests the
     * types and shows nothing.
     */
    private void showTypeWindow() {
        whichWindow = WINDOW_TYPE;
        areaIds = WeddingManager.getAreaIds();
        areaNames = WeddingManager.getAreaNames();
        if (typeNames == null) {
            WeddingManager.requestExpertTypes();
        } else {
            FilterListAdapter adapter = new FilterListAdapter(context, typeNames, typePosition);
            listView.setAdapter(adapter);
            popupWindow.showAsDropDown(tvFilterType, 0, -3);
        }
    }

    /**
     * The sort names always come from resources, so this popup opens without any null check.
     */
    private void showSortByWindow() {
        whichWindow = WINDOW_SORTBY;
        FilterListAdapter adapter = new FilterListAdapter(context, Arrays.asList(sortNames), sortPosition);
        listView.setAdapter(adapter);
        popupWindow.showAsDropDown(tvSortBy, 0, -3);
    }

    private void dismissWindow() {
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_by_area:
                showAreaWindow();
                break;
            case R.id.filter_by_type:
                showTypeWindow();
                break;
            case R.id.sort_by:
                showSortByWindow();
                break;
            case R.id.search:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            // Tapping the empty view retries the current query, or, without a network, shows the
            // network dialog and the reload tip.
            case R.id.empty:
                if (NetworkUtil.isNetworkConnected(context)) {
                    adapter.postRequest(areaId, typeId, sortId, false);
                    isPullDownToRefresh = true;
                    TipTool.onCreateProgressDialog(context);
                    handler.sendEmptyMessageDelayed(0, 10000L);
                } else {
                    onCreateNetWorkNotWorkDialog(context);
                    stubTip.setText(R.string.click_to_reload);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from the popup list change one filter and reload the list; every other click
        // comes from the expert list.
        if (parent == listView) {
            dismissWindow();
            switch (whichWindow) {
                case WINDOW_AREA:
                    areaPosition = position;
                    tvFilterArea.setText(areaNames.get(position));
                    areaId = areaIds.get(position);
                    break;
                case WINDOW_TYPE:
                    // Type id "1" opens a web page and returns before requestData, with the filter
                    // left as it was.
                    if (typeIds.get(position).equals("1")) {
                        Intent intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("url", "http://m.weddingportal.example");
                        startActivity(intent);
                        return;
                    }
                    typePosition = position;
                    tvFilterType.setText(typeNames.get(position));
                    typeId = typeIds.get(position);
                    break;
                case WINDOW_SORTBY:
                    sortPosition = position;
                    tvSortBy.setText(sortNames[sortPosition]);
                    sortId = sortIds[position];
                    break;
                default:
                    break;
            }
            requestData();
        } else {
            // The list position is one past the adapter index because the pull-to-refresh list
            // adds a leading row, so a tap at position 3 opens adapter item 2.
            ExpertInfo info = adapter.getItem(position - 1);
            Intent intent = new Intent(context, ExpertUserInfoDetailActivityNew.class);
            intent.putExtra("uid", info.userId);
            startActivity(intent);
        }
    }

    @Override
    public void onLastItemVisible() {
    }

    /**
     * Labels the refresh header with the current time and reloads the first page; no progress
     * dialog is shown, because the pull header already shows progress.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = getString(R.string.last_refresh, new Date().toLocaleString());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        adapter.postRequest(areaId, typeId, sortId, false);
        isPullDownToRefresh = true;
        handler.sendEmptyMessageDelayed(0, 10000L);
    }

    /**
     * Passing true asks the adapter for the next page, and setting isPullDownToRefresh false keeps
     * the scroll position when that page arrives.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        adapter.postRequest(areaId, typeId, sortId, true);
        isPullDownToRefresh = false;
        handler.sendEmptyMessageDelayed(0, 10000L);
    }

    @Override
    public void freeData() {

    }

    /**
     * Only expert-list responses are handled. It stops the refresh animation, dismisses the dialog
     * and cancels timeout message 0, then lets the adapter refresh its rows. A pull-down or filter
     * reload jumps to the top. An empty result switches the tip to the no-experts text, and when
     * WeddingManager reports no next page, pull-up is turned off.
     */
    public void onEventMainThread(HttpResponseEvent evt) {
        Debug.o(new Exception(), "evt: " + evt.requestType);
        if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_EXPERT_LIST) {
            pullRefreshListView.onRefreshComplete();
            TipTool.onDestroyProgressDialog();
            handler.removeMessages(0);
            adapter.notifyUpdate();
            if (isPullDownToRefresh) {
                expertList.setSelection(0);
            }
            if (adapter.getCount() == 0) {
                expertList.setEmptyView(emptyView);
                stubTip.setText(R.string.expert_stub_text);
            }
            if (WeddingManager.isExpertHasNext()) {
                pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                if (pullRefreshListView != null) {
                    pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }
    }

    /**
     * Timeout path for the message 0 that every request queues: if no response cancels it within
     * ten seconds, the dialog and refresh animation stop and the empty view is reattached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                handler.removeMessages(0);
                TipTool.onDestroyProgressDialog();
                pullRefreshListView.onRefreshComplete();
                expertList.setEmptyView(emptyView);
                break;
        }
        return true;
    }
}
