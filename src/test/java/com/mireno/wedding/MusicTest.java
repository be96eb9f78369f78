/*
 * Robolectric tests that drive the app from the home tab's music shortcut to the album grid and
 * then an album's player screen, and check what the music service and the notification manager
 * report. Each test builds a fresh AppHost and launches it before anything is tapped. host.top()
 * gives the current screen, and host.run(ms) lets that much of the clock pass and returns the
 * screen on top. The service is read through a separate binding of its own, made after the screen
 * under test has acted. Expected counts and track titles come from whatever album data the player
 * loads.
 */
package com.mireno.wedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.content.Context;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mireno.wedding.activity.MusicAlbumActivity;
import com.mireno.wedding.activity.MusicPlayerActivity;
import com.mireno.wedding.service.IMusicService;
import com.mireno.wedding.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Wedding music: the albums, the player screen and the music service behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private AppHost host;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		host = new AppHost();
		// The notification manager is read later to see what the player's playback has posted, and
		// whether back has cleared it.
		notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The launch must happen here, because openFirstAlbum starts by reading the home tab from
		// host.top().
		host.launchLater();
	}

	/** From the home tab's music shortcut to the albums, then an album's player. */
	private Activity openFirstAlbum() {
		host.top().findViewById(R.id.wedding_music).performClick();
		Activity albums = host.run(2000);
		assertTrue(albums instanceof MusicAlbumActivity);
		GridView grid = ((PullToRefreshGridView) albums.findViewById(R.id.album_view)).getRefreshableView();
		// The grid is expected to hold exactly 8 albums, so a change in the album data breaks
		// every test that opens one.
		assertEquals(8, grid.getAdapter().getCount());
		// A null view is enough here: only the position, 0, picks the album that is opened.
		grid.performItemClick(null, 0, 0);
		Activity player = host.run(2000);
		assertTrue(player instanceof MusicPlayerActivity);
		return player;
	}

	/** The music service, bound as the player screen binds it. */
	private IMusicService service() {
		// A one-slot array lets the anonymous connection store the binder it receives, since a
		// captured local cannot be reassigned.
		IMusicService[] service = new IMusicService[1];
		Context app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = IMusicService.Stub.asInterface(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback arrives through the host's looper, so without this run
		// service[0] would still be null when returned.
		host.run(100);
		return service[0];
	}

	@Test
	public void anAlbumsTracksLoadAndTheFirstPlaysWithItsNotification() throws Exception {
		Activity player = openFirstAlbum();
		ListView tracks = (ListView) player.findViewById(R.id.music_list);
		assertEquals(8, tracks.getAdapter().getCount());
		assertTrue(service().isPlaying());
		assertEquals("婚礼进行曲", ((TextView) player.findViewById(R.id.name)).getText().toString());
		// Index 0 assumes the player's notification is the only active one.
		assertEquals("婚礼进行曲", notifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));

		// Position 2 is the third track, so the service's selected position must become 2 and its
		// name must change to that track's title.
		tracks.performItemClick(null, 2, 2);
		host.run(300);
		assertEquals(2, service().getSelectedPosition());
		assertEquals("梦中的婚礼", service().getName());
		assertTrue(service().isPlaying());
	}

	@Test
	public void pauseAndPlaySwitchTheStateAndBackStopsIt() throws Exception {
		Activity player = openFirstAlbum();
		player.findViewById(R.id.play_pause).performClick();
		assertFalse(service().isPlaying());
		player.findViewById(R.id.play_pause1).performClick();
		assertTrue(service().isPlaying());

		// Back stops playback fully: the service returns to STATE_IDLE, forgets the track name and
		// removes its notification.
		player.onBackPressed();
		assertTrue(host.run(500) instanceof MusicAlbumActivity);
		assertEquals(MusicService.STATE_IDLE, service().getState());
		assertFalse(service().isPlaying());
		assertNull(service().getName());
		assertEquals(0, notifications.getActiveNotifications().length);
	}

	/** Pressed before the player screen has bound the service, the controls and back leave it be. */
	@Test
	public void theControlsAndBackWorkBeforeTheServiceIsBound() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("mtid", "1");
		// The screen is built directly and no host.run follows, so the binding it starts has not
		// connected when the buttons are pressed.
		Activity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
		player.findViewById(R.id.play_pause).performClick();
		player.findViewById(R.id.back).performClick();
		assertTrue(player.isFinishing());
		// A second fresh screen is needed, because the first one is already finishing after its
		// back button.
		player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void aTrackThatEndedPlaysAgain() throws Exception {
		Activity player = openFirstAlbum();
		// Ten seconds of the host's clock must outlast the first track, which leaves the service
		// stopped at its end.
		host.run(10000);
		assertFalse(service().isPlaying());
		player.findViewById(R.id.play_pause).performClick();
		assertTrue(service().isPlaying());
	}
}
