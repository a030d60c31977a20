/*
 * One tick of the screen's playback clock, run from the seek bar's message queue. It reads the
 * player's position, shows it, and schedules the screen's progressUpdater again one second later.
 */
package com.mivorio.dev86290.app255458;

final class ProgressUpdateRunnable implements Runnable {
  final Podcast4720 podcast;

  ProgressUpdateRunnable(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  /**
   * Updates the seek bar and time label. It reposts itself every second only while playing, so a
   * pause ends the loop.
   */
  public final void run() {
    // With no bound player nothing happens and nothing is reposted, so the loop ends.
    if (podcast.audioService != null) {
      if (podcast.seekBar != null) {
        int position = podcast.audioService.getPosition();
        // A position of -1 is shown as "0:00" text.
        if (position != -1) {
          podcast.seekBar.setProgress(position);
          Podcast4720.setTimeText(podcast, Podcast4720.formatTime(position));
        } else {
          podcast.seekBar.setProgress(position);
          Podcast4720.setTimeText(podcast, "0:00");
        }
        if (podcast.audioService.isPlaying()) {
          // Reposts podcast.progressUpdater, not necessarily this instance, so the loop follows
          // whatever runnable the screen stores in that field.
          podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
        }
      } else {
        // Without a seek bar, the seek bar is hidden and the loop does not continue.
        Podcast4720.hideSeekBar(podcast);
      }
    }
  }

}
