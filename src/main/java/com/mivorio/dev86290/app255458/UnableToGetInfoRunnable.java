/*
 * Closes the getting-track-info dialog and shows a long toast saying track info could not be
 * obtained, without opening the info dialog.
 */
package com.mivorio.dev86290.app255458;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
  final Podcast4720 podcast;

  UnableToGetInfoRunnable(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  public final void run() {
    podcast.removeDialog(Podcast4720.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
