/*
 * Serves a YouTube feed store of two tables through a content provider: /channels maps to the
 * channel table, and /entries and /entrieslist both map to the entry table. Every call opens the
 * database through the lazily built helper, and table() turns the URI into a table name. Entry
 * inserts become updates when a row for the same channel and video exists. Each write is announced
 * on its URI, and a write on /entries is also announced on the list URI, so cursors returned by
 * query() for either URI hear about it.
 */
package com.mivorio.dev86290.app255458;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The YouTube feed store over youtubefeed.db: /channels, /entries and /entrieslist (the entries
 * newest first). An entry already stored for its channel and video is updated, not added again.
 */
public final class YouTubeFeedProvider extends ContentProvider {
	/**
	 * Match codes are 1 for channels, 2 for entries and 3 for entrieslist; codes 2 and 3 differ
	 * only in default order and in which URIs are notified.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("com.mivorio.dev86290.app255458.provider.YouTubeFeed", "channels", 1);
		matcher.addURI("com.mivorio.dev86290.app255458.provider.YouTubeFeed", "entries", 2);
		matcher.addURI("com.mivorio.dev86290.app255458.provider.YouTubeFeed", "entrieslist", 3);
	}
	/**
	 * Stays null until the first database() call, so nothing opens in onCreate.
	 */
	private FeedDatabaseHelper helper;

	@Override
	public boolean onCreate() {
		// Reports success without touching the database; the first query, insert, update or delete
		// opens it.
		return true;
	}

	/** Built once, on first use: the helper trims the store each time it is constructed. */
	private synchronized SQLiteDatabase database() {
		if (helper == null)
			helper = new FeedDatabaseHelper(getContext());
		return helper.getWritableDatabase();
	}

	/**
	 * Any URI outside the three codes throws, so every operation rejects it.
	 */
	private static String table(Uri uri) {
		switch (matcher.match(uri)) {
		case 1:
			return "youtubefeed_channel";
		case 2:
		case 3:
			return "youtubefeed_entry";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the list URI gets a default order, and a caller's order always wins; /entries
		// without an order comes back in SQLite's own order.
		if (sortOrder == null && matcher.match(uri) == 3)
			sortOrder = "pubdate DESC";
		Cursor cursor = database().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor for notifyChange on this URI, which the writes below send.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = database();
		String table = table(uri);
		long id = -1;
		// Only entries are matched against stored rows; a channel insert always adds a row.
		if (table.equals("youtubefeed_entry")) {
			// Example: inserting channel_id 3, video_id "abc" twice; the first call finds nothing
			// and inserts (say _id 7), the second finds 7, updates row 7 with the new values and
			// returns the URI ending in /7.
			Cursor stored = db.query(table, new String[] { "_id" }, "channel_id=? AND video_id=?",
					new String[] { values.getAsString("channel_id"), values.getAsString("video_id") }, null, null, null);
			if (stored.moveToFirst())
				id = stored.getLong(0);
			stored.close();
		}
		// Still -1 means no match or a channel; if db.insert fails it also returns -1, and null is
		// returned below.
		if (id == -1)
			id = db.insert(table, null, values);
		else
			db.update(table, values, "_id=?", new String[] { Long.toString(id) });
		notifyChange(uri);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Notifies even when no row changed.
		int count = database().update(table(uri), values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database().delete(table(uri), selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	/** A change to the entries also reaches the list queries. */
	private void notifyChange(Uri uri) {
		// The list URI is a sibling path, not a descendant of /entries, so it needs its own
		// notifyChange.
		getContext().getContentResolver().notifyChange(uri, null);
		// A write made through /entrieslist itself is announced only on that URI.
		if (matcher.match(uri) == 2)
			getContext().getContentResolver().notifyChange(EntriesColumns.entriesListUri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
