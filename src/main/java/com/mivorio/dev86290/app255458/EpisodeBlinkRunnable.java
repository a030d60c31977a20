package com.mivorio.dev86290.app255458;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
  final Podcast4720_Episode episode;

  EpisodeBlinkRunnable(Podcast4720_Episode episode) {
    this.episode = episode;
  }
  /**
   * Flips visibility on each run to blink the time label. blinkVisible holds the toggle state.
   */
  public final void run() {
    if (episode.currentTimeText != null) {
      if (episode.blinkVisible) {
        episode.currentTimeText.setVisibility(View.VISIBLE);
      } else {
        episode.currentTimeText.setVisibility(View.INVISIBLE);
      }
      episode.blinkVisible = !episode.blinkVisible;
    }
  }
}
