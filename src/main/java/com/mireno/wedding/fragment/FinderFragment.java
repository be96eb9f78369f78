/*
 * Shows a pull-to-refresh list of finder entries from the "Find/NoteSearchList" endpoint, filtered
 * by area and ordered by one of two sort modes chosen from drop-down popups. Every load goes
 * through initFinderListData, which sends the current sort, areaid, pageflag and lastid fields.
 * Its success callback either replaces or appends to finderInfos, depending on list_action_Type.
 * Callers must set those fields before calling: a popup pick and a pull-down reset paging, while a
 * pull-up keeps lastid so the next page is fetched. A delayed message 0 on the shared handler acts
 * as a 10-second timeout that ends the progress dialog and the refresh unless a successful
 * response cancels it first.
 */
package com.mireno.wedding.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.FinderDetailActivity;
import com.mireno.wedding.adapter.FilterListAdapter;
import com.mireno.wedding.adapter.FinderListAdapter;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.FinderInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FinderFragment extends AbsFragment implements OnItemClickListener, OnRefreshListener2<ListView>,
        OnLastItemVisibleListener
{
    private PullToRefreshListView pullRefreshListView;
    private PopupWindow popupWindow;
    private ListView listView;
    private ListView listFinder;
    private int popupWindowWidth, popupWindowHeight;
    /**
     * FinderListAdapter is given this list, so it is changed in place and the adapter is notified;
     * the list object is never replaced.
     */
    private List<FinderInfo> finderInfos = new ArrayList<FinderInfo>();
    private static final int WINDOW_AREA = 0;
    private static final int WINDOW_SORTBY = 1;
    /**
     * Records which popup is open, so the shared onItemClick knows whether position indexes
     * provinces or sortList.
     */
    private int whichWindow;
    private TextView tvFilterArea, tvSortBy;
    private int areaPosition;
    private FinderListAdapter finderListAdapter;
    /**
     * Becomes true only once a response has added at least one entry; until then each switch to
     * the finder tab loads again.
     */
    private boolean hasLoaded = false;
    /**
     * Parallel lists from WeddingManager: the same index gives an area's display name and the id
     * sent as areaid.
     */
    private List<String> provinces,provincesId;
    /**
     * onItemClick compares these strings literally to choose sort "1" or "2", so any change here
     * must be matched there.
     */
    private String[] sortList = {"时间排序","关注排序"};
    private View emptyLayout;
    private TextView tvTip;
    private String areaid = "";
   
    private String sort = "1";// 排序
    /**
     * 0 requests the first page and 1 the page after lastid.
     */
    protected int pageflag =0;// 是否翻页
    /**
     * fid of the last entry in the most recent response, parsed as an int; reset to 0 whenever the
     * list is to be replaced.
     */
    protected int lastid = 0;
    /**
     * Set by each caller before initFinderListData and read only in its success callback.
     */
    protected int list_action_Type = 0;
    
    private int sortPosition;
    
    /**
     * Set after a popup pick; the pull handlers branch on it, but both branches call the same
     * endpoint with the same fields.
     */
    private boolean hasSearch = false;

    @Override
    public void onEventMainThread(TabChangeEvent event) {
       // Events for other tabs are ignored, and hasLoaded stops repeat visits from reloading once
       // data has been shown.
       if ("finder".equals(event.tabId)) {
            if (!hasLoaded) {
                initPopupWindow();
                hasSearch = false;
                provinces = WeddingManager.getAreaNames();
                provincesId = WeddingManager.getAreaIds();
                
                TipTool.onCreateProgressDialog(getActivity());
                initFinderListData("Find/NoteSearchList");
            }
        }
    }

    /**
     * Re-parses area data and restores both filter labels from areaPosition and sortPosition; with
     * areaPosition 0 the first area name is shown.
     */
    public void updateUi() {
        WeddingManager.parseArea();
        provinces = WeddingManager.getAreaNames();
        provincesId = WeddingManager.getAreaIds();
        if (provinces != null) {
            tvFilterArea.setText(provinces.get(areaPosition));
        } else {
            WeddingManager.parseArea();
        }
        if (sortList != null) {
            tvSortBy.setText(sortList[sortPosition]);
        } else {
        	sortList = new String[]{"时间排序","关注排序"}; 
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_finder, container, false);
        tvFilterArea = (TextView) rootView.findViewById(R.id.filter_by_area);
        tvSortBy = (TextView) rootView.findViewById(R.id.sort_by);
        tvFilterArea.setOnClickListener(this);
        tvSortBy.setOnClickListener(this);

        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.finder_list);
        pullRefreshListView.setMode(Mode.BOTH);
        pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView.setOnLastItemVisibleListener(this);
        listFinder = pullRefreshListView.getRefreshableView();
        emptyLayout = rootView.findViewById(R.id.empty);
        tvTip = (TextView) rootView.findViewById(R.id.list_tip);
        emptyLayout.setOnClickListener(this);
        finderListAdapter = new FinderListAdapter(getActivity(), finderInfos);
        listFinder.setAdapter(finderListAdapter);
        listFinder.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // Position counts one leading row before the data, so entries sit at position - 1;
                // with three entries, positions 1 to 3 open entries 0 to 2, and position 4 (index
                // 3, equal to size) is a trailing row that is ignored.
                if ((position - 1) != finderInfos.size())
                {
                    String fid = finderInfos.get(position - 1).getFid();
                    Intent intent = new Intent(getActivity(), FinderDetailActivity.class);
                    intent.putExtra("fid", fid);
                    startActivity(intent);

                }
            }
        });
        return rootView;
    }


    private void showLocationWindow() {
        // Without this, a popup opened before the tab event ran, or after an empty parse, would
        // list no areas.
        if (provinces == null || provinces.size() <= 0) {
            WeddingManager.parseArea();
            provinces = WeddingManager.getAreaNames();
            provincesId = WeddingManager.getAreaIds();
        }

        // A new popup and list are built on every show, so the popup width follows tvFilterArea's
        // width at that moment.
        initPopupWindow();
        whichWindow = WINDOW_AREA;
        // Passing areaPosition lets the adapter mark the current choice.
        FilterListAdapter adapter = new FilterListAdapter(context, provinces, areaPosition);
        listView.setAdapter(adapter);

        // The -3 vertical offset raises the popup 3 pixels so it overlaps the anchor's bottom
        // edge.
        popupWindow.showAsDropDown(tvFilterArea, 0, -3);
    }

    private void showSortByWindow() {
        if (provinces == null || provinces.size() <= 0) {
            WeddingManager.parseArea();
            provinces = WeddingManager.getAreaNames();
            provincesId = WeddingManager.getAreaIds();
        }
        initPopupWindow();
        whichWindow = WINDOW_SORTBY;
        FilterListAdapter adapter = new FilterListAdapter(context, Arrays.asList(sortList), sortPosition);
        listView.setAdapter(adapter);
        popupWindow.showAsDropDown(tvSortBy, 0, -3);
    }

    private void dismissWindow() {
        popupWindow.dismiss();
    }

    @Override
    public void initData() {
        currentPageName = "FinderFragment";
    }
    private void initFinderListData(String url) {
        // Starts the timeout; only a ret 0 response removes it, so every other outcome ends in
        // handleMessage after 10 seconds.
        handler.sendEmptyMessageDelayed(0, 10000L);
        // Sent as "width_height": a 1080-pixel-wide screen on which dip2px turns 235 into 705
        // sends "1080_705".
        final int imghight = dip2px(getActivity(), 235);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int imgWidth = dm.widthPixels;
        RequestParams params = new RequestParams();
        params.put("sort", sort);
        params.put("areaid", areaid);
        params.put("resolution", imgWidth+"_"+imghight);
        params.put("pageflag", pageflag+"");
        params.put("lastid", lastid + "");
        HttpUtil.getInstance().get(url, params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                    org.json.JSONObject response) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);

                try
                {
                    // Type 0 (first load) and type 1 (pull-down or a new filter) replace the list,
                    // and type 2 (pull-up) appends to it. The clear runs before ret is checked, so
                    // a failed replace still empties the list, and the adapter is told at once.
                    if (list_action_Type == 0 || list_action_Type == 1)
                    {
                    	finderInfos.clear();
                    	finderListAdapter.notifyDataSetChanged();
                    }
                    if (response != null)
                    {

                        // Only HTTP 200 with ret 0 counts as success; any other ret shows the
                        // server's msg as a toast, and the progress dialog stays until the timeout
                        // clears it.
                        if (statusCode == 200 && response.getInt("ret")
                                    == 0)
                        {

                            // Cancelling the timeout here keeps it from setting the empty view
                            // over data that has just loaded.
                            handler.removeMessages(0);
                            TipTool.onDestroyProgressDialog();
                            pullRefreshListView.onRefreshComplete();
                            JSONArray JsonArr = response.optJSONArray("data");
                            
                            // An empty or missing data array leaves the list as the clear above
                            // left it: empty for a replace, unchanged for a pull-up.
                            if (JsonArr != null && JsonArr.length() > 0)
                            {  
                            	for (int i = 0; i < JsonArr.length(); i++) 
                            	{
                            		FinderInfo data = new FinderInfo();
                            		JSONObject jsonObj = JsonArr.getJSONObject(i);
                            		// getString throws on a missing key, which jumps to the catch
                            		// below; entries added before that point stay in the list.
                            		data.setAddress(jsonObj.getString("areaname"));
                            		data.setBackgroundUrl(jsonObj.getString("pic"));
                            		data.setContent(jsonObj.getString("title"));// title
                            		data.setHeadUrl(jsonObj.getString("pic"));
                            		data.setJob(jsonObj.getString("contentfrom"));
                            		data.setName(jsonObj.getString("contentfrom"));
                            		data.setTime(TimeUtil.fixTime(jsonObj.getString("createtime")));
                            		data.setFid(jsonObj.getString("fid"));

                            		finderInfos.add(data);

                            		// If the fids arrive as 50, 49, 48, lastid becomes 48, and the
                            		// next pull-up sends pageflag 1 with lastid 48. A non-numeric
                            		// fid makes parseInt throw after the entry was already added.
                            		if (i == (JsonArr.length() - 1)) 
                            		{
                            			// 最后的id
                            			lastid = Integer.parseInt(JsonArr.getJSONObject(i).getString("fid"));
                            		}

                            	}

                                if (finderInfos.size() > 0)
                                {
                                    hasLoaded = true;
                                }
                            } else {
                                listFinder.setEmptyView(emptyLayout);
                                tvTip.setText(R.string.expert_stub_text);
                            }
                            
                            finderListAdapter.notifyDataSetChanged();
                            // hasnext 0 disables pulling up, so no page after the last one is
                            // requested; any other value re-enables both directions.
                            if (response.getInt("hasnext") == 0)
                            {
                                pullRefreshListView.setMode(Mode.PULL_FROM_START);

                            } else
                            {
                                pullRefreshListView.setMode(Mode.BOTH);
                            }
                        } else
                        {
                            TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
                        }
                    }
                } catch (Exception e)
                {
                    // Notifying here keeps the adapter in step with whatever was cleared or added
                    // before the exception.
                    e.printStackTrace();
                    finderListAdapter.notifyDataSetChanged();
                }
            };

            // This callback and the failure and string callbacks below only close the dialog.
            // finderInfos and the paging fields stay as they were, and the pending timeout still
            // fires and ends the refresh.
            public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                    org.json.JSONArray response) {
                TipTool.onDestroyProgressDialog();
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
            };

            // Because lastid and pageflag are unchanged after a failure, the next pull repeats the
            // same request.
            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                    Throwable throwable, org.json.JSONObject errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
            };

            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                    Throwable throwable, org.json.JSONArray errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
            };

            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                    String responseString, Throwable throwable) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                TipTool.onDestroyProgressDialog();
            };

            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                TipTool.onDestroyProgressDialog();
            };
        });
    }
    @Override
    public void updateData() {}

    @Override
    public void updateView() {}

    @Override
    public void freeData() {}

    @Override
    public void onEventMainThread(FragmentInnerEvent event) {} 

    /**
     * Tapping the empty view retries with the current filters only when a network is connected;
     * otherwise it shows a tip and the no-network dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty:
                if (NetworkUtil.isNetworkConnected(context)) {
                    TipTool.onCreateProgressDialog(context);
                    initFinderListData("Find/NoteSearchList");
                } else {
                    tvTip.setText(R.string.list_nocontent);
                    onCreateNetWorkNotWorkDialog(context);
                }
                break;
            case R.id.filter_by_area:
                showLocationWindow();
                break;
            case R.id.sort_by:
                showSortByWindow();
                break;
        }
    }

    private void initPopupWindow() {
        // Called before tvFilterArea is laid out, getWidth returns 0, giving a popup with no
        // width.
        popupWindowWidth = tvFilterArea.getWidth();
        popupWindowHeight = dip2px(context, 240);
        Debug.o(new Exception(), "popupWindowWidth = " + popupWindowWidth + ", popupWindowHeight = " + popupWindowHeight);
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_filter_list, null);
        listView = (ListView) view.findViewById(R.id.filter_list);
        listView.setOnItemClickListener(this);
        // Passing true makes the popup focusable so it takes the touches; the background drawable
        // is what lets an outside touch dismiss it.
        popupWindow = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes first, then whichWindow decides which list the position belongs to.
        dismissWindow();
        switch (whichWindow) {
            case WINDOW_AREA:
                areaPosition = position;
                tvFilterArea.setText(provinces.get(areaPosition));
                
                // The same position in provincesId gives the id, so both lists must keep the same
                // order and length.
                areaid = provincesId.get(position);
                
                hasSearch = true;
                // Resetting paging makes the coming response replace the list instead of appending
                // to it.
                list_action_Type = 1;
                pageflag = 0;
                lastid = 0;
                
                listFinder.requestFocusFromTouch();
                // Scrolls to the top so the new first page starts in view.
                listFinder.setSelection(0);
                TipTool.onCreateProgressDialog(context);
                initFinderListData("Find/NoteSearchList");
                break;
            case WINDOW_SORTBY:
            	sortPosition = position;
                tvSortBy.setText(sortList[sortPosition]);
                // "时间排序" maps to sort "1" and "关注排序" to sort "2"; any other text keeps the
                // previous sort value.
                if ("时间排序".equals(sortList[sortPosition])) {
                    sort = "1";
                } else if ("关注排序".equals(sortList[sortPosition])) {
                    sort = "2";
                }
                
                hasSearch = true;
                list_action_Type = 1;
                pageflag = 0;
                lastid = 0;
                
                listFinder.requestFocusFromTouch();
                listFinder.setSelection(0);
                TipTool.onCreateProgressDialog(context);
                initFinderListData("Find/NoteSearchList");
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the load timeout: it closes the dialog, stops the refresh animation and
        // shows emptyLayout when the list has no rows, so tapping it can retry through onClick.
        switch (msg.what) {
            case 0:
                handler.removeMessages(0);
                TipTool.onDestroyProgressDialog();
                pullRefreshListView.onRefreshComplete();
                listFinder.setEmptyView(emptyLayout);
                break;
        }
        return true;
    }
    

    /**
     * Left empty, so paging happens only through onPullUpToRefresh.
     */
    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the local time of this refresh.
        String label = getString(R.string.last_refresh, new Date().toLocaleString());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Same reset as a popup pick: the response replaces the list from the first page.
        list_action_Type = 1;
        pageflag = 0;
        lastid = 0;
        if(hasSearch)
        {
        	initFinderListData("Find/NoteSearchList");
        } else
        {
        	initFinderListData("Find/NoteSearchList");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Appends the page after the lastid kept from the previous response; if that response had
        // no data, lastid is unchanged and the same page is requested again.
        list_action_Type = 2;
        pageflag = 1;
        if(hasSearch)
        {
        	initFinderListData("Find/NoteSearchList");
        } else
        {
        	initFinderListData("Find/NoteSearchList");
        }
    
    }

}
