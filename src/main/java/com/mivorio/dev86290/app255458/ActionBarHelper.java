/*
 * Finds a screen's position in the activity_000_classes resource array and uses it to pick the
 * action bar title from activity_000_titles. When the position is out of range, the title is the
 * app name. Home/up opens the dashboard, and intents built here clear the activities that sit
 * above their target.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and menu handling shared by the screens. A screen's index is its row in
 * activity_000_classes (-1 when it has none), and its title is the row's entry in
 * activity_000_titles.
 */
final class ActionBarHelper {
	static int findTitleIndex(Activity activity, String fullClassName) {
		final String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classNames.length; i++) {
			// Array entries have no package, so each one is joined to the app's package name
			// before it is compared with the full class name; the first match wins.
			if (fullClassName.equals(activity.getPackageName() + "." + classNames[i])) return i;
		}
		return -1;
	}
	static int getThemeId(Activity activity) {
		// The activity's runtime class is looked up, so a subclass that is not in the array gets
		// -1.
		return findTitleIndex(activity, activity.getClass().getName());
	}
	static String getTitle(Context context, int index) {
		final String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// Any negative index, such as the -1 from findTitleIndex, or an index past the end of the
		// array gives the app_name string.
		return (index >= 0 && index < titles.length) ? titles[index] : context.getString(R.string.app_name);
	}
	/** titleSetByCaller is true where the caller sets the title itself instead of applyTheme. */
	static void setDisplayOptions(ActionBar actionBar, boolean titleSetByCaller, boolean homeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
	}
	static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}
	static void applyTheme(Activity activity, ActionBar actionBar, int index) {
		actionBar.setTitle(getTitle(activity, index));
	}
	static void updateActionBar(ActionBar actionBar, int index) {
		// A null action bar is skipped, and the title is read through the bar's themed context.
		if (actionBar != null) actionBar.setTitle(getTitle(actionBar.getThemedContext(), index));
	}
	/** The common items are home/up alone, which the action bar itself shows, so nothing is inflated. */
	static void addMenuItems(MenuInflater inflater, Menu menu) {
	}
	/** Home/up goes back to the dashboard; returns whether the item was handled. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		// Only the home/up item is claimed; any other id returns false so the caller can handle
		// it.
		if (item.getItemId() != android.R.id.home) return false;
		activity.startActivity(Dashboard_000.createIntent(activity));
		return true;
	}
	static Intent createIntent(Activity activity, Class<?> cls) {
		// With FLAG_ACTIVITY_CLEAR_TOP, a running instance of the target is brought forward and
		// the activities above it are finished, instead of a second copy being stacked.
		return new Intent(activity, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	static Activity findParent(Activity activity) {
		// Null when the activity is not embedded in another activity.
		return activity.getParent();
	}
}
