/*
 * Creates the alert used as the screens' dialog 0; prepareDialog does nothing, so the dialog keeps
 * what it was built with.
 */
package com.mivorio.dev86290.app255458;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Builds the screens' shared dialog 0, an alert titled with the app's name. */
final class DialogFactory {
	static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name).create();
	}
	static void prepareDialog(Dialog dialog) {
	}
}
