/*
 * When its dialog is cancelled and a load task exists, cancels that task with interruption, resets
 * and clears the activity's track-info state, and removes the getting-track-info dialog.
 */
package com.mivorio.dev86290.app255458;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
  final Podcast4720 podcast;

  CancelTaskListener(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  public final void onCancel(DialogInterface dialog) {
    if (podcast.currentLoadTask != null) {
      podcast.currentLoadTask.cancel(true);
      Podcast4720.resetTrackInfoState(podcast);
      Podcast4720.clearTrackInfo(podcast);
      podcast.removeDialog(Podcast4720.DIALOG_GETTING_TRACK_INFO);
    }
  }
}
