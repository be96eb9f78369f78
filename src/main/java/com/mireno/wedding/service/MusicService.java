/*
 * Music player service used through the IMusicService binder. open(pos) reads the list from
 * WeddingManager, rebuilds the MediaPlayer for that entry's playUrl, prepares it asynchronously
 * and posts an ongoing notification; onPrepared then starts playback. The state field mirrors the
 * player as IDLE, PLAYING, PAUSED or STOPPED. Binder calls and player callbacks update it, and
 * each change of playback status is announced with a MusicPlayerEvent on EventBus. close releases
 * the player and clears the list, position, type id and notification.
 */
package com.mireno.wedding.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.mireno.wedding.R;
import com.mireno.wedding.activity.MusicPlayerActivity;
import com.mireno.wedding.event.MusicPlayerEvent;
import com.mireno.wedding.manager.WeddingManager;
import com.mireno.wedding.model.MusicInfo;
import com.mireno.wedding.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MusicService extends AbsService implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Used only as the message code that pause, stop and close remove from mainHandler.
	 */
	public static final int TEST_DURATION_TIME = 1000;
	
	public static final int STATE_IDLE = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_STOPPED = 4;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * -1 while nothing is open; close resets it to -1.
	 */
	private int selectedPosition = -1;
	
	private List<MusicInfo> musicList;
	
	private int state = STATE_IDLE;
	
	private String musicTypeId;
	
	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}
	
	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Debug.o(new Exception());
		// Every bind gets the same stub, so all clients share one player and one state.
		return mBinder;
	}
	
	private final IMusicService.Stub mBinder = new IMusicService.Stub() {

		@Override
		public void open(int pos) throws RemoteException {
			MusicService.this.open(pos);
		}

		@Override
		public void start() throws RemoteException {
			// The state guard makes a second start while already playing do nothing.
			if (null != mediaPlayer && state != STATE_PLAYING) {
				mediaPlayer.start();
				state = STATE_PLAYING;
			}
		}

		@Override
		public void pause() throws RemoteException {
			if (null != mediaPlayer) {
				mediaPlayer.pause();
				// Set to PAUSED whatever the previous state was, as long as a player exists.
				state = STATE_PAUSED;
				mainHandler.removeMessages(TEST_DURATION_TIME);
			}
		}

		@Override
		public void stop() throws RemoteException {
			if (null != mediaPlayer) {
				mediaPlayer.stop();
				state = STATE_STOPPED;
				mainHandler.removeMessages(TEST_DURATION_TIME);
			}
		}

		@Override
		public void close() throws RemoteException {
			if (null != mediaPlayer) {
				// reset then release frees the native player; nulling it turns later binder calls
				// into no-ops through their null checks.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				notificationManager.cancel(0);
				musicTypeId = null;
				musicList = null;
				selectedPosition = -1;
				state = STATE_IDLE;
				mainHandler.removeMessages(TEST_DURATION_TIME);
				// Posted so that listening screens refresh after playback is torn down.
				EventBus.getDefault().post(new MusicPlayerEvent());
			}
		}
		
		@Override
		public int getSelectedPosition() throws RemoteException {
			return selectedPosition;
		}
		
		@Override
		public int getCurrentPosition() throws RemoteException {
			// Returns 0 while no player exists, as getDuration does.
			return null != mediaPlayer ? mediaPlayer.getCurrentPosition() : 0;
		}

		@Override
		public int getDuration() throws RemoteException {
			return null != mediaPlayer ? mediaPlayer.getDuration() : 0;
		}

		@Override
		public int getState() throws RemoteException {
			return state;
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return null != mediaPlayer ? mediaPlayer.isPlaying() : false;
		}

		@Override
		public void seekTo(int msec) throws RemoteException {
			if (null != mediaPlayer) {
				mediaPlayer.seekTo(msec);
			}
		}

		@Override
		public String getName() throws RemoteException {
			// Reads the entry at selectedPosition; returns null when no list is loaded.
			return null != musicList ? musicList.get(selectedPosition).name : null;
		}
		@Override
		public String getFrom() throws RemoteException {
			return null != musicList ? musicList.get(selectedPosition).from : null;
		}

		@Override
		public void setMusicTypeId(String mtid) throws RemoteException {
			musicTypeId = mtid;
		}

		@Override
		public String getMusicTypeId() throws RemoteException {
			return musicTypeId;
		}

		@Override
		public void notifyOutgoing() throws RemoteException {
			notifyOutgoning();
		}
	};
	
	private void open(int pos) {
		// The list is re-read on every open, so pos indexes the list as it is at that moment.
		musicList = WeddingManager.getMusicList();
		selectedPosition = pos;
		// Any previous player is fully released before a new one is built, so only one player
		// exists at a time.
		if (null != mediaPlayer) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Stays IDLE until onPrepared switches it to PLAYING.
		state = STATE_IDLE;
		Debug.o(new Exception(), "pos = " + pos);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
        	mediaPlayer.setDataSource(musicList.get(selectedPosition).playUrl);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			// Returns at once; playback begins in onPrepared.
			mediaPlayer.prepareAsync();
			// The notification appears before preparation finishes, and only if setDataSource did
			// not throw.
			notifyOngoing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void notifyOngoing() {
		Intent intent = new Intent(this, MusicPlayerActivity.class);
		//如果要跳转的Activity已经在栈中则清除它之上的所有Activity。
		//将要跳转的Activity处于一个新的栈中启动，此时如果该Activity已经存在于一个栈中，则不会创建新的，
		//而是将那个Activity所在的栈转到前台（其实就是该Activity所在的Task置顶），只有Activity的taskAffinity属性和要启动
		//的Activity的taskAffinity属性相同（默认即为当前应用的包名）时才生效，否则就是创建一个新的task栈并将该Activity置于
		//这个新栈的栈底
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		// With FLAG_UPDATE_CURRENT, the existing PendingIntent with request code 0 gets this mtid
		// value.
		intent.putExtra("mtid", musicTypeId);
		Debug.o(new Exception(), "musicTypeId = " + musicTypeId);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);   
		//创建通知
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(false)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
                .setContentTitle(musicList.get(selectedPosition).name)
                .setContentText(musicList.get(selectedPosition).from)
                .setContentIntent(pendingIntent).getNotification();
		// ID 0 is the same notification that close and notifyOutgoing cancel.
		notificationManager.notify(0, notification);
	}
	
	private void notifyOutgoning() {
		//将此通知取消发布，参数为要取消的NOTIFICATION的ID号
		notificationManager.cancel(0);
	}
	
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Debug.o(new Exception(), "percent : " + percent);
	}

	public void onCompletion(MediaPlayer mp) {
		Debug.o(new Exception(), "----------onCompletion-----------");
		// Completion sets PAUSED, not STOPPED, so the start guard lets a later start play again.
		state = STATE_PAUSED;
		EventBus.getDefault().post(new MusicPlayerEvent());
	}
	
	public void onPrepared(MediaPlayer mp) {
		Debug.o(new Exception());
		// Starts the player held in the field, which open set to the instance being prepared.
		mediaPlayer.start();
		state = STATE_PLAYING;
		EventBus.getDefault().post(new MusicPlayerEvent());
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Debug.o(new Exception(), "what : " + what + ", extra : " + extra);
		return false;
	}
}
