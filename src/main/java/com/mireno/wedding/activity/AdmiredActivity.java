/*
 * Lists the users returned by Find/NotePraiseList for the intent's fid extra, fetched page by page
 * into a pull-to-refresh list. Three fields carry the paging state: pageflag picks the first or a
 * later page, lastid holds the last row's uid so the server can continue after it, and
 * list_action_Type decides whether a response replaces or extends the rows. Pulling down, and
 * returning after a profile was opened, restart at page one, while pulling up keeps lastid. Each
 * request posts a 4 s timeout message that handleMessage uses to dismiss the spinner and refresh
 * indicator if the success path has not removed it.
 */
package com.mireno.wedding.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.AdmiredListAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdmiredActivity extends AbsActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private ImageView ivBack;
	private TextView tvVersionInfo;
	private TextView team_recommend;
	private FrameLayout emptyLayout;
	private TextView tvTip;
	private ListView listAdmired;
	private PullToRefreshListView pullRefreshListView;
	private String fid;

	private AdmiredListAdapter admiredListAdapter;
	/**
	 * Rows in display order; the adapter is built over this list in initView and notified after
	 * each change here.
	 */
	private List<UserInfo> AdmiredListdata = new ArrayList<UserInfo>();
	protected int pageflag = 0;  //  分页标志 0： 表示第一页  1:其他页
	protected int lastid = 0;    //   当前列表里最后一个id 
	protected int list_action_Type = 0;  // 0 表示第一次进来  1 表示 下拉刷新  2 表示上拉刷新
	private ImageView ivLogo;

	protected int admiredCount;
	/* (non-Javadoc)
	 * @see com.mireno.wedding.activity.AbsActivity#setContentView()
	 */
	 @Override
	 public void setContentView() {
	  setContentView(R.layout.activity_admired);
	 }
	 
	@Override
	public void initData() {
		fid = getIntent().getStringExtra("fid");
		TipTool.onCreateProgressDialog(this);
		initAdmiredListData();
	}

	@Override
	public void initView() {
		ivBack = (ImageView) findViewById(R.id.back);
		
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.admired_list);
		// BOTH enables pull-down to reload and pull-up to fetch the next page; responses narrow it
		// to PULL_FROM_START when no further page exists.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);
		listAdmired = pullRefreshListView.getRefreshableView();
		emptyLayout = (FrameLayout) findViewById(R.id.empty);
		tvTip = (TextView) findViewById(R.id.list_tip);
		emptyLayout.setOnClickListener(this);
		// The empty view doubles as a retry button through the R.id.empty case in onClick.
		listAdmired.setEmptyView(emptyLayout);

		admiredListAdapter = new AdmiredListAdapter(AdmiredActivity.this, AdmiredListdata);
		
		listAdmired.setAdapter(admiredListAdapter);
		
		listAdmired.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    // Positions are one ahead of data indices here, so position - 1 indexes
			    // AdmiredListdata; a position one past the last row maps to no data and is
			    // ignored.
			    if(position-1 != AdmiredListdata.size()) { 
			        String uid = AdmiredListdata.get(position-1).getUid();
			        String type = AdmiredListdata.get(position-1).getType();
			        // 标记欣赏联系人列表为需要刷新
			        WeddingManager.isRefreshAdmiredList = true;
			        // Type "0" opens the wedding-user profile and "1" the expert profile; any
			        // other type navigates nowhere but still leaves the reload flag set.
			        if ("0".equals(type)) {
			            Intent intent = new Intent(AdmiredActivity.this, WeddingUserInfoDetailActivityNew.class);
	                    intent.putExtra("uid", uid);
	                    startActivity(intent);
			        } else if ("1".equals(type)) {
			            Intent intent = new Intent(AdmiredActivity.this, ExpertUserInfoDetailActivityNew.class);
	                    intent.putExtra("uid", uid);
	                    startActivity(intent);
			        }
			    }
			}

		});
		ivBack.setOnClickListener(this);
	}

	public void onResume() {
	    super.onResume();
	    // 如果需要重刷欣赏列表， 则重新刷新并标记为不刷新
	    if(WeddingManager.isRefreshAdmiredList) {
	        // The reload starts from the first page, whatever the last pull was.
	        list_action_Type = pageflag = lastid = 0;
	        initAdmiredListData();
	        // Cleared after the request is sent, so one return triggers one reload.
	        WeddingManager.isRefreshAdmiredList = false;
	    }
	}
	@Override
	public void updateView() {

	}

	@Override
	public void saveData() {
	}

	@Override
	public void freeData() {
	}

	/* (non-Javadoc)
	 * @see com.mireno.wedding.activity.AbsActivity#handleAsynMsg(android.os.Message)
	 */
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
		case R.id.empty:
			// Retry reuses the current paging fields rather than resetting them.
			if (NetworkUtil.isNetworkConnected(this)) {
				TipTool.onCreateProgressDialog(this);
				initAdmiredListData();
			} else {
				onCreateNetWorkNotWorkDialog(this);
			}
			break;
		default:
			break;
		}
	}
	
	
	private void initAdmiredListData() {
		// Without a fid, no request is sent and no timeout is scheduled.
		if (null == fid || "".equals(fid)) {
            return;
        }
	    // The timeout message fires after 4000 ms unless the success path removes it first; the
	    // other callbacks leave it pending.
	    mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);   
        RequestParams params = new RequestParams();
        params.put("fid", fid);
        // Values are sent as strings: the first page sends pageflag "0" and lastid "0", and a
        // pull-up after rows ending at uid 37 sends "1" and "37".
        params.put("pageflag", pageflag+"");
        params.put("lastid", lastid+"");
        HttpUtil.getInstance().get("Find/NotePraiseList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
                try {
                	// Clearing happens before the response is checked, so a reload that returns
                	// null or an error still empties the list; pull-up responses (type 2) append.
                	if (list_action_Type == 0 || list_action_Type == 1) { // 如果刚初始化或者下拉刷新，则先清空列表
            			AdmiredListdata.clear();
            			admiredListAdapter.notifyDataSetChanged();
            		}
            		
                    if(null == response) {
                        return;
                    }
                    // Success needs HTTP 200 and ret 0; getInt throws if ret is missing or
                    // non-numeric, and the catch below handles that.
                    if (statusCode == 200&&response.getInt("ret") == 0) {
                    	mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                        TipTool.onDestroyProgressDialog();
                        pullRefreshListView.onRefreshComplete();
                        if(response.has("data")){
                        	JSONArray JsonArr = response.optJSONArray("data");
							// optJSONArray returns null when data is not an array, for example a
							// JSON null; the no-data tip is then set.
							if (null != JsonArr) { // 有些搜索不存在
								for (int index = 0; index < JsonArr.length(); index++) {
									JSONObject jsonObj = JsonArr.getJSONObject(index);
									UserInfo uerInfo = new UserInfo();
									uerInfo.setImageUrl(jsonObj.getString("head"));
									uerInfo.setName(jsonObj.getString("nickname"));
									uerInfo.setAddress(jsonObj.getString("areaname"));
									// weddingtime and type are optional; every other field is read
									// with getString, which throws if the field is absent and
									// stops parsing at that row.
									if (jsonObj.has("weddingtime")) {
										uerInfo.setTime(jsonObj.getString("weddingtime"));
									}
									uerInfo.setJob(jsonObj.getString("typename"));
									uerInfo.setFansNumber(jsonObj.getString("attention_num"));
									uerInfo.setEvaluationNum(jsonObj.getString("score"));
									if(jsonObj.has("type")) {
									    uerInfo.setType(jsonObj.getString("type"));
									}
									uerInfo.setUid(jsonObj.getString("uid"));
									AdmiredListdata.add(uerInfo);

									if (index == JsonArr.length() - 1) {
										// lastid becomes the uid of the final row: rows with uids
										// 12, 9, 7 leave lastid 7 for the next pull-up, and a
										// non-numeric uid throws into the catch.
										lastid = Integer.parseInt(JsonArr.getJSONObject(index).getString("uid"));
									}
								}
							} else {
								tvTip.setText(getResources().getString(R.string.nodata));
								pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
                        admiredListAdapter.notifyDataSetChanged();
                        // Runs after the data branch, so when hasnext is present its mode replaces
                        // the one set for an absent data array; hasnext 0 disables pull-up.
                        if (response.getInt("hasnext") == 0) { // 没有下一页时
							pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
                    } else {
						// The timeout is not removed here, so the spinner and refresh indicator
						// stay until handleMessage runs after 4 s.
						tvTip.setText(getResources().getString(R.string.nodata));
						pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						TipTool.onCreateToastDialog(AdmiredActivity.this, response.getString("msg"));
					}
                } catch (Exception e) {
                    // Parse errors are printed and the list shows the rows read so far; the pending
                    // timeout message then clears the spinner.
                    e.printStackTrace();
                    admiredListAdapter.notifyDataSetChanged();
                }
            }

            // The array and string callbacks and the failure callbacks only log and dismiss the
            // spinner; the pull indicator finishes when the pending timeout message arrives.
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONArray response) {
                TipTool.onDestroyProgressDialog();
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONArray errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                TipTool.onDestroyProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                TipTool.onDestroyProgressDialog();
            }
            
        });
	}

	@Override
	public void onLastItemVisible() {
		
	}

	@Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Date.toLocaleString formats the current time for the last-updated label shown under the
		// pull header.
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
        
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Type 1 makes the next JSONObject response clear the list before it adds rows.
        list_action_Type = 1;
        pageflag = 0;
        lastid = 0;
        // 下拉刷新始终重新加载
	    initAdmiredListData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    	// Type 2 keeps the existing rows; it stays 2 until a pull-down or a resume reload resets
    	// it.
    	list_action_Type = 2;
        pageflag =1;
        // lastid这个标记位不变
        initAdmiredListData();
    }

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Handles only the timeout, and removeMessages drops any duplicates still queued. Returns
		// true for every message, marking it handled.
		switch(msg.what) {
			case MSG_HTTP_REQUEST_TIMEOUT:
				mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
                pullRefreshListView.onRefreshComplete();
                break;
		}
		return true;
	}
}
