/*
 * Stores feeds and their items in SQLite behind a content provider. Each call maps its URI's first
 * path segment to the table of that name and hands the selection, arguments and sort order
 * straight to SQLite. After a write it notifies observers of the same URI. Queries register that
 * URI on their cursors, so lists bound to items reload after FeedWriter updates or inserts rows.
 */
package com.mivorio.dev86290.app255458;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Keeps the feed items and feeds that RssService writes, in feeditems.db; see FeedItems. */
public final class FeedItemsProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; SQLiteOpenHelper creates or opens the file on the first
		// getReadableDatabase or getWritableDatabase call.
		helper = new SQLiteOpenHelper(getContext(), "feeditems.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The UNIQUE url allows one row per feed URL; inserting a duplicate fails, and
				// SQLiteDatabase.insert returns -1 for it.
				db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, title TEXT)");
				db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT,"
						+ " link TEXT, guid TEXT, pubdate TEXT, author TEXT, category TEXT, description TEXT, image TEXT,"
						+ " thumbnail TEXT, position INTEGER, last_update TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table a URI names: items or channels. */
	private static String table(Uri uri) {
		// Only the first segment counts: items/5 still names the whole items table, and the
		// trailing id does not act as a filter. An empty path fails like an unknown name.
		String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if (!table.equals("items") && !table.equals("channels")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	private void changed(Uri uri) {
		// Passing null as the observer notifies every registered observer, including cursors
		// returned by query.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		// Observers are notified even when no row changed.
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// An items URI gives vnd.android.cursor.dir/vnd. plus the authority plus .items. Both
		// tables report directory types.
		return "vnd.android.cursor.dir/vnd." + FeedItems.AUTHORITY + "." + table(uri);
	}
}
