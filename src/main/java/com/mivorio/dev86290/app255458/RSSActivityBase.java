/*
 * Finds or creates the channel row for getFeedUrl, shows that channel's stored items through a
 * cursor adapter, and asks RssService to fetch the feed again on a fresh start or when refresh is
 * chosen. A receiver for the FEED_STARTING and FEED_PROCESSED broadcasts tracks whether a fetch is
 * running, swaps the refresh item for a spinner, and reloads the items when a fetch ends.
 * Subclasses supply the adapter, the list, the feed URL, the titles and the detail screen through
 * the abstract methods.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the feed screens: keeps the feed's items from FeedItems on screen, refreshes them through
 * RssService on start and from the menu's refresh item, and opens an item as its FeedType says.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	static final String FEED_STARTING = "com.mivorio.dev86290.app255458.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev86290.app255458.intent.action.FEED_PROCESSED";

	/**
	 * Row id of this feed in the channels table; every item query and every RssService request
	 * uses it.
	 */
	private long channelId;
	private MenuItem refreshItem;
	private boolean refreshing;

	/**
	 * Both actions are handled alike: the receiver reads the STARTING extra, not the action.
	 */
	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STARTING extra counts as finished, which reloads the items.
			refreshing = intent.getBooleanExtra("STARTING", false);
			showRefreshing();
			if (!refreshing) {
				loadItems();
			}
		}
	};

	protected abstract FeedType getContentType();

	protected abstract FeedAdapter createAdapter(Cursor cursor);

	protected abstract void configureIntent(Intent intent);

	protected abstract void setFeedAdapter(FeedAdapter adapter);

	protected abstract ListView getFeedListView();

	protected abstract FeedAdapter getAdapter();

	protected abstract boolean shouldShowHeader();

	protected abstract boolean isEmptyList();

	protected abstract void onEmptyFeed();

	protected abstract String getFeedUrl();

	protected abstract int getEntryLayout();

	protected abstract String getTitleText();

	protected abstract Class<?> getDetailActivityClass();

	protected abstract Intent createDetailIntent();

	protected abstract boolean isListMode();

	protected abstract void onRefreshFeed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitleText());
		final ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			ActionBarHelper.setDisplayOptions(actionBar, false, isListMode());
		}
		// Must be known before loadItems runs, since its query filters on it.
		channelId = channelFor(getFeedUrl());
		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(feedReceiver, filter);
		loadItems();
		// Only a fresh start fetches; a recreated activity shows the stored items and relies on
		// later broadcasts.
		if (savedInstanceState == null) {
			refresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the adapter is cleared, so a late broadcast cannot reload items into
		// a closing screen.
		unregisterReceiver(feedReceiver);
		if (getAdapter() != null) {
			// changeCursor(null) closes the adapter's cursor.
			getAdapter().changeCursor(null);
		}
		super.onDestroy();
	}

	/** The id of the feed's row in FeedItems, added on first use. */
	private long channelFor(String url) {
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(FeedItems.CHANNELS_URI, new String[] { "_id" }, "url=?", new String[] { url }, null);
		try {
			// The first matching row is used, even if several rows share the URL.
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("url", url);
		// The new id is parsed from the URI that the insert returns.
		return ContentUris.parseId(resolver.insert(FeedItems.CHANNELS_URI, values));
	}

	/** Hands the feed's stored items, in feed order, to a new adapter. */
	private void loadItems() {
		Cursor cursor = getContentResolver().query(FeedItems.CONTENT_URI, null, "channel_id=?",
				new String[] { String.valueOf(channelId) }, "position");
		// The old adapter is kept until the new one is set and only then loses its cursor, so the
		// list never holds a closed cursor.
		FeedAdapter old = getAdapter();
		setFeedAdapter(createAdapter(cursor));
		if (old != null) {
			old.changeCursor(null);
		}
		// Runs on every load that finds no rows, including before the first fetch has finished.
		if (cursor.getCount() == 0) {
			onEmptyFeed();
		}
	}

	/** Fetches the feed again; a photo feed is read with its media. */
	private void refresh() {
		onRefreshFeed();
		// Photo feeds are recognised by the detail class alone, and the same flag sets both
		// MEDIA_SUPPORT and FLICKR_ACTIVITY.
		boolean photos = getDetailActivityClass() == RSSPhotoContentActivity.class;
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("MEDIA_SUPPORT", photos);
		intent.putExtra("FLICKR_ACTIVITY", photos);
		intent.putExtra("YOU_TUBE_FEED", false);
		intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// showRefreshing also runs here, so a fetch that began before the menu existed still shows
		// its spinner.
		refreshItem = menu.findItem(R.id.refresh);
		showRefreshing();
		return super.onCreateOptionsMenu(menu);
	}

	/** A spinner in place of the refresh item while the feed is fetched. */
	private void showRefreshing() {
		// Clearing the action view restores the plain refresh item once the fetch ends.
		if (refreshItem != null && refreshing) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		} else if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarHelper gets the first chance, so items it handles never reach the refresh
		// check.
		if (ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		}
		if (item.getItemId() == R.id.refresh) {
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the item at position: in the detail screen, or its link in the browser. */
	protected void openEntry(int position) {
		// Only SHOW_RSS_CONTENT opens the detail screen; every other type goes to the link, as a
		// long click does.
		if (getContentType() == FeedType.SHOW_RSS_CONTENT) {
			Intent intent = new Intent(this, getDetailActivityClass());
			intent.putExtra("CHANNEL_ID", channelId);
			// The position counts rows in the same position order that loadItems uses.
			intent.putExtra("POSITION", position);
			configureIntent(intent);
			startActivity(intent);
		} else {
			onEntryLongClick(position);
		}
	}

	/** Opens the item's link in the browser. */
	protected void onEntryLongClick(int position) {
		Cursor cursor = getAdapter().getCursor();
		// A position outside the cursor does nothing; a cursor without a link column makes
		// getColumnIndexOrThrow throw.
		if (cursor.moveToPosition(position)) {
			IntentHelper.openUrl(this, cursor.getString(cursor.getColumnIndexOrThrow("link")));
		}
	}
}
