/*
 * Checks the dashboard's web sections under Robolectric. ShadowWebView records the URLs a section
 * asks for but loads nothing, so the tests act as the web engine themselves: pageLoaded adds the
 * last requested URL to the history, and the captured WebViewClient, WebChromeClient and download
 * listener are called directly. Each section is opened through the intent its dashboard row
 * starts, with rows 0 to 4 matching SECTIONS and PAGES in order. Behaviour that every section
 * shares is checked on rows 0 and 4, the first website and the Facebook section.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The five web sections, opened from the dashboard (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class WebSectionsTest {
	/**
	 * Prefix of the sections' intent extras, such as NAVIGATION_PAGE.
	 */
	private static final String PKG = "com.mivorio.dev86290.app255458.";
	/**
	 * Both arrays are indexed by dashboard row: SECTIONS holds the activity each row starts, and
	 * PAGES holds the string resource with the URL it loads first.
	 */
	private static final Class<?>[] SECTIONS = {
		Website129438.class, Website129439.class, Website129443.class, Website286858.class, Facebook26728.class };
	private static final int[] PAGES = { R.string.Website129438_webview_content, R.string.Website129439_webview_content,
		R.string.Website129443_webview_content, R.string.Website286858_webview_content, R.string.Facebook26728_webview_content };

	/** The intent the dashboard starts for the section on the given row. */
	private static Intent rowIntent(int row) {
		// A new dashboard each time, so no earlier click or started intent is left in its queue.
		final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		dashboard.getListView().performItemClick(null, row, row);
		return shadowOf(dashboard).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(int row) throws Exception {
		final Intent intent = rowIntent(row);
		// The class named by the intent is loaded by reflection; the unchecked cast lets each
		// caller receive the type it declares, and a wrong type surfaces as a ClassCastException
		// at the call site.
		final Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static WebView webView(Activity section) {
		return (WebView) section.findViewById(R.id.webView1);
	}

	private static ShadowWebView web(Activity section) {
		return shadowOf(webView(section));
	}

	/** Plays the web engine: the page the section last asked for has loaded and joins the history. */
	private static void pageLoaded(Activity section) {
		// The shadow keeps no history of its own, so getUrl and going back only see the pages
		// pushed here.
		web(section).pushEntryToHistory(web(section).getLastLoadedUrl());
	}

	private static void followLink(Activity section, String url) {
		// The section's client handles the link and loads ordinary web URLs itself, so the link
		// becomes the last loaded URL, which is then pushed as loaded.
		web(section).getWebViewClient().shouldOverrideUrlLoading(webView(section), url);
		pageLoaded(section);
	}

	@Test
	public void eachSectionLoadsItsPageUnderItsTitle() throws Exception {
		for (int row = 0; row < SECTIONS.length; row++) {
			final SherlockActivity section = open(row);
			assertEquals(SECTIONS[row], section.getClass());
			// The first URL requested must be the section's own page resource, and the action bar
			// title comes from the dashboard's titles array at the same row.
			assertEquals(section.getString(PAGES[row]), web(section).getLastLoadedUrl());
			final String title = section.getResources().getStringArray(R.array.activity_000_titles)[row];
			assertEquals(title, section.getSupportActionBar().getTitle().toString());
		}

		final Intent intent = rowIntent(0);
		final ActivityController<Website129438> first = Robolectric.buildActivity(Website129438.class, intent).setup();
		pageLoaded(first.get());
		// The section is now two pages deep, so the saved state must hold the second page, not the
		// start.
		followLink(first.get(), "https://www.example.com/second");
		final Bundle saved = new Bundle();
		first.saveInstanceState(saved);
		// setup(saved) passes the bundle on through creation, and the restored section shows the
		// page it was on.
		final Website129438 restored = Robolectric.buildActivity(Website129438.class, intent).setup(saved).get();
		assertEquals("https://www.example.com/second", webView(restored).getUrl());

		// With NAVIGATION_PAGE set, the section loads that path from its asset folder, named after
		// the section class, instead of its remote page.
		intent.putExtra(PKG + "NAVIGATION_PAGE", "/index.html");
		final Website129438 asset = Robolectric.buildActivity(Website129438.class, intent).setup().get();
		assertEquals("file:///android_asset/Website129438/index.html", web(asset).getLastLoadedUrl());
	}

	@Test
	public void refreshShowsTheSpinnerWhileLoadingAndReloads() throws Exception {
		final Website129438 website = open(0);
		final Menu menu = new MenuBuilder(website);
		website.onCreateOptionsMenu(menu);
		final MenuItem refresh = menu.findItem(R.id.refresh);
		final WebViewClient client = web(website).getWebViewClient();
		// The client's page callbacks are called by hand, as the engine would call them: start
		// puts a ProgressBar into the refresh item and finish removes it.
		client.onPageStarted(webView(website), "https://www.example.com/", null);
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		client.onPageFinished(webView(website), "https://www.example.com/");
		assertNull(refresh.getActionView());
		website.onOptionsItemSelected(refresh);
		// Selecting refresh reloads the web view exactly once.
		assertEquals(1, web(website).getReloadInvocations());

		// Facebook26728's client also shows the spinner on a menu made after the load started.
		final Facebook26728 facebook = open(4);
		web(facebook).getWebViewClient().onPageStarted(webView(facebook), "https://m.facebook.com/", null);
		final Menu facebookMenu = new MenuBuilder(facebook);
		facebook.onCreateOptionsMenu(facebookMenu);
		assertTrue(facebookMenu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
		web(facebook).getWebViewClient().onPageFinished(webView(facebook), "https://m.facebook.com/");
		assertNull(facebookMenu.findItem(R.id.refresh).getActionView());
		facebook.onOptionsItemSelected(facebookMenu.findItem(R.id.refresh));
		assertEquals(1, web(facebook).getReloadInvocations());
	}

	@Test
	public void backWalksThePageHistoryThenLeaves() throws Exception {
		for (int row : new int[] {0, 4}) {
			final Activity section = open(row);
			final String start = web(section).getLastLoadedUrl();
			pageLoaded(section);
			followLink(section, "https://www.example.com/next");
			assertEquals("https://www.example.com/next", webView(section).getUrl());
			// The first back press steps back one page and keeps the section open; the second,
			// with no page left to return to, finishes it.
			pressBack(section);
			assertEquals(start, webView(section).getUrl());
			assertFalse(section.isFinishing());
			pressBack(section);
			assertTrue(section.isFinishing());
		}
	}

	private static void pressBack(Activity activity) {
		// Both halves of the key press are sent, since an activity acts on back when the tracked
		// key is released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void linksHandOffToOtherAppsAndToTheContentScreen() throws Exception {
		for (int row : new int[] {0, 4}) {
			final Activity section = open(row);
			final WebView view = webView(section);
			final WebViewClient client = web(section).getWebViewClient();

			// A mailto link is consumed: a chooser is started around an ACTION_SEND that carries
			// the address in EXTRA_EMAIL.
			assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@example.com"));
			final Intent chooser = shadowOf(section).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			// sms and market links are handed on unchanged as the data of an ACTION_VIEW.
			for (String url : new String[] {"sms:5550100", "market://details?id=org.example"}) {
				client.shouldOverrideUrlLoading(view, url);
				final Intent viewed = shadowOf(section).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, viewed.getAction());
				assertEquals(Uri.parse(url), viewed.getData());
			}
			// On a device with no app that takes such links, tapping one does nothing.
			shadowOf(section.getApplication()).checkActivities(true);
			for (String url : new String[] {"sms:5550100", "market://details?id=org.example"}) {
				assertTrue(url, client.shouldOverrideUrlLoading(view, url));
			}
			// Turned back off so that later links are recorded as started intents again.
			shadowOf(section.getApplication()).checkActivities(false);

			// A CONTENT link ends in a string resource id; the Content screen shows that string
			// under the section's own title.
			client.shouldOverrideUrlLoading(view, "file:///android_asset/page/CONTENT" + R.string.share_app_text);
			final Intent content = shadowOf(section).getNextStartedActivity();
			assertEquals(Content.class.getName(), content.getComponent().getClassName());
			final Content screen = Robolectric.buildActivity(Content.class, content).setup().get();
			assertEquals(section.getString(R.string.share_app_text), ((TextView) screen.findViewById(R.id.content_text)).getText().toString());
			assertEquals(section.getResources().getStringArray(R.array.activity_000_titles)[row], screen.getSupportActionBar().getTitle().toString());

			// A MESSAGE link opens the same Content screen with the string it names.
			client.shouldOverrideUrlLoading(view, "file:///android_asset/page/MESSAGE" + R.string.app_name);
			final Content message = Robolectric.buildActivity(Content.class, shadowOf(section).getNextStartedActivity()).setup().get();
			assertEquals(section.getString(R.string.app_name), ((TextView) message.findViewById(R.id.content_text)).getText().toString());
		}
	}

	@Test
	public void linksThatNameNoScreenOrResourceDoNothing() throws Exception {
		for (int row : new int[] {0, 4}) {
			final Activity section = open(row);
			final String loaded = web(section).getLastLoadedUrl();
			final WebViewClient client = web(section).getWebViewClient();
			// Links that name screens by a string id, a CONTENT link with a non-numeric id, and
			// other asset pages are all consumed without starting anything or loading a new page.
			for (String url : new String[] {"file:///android_asset/page/ACTIVITY_ID" + R.string.share,
					"file:///android_asset/page/LISTVIEW_ID" + R.string.share,
					"file:///android_asset/page/SLIDER_ID" + R.string.share,
					"file:///android_asset/page/CONTENTabc", "file:///android_asset/page/other.html"}) {
				assertTrue(client.shouldOverrideUrlLoading(webView(section), url));
				assertNull(url, shadowOf(section).getNextStartedActivity());
				assertEquals(loaded, web(section).getLastLoadedUrl());
			}
		}
	}

	@Test
	public void geolocationIsAskedWhereTheScreenAllowsIt() throws Exception {
		// The anonymous callback can only write into a final holder: index 0 records that it was
		// called, index 1 the answer.
		final boolean[] answer = new boolean[2];
		final GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				answer[0] = true;
				answer[1] = allow;
			}
		};
		final Website129438 website = open(0);
		web(website).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com", callback);
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The prompt names the origin that asks.
		assertEquals("https://www.example.com wants to use your location.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's button click reach the callback before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answer[0]);
		// Denying answers the callback with allow set to false.
		assertFalse(answer[1]);

		answer[0] = false;
		final Facebook26728 facebook = open(4);
		web(facebook).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com", callback);
		// The Facebook section never answers the callback.
		assertFalse(answer[0]);
	}

	@Test
	public void downloadLinksGoToTheViewer() throws Exception {
		for (int row : new int[] {0, 4}) {
			final Activity section = open(row);
			// The section does not fetch a download itself; it hands the URL on as the data of an
			// ACTION_VIEW.
			web(section).getDownloadListener().onDownloadStart("https://www.example.com/file.pdf", "agent", "", "application/pdf", 10);
			final Intent viewer = shadowOf(section).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(Uri.parse("https://www.example.com/file.pdf"), viewer.getData());
		}
	}
}
