/*
 * A download handler for web views: instead of downloading inside the app, it opens the URL with
 * ACTION_VIEW so another app handles it.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** The web sections' download listener: hands the download URL to ACTION_VIEW. */
final class DownloadListenerImpl implements DownloadListener{

	private Activity activity;
	
	public DownloadListenerImpl(Activity activity) {
	    super();
	    this.activity = activity;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	    final Intent i = new Intent(Intent.ACTION_VIEW);
	    Uri uri = Uri.parse(url);
	    i.setData(uri);
	    // Throws ActivityNotFoundException when no app can view the URL; the user agent, MIME type
	    // and length are ignored.
	    activity.startActivity(i);
	}
}
