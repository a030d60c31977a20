/*
 * Toggles the podcast screen's current-time label between visible and invisible on each run,
 * making one blink step; the activity's blinkVisible field holds the phase.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;

final class BlinkRunnable implements Runnable {
  final Podcast4720 podcast;

  BlinkRunnable(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  public final void run() {
    if (podcast.timeCurrentView != null) {
      if (podcast.blinkVisible) {
        podcast.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        podcast.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      podcast.blinkVisible = !podcast.blinkVisible;
    }
  }

}
