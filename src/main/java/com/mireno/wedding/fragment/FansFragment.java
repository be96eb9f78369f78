/*
 * Shows a paged, pull-to-refresh list of the fans of the user whose uid arrives in a "fans"
 * FragmentInnerEvent, fetched from the "attentions/fans" endpoint. pageflag and lastid carry the
 * paging cursor: a fresh or pull-down load sends 0 and 0, and a pull-up sends pageflag 1 with the
 * id of the last row received. list_action_Type tells the response handler whether to clear
 * FansListdata first. Each request queues message 0 ten seconds ahead so handleMessage can stop
 * the refresh animation, and a response with ret 0 removes it. Scroll gestures are reported back
 * through EventBus as FragmentInnerEvents.
 */
package com.mireno.wedding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FansFragment extends AbsFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    private ListView listFans;

    private LinearLayout emptyLayout;

    private TextView tvFTip;

    private PullToRefreshListView pullRefreshListView;

    /**
     * Wraps the same FansListdata object, so the response handler mutates that list and then calls
     * notifyDataSetChanged.
     */
    private ExpertAndWeddingUserAdapter FansListAdapter;

    private List<UserInfo> FansListdata = new ArrayList<UserInfo>();

    /**
     * 0 asks for the first page, and 1 asks for the page after lastid.
     */
    protected int pageflag = 0;

    /**
     * The id of the last row parsed from the latest response, sent as the paging cursor.
     */
    protected int lastid = 0;

    /**
     * The last visible position recorded when a touch scroll starts, compared once the list comes
     * to rest.
     */
    protected int lvIndext;

    /**
     * 0 means an event-driven load, 1 a pull-down and 2 a pull-up; a response for 0 or 1 clears
     * the list first.
     */
    protected int list_action_Type = 0;
    /**
     * The uid whose fans are listed. It stays empty until a "fans" FragmentInnerEvent sets it, and
     * initFansListData does nothing while it is empty.
     */
    private String userUid = "";
    
    
    @Override
    public void onEventMainThread(TabChangeEvent evt) {
        // A matching tab only shows a toast with the tab id; the list loads through
        // FragmentInnerEvent instead.
        if ("fans".equals(evt.tabId)) {
            Toast.makeText(getActivity(), "The selected tab is : " + evt.tabId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onEventMainThread(FragmentInnerEvent evt) {
        // The tip text depends on whether the list shows the signed-in user's own fans; it is set
        // once the views exist. Every such event reloads the list from the first page.
        if ("fans".equals(evt.tabId)) {
            userUid = evt.uid;
            mUid = UserStore.fetch(getActivity()).getUid();
            if (mUid.equals(userUid) && listFans != null) {
                tvFTip.setText(getResources().getString(R.string.fans_nocontent));
            } else if (listFans != null) {
                tvFTip.setText(getResources().getString(R.string.fans_nocontent_user));
            }
            // Resets to a first-page load so that the response replaces the current rows.
            list_action_Type = pageflag = lastid = 0;
            initFansListData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_expert_fans, container, false);
        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.fans_list);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView.setOnLastItemVisibleListener(this);
        listFans = pullRefreshListView.getRefreshableView();
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
        listFans.setEmptyView(emptyLayout);
        tvFTip = (TextView) rootView.findViewById(R.id.fans_tip);
        // The adapter is built over FansListdata itself, not a copy taken here.
        FansListAdapter = new ExpertAndWeddingUserAdapter(getActivity(), FansListdata);
        listFans.setAdapter(FansListAdapter);
        listFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position is one past its list index because of the pull-to-refresh header row,
                // and a position equal to size + 1 (for example 6 with 5 rows) is skipped. Type
                // "0" opens the wedding-user detail and "1" the expert detail; any other or
                // missing type does nothing.
                if ((position - 1) != FansListdata.size()) {
                    String uid = FansListdata.get(position - 1).getUid();
                    String type = FansListdata.get(position - 1).getType();
                    if ("0".equals(type)) {
                        Intent intent = new Intent(getActivity(), WeddingUserInfoDetailActivityNew.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    } else if ("1".equals(type)) {
                        Intent intent = new Intent(getActivity(), ExpertUserInfoDetailActivityNew.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                }
            }
        });
        
        listFans.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list comes to rest, a last visible position beyond the one recorded at
                // touch start posts event "0", and otherwise "1". For example, 4 at touch and 9 at
                // rest posts "0". A fling alone records nothing.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int scrolled = view.getLastVisiblePosition();
                        if (scrolled > lvIndext) {
                            EventBus.getDefault().post(new FragmentInnerEvent("0", null, null));
                        } else {
                            EventBus.getDefault().post(new FragmentInnerEvent("1", null, null));
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        lvIndext = view.getLastVisiblePosition();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return rootView;
    }

    /**
     * Returns without a request while no uid is set. Otherwise it queues the timeout and GETs the
     * fans with uid, pageflag and lastid sent as strings.
     */
    private void initFansListData() {
        if (userUid == null || "".equals(userUid)) {
            return;
        }
        handler.sendEmptyMessageDelayed(0, 10000L);
        RequestParams params = new RequestParams();
        params.put("uid", userUid);
        params.put("pageflag", pageflag + "");
        params.put("lastid", lastid + "");
        HttpUtil.getInstance().get("attentions/fans", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
                try {
                    if (list_action_Type == 0 || list_action_Type == 1) {

                        // The list is cleared before the status is checked, so a fresh or
                        // pull-down load drops the old rows even when ret is nonzero; the
                        // adapter is told at once.
                        FansListdata.clear();
                        FansListAdapter.notifyDataSetChanged();
                    }
                    if (response != null) {
                        // Only status 200 with ret 0 cancels the timeout and stops the refresh
                        // animation. Any other ret shows the server's msg as a toast, and a null
                        // response does nothing beyond the earlier clear.
                        if (statusCode == 200 && response.getInt("ret") == 0) {
                            handler.removeMessages(0);
                            TipTool.onDestroyProgressDialog();
                            pullRefreshListView.onRefreshComplete();
                            if (response.has("data")) {
                                JSONArray JsonArr = response.optJSONArray("data");
                                if (JsonArr != null) {
                                    for (int i = 0; i < JsonArr.length(); i++) {
                                        JSONObject jsonObj = JsonArr.getJSONObject(i);
                                        UserInfo uerInfo = new UserInfo();
                                        // getString throws if a key is missing. Parsing then stops
                                        // at the catch; rows added so far stay in the list, and
                                        // the catch tells the adapter.
                                        uerInfo.setImageUrl(jsonObj.getString("head"));
                                        uerInfo.setBackground(jsonObj.getString("background"));
                                        uerInfo.setName(jsonObj.getString("nickname"));
                                        uerInfo.setAddress(jsonObj.getString("areaname"));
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
                                        FansListdata.add(uerInfo);
                                        // The last row's id becomes lastid, the cursor for the
                                        // next pull-up; an empty data array leaves lastid as it
                                        // was.
                                        if (i == JsonArr.length() - 1) {
                                            lastid = Integer.parseInt(JsonArr.getJSONObject(i).getString("id"));
                                        }
                                    }
                                }
                            }
                            FansListAdapter.notifyDataSetChanged();
                            // A hasnext of 0 turns off pull-up, and any other value re-enables
                            // both directions.
                            if (response.getInt("hasnext") == 0) {
                                pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FansListAdapter.notifyDataSetChanged();
                }
            }

            // A response that arrives as a JSON array or plain string is only logged and the
            // dialog dismissed; the list and paging state stay unchanged.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                TipTool.onDestroyProgressDialog();
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
            }

            // Failures only log and dismiss the dialog. The refresh animation is left for the
            // still-queued message 0 to stop.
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

    @Override
    public void updateData() {
    }

    @Override
    public void updateView() {
    }

    @Override
    public void freeData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLastItemVisible() {

    }

    /**
     * A pull-down resets the cursor to the first page and marks the response to replace the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        list_action_Type = 1;
        pageflag = 0;
        lastid = 0;
        initFansListData();
    }

    /**
     * A pull-up keeps lastid from the last response, so the server continues after that row, and
     * the new rows are appended.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        list_action_Type = 2;
        pageflag = 1;
        initFansListData();
    }

    /**
     * Runs when no successful response cancels message 0 within ten seconds: it dismisses the
     * dialog and ends the pull animation while leaving the rows as they are.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                handler.removeMessages(0);
                TipTool.onDestroyProgressDialog();
                pullRefreshListView.onRefreshComplete();
                break;
        }
        return true;
    }
}
