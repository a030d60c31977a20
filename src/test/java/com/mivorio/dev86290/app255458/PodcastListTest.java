/*
 * Drives the podcast screen Podcast4720 end to end under Robolectric. Each test opens the screen
 * from the dashboard, and runPlaylistManager plays the system's part: it runs every intent sent to
 * Podcast4720_PlaylistManager and records its action, so tests can check the order of LOAD, EXPAND
 * and SAVE. setUp seeds the media reader shadow with the remote episode's tags, which feed the
 * duration, date, artist and album shown in the list, the share text and the saved playlist. The
 * saved playlist file sits in the app's private storage and survives leaveList and openList within
 * one test. Tests read it, rewrite it or damage it directly to check loading, staleness and
 * failure.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The podcast's episode list and its playlist (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
	/**
	 * Prefix of every playlist-manager action; runPlaylistManager strips it, so managerActions
	 * holds short names such as LOAD.
	 */
	private static final String MANAGER = "com.mivorio.dev86290.app255458.Podcast4720.PlaylistManager.action.";
	private static final String FILE = "Podcast4720_playlist.json";
	/**
	 * setUp registers the tags under exactly this string, so the episode only gets its metadata
	 * when the playlist refers to it with this same spelling.
	 */
	private static final String URL = "http://localhost:18731/episode-1.mp3";
	/** The actions the playlist manager was started with, in order. */
	private final List<String> managerActions = new ArrayList<String>();
	/**
	 * Controller of the podcast screen now open; leaveList drives it through pause, stop and
	 * destroy.
	 */
	private ActivityController<Podcast4720> list;

	@Before
	public void setUp() {
		// The services bind for real, as on a device.
		System.setProperty("robolectric.bindRealServices", "true");
		// The device's media reader: what it finds in the remote episode's tags.
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		// Year, artist and album later show up in the row's date, the share text and the saved
		// playlist.
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_YEAR, "2015");
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Talks");
	}

	@After
	public void tearDown() {
		// Cleared so the property set in setUp does not carry over to tests that run later in the
		// same JVM.
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Opens the podcast from its dashboard row and lets the playlist manager do what the list asks of it. */
	private Podcast4720 openList() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// Row 5 of the dashboard starts the podcast; the recorded intent is replayed so the screen
		// opens exactly as the dashboard asked.
		dashboard.getListView().performItemClick(null, 5, 5);
		list = Robolectric.buildActivity(Podcast4720.class, shadowOf(dashboard).getNextStartedActivity()).setup();
		// Manager work that the screen requested during setup only happens here.
		runPlaylistManager();
		return list.get();
	}

	/** Leaves the list, as the user does. */
	private void leaveList() {
		// Manager intents sent while closing are run and then cleared, so the next openList
		// records only its own actions.
		list.pause().stop().destroy();
		runPlaylistManager();
		managerActions.clear();
	}

	/** Runs each intent started for the playlist manager, as the system would, and delivers its broadcasts. */
	private void runPlaylistManager() {
		// Idling first runs posted main-thread work, so services started from those callbacks are
		// already queued.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains the started-service queue until it is empty; handling one intent can start
		// another, which this loop then picks up. Intents for other services are taken off the
		// queue and dropped.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(Podcast4720_PlaylistManager.class.getName())) {
				managerActions.add(intent.getAction().substring(MANAGER.length()));
				// handleIntent runs the intent service's work synchronously on this thread instead
				// of on a worker thread.
				Robolectric.buildIntentService(Podcast4720_PlaylistManager.class, intent).create().handleIntent();
				// Delivers the manager's broadcasts so the screen updates before the next queued
				// intent runs.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Fills a standalone menu through the screen's own onCreateOptionsMenu so tests can look up
	 * and select its items.
	 */
	private static Menu optionsMenu(Podcast4720 podcast) {
		Menu menu = new MenuBuilder(podcast);
		podcast.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * A screen only 200dp high gives the two-row list room to scroll, so setSelection(1) can
	 * really move the first visible row.
	 */
	@Test
	@Config(qualifiers = "w320dp-h200dp")
	public void theListShowsEveryEpisodeAndComesBackToItsScrollPosition() {
		Podcast4720 podcast = openList();
		ListView list = podcast.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The remote episode is marked paused at 30000 ms before its row is built, so the row's
		// status comes from this cache state.
		podcast.audioCacheService.putItem(URL, CacheState.PAUSED);
		podcast.audioCacheService.putInt(URL, 30000);
		View remote = list.getAdapter().getView(0, null, list);
		assertEquals("Episode 1", text(remote, R.id.title));
		// The tagged duration of 65000 ms is shown as 1:05, ahead of the description.
		assertEquals("1:05 - The first episode of the podcast.", text(remote, R.id.description));
		String date = text(remote, R.id.date);
		// The date must contain the tagged year 2015 but be formatted, not the bare year.
		assertTrue(date, date.contains("2015") && !date.equals("2015"));
		// 30000 of 65000 ms is 46.15 percent, so the row shows 46% next to the position 0:30.
		assertEquals("Paused at 0:30 (46%)", text(remote, R.id.status));
		View bundled = list.getAdapter().getView(1, null, list);
		assertEquals("Welcome", text(bundled, R.id.title));
		assertEquals("A short welcome that comes with the app.", text(bundled, R.id.description));

		list.setSelection(1);
		// Idling lets the list lay out at the new selection before its first visible position is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());
		leaveList();
		// The reopened screen comes back to row 1, so the scroll position outlives the destroyed
		// activity.
		ListView shown = openList().getListView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown.getFirstVisiblePosition());
	}

	@Test
	public void refreshExpandsAgainAndTheSavedPlaylistIsLoadedOnlyWhileFresh() throws Exception {
		Podcast4720 podcast = openList();
		// On the very first open no saved file exists, so LOAD is followed by EXPAND, which builds
		// the playlist and leaves the file written.
		assertEquals("[LOAD, EXPAND]", managerActions.toString());
		assertTrue(podcast.getFileStreamPath(FILE).exists());
		Menu menu = optionsMenu(podcast);
		podcast.onOptionsItemSelected(menu.findItem(R.id.refresh));
		// Refresh puts an action view on its item until the manager's work has run, and that work
		// then removes it.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		runPlaylistManager();
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertEquals(2, podcast.getListView().getAdapter().getCount());

		leaveList();
		Podcast4720 again = openList();
		// A second open finds a fresh file: LOAD succeeds and SAVE follows instead of EXPAND, and
		// the duration still comes through from the stored data.
		assertEquals("[LOAD, SAVE]", managerActions.toString());
		assertEquals("1:05 - The first episode of the podcast.", text(again.getListView().getAdapter().getView(0, null, null), R.id.description));

		leaveList();
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(podcast.getFileStreamPath(FILE).toPath()), "UTF-8"));
		// Moving the stored timestamp 25 hours, in milliseconds, into the past makes the file
		// stale, so the next open expands again as on first use.
		saved.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
		FileOutputStream out = podcast.openFileOutput(FILE, Context.MODE_PRIVATE);
		out.write(saved.toString().getBytes("UTF-8"));
		out.close();
		openList();
		assertEquals("[LOAD, EXPAND]", managerActions.toString());
	}

	@Test
	public void tappingAnEpisodeOpensItWithThePlaylist() {
		Podcast4720 podcast = openList();
		podcast.getListView().performItemClick(null, 1, 1);
		Intent intent = shadowOf(podcast).getNextStartedActivity();
		assertEquals(Podcast4720_Episode.class.getName(), intent.getComponent().getClassName());
		// TRACK_INDEX 1 is the bundled Welcome episode, the second row.
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
		// The playlist is not carried in the intent; the episode screen reaches the very same
		// object through the manager's static getLoadedPlaylist.
		assertSame(podcast.playlist, Podcast4720_PlaylistManager.getLoadedPlaylist());
		Podcast4720_Episode episode = Robolectric.buildActivity(Podcast4720_Episode.class, intent).setup().get();
		assertEquals("Welcome", text(episode.getWindow().getDecorView(), R.id.title_text));

		// Started without a track to show, the screen still prepares its menu, with nothing to download.
		Podcast4720_Episode bare = Robolectric.buildActivity(Podcast4720_Episode.class, new Intent(podcast, Podcast4720_Episode.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = new MenuBuilder(bare);
		bare.onCreateOptionsMenu(menu);
		bare.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.download).isVisible());
	}

	@Test
	public void sharingAnEpisodeFromItsContextMenuSendsWhatOneListensTo() {
		Podcast4720 podcast = openList();
		ListView list = podcast.getListView();
		// A long press on the first row, the remote episode, opens its context menu as an
		// AlertDialog list.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Share is the last entry, so its position is the item count minus one.
		int share = items.getCount() - 1;
		assertEquals("Share", items.getAdapter().getItem(share).toString());
		shadowOf(menu).clickOnItem(share);
		Intent sent = shadowOf(podcast).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The text carries the title, album, artist, a formatted date ending in the year 2015 and
		// the episode's URL; the date part is matched loosely, as in the list row.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).matches("Listening to Episode 1 \\(Talks, Ann, .*2015\\) " + URL));
	}

	@Test
	public void repeatModeFromTheMenuReachesPlaylistAndPlayerAndThePlayModeIsKept() {
		Podcast4720 podcast = openList();
		Menu menu = optionsMenu(podcast);
		// A single menu choice must set the repeat mode on both the playlist and the audio service
		// and announce it in a toast.
		podcast.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, podcast.playlist.getRepeatMode());
		assertEquals(RepeatMode.ALL_TRACKS, podcast.audioService.getRepeatMode());
		assertEquals("Repeating all episodes", ShadowToast.getTextOfLatestToast());

		podcast.onOptionsItemSelected(menu.findItem(R.id.preferences));
		Intent intent = shadowOf(podcast).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), intent.getComponent().getClassName());
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get();
		// With nothing stored yet, the play mode reads as STREAM.
		assertEquals(StreamMode.STREAM, PodcastPreferences.getPlayMode(preferences));
		((ListPreference) preferences.findPreference("play_mode")).setValue("DOWNLOAD_AND_PLAY");
		assertEquals(StreamMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getStreamMode(podcast));
	}

	@Test
	public void theShuffleIndicatorTurnsShuffleOnAndOffWithItsMessage() {
		Podcast4720 podcast = openList();
		// performClick returns true only when a click listener is set, so this also checks that
		// the indicator box is wired.
		assertTrue(podcast.findViewById(R.id.indicator_shuffle_box).performClick());
		assertEquals(ShuffleMode.SHUFFLE, podcast.playlist.getShuffleMode());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertTrue(podcast.findViewById(R.id.indicator_shuffle_box).performClick());
		assertEquals(ShuffleMode.SEQUENTIAL, podcast.playlist.getShuffleMode());
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSavedPlaylistReadsBackAsItWasAndAMissingFileIsNotFound() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Four parallel arrays describe the two tracks, one entry per track in each; in the last
		// array, REMOTE_FILE and ASSET decide whether a track is cacheable or an asset.
		Playlist playlist = new PlaylistBuilder("id", "Podcast4720/list").setCurrentTrackIndex(1).setRepeatMode(RepeatMode.ONE_TRACK)
				.addTracks(new String[] { URL, "welcome.wav" }, new String[] { "A", "B" }, new String[] { "a", "b" }, new String[] { "REMOTE_FILE", "ASSET" })
				.build();
		try {
			// Loading before anything is written must throw FileNotFoundException; the catch does
			// not cover the AssertionError below, so reaching that line fails the test.
			new PlaylistCache().load(context, FILE);
			throw new AssertionError("no file to load");
		} catch (FileNotFoundException expected) {
		}
		DataOutputStream out = new DataOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE));
		PlaylistCache written = new PlaylistCache(playlist);
		written.write(out);
		out.close();
		PlaylistCache cache = new PlaylistCache();
		cache.load(context, FILE);
		// The written cache must round-trip: state DONE, the same timestamp, and a Playlist
		// rebuilt from it that matches the original.
		assertEquals(LoadState.DONE, cache.state);
		assertEquals(written.timestamp, cache.timestamp);
		Playlist read = new Playlist(cache, context);
		assertTrue(read.matches(playlist));
		assertEquals(1, read.getCurrentIndex());
		assertEquals(RepeatMode.ONE_TRACK, read.getRepeatMode());
		// The folder reads back as Podcast4720, the part of the path Podcast4720/list before the
		// slash.
		assertEquals("Podcast4720", read.getFolder());
		// The tagged duration of 65000 ms reads back as 65, in whole seconds.
		assertEquals(65, read.getItem(0).getDuration());
		assertEquals("2015", read.getItem(0).getPubDate());
		assertTrue(read.getItem(0).isCacheable());
		assertTrue(read.getItem(1).isAsset());
		// indexOfFile finds a track by its file name, so welcome.wav is at 1.
		assertEquals(1, read.indexOfFile("welcome.wav"));
	}

	@Test
	public void aDamagedPlaylistFileIsExpandedAgain() throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(FILE, Context.MODE_PRIVATE);
		// A JSON object cut off after its first key cannot be parsed, so loading fails.
		out.write("{\"timestamp\":".getBytes("UTF-8"));
		out.close();
		Podcast4720 podcast = openList();
		// A failed load falls back to EXPAND, and the list still shows both episodes.
		assertEquals("[LOAD, EXPAND]", managerActions.toString());
		assertEquals(2, podcast.getListView().getAdapter().getCount());
		Intent notLoaded = null;
		// Keeps the last PLAYLIST_NOT_LOADED broadcast; if none was sent, notLoaded stays null and
		// the assertion below fails with a NullPointerException.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (sent.getAction().endsWith("PLAYLIST_NOT_LOADED")) notLoaded = sent;
		}
		assertEquals("ERROR_LOADING", notLoaded.getStringExtra("com.mivorio.dev86290.app255458.PlaylistManager.extra.STATUS"));
	}
}
