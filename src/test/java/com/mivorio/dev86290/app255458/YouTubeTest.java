/*
 * Runs the YouTube section against a local API server, the api field, which listens on the port
 * the API string names. Robolectric's AsyncTask executor is replaced by a single thread, so settle
 * can wait for every fetch started so far and then run the main looper to show the results.
 * Fetched videos are stored in a content provider keyed by channel id, which both the list screen
 * and storedVideoIds read, so a second open can show stored rows without fetching. Tests also call
 * YouTubeFeedFetcher directly to check each kind of feed and its error codes.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
	private static final String API = "http://localhost:18733/youtube/v3/";
	private static final String KEY = "&key=standin-key-0001";
	private YouTubeApiStandIn api;
	/** The screen's fetches run here, one after another, so that a test can wait for them. */
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	@Before
	public void startApi() throws Exception {
		// The server starts before each test with YouTubeApiStandIn.DATA; tests then change
		// api.videos or api.keys to alter its answers.
		api = new YouTubeApiStandIn(18733, YouTubeApiStandIn.DATA);
		// AsyncTask work now runs on the single thread, in the order it was submitted.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopApi() {
		api.stop();
		// shutdown lets queued work finish but accepts no more; JUnit builds a new test instance,
		// and so a new executor, for each test.
		background.shutdown();
	}

	/** Waits for the fetches started so far and lets the screen show their result. */
	private void settle() throws Exception {
		// The empty task queues behind every fetch already submitted, so waiting for it waits for
		// all of them on the single thread.
		background.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
		// One second of main-looper time runs the fetches' results and any short delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the YouTube section from the dashboard, as a user does, once its fetch is done. */
	private Youtube58155 openSection() throws Exception {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// The row is looked up by class name in the dashboard's classes array rather than by a
		// fixed index, so it still holds if the rows are reordered.
		int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Youtube58155");
		dashboard.getListView().performItemClick(null, row, row);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		Youtube58155 youtube = Robolectric.buildActivity(Youtube58155.class, intent).setup().get();
		settle();
		return youtube;
	}

	private static ListView list(Youtube58155 youtube) {
		// The pull-to-refresh wrapper holds the actual ListView inside it.
		return ((PullToRefreshListView) youtube.findViewById(R.id.youtube_list)).getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> titles(Youtube58155 youtube) {
		List<String> titles = new ArrayList<String>();
		ListView list = list(youtube);
		// Only the child views laid out on screen are read.
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(text(list.getChildAt(i), R.id.entry_title));
		return titles;
	}

	private static List<String> storedVideoIds(ContentResolver cr, long channelId) {
		List<String> ids = new ArrayList<String>();
		// Rows come back in the provider's order, filtered by channel id.
		Cursor cursor = cr.query(EntriesColumns.entriesListUri, new String[] { "video_id" }, "channel_id=?",
				new String[] { Long.toString(channelId) }, null);
		while (cursor.moveToNext())
			ids.add(cursor.getString(0));
		cursor.close();
		return ids;
	}

	@Test
	public void sectionListsTheVideosOfItsFeedNewestFirst() throws Exception {
		Youtube58155 youtube = openSection();
		assertEquals(Arrays.asList("Mountain lake at dawn", "Mountain trail in winter"), titles(youtube));
		View first = list(youtube).getChildAt(0);
		assertEquals("Mist lifting off the water.", text(first, R.id.entry_description));
		assertFalse(text(first, R.id.entry_date).isEmpty());
		// The second video has no description and no thumbnail: the default image stands in.
		View second = list(youtube).getChildAt(1);
		assertEquals(View.GONE, second.findViewById(R.id.entry_description).getVisibility());
		ImageView thumbnail = (ImageView) second.findViewById(R.id.thumbnail);
		assertEquals(R.drawable.youtube_feed_default, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		// No toast means the fetch reported no error.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void pullToRefreshFetchesAgainWithoutDuplicatingRows() throws Exception {
		Youtube58155 youtube = openSection();
		// A newer video is added on the server after the first fetch.
		api.videos.add(new String[] { "video", "vid00000005", "", "2016-06-01T10:00:00.000Z", "", "Mountain hut", "" });
		View pullToRefresh = youtube.findViewById(R.id.youtube_list);
		long now = SystemClock.uptimeMillis();
		// The drag starts at y 10 and moves down to 460 in steps of 200, far enough to start a
		// refresh; all events share one timestamp.
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 200)
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 460, 0));
		settle();
		// The new video heads the list and the two old ones appear once each, so refresh does not
		// duplicate stored rows.
		assertEquals(Arrays.asList("Mountain hut", "Mountain lake at dawn", "Mountain trail in winter"), titles(youtube));
	}

	@Test
	public void tappingAVideoOpensItsWatchUrl() throws Exception {
		Youtube58155 youtube = openSection();
		ListView list = list(youtube);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent started = shadowOf(youtube).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The watch URL is built from the first video's id.
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=vid00000001"), started.getData());
	}

	@Test
	public void badKeyOrMissingQueryShowsTheDataErrorWithTheFetchersCode() throws Exception {
		// With its accepted keys emptied, the server rejects every request.
		api.keys.clear();
		Youtube58155 youtube = openSection();
		String error = youtube.getString(R.string.youtube_data_error);
		// The toast joins the data-error string with the fetcher's code in parentheses.
		assertEquals(error + " (53)", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(youtube).getCount());

		YouTubeFeedFetcher fetcher = new YouTubeFeedFetcher(youtube);
		// A search without a query fails with a different code, which is left in errorMessage.
		assertFalse(fetcher.fetchSearchResults(Uri.parse(API + "search?part=snippet" + KEY), 1, youtube.getContentResolver()));
		assertEquals(error + " (52)", fetcher.errorMessage);
	}

	@Test
	public void searchPlaylistItemsAndAUsersUploadsAreStoredForTheirChannel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();
		YouTubeFeedFetcher fetcher = new YouTubeFeedFetcher(app);
		// Each fetch stores its results under the channel id passed in, here 1, 2 and 3.
		assertTrue(fetcher.fetchSearchResults(Uri.parse(API + "search?q=lake" + KEY), 1, cr));
		assertTrue(fetcher.fetchPlaylistItems(Uri.parse(API + "playlistItems?playlistId=PLstandin0000000000000001" + KEY), 2, cr));
		assertTrue(fetcher.fetchChannelUploads(Uri.parse(API + "channels?forUsername=lakesidefilms" + KEY), 3, cr));
		assertEquals(Arrays.asList("vid00000001", "vid00000002"), storedVideoIds(cr, 1));
		assertEquals(Arrays.asList("vid00000003", "vid00000004"), storedVideoIds(cr, 2));
		// The user's uploads resolve to the same two videos as the search.
		assertEquals(Arrays.asList("vid00000001", "vid00000002"), storedVideoIds(cr, 3));
	}

	@Test
	public void reopeningWithinTheHourShowsTheStoredVideosWithoutFetching() throws Exception {
		openSection();
		// Every new request is now rejected and would show a toast; none appears and the stored
		// titles are shown, so the second open did not fetch.
		api.keys.clear();
		Youtube58155 again = openSection();
		assertEquals(Arrays.asList("Mountain lake at dawn", "Mountain trail in winter"), titles(again));
		assertNull(ShadowToast.getLatestToast());
	}
}
