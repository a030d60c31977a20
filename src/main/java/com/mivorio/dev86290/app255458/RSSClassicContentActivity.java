/*
 * Keeps a settings bundle for article pages and reads the category column from a row of a
 * feed-item cursor.
 */
package com.mivorio.dev86290.app255458;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Article pager of a list-style feed (ContentPagerAdapter); no screen of the app opens it yet. */
public class RSSClassicContentActivity extends FragmentActivity {
	/** Settings handed to each article page. */
	Bundle contentSettings = new Bundle();

	/**
	 * The cursor must already sit on a row, and getColumnIndexOrThrow throws
	 * IllegalArgumentException if it has no category column.
	 */
	static String getCategory(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow("category"));
	}
}
