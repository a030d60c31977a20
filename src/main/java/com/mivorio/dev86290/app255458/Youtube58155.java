/*
 * Shows one YouTube feed's videos from the feed store and refreshes them in the background.
 * onCreate finds or creates the channel row for the configured feed URL, then binds a cursor over
 * that channel's entries to the pull-to-refresh list. refresh() picks a fetcher method from the
 * feed's path, and on success stamps the channel's last_update. Pulling the list forces a refresh
 * through YouTubeRefreshListener. The cursor opened in onCreate lives until onDestroy.
 */
package com.mivorio.dev86290.app255458;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Video list screen: the entries of the feed named by Youtube58155_feed_url, kept in the YouTube
 * feed store and fetched again when the list is pulled down. A row opens its video.
 */
public class Youtube58155 extends SherlockActivity implements AdapterView.OnItemClickListener {
	/**
	 * Shared by all instances; asked whether the "list" screen shows home-as-up.
	 */
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();
	/** A refresh that is not forced is skipped within this time of the last successful fetch. */
	private static final long REFRESH_INTERVAL_MS = 60 * 60 * 1000L;
	/**
	 * Theme id read in onCreate and reapplied in every onStart.
	 */
	private int actionBarMode = -1;
	private String feedUrl;
	private long channelId;
	/**
	 * Milliseconds of the channel's last successful fetch; a newly added channel leaves it 0, so
	 * the first refresh(false) always fetches.
	 */
	private long lastUpdate;
	/**
	 * Backs the list adapter for the whole life of the screen, and is closed in onDestroy.
	 */
	private Cursor cursor;
	private PullToRefreshListView pullToRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube58155);
		Analytics.init(this);
		actionBarMode = ActionBarHelper.getThemeId(this);
		final ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			ActionBarHelper.setDisplayOptions(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarMode);
		}

		// The channel row of the feed: found by its link, or added on the first start.
		feedUrl = getString(R.string.Youtube58155_feed_url);
		ContentResolver cr = getContentResolver();
		// The feed URL is the key that finds this feed's channel row.
		Cursor channel = cr.query(ChannelsColumns.channelsUri, new String[] { "_id", "last_update" }, "link=?",
				new String[] { feedUrl }, null);
		if (channel.moveToFirst()) {
			channelId = channel.getLong(0);
			lastUpdate = channel.getLong(1);
		} else {
			ContentValues values = new ContentValues();
			values.put("link", feedUrl);
			// The new channel's id is taken from the URI that insert returns.
			channelId = ContentUris.parseId(cr.insert(ChannelsColumns.channelsUri, values));
		}
		channel.close();

		// The list URI gives newest-first order and receives the provider's notifications after
		// entry writes.
		cursor = cr.query(EntriesColumns.entriesListUri,
				new String[] { "_id", "title", "description", "pubdate", "thumb", "video_id" }, "channel_id=?",
				new String[] { Long.toString(channelId) }, null);
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.youtube_list);
		ListView listView = pullToRefresh.getRefreshableView();
		listView.setAdapter(new FeedCursorAdapter(this, cursor, listView, R.layout.youtube_feed_entry));
		listView.setOnItemClickListener(this);
		pullToRefresh.setOnRefreshListener(new YouTubeRefreshListener(this));
		// A start within the interval shows stored entries without fetching.
		refresh(false);
	}

	/**
	 * Fetches the feed off the main thread with the fetcher method its path names (search,
	 * playlistItems or channels); a failure shows the fetcher's errorMessage. Unless forced, a feed
	 * fetched within REFRESH_INTERVAL_MS is shown from the store alone.
	 */
	void refresh(boolean force) {
		// Example: a fetch 30 minutes ago gives 1,800,000 < 3,600,000, so the call returns; a pull
		// passes force and fetches anyway.
		if (!force && System.currentTimeMillis() - lastUpdate < REFRESH_INTERVAL_MS)
			return;
		// Every path through onPostExecute ends with onRefreshComplete, so the spinner set here
		// always stops.
		pullToRefresh.setRefreshing();
		// A fresh fetcher per refresh; after a failure its errorMessage is read on the main
		// thread.
		final YouTubeFeedFetcher fetcher = new YouTubeFeedFetcher(this);
		final ContentResolver cr = getContentResolver();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Uri feedUri = Uri.parse(feedUrl);
				String path = feedUri.getPath();
				// Only the last path segment decides: a path ending in /playlistItems or /channels
				// gets its own method, and any other path is treated as a search.
				if (path.endsWith("/playlistItems"))
					return fetcher.fetchPlaylistItems(feedUri, channelId, cr);
				if (path.endsWith("/channels"))
					return fetcher.fetchChannelUploads(feedUri, channelId, cr);
				return fetcher.fetchSearchResults(feedUri, channelId, cr);
			}

			@Override
			protected void onPostExecute(Boolean fetched) {
				if (fetched) {
					// Kept in the field for the next refresh check and in the channel row for the
					// next onCreate.
					lastUpdate = System.currentTimeMillis();
					ContentValues values = new ContentValues();
					values.put("last_update", Long.toString(lastUpdate));
					cr.update(ChannelsColumns.channelsUri, values, "_id=?", new String[] { Long.toString(channelId) });
				} else {
					Toast.makeText(Youtube58155.this, fetcher.errorMessage, Toast.LENGTH_LONG).show();
				}
				pullToRefresh.onRefreshComplete();
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item is the cursor moved to the tapped row.
		Cursor entry = (Cursor) parent.getItemAtPosition(position);
		String videoId = entry.getString(entry.getColumnIndexOrThrow("video_id"));
		// Opens the video's watch page with ACTION_VIEW, for whatever app handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarHelper gets the first chance at the item, and super only sees items it
		// declines.
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// ActivityHooks run before super on back, pause and destroy, and after super on start,
		// resume and stop.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);
		Analytics.startSession(this, "YouTube");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		// Matches the query in onCreate; the adapter uses this cursor until here.
		cursor.close();
		super.onDestroy();
	}
}
