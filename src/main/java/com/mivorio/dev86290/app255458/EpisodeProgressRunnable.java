/*
 * Syncs the episode seek bar and time label with the audio service's position, and posts
 * seekBarUpdater again after 1000 ms only while the service is playing.
 */
package com.mivorio.dev86290.app255458;

final class EpisodeProgressRunnable implements Runnable {
  final Podcast4720_Episode episode;

  EpisodeProgressRunnable(Podcast4720_Episode episode) {
    this.episode = episode;
  }
  public final void run() {
    if (episode.seekBar != null && episode.audioService != null) {
      boolean isPlayingNow = episode.audioService.isPlaying();
      if (isPlayingNow || episode.audioService.isPaused()) {
        boolean playlistMatch = false;
        if (episode.playlist != null) {
          playlistMatch = episode.playlist.isSame(episode.audioService.getPlaylist());
        }
        // Progress is shown only when the service is on this screen's playlist and track;
        // otherwise the bar is left alone, but the repost below still happens while playing.
        if (playlistMatch) {
          playlistMatch = episode.audioService.getCurrentIndex() == episode.trackIndex;
        }
        if (playlistMatch) {
          int position = episode.audioService.getPosition();
          // A position of zero or less shows as the start instead of being formatted.
          if (position > 0) {
            episode.seekBar.setProgress(position);
            episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
          } else {
            episode.seekBar.setProgress(0);
            episode.setCurrentTimeText("0:00");
          }
        }
        if (episode.audioService.isPlaying()) {
          episode.seekBar.postDelayed(episode.seekBarUpdater, 1000);
        }
      }
    }
  }
}
