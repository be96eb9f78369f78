/*
 * Lets the user choose which of the experts they follow are recommended. initListData fetches the
 * followed experts page by page from "user/attentions_master", sending the stored uid, pageflag
 * and lastid. It parses each row into a UserInfo in expertRecommendListData, a list the adapter
 * also holds. Tapping a row flips that row's flag in the adapter's static isSelected map. Commit
 * compares each row's isrem value with its flag and posts the uids to add and to remove to
 * "user/recommend_master". A delayed MSG_HTTP_REQUEST_TIMEOUT ends the progress dialog and the
 * pull refresh when no successful list response removes it first.
 */
package com.mireno.wedding.activity;

import android.os.Message;
import android.text.TextUtils;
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
import com.mireno.wedding.adapter.ExpertRecommendAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.User;
import com.mireno.wedding.model.UserInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家推荐设置 Activity
 *
 */
public class ExpertRecommendForSetActivity extends AbsActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener{

	private PullToRefreshListView pullRefreshListView;

	private ListView lvExpertRecommend;
	private ExpertRecommendAdapter expertRecommendListAdapter;
	private List<UserInfo> expertRecommendListData = new ArrayList<UserInfo>();

	private TextView tvTip;
	private ImageView ivBack;
	private TextView tvCommit;

	private FrameLayout emptyLayout;

	/**
	 * 0 asks for the first page; pull-up sets 1 to ask for the page after lastid.
	 */
	protected int pageflag = 0; 
	/**
	 * uid of the last row of the most recent page, parsed as an int; pull-down resets it to 0.
	 */
	protected int lastid = 0; 
	/**
	 * 0 for the first load, 1 after a pull down and 2 after a pull up. Values 0 and 1 make the
	 * next successful response replace the list, while 2 makes it append.
	 */
	protected int list_action_Type = 0;
	/**
	 * Stays empty when no stored user exists, and initListData then sends no request.
	 */
	private String uid="";

	/**
	 * Comma-joined uids built by commit: uids holds the newly chosen experts and deluids the ones
	 * to stop recommending.
	 */
	private String uids = "",deluids ="";

	@Override
	public boolean handleMessage(Message msg) {
		// Delegating keeps timeout handling in one place, handleAsynMsg.
		return handleAsynMsg(msg);
	}

