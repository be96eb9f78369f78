/*
 * Shows one category's music list, loaded page by page with pull-to-refresh, and drives playback
 * through a separately running music service reached over a bound binder interface. The service is
 * started and bound in onCreate, and taps and seeks are ignored until onServiceConnected stores
 * the interface. A repeating 500 ms timer on the local handler reads position and duration from
 * the service to move both seek bars and time labels. Service events and list responses rebuild
 * the play/pause icons and the row states. Two identical control bars are kept in step, and the
 * second is shown only when the first has scrolled above it.
 */
package com.mireno.wedding.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mireno.wedding.R;
import com.mireno.wedding.adapter.MusicListAdapter;
import com.mireno.wedding.event.HttpResponseEvent;
import com.mireno.wedding.event.MusicPlayerEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.MusicInfo;
import com.mireno.wedding.service.IMusicService;
import com.mireno.wedding.service.MusicService;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.NetworkUtil;
import com.mireno.wedding.util.TipTool;

import java.util.Date;

/**
 * Acts as its own listener for list taps, both seek bars, pull refreshes, scroll touches and the
 * service connection, so every callback works on this one instance's fields.
 */
public class MusicPlayerActivity extends AbsActivity implements
        AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView>,
        View.OnTouchListener,
        ServiceConnection {

    /**
     * Reused buffers that getLocationOnScreen fills; index 1 holds the y value that updateScroll
     * compares.
     */
    private int[] ctrlBarLocation = new int[2];
    private int[] ctrlBarLocation1 = new int[2];

    private ScrollView scrollView;
    /**
     * Scroll offset from the previous updateScroll pass; a different value means the view is still
     * moving.
     */
    private int lastY;

    /**
     * Message code that handleMessage turns into an updateScroll call.
     */
    private static final int MSG_UPDATE_DOCK_BAR = 100;

    /**
     * Cover image options: one placeholder covers loading, an empty URL and failure; RGB_565 uses
     * 2 bytes per pixel instead of 4, and disk caching avoids fetching the cover again on each
     * visit.
     */
    private DisplayImageOptions options =
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.booth_map_background)
                    .showImageForEmptyUri(R.drawable.booth_map_background)
                    .showImageOnFail(R.drawable.booth_map_background)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

    /**
     * Category id from the "mtid" intent extra; it is sent with every list request and handed to
     * the service, so updateUi can tell whether the current track belongs to this list.
     */
    private String musicTypeId;

    private Handler handler;

    private ImageView ivCover;
    private TextView tvNumber;
    private View ctrlBar;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvPosition;
    private TextView tvDuration;
    private ImageView ivPlayPause;
    private SeekBar seekBar;

    private View ctrlBar1;
    private TextView tvName1;
    private TextView tvAuthor1;
    private TextView tvPosition1;
    private TextView tvDuration1;
    private ImageView ivPlayPause1;
    private SeekBar seekBar1;

    private PullToRefreshScrollView pullRefreshScrollView;
    private ListView listView;
    private View emptyView;
    private TextView stubTip;
    private MusicListAdapter adapter;

    /**
     * True for a full reload (initial load, empty-view tap, pull down) and false for a pull-up
     * page load; only a full reload jumps the list back to its first row.
     */
    private boolean isPullDownToRefresh;

    /**
     * Set in initData and cleared only after track 0 has been opened, so the first list that
     * arrives starts playback at most once per activity instance.
     */
    private boolean firstStart;
    /**
     * Null until onServiceConnected stores the binder proxy, and null again after
     * onServiceDisconnected.
     */
    private IMusicService musicService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.o(new Exception());

        // Created before binding so that the connection callback can post the timer onto it.
        handler = new Handler();
        bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.o(new Exception());

        unbindService();
    }

    private void bindService() {
        Intent intent = new Intent(this, MusicService.class);
        // Starting the service as well as binding it keeps the service alive after unbind, so
        // playback can outlive this screen.
        startService(intent);
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    private void unbindService() {
        unbindService(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes position polling; an extra post does no harm, because refreshNow removes any
        // pending copy before it reposts.
        handler.post(mTimer);
        Debug.o(new Exception());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the 500 ms polling while the screen is not in the foreground.
        handler.removeCallbacks(mTimer);
        Debug.o(new Exception());
    }

    @Override
    public void freeData() {
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_music_dock_list);
    }

    @Override
    public void initData() {
        firstStart = true;
        musicTypeId = getIntent().getStringExtra("mtid");
        Debug.o(new Exception(), "mtid = " + musicTypeId);

        adapter = new MusicListAdapter(this);
        // Without a network no request is sent and the list stays empty; updateView then puts the
        // reload hint on the empty view.
        if (NetworkUtil.isNetworkConnected(this)) {
            adapter.postRequest(musicTypeId, false);

            isPullDownToRefresh = true;
            TipTool.onCreateProgressDialog(this);
            // If no response arrives in time, the timeout message ends the refresh and closes the
            // dialog; the list response removes the message.
            mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
        }
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.wedding_music);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        ivCover = (ImageView) findViewById(R.id.music_album_cover);
        tvNumber = (TextView) findViewById(R.id.song_count);

        ctrlBar = findViewById(R.id.music_ctrl_bar);
        tvName = (TextView) findViewById(R.id.name);
        tvAuthor = (TextView) findViewById(R.id.author);
        tvPosition = (TextView) findViewById(R.id.current_time);
        tvDuration = (TextView) findViewById(R.id.duration_time);
        ivPlayPause = (ImageView) findViewById(R.id.play_pause);
        ivPlayPause.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // Progress is a percentage from 0 to 100, converted to and from milliseconds in
        // onProgressChanged and refreshNow.
        seekBar.setMax(100);
        seekBar.setProgress(0);

        // Second copy of the control bar with the same roles; every update below writes to both
        // copies.
        ctrlBar1 = findViewById(R.id.music_ctrl_bar1);
        tvName1 = (TextView) findViewById(R.id.name1);
        tvAuthor1 = (TextView) findViewById(R.id.author1);
        tvPosition1 = (TextView) findViewById(R.id.current_time1);
        tvDuration1 = (TextView) findViewById(R.id.duration_time1);
        ivPlayPause1 = (ImageView) findViewById(R.id.play_pause1);
        ivPlayPause1.setOnClickListener(this);
        seekBar1 = (SeekBar) findViewById(R.id.seek_bar1);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar1.setMax(100);
        seekBar1.setProgress(0);

        emptyView = findViewById(R.id.empty);
        emptyView.setOnClickListener(this);

        stubTip = (TextView) findViewById(R.id.stub_tip);
        listView = (ListView) findViewById(R.id.music_list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        // BOTH enables pull-up paging; the list response narrows this to pull-down only when no
        // further page exists.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        pullRefreshScrollView.setOnRefreshListener(this);
        scrollView = pullRefreshScrollView.getRefreshableView();
        // onTouch returns false, so the scroll view still handles every touch itself.
        scrollView.setOnTouchListener(this);
    }

    @Override
    public void saveData() {
    }

    @Override
    public void updateView() {
        if (NetworkUtil.isNetworkConnected(this)) {
            tvNumber.setText(getString(R.string.song_count, adapter.getCount()));
        } else {
            stubTip.setText(R.string.click_to_reload);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_DOCK_BAR: {
                updateScroll();
            }
            break;

            // request timed out
            case MSG_HTTP_REQUEST_TIMEOUT: {
                // Ends the pull spinner so the user can pull again after a timeout.
                pullRefreshScrollView.onRefreshComplete();

                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
            }
            break;
        }

        return true;
    }

    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // close() is called before leaving by both the system back key and the back view, when
            // the service is bound.
            if (musicService != null) {
                musicService.close();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                try {
                    if (musicService != null) {
                        musicService.close();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                finish();
            }
            break;

            // Tapping the empty view retries the first page the same way initData does, or reports
            // that there is no network.
            case R.id.empty: {
                if (NetworkUtil.isNetworkConnected(this)) {
                    adapter.postRequest(musicTypeId, false);

                    isPullDownToRefresh = true;
                    TipTool.onCreateProgressDialog(this);
                    mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
                } else {
                    onCreateNetWorkNotWorkDialog(this);
                    stubTip.setText(R.string.click_to_reload);
                }
            }
            break;

            case R.id.play_pause:
            case R.id.play_pause1: {
                try {
                    int index = musicService != null ? musicService.getSelectedPosition() : -1;
                    // -1 means the service is not bound or has no selected track, and the click is
                    // then ignored.
                    if (index != -1) {
                        // The toggle follows the service's own play state rather than the icon, so
                        // icons that have fallen out of step are corrected.
                        boolean started = musicService.isPlaying();
                        if (started) {
                            musicService.pause();
                            ivPlayPause.setImageResource(R.drawable.icon_play);
                            ivPlayPause1.setImageResource(R.drawable.icon_play);
                            adapter.updateUi(index, false);
                        } else {
                            musicService.start();
                            ivPlayPause.setImageResource(R.drawable.icon_pause);
                            ivPlayPause1.setImageResource(R.drawable.icon_pause);
                            adapter.updateUi(index, true);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Nothing can play before the service is bound, so the tap is ignored.
        if (musicService == null) {
            return;
        }
        // Labels start at 0:00 and stay there until refreshNow sees a position and a duration that
        // are both non-zero.
        MusicInfo info = (MusicInfo) adapter.getItem(index);
        tvName.setText(info.name);
        tvAuthor.setText(info.from);
        tvPosition.setText("0:00");
        tvDuration.setText("0:00");
        ivPlayPause.setImageResource(R.drawable.icon_pause);

        tvName1.setText(info.name);
        tvAuthor1.setText(info.from);
        tvPosition1.setText("0:00");
        tvDuration1.setText("0:00");
        ivPlayPause1.setImageResource(R.drawable.icon_pause);

        try {
            // The category is set before open, in the same order the auto-start path uses in the
            // list response.
            musicService.setMusicTypeId(this.musicTypeId);
            musicService.open(index);
            adapter.updateUi(index, true);
            // Restarts progress polling right away for the new track.
            handler.post(mTimer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Debug.o(new Exception(), "name : " + className);
        // Wraps the binder in the AIDL proxy; each call through it can throw RemoteException,
        // which every call site catches.
        musicService = IMusicService.Stub.asInterface(service);

        handler.post(mTimer);
        // Brings icons, titles and the selected row in line with whatever the service is already
        // playing, for example when this screen is opened again.
        updateUi();
        // A list that came before the binding starts its first track now.
        if (firstStart && adapter.getCount() > 0) {
            // Replays the list-response path with a synthetic 200 event; that path also ends the
            // refresh and dismisses the dialog again.
            onEventMainThread(new HttpResponseEvent(HttpResponseEvent.TYPE_REQUEST_MUSIC_LIST, 200));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Debug.o(new Exception(), "name : " + className);
        musicService = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made by refreshNow also trigger this callback, with fromUser false, so
        // only user drags reach seekTo.
        if (fromUser && musicService != null) {
            try {
                int duration = musicService.getDuration();
                // Percent to milliseconds: progress 50 on a 240000 ms track seeks to 50 * 240000 /
                // 100 = 120000 ms; multiplying before dividing keeps integer precision.
                musicService.seekTo(progress * duration / 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Polls the scroll offset every 5 ms while it keeps changing and stops once two reads match,
     * updating the second bar's visibility on each pass.
     */
    private void updateScroll() {
        if (lastY != scrollView.getScrollY()) {
            lastY = scrollView.getScrollY();
            handler.postDelayed(updater, 5);
        } else {
            handler.removeCallbacks(updater);
        }

        ctrlBar.getLocationOnScreen(ctrlBarLocation);
        ctrlBar1.getLocationOnScreen(ctrlBarLocation1);

        // Compares y coordinates: when the inline bar's top is above the second bar's, the second
        // bar is shown; otherwise it is removed from layout.
        if (ctrlBarLocation[1] < ctrlBarLocation1[1]) {
            ctrlBar1.setVisibility(View.VISIBLE);
        } else {
            ctrlBar1.setVisibility(View.GONE);
        }
    }

    /**
     * Posted by updateScroll so that it runs again after a short delay.
     */
    private Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateScroll();
        }
    };

    /**
     * Removing pending timer posts first keeps at most one in flight even when several callers
     * post mTimer; while unbound the timer is not rescheduled and stays stopped until something
     * posts it again.
     */
    private void refreshNow() {
        handler.removeCallbacks(mTimer);

        if(musicService!= null){
            try {
                int duration = musicService.getDuration();
                int currentPosition = musicService.getCurrentPosition();

                // Skipping zero values avoids dividing by a zero duration and leaves the 0:00
                // labels in place until playback has begun.
                if (currentPosition != 0 && duration != 0) {
                    // Example: 30000 ms into a 120000 ms track gives 30000 * 100 / 120000 = 25.
                    seekBar.setProgress(currentPosition * 100 / duration);
                    tvPosition.setText(formatTime(currentPosition));
                    tvDuration.setText(formatTime(duration));

                    seekBar1.setProgress(currentPosition * 100 / duration);
                    tvPosition1.setText(formatTime(currentPosition));
                    tvDuration1.setText(formatTime(duration));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            handler.postDelayed(mTimer, 500);
        }
    }

    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            refreshNow();
        }
    };

    /**
     * Builds m:ss from milliseconds with minutes taken modulo 60; for example, 125000 ms gives 2
     * minutes and 5 seconds, shown as 2:05.
     */
    private String formatTime(int millisecond) {
        StringBuilder sb = new StringBuilder();
        int hours = (((millisecond / 1000) / 60) / 60);
        int minutes = ((millisecond / 1000) / 60) % 60;
        int seconds = (millisecond / 1000) % 60;

        sb.append(minutes);
        sb.append(":");

        // Seconds below 10 get a leading zero, so 5 becomes 05.
        if (seconds < 10) {
            sb.append("0" + String.valueOf(seconds));
        } else {
            sb.append(String.valueOf(seconds));
        }

        return sb.toString();
    }

    /**
     * Reads the selected index, category, play state, name and source from the service and copies
     * them to both bars; with no selection (-1) nothing changes.
     */
    private void updateUi() {
        try {
            int index = musicService.getSelectedPosition();
            String mtid = musicService.getMusicTypeId();
            if (index != -1) {
                boolean started = musicService.isPlaying();

                if (started) {
                    ivPlayPause.setImageResource(R.drawable.icon_pause);
                    ivPlayPause1.setImageResource(R.drawable.icon_pause);
                } else {
                    ivPlayPause.setImageResource(R.drawable.icon_play);
                    ivPlayPause1.setImageResource(R.drawable.icon_play);

                    musicService.notifyOutgoing();
                }

                // The row highlight is applied only when the service's track comes from this
                // activity's category; name and source are shown either way.
                if (musicTypeId.equals(mtid)) {
                    adapter.updateUi(index, started);
                }

                String name = musicService.getName();
                String from = musicService.getFrom();

                tvName.setText(name);
                tvAuthor.setText(from);

                tvName1.setText(name);
                tvAuthor1.setText(from);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every player event leads to a full resync through updateUi.
     */
    public void onEventMainThread(MusicPlayerEvent evt) {
        updateUi();
    }

    @Override
    public void onEventMainThread(HttpResponseEvent evt) {
        switch (evt.requestType) {
            // music list response
            case HttpResponseEvent.TYPE_REQUEST_MUSIC_LIST: {
                // Ends the spinner, the dialog and the timeout for the initial load and for both
                // pull directions.
                pullRefreshScrollView.onRefreshComplete();

                TipTool.onDestroyProgressDialog();
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                adapter.notifyUpdate();

                if (isPullDownToRefresh) {
                    listView.setSelection(0);
                }

                if (adapter.getCount() > 0) {
                    MusicInfo info = (MusicInfo) adapter.getItem(0);

                    tvNumber.setText(getString(R.string.song_count, adapter.getCount()));
                    // The first entry's picture serves as the cover for the whole list.
                    imageLoader.displayImage(info.picUrl, ivCover, options);

                    // firstStart is cleared only after open(0) succeeds, so a RemoteException
                    // leaves the auto-start for the next response, and a service not bound yet
                    // leaves it for onServiceConnected.
                    if (firstStart && musicService != null) {
                        try {
                            musicService.setMusicTypeId(this.musicTypeId);
                            musicService.open(0);
                            handler.post(mTimer);
                            firstStart = false;
                            Debug.o(new Exception());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    stubTip.setText(R.string.empty);
                }

                // When no further page exists, pull-up is turned off by switching to
                // PULL_FROM_START; a later response with more data restores BOTH.
                if (WeddingManager.isMusicHasNext()) {
                    pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The label shows the time of this pull in the device's locale format.
        String label = getString(R.string.last_refresh, new Date().toLocaleString());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        adapter.postRequest(musicTypeId, false);

        isPullDownToRefresh = true;
        // No progress dialog is shown here; the pull spinner stays until the response or the
        // timeout calls onRefreshComplete.
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Sends the same request with the flag set to true for pull-up paging; isPullDownToRefresh
        // false keeps the current scroll position when the page arrives.
        adapter.postRequest(musicTypeId, true);

        isPullDownToRefresh = false;
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }
}
