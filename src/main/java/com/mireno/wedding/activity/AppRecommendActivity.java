/*
 * Shows a paged list of recommended apps from the "other/recommend" endpoint in a pull-to-refresh
 * list. initView wires the list, an adapter over appInfoList and a tap-to-reload empty view.
 * initData shows a progress dialog and loads the first page, pull-down reloads from the start and
 * pull-up asks for the page after lastid, all through initAppList. Its reply handler fills
 * appInfoList and decides which pull directions stay enabled, while a delayed timeout message ends
 * the dialog and refresh animation if no good reply cancels it.
 */
package com.mireno.wedding.activity;

import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.AppRecommendAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.model.AppInfo;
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

public class AppRecommendActivity extends AbsActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshBase.OnLastItemVisibleListener{

    private ImageView ivBack;

    private PullToRefreshListView pullRefreshListView;

    private ListView lvRecommend;
    private AppRecommendAdapter appRecommendAdapter;

    private FrameLayout emptyLayout;
    private TextView tvTip;
     
    private List<AppInfo> appInfoList = new ArrayList<AppInfo>();
    
    /**
     * pageflag is 0 for a first page and 1 for a following page, lastid is the rid of the last
     * item received and is sent as the cursor, and list_action_Type records the trigger: 0 until a
     * pull happens, 1 for pull-down, 2 for pull-up.
     */
    protected int pageflag=0,lastid=0,list_action_Type = 0;
    
	@Override
	public void setContentView() {
		 setContentView(R.layout.app_recommend);
	}

	@Override
	public void initData() {
		TipTool.onCreateProgressDialog(this);
		// The reply handler uses the adapter and list view, so initView must have set them before
		// a reply arrives.
		initAppList();
	}
	
	private void initAppList(){
		// Each call schedules its own timeout message, and a good reply removes every pending one
		// at once.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION); //最多只给4s进度条
        
        RequestParams params = new RequestParams();

        params.put("type", "1");
        params.put("pageflag", pageflag+"");
        params.put("lastid", lastid+"");
        
        
        HttpUtil.getInstance().get("other/recommend", params,
                new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response){
						Debug.o(new Exception(), "statusCode : " + statusCode
								+ ", response : " + response);
						try {
							// Types 0 and 1 replace the list, while type 2 keeps the loaded items
							// so the new page is appended. This runs before the reply is checked,
							// so the adapter is told at once.
							if(list_action_Type==0||list_action_Type==1){
			            		appInfoList.clear();
			            		appRecommendAdapter.notifyDataSetChanged();
			            	}
		            		

							// A null body returns after the list may already be cleared, leaving
							// the dialog and refresh animation to the timeout message.
							if (response == null) {
								return;
							}
							// Only HTTP 200 with ret 0 cancels the timeout; the else branch and
							// the other callbacks leave it pending, so it still stops the refresh
							// animation.
							if (statusCode == 200 && response.getInt("ret") == 0) {
								mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
								TipTool.onDestroyProgressDialog();
								pullRefreshListView.onRefreshComplete();
								if(response.has("data")){
									JSONArray JsonArr=response.optJSONArray("data");
									AppInfo appInfo = null;
									// optJSONArray gives null when "data" is not an array, which
									// is treated as no data; a missing "data" key skips both
									// branches and leaves the tip text as it was.
									if (JsonArr != null) {
										for(int i=0;i<JsonArr.length();i++){
											// getString throws when pic, name, url or rid is
											// missing, and the catch then skips the remaining
											// items, the adapter refresh and the mode update; only
											// content falls back through optString.
											JSONObject jsonObj=JsonArr.getJSONObject(i);
											appInfo = new AppInfo();
											appInfo.imageUrl = jsonObj.getString("pic");
											appInfo.appName = jsonObj.getString("name");
											appInfo.appDescription = jsonObj.optString("content");
											appInfo.downloadUrl = jsonObj.getString("url");
											appInfo.rid = jsonObj.getString("rid");
											appInfoList.add(appInfo);
											// The last item's rid becomes the cursor: for rids 12,
											// 9, 7 lastid becomes 7, and the next pull-up sends
											// pageflag 1 and lastid 7. A non-numeric rid throws
											// into the catch.
											if(i==JsonArr.length()-1){
												lastid=Integer.parseInt(JsonArr.getJSONObject(i).getString("rid"));
											}
										}			
									}else{
										tvTip.setText(getResources().getString(R.string.nodata));
										pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
								
								appRecommendAdapter.notifyDataSetChanged();
								// hasnext 0 turns off pull-up so only pull-down remains; any other
								// value enables both directions again.
								if(response.getInt("hasnext")==0){
		            				pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		            			}else{
		            				pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		            			}
								
							} else {
								tvTip.setText(getResources().getString(R.string.nodata));
								pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								// A server-reported failure shows its msg and restricts the list
								// to pull-down.
								TipTool.onCreateToastDialog(AppRecommendActivity.this, response.getString("msg"));
				            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						// The remaining callbacks only log and close the dialog; the refresh
						// animation stops when the timeout message arrives.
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
	
	
	@Override
	public void initView() {

		ivBack = (ImageView) findViewById(R.id.back);
		ivBack.setOnClickListener(this);
		
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.app_recommend_list);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);
		
		lvRecommend = pullRefreshListView.getRefreshableView();
		
		
		emptyLayout = (FrameLayout) findViewById(R.id.empty);
		tvTip = (TextView) findViewById(R.id.list_tip);
		emptyLayout.setOnClickListener(this);
		// The empty layout shows while the list has no items and is also the reload target handled
		// in onClick.
		lvRecommend.setEmptyView(emptyLayout);
		
		// The adapter is built over appInfoList, which the reply handler changes in place before
		// calling notifyDataSetChanged.
		appRecommendAdapter = new AppRecommendAdapter(this, appInfoList);
		
		lvRecommend.setAdapter(appRecommendAdapter);

	}

	@Override
	public void saveData() {
		
	}

	@Override
	public void freeData() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_HTTP_REQUEST_TIMEOUT:
            	// Clears every other pending timeout, including ones scheduled by newer requests.
            	mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
                pullRefreshListView.onRefreshComplete();
                break;
            default:
        }
		return true;

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		
		return false;
	}

	@Override
	public void onEventMainThread(HttpResponseEvent evt) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.back: {
        	finish();
            break;
        }
        case R.id.empty:
        	// Reload keeps the current pageflag, lastid and list_action_Type, so after a pull-up
        	// it requests the next page again and appends.
        	if(NetworkUtil.isNetworkConnected(AppRecommendActivity.this)){
				initAppList();
			}else{
				onCreateNetWorkNotWorkDialog(this);
			}
        	break;

        default:
            break;
		}
		
	}

	@Override
	public void onLastItemVisible() {
		
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		String label = getString(R.string.last_refresh, new Date()
		.toLocaleString());
		
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting pageflag and lastid to 0 requests the first page, and type 1 makes the reply
		// replace the list.
		list_action_Type=1;
		pageflag=0;
		lastid=0;
		
		initAppList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// lastid is kept from the previous reply as the cursor, and type 2 makes the reply append
		// instead of replace.
		list_action_Type=2;
		pageflag=1;
		initAppList();
	}

}
