/*
 * Click handler that starts the episode in its current playMode, then records a Play analytics
 * event.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
  final Podcast4720_Episode episode;

  PlayClickListener(Podcast4720_Episode episode) {
    this.episode = episode;
  }

  public final void onClick(View view){
    episode.playTrack(episode.playMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast4720");
  }
}
