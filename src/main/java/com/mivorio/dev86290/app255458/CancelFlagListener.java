/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * track info is no longer treated as shown.
 */
package com.mivorio.dev86290.app255458;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
  final Podcast4720 podcast;

  CancelFlagListener(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  public final void onCancel(DialogInterface dialog) {
    podcast.showingTrackInfo = false;
  }
}
