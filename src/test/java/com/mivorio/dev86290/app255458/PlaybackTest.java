/*
 * Exercises podcast playback across the Podcast4720 list, the Podcast4720_Episode screen and
 * AudioService without a real device player. ShadowMediaPlayer gives every data source one minute
 * of audio, and the services that the screens bind are created up front and registered as bind
 * targets. Under Robolectric nothing runs started services, so run() does it, passing intents to
 * the single AudioService controller or to a fresh Podcast4720_PlaylistManager and idling the main
 * looper after each. play() advances looper time first, so playback progress, completion and
 * scheduled errors take place. Menus are built and dispatched by hand, and the last test drives
 * PlayerController directly.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Podcast playback (issue 5): AudioService driven from the episode list and the episode screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Prefix of the app's action, broadcast and extra names.
	 */
	private static final String P = "com.mivorio.dev86290.app255458.";
	private static final String EPISODE = "http://localhost:18731/episode-1.mp3";
	/**
	 * Group ids of context-menu entries, matched by pickOnList against getGroupId.
	 */
	private static final int PLAY = 15, STREAM = 14, REWIND = 18;
	private final Application app = RuntimeEnvironment.getApplication();
	/** What the device's player finds in each source the screens play: a minute of audio. */
	private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
	private ServiceController<AudioService> audio;
	private AudioCacheService cache;

	@Before
	public void setUp() {
		// Every source, stream URL or file descriptor alike, gets the same media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> media);
		// The instance is kept so tests can read the positions it stores.
		cache = bindable(AudioCacheService.class, "AudioCache.action.START").get();
		// The controller is kept so that run() sends start commands to the same service the
		// screens are bound to.
		audio = bindable(AudioService.class, "audio.action.START", "audio.action.PLAY");
	}

	/** As at a process start, the services the screens bind are made when first bound. */
	private <T extends Service> ServiceController<T> bindable(Class<T> type, String... actions) {
		// create() runs onCreate once; every registered action returns this one instance's binder.
		ServiceController<T> service = Robolectric.buildService(type).create();
		for (String action : actions) {
			Intent intent = new Intent(P + action, null, app, type);
			// A bindService call whose intent matches this action and class receives this
			// component and binder.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
		}
		return service;
	}

	/** Does what the system does: hands the started services their intents and runs the main looper. */
	private void run() {
		// Lets posted work that may start services run before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each intent is removed as it is read, and commands may start further services, which
		// later turns of the loop pick up; intents for any other service are dropped.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AudioService.class.getName())) {
				audio.withIntent(intent).startCommand(0, 0);
			} else if (name.equals(Podcast4720_PlaylistManager.class.getName())) {
				// A new IntentService for each intent, with handleIntent running synchronously.
				Robolectric.buildIntentService(Podcast4720_PlaylistManager.class, intent).create().handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void play(Duration time) {
		// Moves the main looper's clock, which the shadow player's playback follows, then hands
		// over any services started meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		run();
	}

	private Podcast4720 openList() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		int row = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Podcast4720");
		// The view is null; position and id both carry the row index.
		dashboard.getListView().performItemClick(null, row, row);
		Podcast4720 list = Robolectric.buildActivity(Podcast4720.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		run();
		return list;
	}

	private Podcast4720_Episode openEpisode(Podcast4720 list, int index) {
		list.getListView().performItemClick(null, index, index);
		// Built from the intent the list recorded when the row was clicked.
		Podcast4720_Episode episode = Robolectric.buildActivity(Podcast4720_Episode.class, shadowOf(list).getNextStartedActivity()).setup().get();
		run();
		return episode;
	}

	/** Long-presses a row of the list and picks the entry of the given action. */
	private void pickOnList(Podcast4720 list, int index, int action) {
		// The list fills the menu for the given row through AdapterContextMenuInfo, whose target
		// view is null.
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, index, index));
		for (int i = 0; i < menu.size(); i++) {
			// Matched by group id, not item id; if no entry matches, the test fails.
			if (menu.getItem(i).getGroupId() == action) {
				list.onContextItemSelected(menu.getItem(i));
				run();
				return;
			}
		}
		fail("no menu entry " + action);
	}

	/** Picks an item of the screen's options menu, as shown. */
	private void pickOption(Activity screen, int id) {
		// The screens' menu callbacks take ActionBarSherlock's Menu, hence the casts to each
		// concrete screen.
		Menu menu = new MenuBuilder(screen);
		if (screen instanceof Podcast4720) {
			((Podcast4720) screen).onCreateOptionsMenu(menu);
			((Podcast4720) screen).onPrepareOptionsMenu(menu);
			// onPrepareOptionsMenu has just run, so visibility reflects the current playback
			// state, and a hidden option fails the test instead of being clicked.
			assertTrue(menu.findItem(id).isVisible());
			((Podcast4720) screen).onOptionsItemSelected(menu.findItem(id));
		} else {
			((Podcast4720_Episode) screen).onCreateOptionsMenu(menu);
			((Podcast4720_Episode) screen).onPrepareOptionsMenu(menu);
			assertTrue(menu.findItem(id).isVisible());
			((Podcast4720_Episode) screen).onOptionsItemSelected(menu.findItem(id));
		}
		run();
	}

	private void click(Activity screen, int id) {
		// performClick returns true only when a click listener ran.
		assertTrue(screen.findViewById(id).performClick());
		run();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The row's play marker, as the resource it shows, or 0 when hidden. */
	private static int marker(Podcast4720 list, int index) {
		// A fresh row from the adapter with no recycled view, so the marker reflects current
		// state; getCreatedFromResId gives the drawable's resource id.
		ImageView marker = (ImageView) list.getListAdapter().getView(index, null, list.getListView()).findViewById(R.id.play_marker);
		return marker.getVisibility() == View.VISIBLE ? shadowOf(marker.getDrawable()).getCreatedFromResId() : 0;
	}

	private MediaPlayer device() {
		// The device MediaPlayer wrapped by the service's player controller.
		return audio.get().player.player;
	}

	@Test
	public void streamingFromTheListPlaysTheEpisodeAndMarksItsRow() {
		Podcast4720 list = openList();
		pickOnList(list, 0, STREAM);
		assertTrue(audio.get().isPlaying());
		// Streaming from the list sets the episode URL itself as the data source.
		assertEquals(DataSource.toDataSource(EPISODE), shadowOf(device()).getDataSource());
		assertEquals(R.drawable.indicator_playing, marker(list, 0));
		assertEquals(0, marker(list, 1));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent state = null;
		for (Intent intent : sent) {
			// Only the last STATE_CHANGED broadcast is kept; earlier ones are overwritten.
			if ((P + "broadcast.STATE_CHANGED").equals(intent.getAction())) state = intent;
		}
		assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
		assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
	}

	@Test
	public void playOnTheEpisodeScreenShowsPauseTheTimeAndTheSeekBar() {
		Podcast4720_Episode episode = openEpisode(openList(), 1);
		assertEquals("Welcome", text(episode, R.id.title_text));
		click(episode, R.id.play);
		assertTrue(audio.get().isPlaying());
		// Unlike streaming from the list, playing from the episode screen sets a file descriptor
		// source.
		assertEquals(DataSourceType.FILE_DESCRIPTOR, audio.get().player.sourceType);
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals("Playing", text(episode, R.id.status_text));
		assertEquals(60000, ((SeekBar) episode.findViewById(R.id.seekbar)).getMax());
		// 60000 ms is shown as minutes and seconds, "1:00".
		assertEquals("1:00", text(episode, R.id.time_total));
		play(Duration.ofMillis(5500));
		// 5500 ms shows as "0:05": partial seconds are dropped.
		assertEquals("0:05", text(episode, R.id.time_current));
		// The progress may be up to 999 ms off 5000, since the bar need not be updated at the
		// exact moment.
		assertEquals(5000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress(), 999);
	}

	@Test
	public void theListPausesRewindsStopsAndMovesToThePreviousAndNextEpisode() {
		Podcast4720 list = openList();
		click(list, R.id.play);
		assertEquals(0, audio.get().getCurrentIndex());
		assertTrue(audio.get().isPlaying());
		play(Duration.ofSeconds(10));
		click(list, R.id.pause);
		assertTrue(audio.get().isPaused());
		assertEquals(R.drawable.indicator_paused, marker(list, 0));
		pickOnList(list, 0, REWIND);
		// Rewinding while paused returns the position to 0.
		assertEquals(0, audio.get().getPosition());
		click(list, R.id.stop);
		assertTrue(audio.get().isIdle());
		// After stop, the row keeps its current-track marker rather than losing it.
		assertEquals(R.drawable.indicator_current_track, marker(list, 0));
		// next from the idle state starts playing index 1.
		click(list, R.id.next);
		assertEquals(1, audio.get().getCurrentIndex());
		assertTrue(audio.get().isPlaying());
		assertEquals(R.drawable.indicator_playing, marker(list, 1));
		click(list, R.id.prev);
		assertEquals(0, audio.get().getCurrentIndex());
		assertTrue(audio.get().isPlaying());
	}

	@Test
	public void theEpisodeScreenPausesWithABlinkingTimeRewindsAndStops() {
		Podcast4720_Episode episode = openEpisode(openList(), 0);
		click(episode, R.id.play);
		play(Duration.ofSeconds(3));
		click(episode, R.id.pause);
		assertTrue(audio.get().isPaused());
		assertEquals("Paused", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		View time = episode.findViewById(R.id.time_current);
		// While paused the current time blinks: hidden after 500 ms and shown again after another
		// 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, time.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, time.getVisibility());
		pickOption(episode, R.id.rewind);
		assertEquals(0, audio.get().getPosition());
		assertEquals("0:00", text(episode, R.id.time_current));
		pickOption(episode, R.id.stop);
		assertTrue(audio.get().isIdle());
		assertEquals("", text(episode, R.id.status_text));
	}

	@Test
	public void draggingTheSeekBarSeeksAndTheEpisodeResumesThere() {
		Podcast4720_Episode episode = openEpisode(openList(), 0);
		click(episode, R.id.play);
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a drag by the user would.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		run();
		assertEquals(30000, device().getCurrentPosition());
		assertEquals("0:30", text(episode, R.id.time_current));
		// The position is also stored in AudioCacheService under the episode URL.
		assertEquals(30000, cache.getInt(EPISODE));
		click(episode, R.id.pause);
		click(episode, R.id.play);
		assertTrue(audio.get().isPlaying());
		// Resumes within 999 ms of where the seek left it.
		assertEquals(30000, audio.get().getPosition(), 999);
	}

	@Test
	public void goToCurrentTrackOpensThePlayingEpisodeOnBothScreens() {
		Podcast4720 list = openList();
		pickOnList(list, 0, STREAM);
		pickOption(list, R.id.goto_current_track);
		Intent shown = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast4720_Episode.class.getName(), shown.getComponent().getClassName());
		// TRACK_INDEX 0 is the row that was streamed.
		assertEquals(0, shown.getIntExtra("TRACK_INDEX", -1));

		Podcast4720_Episode episode = openEpisode(list, 1);
		assertEquals("Welcome", text(episode, R.id.title_text));
		// On the episode screen the option switches the same screen from "Welcome" to the playing
		// episode, with pause shown because it is playing.
		pickOption(episode, R.id.goto_current_track);
		assertEquals("Episode 1", text(episode, R.id.title_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void aPlaybackErrorReachesBothScreensAsItsMessage() {
		// A server-died error is scheduled at 2000 ms of playback, so the 3 seconds below pass it.
		media.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		Podcast4720 list = openList();
		Podcast4720_Episode episode = openEpisode(list, 0);
		click(episode, R.id.play);
		assertTrue(audio.get().isPlaying());
		play(Duration.ofSeconds(3));
		assertTrue(audio.get().isIdle());
		// The list shows the error in the track title, formatted with the episode's name.
		assertEquals(app.getString(R.string.error_playing_track, "Episode 1"), text(list, R.id.track_title));
		assertEquals("Error", text(episode, R.id.status_text));
	}

	@Test
	public void atTheEndOfAnEpisodeTheRepeatModeChoosesWhatPlaysNext() {
		Podcast4720 list = openList();
		// Each click cycles the mode: ONE_TRACK, then ALL_TRACKS, then OFF.
		click(list, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, audio.get().getRepeatMode());
		pickOnList(list, 1, PLAY);
		// 61 s passes the 60 s end once; with ONE_TRACK index 1 starts again.
		play(Duration.ofSeconds(61));
		assertEquals(1, audio.get().getCurrentIndex());
		assertTrue(audio.get().isPlaying());

		click(list, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, audio.get().getRepeatMode());
		// With ALL_TRACKS the track after index 1 is index 0, so playback wraps to the start of
		// the list.
		play(Duration.ofSeconds(60));
		assertEquals(0, audio.get().getCurrentIndex());
		assertTrue(audio.get().isPlaying());

		click(list, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, audio.get().getRepeatMode());
		// With OFF, the end of index 0 moves on to index 1, and the end of index 1 leaves the
		// service idle with row 1 still marked as current.
		play(Duration.ofSeconds(60));
		assertEquals(1, audio.get().getCurrentIndex());
		play(Duration.ofSeconds(60));
		assertTrue(audio.get().isIdle());
		assertEquals(R.drawable.indicator_current_track, marker(list, 1));
	}

	@Test
	public void losingTheAudioFocusPausesUntilItComesBack() {
		Podcast4720 list = openList();
		pickOnList(list, 0, STREAM);
		AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener from the last focus request, which the service made when playback started.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(manager).getLastAudioFocusRequest().listener;
		// A transient loss pauses playback, and the gain below resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		run();
		assertTrue(audio.get().isPaused());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		run();
		assertTrue(audio.get().isPlaying());
	}

	@Test
	public void thePlayerRefusesCommandsItsStateDoesNotAllowAndResetsAfterRelease() throws Exception {
		PlayerController player = new PlayerController();
		// A fresh controller is idle: START is refused, and calling start() anyway throws
		// IllegalStateException.
		assertFalse(player.isCommandAllowed(PlayerCommand.START));
		try {
			player.start();
			fail("started an idle player");
		} catch (IllegalStateException expected) {
		}
		// Without a source the duration is 0.
		assertEquals(0, player.getDuration());
		player.setDataSource(EPISODE);
		// A URL source counts as streaming, and setDataSource alone already moves the player into
		// Preparing, where SEEK_TO is refused.
		assertTrue(player.isStreamingSource());
		assertFalse(player.isCommandAllowed(PlayerCommand.SEEK_TO));
		assertEquals(PlayerState.Preparing, PlayerState.of(player.state));
		// A second release does not throw, and resetPlayer brings the state back to IDLE.
		player.release();
		player.release();
		player.resetPlayer();
		assertEquals(MediaPlayerState.IDLE, player.state);
		player.setDataSource(EPISODE);
		player.prepareAsync();
		// Idling the looper lets the prepare finish, giving PREPARED and the media's 60000 ms
		// duration.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaPlayerState.PREPARED, player.state);
		assertEquals(60000, player.getDuration());
	}
}
