/*
 * Runs the app's start as a smoke check. It takes the launcher intent declared in the manifest,
 * builds that activity under Robolectric, and prints its title and the name of every row in its
 * list.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: finds the launcher activity through the manifest, starts it under Robolectric and
 * prints what its screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the activity with the launcher category; it returns
		// null if the manifest declares none, and the next line would then fail.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + launch.getComponent().getShortClassName() + ": " + screen.getTitle());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			// Each row is built fresh through the adapter, so rows that would sit off screen are
			// printed too.
			System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText());
		}
	}
}
