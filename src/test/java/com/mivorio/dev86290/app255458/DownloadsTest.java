/*
 * Robolectric tests of podcast downloads, playback from the cached file, and the audio cache,
 * driven from Dashboard_000 through Podcast4720 and Podcast4720_Episode. LocalHost serves a file
 * of seeded random bytes from a temporary folder. The services the screens bind are created up
 * front and registered for bindService; started services are created on first start. waitFor
 * stands in for the system by idling the main looper and delivering start intents while polling a
 * condition. Tests read status texts, compare the cached file byte for byte, look for leftover
 * .part files, and save and restore the cache across a simulated process end.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Podcast downloads and the audio cache (issue 6), from the dashboard, against LocalHost serving the episode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Prefix of the action names in the intents that bind services.
	 */
	private static final String P = "com.mivorio.dev86290.app255458.";
	/**
	 * Its port must match the one LocalHost is given in setUp.
	 */
	private static final String EPISODE = "http://localhost:18731/episode-1.mp3";
	/**
	 * Context menu values; pick() matches each against both the item's group and its id.
	 */
	private static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13, DELETE = 19;

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name; removing an entry stands for that service ending, and start() then
	 * makes a new one.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Seed 6 gives the same 64 KiB every run; it becomes the served file and the expected
	 * download.
	 */
	private final byte[] audio = new byte[64 * 1024];
	private LocalHost host;
	/**
	 * Rises across every startCommand, so each start gets a distinct id.
	 */
	private int startId;

	@Before
	public void setUp() throws IOException {
		// Reports external storage as mounted for code that checks it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new Random(6).nextBytes(audio);
		Files.write(new File(folder.getRoot(), "episode-1.mp3").toPath(), audio);
		host = new LocalHost(18731, folder.getRoot());
		// Content type sent for the episode path; one test swaps in an HTML type.
		host.types.put("/episode-1.mp3", "audio/mpeg");
		bootServices();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** As at a process start, the services that the screens bind are made when first bound. */
	private void bootServices() {
		bindable(AudioCacheService.class, "AudioCache.action.START");
		bindable(AudioService.class, "audio.action.START", "audio.action.PLAY");
	}

	private void bindable(Class<? extends Service> type, String... actions) {
		// Created but not started; the binder from onBind is handed out for each listed action's
		// intent.
		ServiceController<? extends Service> service = Robolectric.buildService(type).create();
		services.put(type.getName(), service);
		for (String action : actions) {
			Intent intent = new Intent(P + action, null, app, type);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
		}
	}

	/** Does what the system does meanwhile: runs the main looper and hands each started service its intent. */
	private void waitFor(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of about 20 ms, roughly 10 s, before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every started-service intent, including any queued by the starts in this same
			// loop.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) start(intent);
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) services.put(name, service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
		// Read before the start, so only a stopSelf caused by this start can end the service
		// below.
		boolean stopped = shadowOf(service.get()).isStoppedBySelf();
		service.withIntent(intent).startCommand(0, ++startId);
		// stopSelf() while starting ends the service there and then, as on a device
		if (!stopped && shadowOf(service.get()).isStoppedBySelf() && shadowOf(service.get()).getStopSelfId() != startId) services.remove(name).destroy();
	}

	private ActivityController<Podcast4720> openList() throws Exception {
		// Opens the list the way a user would: Dashboard_000 is set up, the Podcast4720 row is
		// found by class name and tapped, and the started intent builds the list.
		ActivityController<Dashboard_000> dashboard = Robolectric.buildActivity(Dashboard_000.class).setup();
		int row = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Podcast4720");
		dashboard.get().getListView().performItemClick(null, row, row);
		ActivityController<Podcast4720> list = Robolectric.buildActivity(Podcast4720.class, shadowOf(dashboard.get()).getNextStartedActivity()).setup();
		// The list is ready once it has rows and its audio cache service is bound.
		waitFor(() -> list.get().getListAdapter() != null && list.get().getListAdapter().getCount() > 0 && list.get().audioCacheService != null);
		return list;
	}

	private ActivityController<Podcast4720_Episode> openEpisode(Podcast4720 list) throws Exception {
		// Tests treat row 0 as EPISODE.
		list.getListView().performItemClick(null, 0, 0);
		ActivityController<Podcast4720_Episode> episode = Robolectric.buildActivity(Podcast4720_Episode.class, shadowOf(list).getNextStartedActivity()).setup();
		waitFor(() -> episode.get().audioCache != null);
		return episode;
	}

	/** Long-presses a view and picks the entry of the given action (the id on the episode screen, the group on the list). */
	private static void pick(Activity screen, View view, ContextMenu.ContextMenuInfo info, int action) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The screen fills the menu as on a long press, and the first item matching by group or id
		// is selected.
		screen.onCreateContextMenu(menu, view, info);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == action || menu.getItem(i).getItemId() == action) {
				screen.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		fail("no menu entry " + action);
	}

	private static void pickOnList(Podcast4720 list, int action) {
		// Position 0, so list actions act on the first episode.
		pick(list, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0), action);
	}

	private static void pickOnEpisode(Podcast4720_Episode episode, int action) {
		pick(episode, episode.findViewById(R.id.buttons), null, action);
	}

	private static String rowStatus(Podcast4720 list) {
		// A fresh row from getView reflects the adapter's current data rather than a stale child
		// view.
		View row = list.getListAdapter().getView(0, null, list.getListView());
		return ((TextView) row.findViewById(R.id.status)).getText().toString();
	}

	private static String status(Activity episode) {
		return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
	}

	/** The partial files that downloads left beside file. */
	private static String[] partials(File file) {
		return file.getParentFile().list((dir, name) -> name.endsWith(".part"));
	}

	private File cached(Podcast4720 list) {
		// The path the cache service gives for EPISODE; the file may not exist yet.
		return new File(list.audioCacheService.getPath(EPISODE));
	}

	@Test
	public void downloadOnTheEpisodeScreenShowsItsProgressThenDownloaded() throws Exception {
		// Slows the served pieces so the Queued and Downloading states last long enough to be
		// seen.
		host.pieceDelay = 300;
		Podcast4720 list = openList().get();
		Podcast4720_Episode episode = openEpisode(list).get();
		pickOnEpisode(episode, DOWNLOAD);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Queued", status(episode));
		View bar = episode.findViewById(R.id.download_progress);
		// The bar is visible only while bytes arrive, and is GONE once the status reads
		// Downloaded.
		waitFor(() -> status(episode).matches("Downloading .+ of .+") && bar.getVisibility() == View.VISIBLE);
		waitFor(() -> "Downloaded".equals(status(episode)));
		assertEquals(View.GONE, bar.getVisibility());
		assertArrayEquals(audio, Files.readAllBytes(cached(list).toPath()));
		assertEquals("Downloaded", rowStatus(list));
	}

	@Test
	public void downloadAndPlayOnTheListPlaysTheEpisodeFromItsFile() throws Exception {
		Podcast4720 list = openList().get();
		String file = Uri.fromFile(cached(list)).toString();
		// Robolectric's player can prepare only sources it knows; this registers the file URI with
		// a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
		pickOnList(list, DOWNLOAD_AND_PLAY);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Queued", rowStatus(list));
		AudioService player = (AudioService) services.get(AudioService.class.getName()).get();
		waitFor(() -> player.isPlaying());
		// The player's item keeps the web URL while its data source is the local file.
		assertEquals(EPISODE, player.getCurrentItem().getUri());
		assertEquals(DataSource.toDataSource(file), shadowOf(player.player.player).getDataSource());
		assertArrayEquals(audio, Files.readAllBytes(cached(list).toPath()));
	}

	@Test
	public void cancellingARunningDownloadLeavesNoFile() throws Exception {
		host.pieceDelay = 300;
		Podcast4720 list = openList().get();
		Podcast4720_Episode episode = openEpisode(list).get();
		pickOnEpisode(episode, DOWNLOAD);
		// Cancels only once the state is DOWNLOADING, so the cancel meets a running transfer.
		waitFor(() -> list.audioCacheService.getItemValue(EPISODE) == CacheState.DOWNLOADING);
		pickOnEpisode(episode, CANCEL);
		File file = cached(list);
		// Both the Cancelled status and the removal of partial files must happen; neither the file
		// nor a cache entry may remain.
		waitFor(() -> "Cancelled".equals(status(episode)) && partials(file).length == 0);
		assertFalse(file.exists());
		assertFalse(list.audioCacheService.isCached(EPISODE));
	}

	@Test
	public void downloadingAgainWhileTheCancelledTransferWaitsGetsTheWholeFile() throws Exception {
		CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
		// The first transfer is held on first and the second on second; releasing first before
		// second lets the cancelled transfer end while the new one is mid-file.
		host.hold = first;
		Podcast4720 list = openList().get();
		Podcast4720_Episode episode = openEpisode(list).get();
		View bar = episode.findViewById(R.id.download_progress);
		pickOnEpisode(episode, DOWNLOAD);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		pickOnEpisode(episode, CANCEL);
		waitFor(() -> "Cancelled".equals(status(episode)));
		host.hold = second;
		pickOnEpisode(episode, DOWNLOAD);
		// the second transfer has written its first piece; the cancelled one now gets its next piece and ends
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		first.countDown();
		waitFor(() -> "Cancelled".equals(status(episode)));
		second.countDown();
		// Waits until the status leaves Cancelled and Downloading, then requires Downloaded, the
		// full bytes and no partial file.
		waitFor(() -> !status(episode).matches("Cancelled|Downloading .+"));
		assertEquals("Downloaded", status(episode));
		assertArrayEquals(audio, Files.readAllBytes(cached(list).toPath()));
		assertEquals(0, partials(cached(list)).length);
	}

	@Test
	public void aCancelThatFindsNoDownloadRunningReportsNoError() throws Exception {
		Podcast4720 list = openList().get();
		Podcast4720_Episode episode = openEpisode(list).get();
		// as a cache saved during a download reads back after the process ended
		list.audioCacheService.putItem(EPISODE, CacheState.DOWNLOADING);
		// No transfer is running, so FileDownloader must start, stop itself, and broadcast no
		// error.
		pickOnEpisode(episode, CANCEL);
		String downloader = FileDownloader.class.getName();
		waitFor(() -> services.containsKey(downloader) && shadowOf(services.get(downloader).get()).isStoppedBySelf());
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertFalse(sent.getAction(), sent.getAction().endsWith("FileDownloader.broadcast.ERROR"));
		}
	}

	@Test
	public void deletingADownloadRemovesItsFileAndResetsTheStatus() throws Exception {
		Podcast4720 list = openList().get();
		pickOnList(list, DOWNLOAD);
		waitFor(() -> "Downloaded".equals(rowStatus(list)));
		Podcast4720_Episode episode = openEpisode(list).get();
		// Delete must remove the file, set Deleted and toast; 4.6 s later the status text is blank
		// and the cache entry is gone.
		pickOnEpisode(episode, DELETE);
		waitFor(() -> !cached(list).exists() && "Deleted".equals(status(episode)));
		assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
		assertEquals("", status(episode));
		assertFalse(list.audioCacheService.isCached(EPISODE));
	}

	@Test
	public void cacheStatesAndPositionsSurviveARestart() throws Exception {
		ActivityController<Podcast4720> list = openList();
		pickOnList(list.get(), DOWNLOAD);
		waitFor(() -> "Downloaded".equals(rowStatus(list.get())));
		ActivityController<Podcast4720_Episode> episode = openEpisode(list.get());
		SeekBar seekBar = (SeekBar) episode.get().findViewById(R.id.seekbar);
		// Seeks as a user drag would to 30000 ms, which after the restart must read 0:30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
		episode.pause().stop().destroy();
		list.pause().stop().destroy();
		// the process ends: its unbound services go
		services.remove(AudioService.class.getName()).destroy();
		services.remove(AudioCacheService.class.getName()).destroy();
		// The saved cache file; waitFor allows for it being written after the screens and services
		// are gone.
		File saved = app.getFileStreamPath("Podcast4720_cache.dat");
		waitFor(() -> saved.exists());

		// New service instances, so the restored states and positions can only come from the saved
		// file.
		bootServices();
		ActivityController<Podcast4720> again = openList();
		waitFor(() -> "Downloaded".equals(rowStatus(again.get())));
		Podcast4720_Episode shown = openEpisode(again.get()).get();
		waitFor(() -> "0:30".equals(((TextView) shown.findViewById(R.id.time_current)).getText().toString()));
		assertEquals("Downloaded", status(shown));
		assertTrue(again.get().audioCacheService.isCached(EPISODE));
	}

	@Test
	public void aDownloadFromADownHostShowsItsError() throws Exception {
		Podcast4720 list = openList().get();
		// With the host stopped the connection is refused: a toast naming that, state ERROR, and
		// no file.
		host.stop();
		pickOnList(list, DOWNLOAD);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
		assertEquals(CacheState.ERROR, list.audioCacheService.getItemValue(EPISODE));
		assertFalse(cached(list).exists());
	}

	@Test
	public void aPageInsteadOfAudioIsRefused() throws Exception {
		// An HTML type must end in the error_message status carrying "Unacceptable content-type."
		// and no file.
		host.types.put("/episode-1.mp3", "text/html; charset=UTF-8");
		Podcast4720 list = openList().get();
		Podcast4720_Episode episode = openEpisode(list).get();
		pickOnEpisode(episode, DOWNLOAD);
		waitFor(() -> status(episode).equals(app.getString(R.string.error_message, "Unacceptable content-type.")));
		assertFalse(cached(list).exists());
	}

	@Test
	public void cacheMapCrossesAParcelWithStatesPositionsAndFiles() {
		AudioCacheMap map = new AudioCacheMap();
		map.putItemWithFlag(EPISODE, 42000, CacheState.PAUSED);
		map.putString(EPISODE, "/cache/episode-1.mp3");
		map.putBoolean(EPISODE, true);
		map.putItem("http://localhost:18731/other.mp3", CacheState.ERROR);
		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		// Rewinds so the copy reads from the first byte written.
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertEquals(CacheState.PAUSED, copy.getItemValue(EPISODE));
		assertEquals(42000, copy.getInt(EPISODE));
		assertEquals("/cache/episode-1.mp3", copy.getString(EPISODE));
		assertTrue(copy.isCached(EPISODE));
		assertEquals(CacheState.ERROR, copy.getItemValue("http://localhost:18731/other.mp3"));
		assertFalse(copy.isCached("http://localhost:18731/other.mp3"));
		// An item put without a position reads -1, isCached follows putBoolean, and an unknown key
		// reads NONE.
		assertEquals(-1, copy.getInt("http://localhost:18731/other.mp3"));
		assertEquals(CacheState.NONE, copy.getItemValue("absent"));
	}
}
