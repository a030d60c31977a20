/*
 * Sets the episode status from live playback when the audio service reports playing or paused, and
 * otherwise from the cached state of the current file. It then refreshes the menu items even if no
 * state was set.
 */
package com.mivorio.dev86290.app255458;

final class EpisodeStateRunnable implements Runnable {
  final EpisodeAudioCacheServiceReceiver receiver;

  EpisodeStateRunnable(EpisodeAudioCacheServiceReceiver receiver) {
    this.receiver = receiver;
  }
  public final void run() {
    if (receiver.episode.audioService != null) {
      if (receiver.episode.audioService.isPlaying()) {
        receiver.episode.setStatusState(CacheState.PLAYING);
      } else if (receiver.episode.audioService.isPaused()) {
        receiver.episode.setStatusState(CacheState.PAUSED);
      } else if (receiver.episode.audioCache != null) {
        receiver.episode.setStatusState(receiver.episode.audioCache.getItemValue(receiver.episode.getCurrentFile()));
      }
    } else if (receiver.episode.audioCache != null) {
      receiver.episode.setStatusState(receiver.episode.audioCache.getItemValue(receiver.episode.getCurrentFile()));
    }
    receiver.episode.updateMenuItems();
  }
}
