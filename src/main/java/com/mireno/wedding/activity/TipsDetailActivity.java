/*
 * Shows one daily tip: it takes the tip id from the launching intent, requests the tip detail and
 * the favorite tip ids through WeddingManager, and fills the views when the matching
 * HttpResponseEvent arrives in onEventMainThread. Each request opens a progress dialog together
 * with a delayed timeout message. The dialog is closed either by the response path or by
 * handleMessage, and both paths remove any pending timeout. The favorite button posts an add or
 * delete request chosen by isFavorite, and the favorite-id event keeps that flag and the icon in
 * step with the server list. Single taps on the image pager open a preview of the tip's images.
 */
package com.mireno.wedding.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.TipImagePagerAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.TipDetail;
import com.mireno.wedding.model.User;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.HttpUtil;
import com.mireno.wedding.util.TimeUtil;
import com.mireno.wedding.util.TipTool;
import com.mireno.wedding.util.UserStore;
import com.mireno.wedding.util.yLog;
import com.mireno.wedding.view.CirclePageIndicator;
import com.mireno.wedding.view.PageIndicator;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsDetailActivity extends AbsActivity implements View.OnTouchListener {

    private TextView tvSummary;
    private TextView tvTime;
    private TextView tvFrom;
    private TextView tvContent;
    private ViewPager viewPager;
    private PageIndicator mIndicator;

    private TipImagePagerAdapter adapter;

    private String tpid;
    private TipDetail tipDetail;

    private boolean isExpert;
    private ImageButton favor;
    private boolean isFavorite;

    private GestureDetector gestureDetector;
    
    /**
     * Pager touches reach this listener through gestureDetector in onTouch, so only a confirmed
     * single tap opens the preview, not a swipe or a double tap.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps made before the detail (or its image list) has arrived are consumed and do
            // nothing.
            if (tipDetail == null || tipDetail.imageList == null)
                return true;
            Intent it = new Intent(TipsDetailActivity.this, ImagePreviewActivity.class);
            it.putExtra("type", "tips");
            it.putExtra("id", tipDetail.tpid);
            it.putExtra("title", tipDetail.contentFrom);
            // Passing the current page index lets the preview open on the image the user was
            // looking at.
            it.putExtra("position", viewPager.getCurrentItem());
            it.putStringArrayListExtra("uri_list", (ArrayList<String>) tipDetail.imageList);
            startActivity(it);
            return true;
        }

    };

    @Override
    public boolean handleMessage(final Message msg) {
        // The timeout message is sent with each request, so if no response closes the dialog
        // within HTTP_REQUEST_TIMEOUT_DURATION it is closed here and the screen is not left
        // blocked. The method returns true for every message.
        switch (msg.what) {
            // progress dialog timeout
            case MSG_HTTP_REQUEST_TIMEOUT:
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_tips_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // initView reads isExpert to hide the favorite button, so this value must be loaded before
        // the views are set up.
        isExpert = preferences.getBoolean("is_expert", false);

        gestureDetector = new GestureDetector(this, gestureListener);
        // The adapter starts with no data; onEventMainThread calls notifyUpdate on it once the tip
        // detail has been stored in WeddingManager.
        adapter = new TipImagePagerAdapter(this, null);
        tpid = getIntent().getStringExtra("tpid");

        // Both results come back asynchronously as HttpResponseEvents of the tip-detail and
        // favorite-list types, in either order.
        WeddingManager.requestTipFvIds();
        WeddingManager.requestTipDetail(tpid);
        TipTool.onCreateProgressDialog(this);
        // The delayed message is the fallback that closes the dialog if the detail response never
        // arrives.
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }

    @Override
    public void initView() {
        ImageButton btn = (ImageButton) findViewById(R.id.back);
        btn.setOnClickListener(this);
        btn.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.daily_tips);

        favor = (ImageButton) findViewById(R.id.menu);
        favor.setImageResource(R.drawable.pic_collect_normal);
        favor.setOnClickListener(this);
        if (isExpert) {
            // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
            // not shift for experts.
            favor.setVisibility(View.INVISIBLE);
        } else {
            favor.setVisibility(View.VISIBLE);
        }

        viewPager = (ViewPager) findViewById(R.id.image_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnTouchListener(this);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);

        tvSummary = (TextView) findViewById(R.id.summary);
        tvTime = (TextView) findViewById(R.id.time);
        tvFrom = (TextView) findViewById(R.id.location);
        tvContent = (TextView) findViewById(R.id.content);

    }

    @Override
    public void saveData() {
    }

    @Override
    public void updateView() {
        // Example: with ids "3:15:" and tpid "5", ":3:15:" does not contain ":5:", so an id that
        // only ends in 5 is not taken as a match, while tpid "15" is.
        StringBuilder sb = WeddingManager.getTipFvids();
        // The joined ids are matched whole. It only ever turns the favorite state on.
        if (sb != null && (":" + sb).contains(":" + tpid + ":")) {
            favor.setImageResource(R.drawable.pic_collect_selected);
            isFavorite = true;
        }
    }

    @Override
    public boolean handleAsynMsg(final Message msg) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // Only the back and menu buttons are handled; the pager's taps go through onTouch instead.
        Debug.o(new Exception(),"v = "+v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.menu:
                // 收藏此贴子 要区分是否登录.
                User user = UserStore.fetch(this);
                // An empty uid means nobody is logged in, so the favorite request is not sent and
                // the user is offered the login screen instead.
                String uid = user.getUid();
                if (TextUtils.isEmpty(uid)) {
                    // 去登录. 并且再回来此界面
                    new AlertDialog.Builder(this).setTitle(R.string.favorite_need_login)
                            .setMessage(R.string.is_or_not_login)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    Intent it = new Intent(TipsDetailActivity.this, LoginActivity.class);
                                    it.putExtra("just_stop_self", true);
                                    startActivity(it);
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                }
                            }).show();
                    break;
                }
                // 判断当前是收藏还是取消收藏
                switchFavorite();
                // The dialog and the timeout start after the request is posted; both response
                // callbacks close the dialog and remove the timeout.
                TipTool.onCreateProgressDialog(this);
                mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
                break;
        }
    }

    /**
     * Sends uid, the tip id as "mid" and type "1". isFavorite selects the endpoint, so a tip
     * already marked as a favorite is removed and any other tip is added.
     */
    private void switchFavorite() {

        User user = UserStore.fetch(this);
        RequestParams params = new RequestParams();
        
        params.put("uid", user.getUid());
        params.put("mid", tpid);
        params.put("type", "1");
        
        String method;
        if (isFavorite) {
            method = "favorites/del";
        } else {
            method = "favorites/add";
        }
        HttpUtil.getInstance().post(method, params, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                yLog.d("response", "response:" + response);
                try {
                    int ret = response.getInt("ret");
                    // The flag and the icon change only when ret is 0; on a non-zero ret or a
                    // failed request they keep their current state.
                    if (ret == 0) {
                        // Reloading the favorite ids raises a favorite-list event, and
                        // onEventMainThread then sets isFavorite again from the server's list.
                        WeddingManager.isRefreshCollect = true;
                        WeddingManager.requestTipFvIds();
                        isFavorite = isFavorite ? false : true;
                        if (isFavorite) {
                            Toast.makeText(TipsDetailActivity.this, R.string.favorite_success, Toast.LENGTH_LONG)
                                    .show();
                            favor.setImageResource(R.drawable.pic_collect_selected);
                        } else {
                            Toast.makeText(TipsDetailActivity.this, R.string.remove_favorite, Toast.LENGTH_LONG).show();
                            favor.setImageResource(R.drawable.pic_collect_normal);
                        }
                    } else {
                        // For a non-zero ret the server's own "msg" text is shown to the user.
                        Toast.makeText(TipsDetailActivity.this, response.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even when parsing throws JSONException, so a bad response body still
                // closes the dialog.
                TipTool.onDestroyProgressDialog();
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable,
                    final JSONObject errorResponse) {
                Debug.o(new Exception(), "statusCode : " + statusCode + ", response : " + errorResponse);
                TipTool.onDestroyProgressDialog();
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
            }

        });
    }

    @Override
    public void onEventMainThread(final HttpResponseEvent evt) {
        // 10: tip detail, 12: favorite tip ids
        if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_TIP_DETAIL) {
            // The detail is read from WeddingManager, where the request path stores it before this
            // event is posted.
            tipDetail = WeddingManager.getTipDetail();

            TipTool.onDestroyProgressDialog();
            mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);

            adapter.notifyUpdate();
            // Dots are shown only when there is more than one page; a tip with a single image
            // hides the indicator.
            if (adapter.getCount() > 1) {
                ((View) mIndicator).setVisibility(View.VISIBLE);
            } else {
                ((View) mIndicator).setVisibility(View.GONE);
            }
            tvSummary.setText(tipDetail.title);
            tvFrom.setText(tipDetail.contentFrom);
            tvTime.setText(TimeUtil.fixTime(tipDetail.createTime));
            tvContent.setText(tipDetail.detail);
        } else if (evt.requestType == HttpResponseEvent.TYPE_REQUEST_FAVORITE_LIST) {
            StringBuilder sb = WeddingManager.getTipFvids();
            Debug.o(new Exception(), "sb : " + sb + ", tpid = " + tpid);
            // Unlike updateView, this branch can also clear the favorite state, so a tip that has
            // been removed on the server shows the normal icon again.
            if (sb != null && (":" + sb).contains(":" + tpid + ":")) {
                favor.setImageResource(R.drawable.pic_collect_selected);
                isFavorite = true;
            } else {
                favor.setImageResource(R.drawable.pic_collect_normal);
                isFavorite = false;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the ViewPager still scrolls while the
        // detector watches for taps.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void freeData() {
    }

}
