/*
 * A pager adapter that turns each cursor row into a fragment page; subclasses build the page from
 * the row the cursor has just been moved to.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** Pages made from the rows of a cursor, one fragment per row. */
abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private final Cursor cursor;

	CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		this.cursor = cursor;
	}

	/** The page of the row the cursor stands on. */
	public abstract Fragment createFragment(Cursor c);

	@Override
	public Fragment getItem(int position) {
		// The one shared cursor is moved before each page is built, so createFragment must read
		// its row at once and not keep the cursor.
		cursor.moveToPosition(position);
		return createFragment(cursor);
	}

	@Override
	public int getCount() {
		// A null cursor gives an empty pager.
		return cursor == null ? 0 : cursor.getCount();
	}
}
