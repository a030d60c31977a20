/*
 * Sets Facebook26728's loading flags and spinner from the WebView's start and finish callbacks,
 * and handles every link itself. shouldOverrideUrlLoading always returns true, so plain URLs are
 * reloaded here through loadUrl. File links are checked for markers in a fixed order, and the
 * first one found wins. The resulting intent carries the activity's actionBarMode as THEME_ID.
 */
package com.mivorio.dev86290.app255458;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Facebook26728's web client, as the Website screens' clients: shows the spinner while a page
 * loads, and routes links. Marked file links (CONTENT, LISTVIEW_ID, ACTIVITY_ID, MESSAGE,
 * SLIDER_ID followed by a string resource id) open screens of this app, other file links do
 * nothing, mailto:, sms: and market: go to other apps, and every other URL loads in place.
 */
final class WebViewClientImpl extends WebViewClient {
	/**
	 * Every extra this client puts on an intent starts with this prefix.
	 */
	private static final String EXTRA = "com.mivorio.dev86290.app255458.";
	/**
	 * Both page callbacks write its loading flags and drive its spinner.
	 */
	final Facebook26728 activity;

	WebViewClientImpl(Facebook26728 activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// progressPending lets a menu created later still show the spinner.
		activity.pageLoading = true;
		activity.progressPending = true;
		activity.setSupportProgressBarVisibility(true);
		activity.showProgress();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.pageLoading = false;
		activity.progressPending = false;
		activity.setSupportProgressBarVisibility(false);
		activity.hideProgress();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file://")) {
			final String s = url.replace("file://", "");
			try {
				Intent intent = null;
				// Order matters: a path holding both CONTENT and MESSAGE goes to this branch.
				if (s.contains("CONTENT")) {
					final String text = resourceText(s, "CONTENT");
					// The same text is put in both extras.
					intent = new Intent(activity, Content.class).putExtra(EXTRA + "CONTENT", text).putExtra(EXTRA + "MESSAGE", text);
				} else if (s.contains("LISTVIEW_ID")) {
					// E.g. a LISTVIEW_ID whose string resource reads Foo opens the class
					// FooListView in the app's package.
					intent = screenIntent(resourceText(s, "LISTVIEW_ID") + "ListView", -1);
				} else if (s.contains("ACTIVITY_ID")) {
					intent = screenIntent(resourceText(s, "ACTIVITY_ID"), -1);
				} else if (s.contains("MESSAGE")) {
					// CONTENT is set to an empty string, and the resource text goes into MESSAGE.
					intent = new Intent(activity, Content.class).putExtra(EXTRA + "CONTENT", "").putExtra(EXTRA + "MESSAGE", resourceText(s, "MESSAGE"));
				} else if (s.contains("SLIDER_ID")) {
					// Each number ends at the first character that is no digit.
					final String sliderName = activity.getString(Integer.valueOf(s.substring(s.indexOf("SLIDER_ID") + 9).replaceFirst("\\D.*", "")));
					// The INDEX number is read from the full url. E.g. a link ending
					// SLIDER_ID17INDEX3 uses resource 17 and index 3, and without INDEX the index
					// is -1.
					final int index = url.contains("INDEX") ? Integer.valueOf(url.substring(url.indexOf("INDEX") + 5).replaceFirst("\\D.*", "")) : -1;
					intent = screenIntent(sliderName + "Slider", index);
				}
				// With no marker the intent stays null, so other file links start nothing.
				if (intent != null) activity.startActivity(intent.putExtra(EXTRA + "THEME_ID", activity.actionBarMode));
			} catch (Exception e) {
				// Not a resource or not a class of this app: the link does nothing.
			}
		} else if (url.startsWith("mailto:")) {
			// Everything after mailto: becomes the single recipient, and the chooser gets an empty
			// title.
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
			activity.startActivity(Intent.createChooser(intent, ""));
		} else if (url.startsWith("sms:") || url.startsWith("market:")) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// No app takes the link: it does nothing.
			}
		} else {
			// Any other scheme, http and https included, loads in this WebView.
			view.loadUrl(url);
		}
		return true;
	}

	/** The string whose resource id follows the marker, e.g. "CONTENT42" gives getString(42). */
	private String resourceText(String s, String marker) {
		// The marker must be followed only by digits up to the end of the string. Anything else
		// throws, and the caller's catch ignores the link.
		return activity.getString(Integer.valueOf(s.substring(s.indexOf(marker) + marker.length())));
	}

	private Intent screenIntent(String className, int index) throws ClassNotFoundException {
		// A missing class throws ClassNotFoundException, which the caller's catch absorbs.
		return new Intent(activity, Class.forName(activity.getPackageName() + "." + className)).putExtra(EXTRA + "INDEX", index);
	}
}
