/*
 * Seek bar listener that acts only on user drags: it seeks the service when the service is on this
 * track, then updates the time label and stores the position in the cache under the current file.
 */
package com.mivorio.dev86290.app255458;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Podcast4720_Episode episode;

  EpisodeSeekBarListener(Podcast4720_Episode episode) {
    this.episode = episode;
  }

  public final void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
    boolean playerReady = false;
    if (fromUser && episode.audioService != null) {
      if (episode.playlist != null) {
        playerReady = episode.playlist.isSame(episode.audioService.getPlaylist());
      }
      if (playerReady) {
        playerReady = episode.audioService.getCurrentIndex() == episode.trackIndex;
      }
      // The label and cache are updated even when the service is on another track, so a drag on a
      // track that isn't loaded still records its position.
      if (playerReady) {
        episode.audioService.seekTo(position);
      }
      episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
      if (episode.audioCache != null) {
        episode.audioCache.putInt(episode.getCurrentFile(), position);
      }
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
