/*
 * Base for the cursor adapters of feed screens. It holds the grid cell size that subclasses apply
 * to each row view.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

/** Binds the rows of FeedItems to the entry layout of a feed screen. */
abstract class FeedAdapter extends ResourceCursorAdapter {
	/** Size of a cell in pixels, 0 until the grid has been laid out. */
	int itemWidth, itemHeight;

	FeedAdapter(Context context, Cursor cursor, int layout) {
		// Flags 0 means the adapter neither auto-requeries nor registers its own content observer.
		super(context, layout, cursor, 0);
	}

	void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
		// Makes every visible cell bind again, so the new size reaches cells that already exist.
		notifyDataSetChanged();
	}
}
