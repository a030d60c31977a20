/*
 * Click handler that pauses playback on the episode screen, whichever view was clicked.
 */
package com.mivorio.dev86290.app255458;

import android.view.View;

final class EpisodeActionListener implements View.OnClickListener {
  final Podcast4720_Episode episode;

  EpisodeActionListener(Podcast4720_Episode episode) {
    this.episode = episode;
  }
  public final void onClick(View view){
    episode.pausePlayback();
  }
}
