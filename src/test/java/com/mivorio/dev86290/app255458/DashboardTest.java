/*
 * Robolectric tests that start Dashboard_000 and check its rows, icons, background and texture
 * measurement, row taps, sharing, and the home button in sections. They also check BitmapSampler's
 * sample sizes against the texture limit. The tests that open sections find their rows by class
 * name in activity_000_classes. BitmapSampler's static limits are shared across tests, so each
 * test that depends on them sets them first.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start and the dashboard's jobs (issue 2). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	/**
	 * Joined with names from activity_000_classes to form the full class names that rows must
	 * start.
	 */
	private static final String PKG = "com.mivorio.dev86290.app255458.";

	private static Dashboard_000 startDashboard() {
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(Dashboard_000.class).setup().get();
	}

	@Test
	public void dashboardShowsOneRowPerSectionWithItsIconOverTheBackground() throws Exception {
		// Reset to 0 so the later check proves the measuring view set it.
		BitmapSampler.maxTextureWidth = 0;
		final Dashboard_000 dashboard = startDashboard();
		final ListView list = dashboard.getListView();
		final String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		// Eight rows; row 0 is checked as laid out, and row 7 through getView with no recycled
		// view.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("News", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(titles[7], ((TextView) list.getAdapter().getView(7, null, list).findViewById(R.id.name)).getText().toString());

		final ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.icon);
		((DashboardAdapter) list.getAdapter()).loader.thread.join(5000);
		for (int i = 0; i < 250 && icon.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Row 0's icon is the first of activity_000_icons, a solid blue square.
		assertEquals(0xff1e88e5, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));

		final ImageView background = (ImageView) dashboard.findViewById(R.id.background_image);
		assertTrue(background.getDrawable() instanceof BitmapDrawable);

		final ViewGroup content = (ViewGroup) dashboard.findViewById(android.R.id.content);
		// The measuring view is the last child of content; drawing it on a 4x4 canvas must record
		// both limits and then detach the view.
		View measurer = content.getChildAt(content.getChildCount() - 1);
		assertTrue(measurer instanceof MaxTextureSizeView);
		measurer.draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BitmapSampler.maxTextureWidth > 0 && BitmapSampler.maxTextureHeight > 0);
		assertNull(measurer.getParent());
	}

	@Test
	public void tappingARowOpensItsSection() {
		final Dashboard_000 dashboard = startDashboard();
		final ListView list = dashboard.getListView();
		final String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classes.length; i++) {
			// Each row i must start the activity named by classes[i], with FLAG_ACTIVITY_CLEAR_TOP
			// set.
			list.performItemClick(null, i, i);
			final Intent started = shadowOf(dashboard).getNextStartedActivity();
			assertNotNull(classes[i], started);
			assertEquals(PKG + classes[i], started.getComponent().getClassName());
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void shareOffersTheAppsTextToTheChosenApp() throws Exception {
		final Dashboard_000 dashboard = startDashboard();
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		// One activity that accepts ACTION_SEND text/plain, so the share submenu has exactly one
		// target, item 0.
		final ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(mail, filter);

		final Menu menu = new MenuBuilder(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		final ShareActionProvider share = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		final SubMenu targets = new MenuBuilder(dashboard).addSubMenu("share");
		// The provider fills targets with the matching activities, and picking item 0 must send
		// the app's share text to it.
		share.onPrepareSubMenu(targets);
		((MenuBuilder) targets).performItemAction(targets.getItem(0), 0);

		final Intent sent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals(dashboard.getString(R.string.share_app_text), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(mail, sent.getComponent());
	}

	@Test
	public void homeInASectionGoesBackToTheDashboard() {
		final Dashboard_000 dashboard = startDashboard();
		// Each section is opened from its dashboard row; it must show home-as-up, and home must
		// start Dashboard_000 with CLEAR_TOP.
		for (Class<? extends SherlockActivity> cls : Arrays.asList(Website129438.class, Flickr3280.class)) {
			final int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes))
					.indexOf(cls.getSimpleName());
			dashboard.getListView().performItemClick(null, row, row);
			final SherlockActivity section = Robolectric.buildActivity(cls,
					shadowOf(dashboard).getNextStartedActivity()).setup().get();
			assertTrue((section.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			assertTrue(shadowOf(section).clickMenuItem(android.R.id.home));
			final Intent home = shadowOf(section).getNextStartedActivity();
			assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
			assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void backgroundIsSampledToFitTheTextureLimit() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 3000;
		options.outHeight = 2000;
		BitmapSampler.maxTextureWidth = 4096;
		BitmapSampler.maxTextureHeight = 4096;
		// 3000x2000 asked for at 1024x1024 samples by 4 under a 4096 limit and by 8 under 512,
		// where 3000/8 = 375 fits but 3000/4 = 750 does not; 1024x512 under 512 gives 2, as 1024/2
		// = 512.
		assertEquals(4, BitmapSampler.calculateInSampleSize(options, 1024, 1024));
		BitmapSampler.maxTextureWidth = 512;
		BitmapSampler.maxTextureHeight = 512;
		assertEquals(8, BitmapSampler.calculateInSampleSize(options, 1024, 1024));
		options.outWidth = 1024;
		options.outHeight = 512;
		assertEquals(2, BitmapSampler.calculateInSampleSize(options, 1024, 1024));
	}
}
