/*
 * Dialog button handler that clears the activity's showingTrackInfo flag; which is ignored, so any
 * button does the same.
 */
package com.mivorio.dev86290.app255458;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnClickListener {
  final Podcast4720 podcast;

  DismissFlagListener(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  public final void onClick(DialogInterface dialog, int which) {
    podcast.showingTrackInfo = false;
  }
}
