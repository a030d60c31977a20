/*
 * Builds a plain-text ACTION_SEND intent that carries the share_app_text string; it starts nothing
 * itself.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.Intent;

/** Builds the intent that shares the app as plain text. */
final class ShareIntentFactory {
	static Intent create(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text));
		return intent;
	}
}