	/**
	 * 设置当前 view
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.set_expert_recommend);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

		User user = UserStore.fetch(this);
		if (user != null) {
			uid = user.getUid();
		}

		// The dialog is opened even when uid is empty, in which case initListData queues neither a
		// request nor a timeout.
		TipTool.onCreateProgressDialog(this);
		initListData();
	}

	@Override
	public void initView() {
		ivBack = (ImageView) findViewById(R.id.back);
		tvCommit = (TextView) findViewById(R.id.commit);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.expert_recommend_list); 
				
		// Both pull directions are on at first; each successful list response sets the mode from
		// its hasnext value.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshListView.setScrollingWhileRefreshingEnabled(false);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnLastItemVisibleListener(this);
		
		lvExpertRecommend = pullRefreshListView.getRefreshableView();
		
		emptyLayout = (FrameLayout) findViewById(R.id.empty);
		tvTip = (TextView) findViewById(R.id.list_tip);
		
		emptyLayout.setOnClickListener(this);
		lvExpertRecommend.setEmptyView(emptyLayout);
		
		expertRecommendListAdapter = new ExpertRecommendAdapter(this, expertRecommendListData);
		lvExpertRecommend.setAdapter(expertRecommendListAdapter);
		lvExpertRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position - 1 turns the list position into an index into expertRecommendListData.
				// A position that maps to one past the last row is ignored; for example, with 5
				// rows, position 6 gives index 5 and nothing changes.
				if(position - 1 != expertRecommendListData.size()){ 
				ExpertRecommendAdapter.ViewHodler holder = (ExpertRecommendAdapter.ViewHodler) view.getTag();

				// The row's recommend icon visibility is read as its current state. VISIBLE clears
				// the flag and INVISIBLE sets it, while GONE leaves the flag unchanged.
				int value = holder.ivHeadRecommend.getVisibility();
				if(value == View.VISIBLE){
					ExpertRecommendAdapter.getIsSelected().put(position - 1, false);
					
				}else if(value == View.INVISIBLE){
					ExpertRecommendAdapter.getIsSelected().put(position - 1, true);
					
				}
				// Redrawing the rows makes each icon show its new flag.
				expertRecommendListAdapter.notifyDataSetChanged();	
			}
				
			}
		});
		
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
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
		
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		switch (msg.what) {
		case MSG_HTTP_REQUEST_TIMEOUT:
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			pullRefreshListView.onRefreshComplete();

            break;
        }
        return true;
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

		case R.id.empty: 
			if (NetworkUtil.isNetworkConnected(this)) {
				TipTool.onCreateProgressDialog(this);
				initListData();
			} else {
				onCreateNetWorkNotWorkDialog(this);
			}
			break;
			
		case R.id.commit: //提交
		
			// Reset before rebuilding so a second commit does not carry over uids from the first.
			uids = "";
			deluids = "";
	            for (int i = 0; i < expertRecommendListData.size(); i++) {
	                // Rows with isrem "1" whose flag is now false are added to deluids, and rows
	                // with isrem "0" whose flag is now true are added to uids. Unchanged rows and
	                // other isrem values are skipped. Each uid is appended with a leading comma,
	                // so selecting uids 7 and 9 builds ",7,9".
	                if("1".equals(expertRecommendListData.get(i).getIsrem())){
	                    if(!ExpertRecommendAdapter.getIsSelected().get(i)){
	                    	deluids = deluids+","+expertRecommendListData.get(i).getUid();
	                    }
	                }else if("0".equals(expertRecommendListData.get(i).getIsrem())){
	                	if(ExpertRecommendAdapter.getIsSelected().get(i)){
	                		uids = uids+","+expertRecommendListData.get(i).getUid();
	                    }
	                }
	            }
		
			if (!TextUtils.isEmpty(uids) && uids.length()>0) {
				// Drops the leading comma, turning ",7,9" into "7,9"; an empty string is left as
				// it is.
				uids = uids.trim().substring(1,uids.length());
			}
			if (!TextUtils.isEmpty(deluids) && deluids.length()>0) {
				deluids = deluids.trim().substring(1,deluids.length());
			}
	    	
            // Empty uids or deluids are still sent when nothing changed on that side.
            TipTool.onCreateProgressDialog(this);
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            params.put("uids", uids);
            params.put("deluids", deluids);

            
            HttpUtil.getInstance().post("user/recommend_master", params,new JsonHttpResponseHandler(){  
                @Override  
                public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
                	TipTool.onDestroyProgressDialog();
                	try {
						// Only HTTP 200 with ret 0 counts as saved: the screen clears the lists,
						// raises WeddingManager.isRefreshInfo and closes. Any other answer shows
						// the server's msg text.
						if(statusCode == 200 && response.getInt("ret")==0){
							TipTool.onCreateToastDialog(ExpertRecommendForSetActivity.this, "保存成功");
							
							uids = "";
							deluids = "";
							WeddingManager.isRefreshInfo = true;
							ExpertRecommendForSetActivity.this.finish();
							
						} else{ 
							TipTool.onCreateToastDialog(ExpertRecommendForSetActivity.this, response.getString("msg"));
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}

                }  
                  
                @Override  
                public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
                	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);
                	TipTool.onDestroyProgressDialog();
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
                public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
                	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                	TipTool.onDestroyProgressDialog();
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                	Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + responseString);
                	TipTool.onDestroyProgressDialog();
                }
            });

			
			break;
		}

	}

	private void initListData() {
		 
		// Without a uid, no request and no timeout are queued.
		if(uid !=null && !"".equals(uid)){

			// The timeout is queued before the request so that a request with no answer still ends
			// the dialog and the pull refresh.
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			final RequestParams params = new RequestParams();
		    params.put("uid", uid);
		    // Paging values are sent as strings: pageflag 0 with lastid 0 asks for the first page.
		    params.put("pageflag", pageflag+"");
		    params.put("lastid", lastid+"");

		    
			//获取已关注的专家列表
		    HttpUtil.getInstance().get("user/attentions_master", params,new JsonHttpResponseHandler(){   
		        @Override  
		        public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
		        Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + response);

		        try { 
		        	
					// The list is cleared for first loads and pull-downs before the status is
					// checked, so an error response also leaves the list empty.
					if(list_action_Type == 0 || list_action_Type == 1){
						expertRecommendListData.clear(); 
					}
		        	if(response!=null){
		        		if(statusCode == 200 && response.getInt("ret")==0){
		        			// The timeout is removed only on ret 0; every other outcome leaves it
		        			// queued to end the pull refresh later.
		        			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
		    				TipTool.onDestroyProgressDialog();
		    				pullRefreshListView.onRefreshComplete();

		    				// hasnext 0 turns off pull-up so no request past the last page is
		    				// made.
		    				if (response.getInt("hasnext") == 0) { 
								pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						
			        		if(response.has("data")){
								JSONArray jsonArr = response.optJSONArray("data");
								if(jsonArr != null){
									for(int i = 0; i < jsonArr.length(); i++){
										JSONObject jsonObj = jsonArr.getJSONObject(i);
										UserInfo uerInfo = new UserInfo();
										uerInfo.setImageUrl(jsonObj.optString("head"));
										uerInfo.setName(jsonObj.optString("nickname"));
										uerInfo.setAddress(jsonObj.optString("areaname"));
										uerInfo.setJob(jsonObj.optString("typename"));
										uerInfo.setFansNumber(jsonObj.optString("attention_num"));
										uerInfo.setEvaluationNum(jsonObj.optString("score"));
										uerInfo.setIsrem(jsonObj.optString("isrem"));
										if (jsonObj.has("type")) {
											uerInfo.setType(jsonObj.optString("type"));
										}
										uerInfo.setUid(jsonObj.optString("uid"));

										expertRecommendListData.add(uerInfo);
										
										// The last row's uid becomes lastid for the next pull-up;
										// a non-numeric uid throws, and the catch below only logs
										// it, leaving the rows added so far in the list.
										if (i == jsonArr.length() - 1) {
											 lastid = Integer.parseInt(jsonArr.getJSONObject(i).getString("uid"));
										}
									}
								} else{ 
									tvTip.setText(getResources().getString(R.string.nodata));
									pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
			        		} 
		        			
		        			// The adapter's initDate is called only when at least one row exists.
		        			if (expertRecommendListData.size() > 0) {
		        				expertRecommendListAdapter.initDate(expertRecommendListData);
							}
		        			
			        		expertRecommendListAdapter.notifyDataSetChanged();
		        			
		        		}else {
		        			tvTip.setText(getResources().getString(R.string.nodata));
		        			pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		        			TipTool.onCreateToastDialog(ExpertRecommendForSetActivity.this, response.getString("msg"));
		        		}
		        	 }
				} catch (Exception e) { 
					e.printStackTrace();
				}
		   }     
		     
		   @Override  
		    public void onSuccess(int statusCode, Header[] headers,JSONArray response) {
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
		    public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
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
	public void onEventMainThread(HttpResponseEvent evt) {
		
	}

	@Override
	public void onLastItemVisible() { 
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// Pull-down restarts from the first page and replaces the list.
		list_action_Type = 1;
		pageflag = 0; 
		lastid = 0; 
		initListData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		list_action_Type = 2;
		// Pull-up keeps lastid from the previous page, so the server continues after that uid and
		// the rows are appended.
		pageflag = 1; 
		initListData();

	}
	
	/**
	 * 释放资源
	 */
	@Override
	public void freeData() {

	}
}
