/*
 * Lists the songs of one music category and controls playback through a remote music service that
 * the activity binds to. initData reads the category id from the launching intent and has the
 * adapter request the list. It shows a progress dialog and schedules a timeout message; whichever
 * comes first, the response event or the timeout, closes the dialog and the pull-to-refresh
 * spinner. Once the service connects, a self-reposting runnable polls duration and position into
 * the seek bar and time labels. List taps, the play/pause button and seek-bar drags all go through
 * the same service handle.
 */
package com.mireno.wedding.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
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
import com.mireno.wedding.model.MusicInfo;
import com.mireno.wedding.service.IMusicService;
import com.mireno.wedding.service.MusicService;
import com.mireno.wedding.util.Debug;
import com.mireno.wedding.util.TipTool;

import java.util.Date;

public class MusicListActivity extends AbsActivity implements
        AdapterView.OnItemClickListener, ServiceConnection, SeekBar.OnSeekBarChangeListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private String musicTypeId;
    private MusicListAdapter adapter;

    private TextView tvNumber;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvPosition;
    private TextView tvDuration;
    private ImageView ivCover;
    private ImageView ivPlayPause;
    private ListView listView;
    private TextView emptyView;
    private SeekBar seekBar;
    private PullToRefreshScrollView pullRefreshScrollView;

    private IMusicService musicService;
    /**
     * The same placeholder drawable covers loading, empty URL and failure. RGB_565 uses two bytes
     * per pixel instead of ARGB_8888's four, since the cover needs no alpha.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.booth_map_background)
            .showImageForEmptyUri(R.drawable.booth_map_background)
            .showImageOnFail(R.drawable.booth_map_background)
            .resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300)).build();
    /**
     * Posted from onResume and onServiceConnected, and reposted by refreshNow itself, so it forms
     * a polling loop on the main handler.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            refreshNow();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.o(new Exception());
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
        // Starting the service before binding keeps it running after unbindService in onDestroy,
        // so playback can continue once this screen closes.
        startService(intent);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        unbindService(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen for playback changes
        mainHandler.post(mTimer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the polling loop while the screen is not visible.
        mainHandler.removeCallbacks(mTimer);
    }

    /**
     * Updates the state depending on playback changes.
     */
    private void refreshNow() {
        // Clears pending runs so that only one copy of mTimer is queued at any time, whoever
        // posted it.
        mainHandler.removeCallbacks(mTimer);

        if (musicService != null) {
            int len = 0, pos = 0;
            try {
                len = musicService.getDuration();
                pos = musicService.getCurrentPosition();

                // Skipping zero values avoids dividing by len == 0 and leaves the bar and labels
                // unchanged until playback has started. Example: pos 30000 and len 240000 give
                // progress 12.
                if (pos != 0 && len != 0) {
                    seekBar.setProgress(pos * 100 / len);

                    tvPosition.setText(formatTime(pos));
                    tvDuration.setText(formatTime(len));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Reposts with no delay, so polling repeats on every pass of the main looper. The loop
            // ends once musicService becomes null, and onServiceConnected starts it again.
            mainHandler.post(mTimer);
        }
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds. Example: 125000 ms gives min 2 and
     * sec 5, so the result is "2:05".
     */
    private String formatTime(int msec) {
        StringBuilder sb = new StringBuilder();
        int hour = msec / 60000 / 60;
        int min = msec / 60000 % 60;
        int sec = msec / 1000 % 60;
        sb.append(min).append(":")
                .append(sec >= 10 ? String.valueOf(sec) : "0" + String.valueOf(sec));
        return sb.toString();
    }

    /**
     * Syncs the player bar with whatever the service already has selected, for example after
     * reopening this screen while a song plays.
     */
    private void updateUi() {
        try {
            int pos = musicService.getSelectedPosition();
            String mtid = musicService.getMusicTypeId();
            // A selected position of -1 means the service has no song selected, so the bar is left
            // unchanged.
            if (pos != -1) {
                boolean isPlaying = musicService.isPlaying();
                if (isPlaying) {
                    ivPlayPause.setImageResource(R.drawable.icon_pause);
                } else {
                    ivPlayPause.setImageResource(R.drawable.icon_play);
                    musicService.notifyOutgoing();
                }
                // Highlighting a row only makes sense when the service's current song belongs to
                // this screen's category, because positions are indexes into that category's list.
                // musicTypeId must be non-null here.
                if (musicTypeId.equals(mtid)) {
                    adapter.updateUi(pos, isPlaying);
                }
                String name = musicService.getName();
                String from = musicService.getFrom();
                tvName.setText(name);
                tvAuthor.setText(from);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_music_list);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The intent extra "mtid" carries the category id used for every list request and passed
        // to the service on item clicks.
        musicTypeId = intent.getStringExtra("mtid");//mtid表示音乐分类id
        Debug.o(new Exception(), "mtid = " + musicTypeId);
        adapter = new MusicListAdapter(this);
        adapter.postRequest(musicTypeId, false);
        TipTool.onCreateProgressDialog(this);
        // Arms the fallback that hides the dialog if no response event arrives within the timeout.
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }

    @Override
    public void initView() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.wedding_music);

        View backBtn = findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        tvNumber = (TextView) findViewById(R.id.song_count);
        tvName = (TextView) findViewById(R.id.name);
        tvAuthor = (TextView) findViewById(R.id.author);
        tvPosition = (TextView) findViewById(R.id.current_time);
        tvDuration = (TextView) findViewById(R.id.duration_time);

        ivCover = (ImageView) findViewById(R.id.music_album_cover);

        ivPlayPause = (ImageView) findViewById(R.id.play_pause);
        ivPlayPause.setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.music_list);
        // The empty text view is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        // BOTH enables pull-down and pull-up. Scrolling is disabled while a refresh runs, so no
        // second pull can start before onRefreshComplete.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        pullRefreshScrollView.setOnRefreshListener(this);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // The seek bar works in percent (0 to 100), converted to and from milliseconds in
        // refreshNow and onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(0);

    }

    @Override
    public void saveData() {

    }

    @Override
    public void updateView() {
        tvNumber.setText(getString(R.string.song_count, adapter.getCount()));
    }

    @Override
    public void freeData() {

    }

    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Timeout path: closes the spinner and the dialog just as a response would, but leaves
            // the adapter data unchanged.
            case MSG_HTTP_REQUEST_TIMEOUT:
                pullRefreshScrollView.onRefreshComplete();
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
                break;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.play_pause:
                try {
                    // Ignores the button while no song is selected. The icon is switched right
                    // away rather than waiting for the next updateUi.
                    if (musicService.getSelectedPosition() != -1) {
                        boolean isPlaying = musicService.isPlaying();
                        if (isPlaying) {
                            musicService.pause();
                            ivPlayPause.setImageResource(R.drawable.icon_play);
                        } else {
                            musicService.start();
                            ivPlayPause.setImageResource(R.drawable.icon_pause);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The on-screen labels are reset optimistically to the tapped song at 0:00. refreshNow
        // fills in real times once the position becomes non-zero.
        MusicInfo musicInfo = (MusicInfo) adapter.getItem(position);
        tvName.setText(musicInfo.name);
        tvAuthor.setText(musicInfo.from);
        tvPosition.setText("0:00");
        tvDuration.setText("0:00");
        ivPlayPause.setImageResource(R.drawable.icon_pause);
        try {
            // The category must be set before open(position), because the service resolves the
            // position inside that category.
            musicService.setMusicTypeId(musicTypeId);
            musicService.open(position);
            adapter.updateUi(position, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Debug.o(new Exception(), "name : " + name);
        // asInterface turns the raw binder into the AIDL proxy, so every call below can throw
        // RemoteException.
        musicService = IMusicService.Stub.asInterface(service);
        mainHandler.post(mTimer);
        updateUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Debug.o(new Exception(), "name : " + name);
        // With the handle cleared, the next refreshNow run does not repost and the polling loop
        // stops.
        musicService = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek. Without the fromUser check, refreshNow's setProgress would make
        // the service seek on every poll. Example: progress 50 with a duration of 240000 ms seeks
        // to 120000 ms.
        if (fromUser && musicService != null) {
            try {
                int total = musicService.getDuration();
                musicService.seekTo(progress * total / 100);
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
    public void onEventMainThread(HttpResponseEvent evt) {
        switch (evt.requestType) {
            case HttpResponseEvent.TYPE_REQUEST_MUSIC_LIST:
                pullRefreshScrollView.onRefreshComplete();
                TipTool.onDestroyProgressDialog();
                // Cancels the pending timeout so it cannot fire later against a newer request's
                // dialog.
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                adapter.notifyUpdate();
                if (adapter.getCount() > 0) {
                    // The first song's picture URL serves as the cover image for the whole
                    // category.
                    MusicInfo info = (MusicInfo) adapter.getItem(0);
                    tvNumber.setText(getString(R.string.song_count, adapter.getCount()));
                    imageLoader.displayImage(info.picUrl, ivCover, options);
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        String label = getString(R.string.last_refresh, new Date().toLocaleString());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        TipTool.onCreateProgressDialog(this);
        // Both pull handlers do the same work, differing only in the second argument passed to
        // postRequest.
        adapter.postRequest(musicTypeId, false);
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        String label = getString(R.string.last_refresh, new Date().toLocaleString());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        TipTool.onCreateProgressDialog(this);
        // The flag is true here, unlike the pull-down handler. The timeout is re-armed for each
        // pull.
        adapter.postRequest(musicTypeId, true);
        mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
    }
}
