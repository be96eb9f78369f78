/*
 * Shows one user's favourites in a pull-to-refresh list, loaded page by page from
 * "favorites/favoriteslist", and lets the signed-in user delete their own entries through
 * "favorites/del". A load can start from a FragmentInnerEvent for tab "collect", from
 * initCollectData, from updateData when WeddingManager.isRefreshColelct is set, from a pull down
 * (first page) or from a pull up (next page after lastid). The fields list_action_Type, pageflag
 * and lastid are shared by every load and decide whether a response replaces the list or is
 * appended to it. Each load also posts handler message 0 ten seconds ahead, which ends the
 * progress dialog and the refresh spinner unless a successful response removes it first.
 */
package com.mireno.wedding.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.activity.DailyTipsActivity;
import com.mireno.wedding.activity.FinderDetailActivity;
import com.mireno.wedding.activity.HomeActivity;
import com.mireno.wedding.activity.TipsDetailActivity;
import com.mireno.wedding.adapter.CollectListAdapter;
import com.mireno.wedding.event.ChangeTabEvent;
import com.mireno.wedding.event.FragmentInnerEvent;
import com.mireno.wedding.event.TabChangeEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.CollectInfo;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class CollectFragment extends AbsFragment implements OnRefreshListener2<ListView>,OnLastItemVisibleListener{

	private PullToRefreshListView pullRefreshListView;//下拉刷新
	private ListView listCollect;
	private LinearLayout emptyLayout,emptyView,tipsFinderLayout;
	private CollectListAdapter collectListAdapter;
	private TextView tvCTip;
	private Button btnTips,btnFinder;
	/**
	 * The adapter holds this same list instance, so rows are cleared and appended in place and
	 * then announced with notifyDataSetChanged.
	 */
	private List<CollectInfo> collectListdata = new ArrayList<CollectInfo>();
	private AlertDialog delDialog;
	/**
	 * Last visible position recorded when a touch scroll starts, compared again when scrolling
	 * stops.
	 */
	protected int lvIndext;	
	/**
	 * Sent as the "pageflag" request parameter: 0 asks for the first page, 1 for the page after
	 * lastid.
	 */
	protected int pageflag = 0;
	/**
	 * The fvid of the last row received, sent as the paging cursor; it is reset to 0 for every
	 * first-page load.
	 */
	protected int lastid = 0;	
	/**
	 * 0 is a plain reload, 1 a pull down and 2 a pull up; only 0 and 1 clear the list before the
	 * new rows are added, so 2 appends.
	 */
	protected int list_action_Type = 0;
	
	/**
	 * The uid whose favourites are listed; while it is null or empty, initCollectListData sends no
	 * request.
	 */
	private String userUid = "";
	
	@Override
	public void onEventMainThread(TabChangeEvent evt) {
		// Reacts only to the "collect" tab and just shows a toast naming it.
		if("collect".equals(evt.tabId)){
			Toast.makeText(getActivity(), "The selected tab is : " + evt.tabId, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onEventMainThread(FragmentInnerEvent evt){
		if("collect".equals(evt.tabId)){//收藏页
			userUid = evt.uid;
			// mUid is read again from UserStore so that the own-list test below uses the current
			// signed-in user.
			mUid = UserStore.fetch(getActivity()).getUid();
			// Own-list text and buttons when the viewed uid is the signed-in user's, the other
			// user's text otherwise; both only once the views exist.
			if(mUid.equals(userUid) && listCollect != null){//自己的收藏且已初始化
				tvCTip.setText(getResources().getString(R.string.collect_nocontent));
				btnTips.setVisibility(Button.VISIBLE);
				btnFinder.setVisibility(Button.VISIBLE);
				tipsFinderLayout.setVisibility(LinearLayout.VISIBLE);
			}else if(listCollect != null){
				tvCTip.setText(getResources().getString(R.string.collect_nocontent_user));
				tipsFinderLayout.setVisibility(LinearLayout.GONE);
				btnTips.setVisibility(Button.GONE);
				btnFinder.setVisibility(Button.GONE);
			}
			// Resets paging so the reload fetches the first page and replaces the list.
			list_action_Type = pageflag = lastid = 0;
			initCollectListData();
		}		
	}

	//显示自己收藏的提示栏并加载数据
	public void initCollectData(String uid){
		tvCTip.setText(getResources().getString(R.string.collect_nocontent));
		btnTips.setVisibility(Button.VISIBLE);
		btnFinder.setVisibility(Button.VISIBLE);
		tipsFinderLayout.setVisibility(LinearLayout.VISIBLE);
		userUid = uid;
		list_action_Type = pageflag = lastid = 0;
		initCollectListData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.me_expert_collect, container, false);
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.collect_list);		  
        // BOTH allows a pull down to reload and a pull up to load more; a response whose hasnext
        // is 0 later narrows this to pull down only.
        pullRefreshListView.setMode(Mode.BOTH);//可下拉刷新  
        pullRefreshListView.setScrollingWhileRefreshingEnabled(false); 
        pullRefreshListView.setOnRefreshListener(this);
        pullRefreshListView.setOnLastItemVisibleListener(this);
        // Adapter and listeners go on the inner ListView that the pull-to-refresh wrapper returns.
        listCollect = pullRefreshListView.getRefreshableView();
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.empty);
        listCollect.setEmptyView(emptyLayout);
        
        tipsFinderLayout = (LinearLayout)rootView.findViewById(R.id.tips_finder);
        tvCTip = (TextView)rootView.findViewById(R.id.collect_tip);
        btnTips = (Button)rootView.findViewById(R.id.tips);
        btnTips.setOnClickListener(this);
        btnFinder = (Button)rootView.findViewById(R.id.finder);
        btnFinder.setOnClickListener(this);
		
		collectListAdapter = new CollectListAdapter(getActivity(), collectListdata);
		listCollect.setAdapter(collectListAdapter);	
		
		//设置item点击事件
		listCollect.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position-1 turns a list position into a data index; with 3 items, positions 1 to
				// 3 map to indices 0 to 2, and position 4 gives 3, equal to the size, so that
				// bottom row is skipped.
				if(position-1 != collectListdata.size()){//排除列表底部条目
					// Setting the flag makes updateData reload the first page when this fragment
					// is updated again.
					WeddingManager.isRefreshColelct = true;//更新标志
					String mid = collectListdata.get(position-1).getCollectId();//取得mid值
					// Type "0" opens FinderDetailActivity with extra "fid", and "1" opens
					// TipsDetailActivity with extra "tpid"; any other type opens nothing.
					if("0".equals(collectListdata.get(position-1).getType())){//收藏婚搜
						Intent intent = new Intent(getActivity(), FinderDetailActivity.class);
						intent.putExtra("fid", mid);
						startActivity(intent);
					 }else if ("1".equals(collectListdata.get(position-1).getType())){//收藏贴士
						Intent intent = new Intent(getActivity(), TipsDetailActivity.class);
						intent.putExtra("tpid", mid);
						startActivity(intent);
					}				
				}
			}								
		});		
		
		listCollect.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deleting is offered only when the list shown belongs to the signed-in user;
				// returning true consumes the long press in either case, so no item click follows.
				mUid = UserStore.fetch(getActivity()).getUid();
				if(userUid.equals(mUid)){//只有自己的收藏可删除
					onCreateDelDialog(getActivity(), position);
				}						
				return true;
			}			
		});
		
		//滚动停止时根据最后可见位置是否后移发送事件
		listCollect.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll records the last visible position; when scrolling stops, a larger
				// position posts tab id "0" and anything else posts "1", so going from 5 to 8
				// posts "0".
				switch (scrollState) {  
		       	 	// 当不滚动时  
		        	case OnScrollListener.SCROLL_STATE_IDLE:  
		        	 int i = view.getLastVisiblePosition();//取得可视到底的index
		        	 if(i>lvIndext){
		        		 EventBus.getDefault().post(new FragmentInnerEvent("0",null,null));
		        	 }else {
		        		 EventBus.getDefault().post(new FragmentInnerEvent("1",null,null));
		        	 }
		             break;  
		        	case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
		        	//取得最后显示的列
		        	lvIndext = view.getLastVisiblePosition();  
		        	break;
			    }  
			}
		});
		
		listCollect.setEmptyView(emptyLayout);
		return rootView;
	}
	
	public void onCreateDelDialog(Context context, final int position){
		  delDialog = new AlertDialog.Builder(context,R.style.dialog).create();
		  // The custom layout is set on the window after show(), because the AlertDialog builds
		  // its own content when first shown and would otherwise replace it.
		  delDialog.show(); 
		  Window window = delDialog.getWindow(); 
		  window.setContentView(R.layout.del_dialog);	
		  TextView tvDelTip = (TextView) window.findViewById(R.id.del_tip);
		  tvDelTip.setOnClickListener(new OnClickListener(){
		   @Override
		   public void onClick(View v) {
			   // Accepts only positions that map to a data row, 1 to size; with 3 items, position
			   // 3 deletes index 2. The dialog is cancelled whether or not a delete request is
			   // sent.
			   if(position > 0 && position <= collectListdata.size()){
				   // position is the raw list position, so position-1 is the data index; the
				   // header and footer rows have none.
				   CollectInfo collectInfo = collectListdata.get(position-1);				 	     
				   String mid = collectInfo.getCollectId();
				   String type = collectInfo.getType();
				   delFavorites(mid,type);
			   }	 
			   delDialog.cancel();					    
		   } 
		  });
	}

	private void delFavorites(String mid, String type) {
		// The progress dialog opened here is dismissed in every callback below.
		TipTool.onCreateProgressDialog(getActivity());
		
		RequestParams params = new RequestParams();
		// Deletes under the signed-in uid (mUid), not under userUid.
		params.put("uid", mUid);
		params.put("mid",mid);
		params.put("type", type);
		HttpUtil.getInstance().post("favorites/del", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+response);
                try {
                	TipTool.onDestroyProgressDialog();
                	// Success needs both HTTP 200 and ret 0, and then the list is reloaded from
                	// the first page. Otherwise the server's msg is toasted, and a missing ret or
                	// msg throws into the catch, which only prints the error.
                	if(statusCode == 200 && response.getInt("ret") == 0){
                		TipTool.onCreateToastDialog(getActivity(), "取消收藏成功");
                		list_action_Type = pageflag = lastid = 0;
                		initCollectListData();
                	}else{
                		TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The remaining callbacks only log the response and dismiss the progress dialog.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            	TipTool.onDestroyProgressDialog();
            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+errorResponse);
            	TipTool.onDestroyProgressDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+errorResponse);
            	TipTool.onDestroyProgressDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+responseString);
            	TipTool.onDestroyProgressDialog();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+responseString);
            	TipTool.onDestroyProgressDialog();
            }
        });
	}

	//发送显示list数据请求
	private void initCollectListData() {		
		// Posted before the uid check, so even when no request is sent the message still ends the
		// spinner after 10 s; the success path removes every pending message 0.
		handler.sendEmptyMessageDelayed(0, 10000);
		
		//取得屏幕尺寸动态加载(分辨率更正——按比例缩放宽和高呈现)
		int height = dip2px(getActivity(),235);	
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; 

		if(userUid != null && !"".equals(userUid)){
			RequestParams params = new RequestParams();
			params.put("uid", userUid);
			params.put("resolution", width+"_"+height);
			params.put("pageflag", pageflag+"");
			params.put("lastid", lastid+"");
			HttpUtil.getInstance().get("favorites/favoriteslist", params, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+response);
	                try {
		            	// Clearing happens before the status check, so a failed reload or pull
		            	// down also leaves the list empty; the adapter is told at once.
		            	if(list_action_Type==0||list_action_Type==1){
		            		collectListdata.clear();
		            		collectListAdapter.notifyDataSetChanged();
		            	}
	                	if (response != null) {
		                	// The timeout message is removed only on this path; a non-success
		                	// reply toasts msg and leaves the spinner to end when the timeout
		                	// arrives.
		                	if(statusCode == 200 && response.getInt("ret") == 0){
		                		handler.removeMessages(0);
		                		TipTool.onDestroyProgressDialog();
		                		pullRefreshListView.onRefreshComplete();
		                		if(response.has("data")){
			                		JSONArray JsonArr = response.optJSONArray("data");
			                		if(JsonArr != null){
			                			for(int i=0;i<JsonArr.length();i++){
			              				  JSONObject  jsonObj = JsonArr.getJSONObject(i);
			              				  CollectInfo collectInfo = new CollectInfo();
			              				  collectInfo.setImageUrl(jsonObj.getString("pic"));
			              				  collectInfo.setTime(TimeUtil.fixTime(jsonObj.getString("createtime")));
			              				  collectInfo.setLocation(jsonObj.getString("contentfrom"));
			              				  collectInfo.setSummary(jsonObj.getString("detail"));
			              				  collectInfo.setCollectId(jsonObj.getString("mid"));
			              				  collectInfo.setType(jsonObj.getString("type"));
			              				  collectListdata.add(collectInfo);
			              				  //记录最后一条的fvid用于分页
			              				  if(i == JsonArr.length()-1){
			              					  // lastid takes the fvid of the page's last row, so
			              					  // rows with fvids 31, 30, 29 set lastid to 29 for
			              					  // the next pull up; a non-numeric fvid throws into
			              					  // the catch.
			              					  lastid = Integer.parseInt(JsonArr.getJSONObject(i).getString("fvid"));
			              				  }
			              				}
			              			}
		                		}
			
	  	              		//刷新当前adapter状态
	  		                collectListAdapter.notifyDataSetChanged();
	  	              		// hasnext 0 leaves only pull down; any other value allows both
	  	              		// directions again.
	  	              		if (response.getInt("hasnext") == 0){
	  	              			pullRefreshListView.setMode(Mode.PULL_FROM_START);//取消上拉加载
	  	              		}else{
	  	              			pullRefreshListView.setMode(Mode.BOTH);//可下拉刷新
	  	              		}
		                	}else{
		                		TipTool.onCreateToastDialog(getActivity(), response.getString("msg"));
		                	}
	                	}          	  				
	
	                } catch (Exception e) {
	    				e.printStackTrace();
	    				collectListAdapter.notifyDataSetChanged();
	                }
	            }
	
	            // The remaining callbacks only log the response and dismiss the progress dialog;
	            // the refresh spinner is left for the timeout message to end.
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
	            	TipTool.onDestroyProgressDialog();
	            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+response);
	            }
	
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+errorResponse);
	            	TipTool.onDestroyProgressDialog();
	            }
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
	            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+errorResponse);
	            	TipTool.onDestroyProgressDialog();
	            }
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+responseString);
	            	TipTool.onDestroyProgressDialog();
	            }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String responseString) {
	            	Debug.o(new Exception(), "statusCode : " + statusCode+", response : "+responseString);
	            	TipTool.onDestroyProgressDialog();
	            }
	        });
		}
	}

	@Override
	public void initData() {
		//DO_NOTHING
	}

	@Override
	public void updateData() {
		// Reloads from the first page at most once per flag set, then clears the flag.
		if(WeddingManager.isRefreshColelct){
			list_action_Type = pageflag = lastid = 0;
			initCollectListData();
			WeddingManager.isRefreshColelct = false;
		}
	}

	@Override
	public void updateView() {
		//DO_NOTHING
	}

	@Override
	public void freeData() {
		//DO_NOTHING
	}

	@Override
	public void onClick(View v) {
		// Both buttons set the refresh flag so the list reloads later through updateData; finder
		// also opens HomeActivity and posts ChangeTabEvent(2, "finder").
		switch(v.getId()){
    	case R.id.tips:
			//跳转到DailyTips
    		WeddingManager.isRefreshColelct = true;
			Intent intent = new Intent(getActivity(), DailyTipsActivity.class);
			startActivity(intent);
    		break;    
		case R.id.finder:
			WeddingManager.isRefreshColelct = true;
			Intent home = new Intent(getActivity(), HomeActivity.class);  
			startActivity(home);
			EventBus.getDefault().post(new ChangeTabEvent(2,"finder"));
			break;			
		}
	}

	@Override
	public void onLastItemVisible() {
		//DO_NOTHING
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 显示最后更新的时间
		String label = getString(R.string.last_refresh, new Date().toLocaleString());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		list_action_Type = 1;
		pageflag = 0;
		lastid = 0; 
		initCollectListData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps lastid, so the server returns the rows after the last one held and they are
		// appended.
		list_action_Type = 2;
		pageflag = 1;		
		initCollectListData();
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			handler.removeMessages(0);
			TipTool.onDestroyProgressDialog();
			pullRefreshListView.onRefreshComplete();
			break;
		}
		return true;
	}

}
