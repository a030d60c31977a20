/*
 * Starts a VIEW intent for a URL through the given context.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens links outside the app. */
final class IntentHelper {
	/** Views the URL in the app that handles it; throws ActivityNotFoundException when none does. */
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
