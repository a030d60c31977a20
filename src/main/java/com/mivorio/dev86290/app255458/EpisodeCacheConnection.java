/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and
 * switches it to this podcast's cache file, then refreshes the current track's status. Unless the
 * player is already on this exact track, it restores saved progress, and it then updates the menu.
 */
package com.mivorio.dev86290.app255458;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
  final Podcast4720_Episode episode;

  EpisodeCacheConnection(Podcast4720_Episode episode) {
    this.episode = episode;
  }
  public final void onServiceConnected(ComponentName name, IBinder service) {
    episode.audioCache = (AudioCacheService)((ServiceBinder) service).getService();
    episode.audioCacheBound = true;
    if (episode.audioCache != null) {
      // The switch runs first so that the status and progress lookups below read this podcast's
      // cache file.
      episode.audioCache.switchCache("Podcast4720_cache.dat");
      if (episode.playlist != null) {
        AudioItem mediaItem = episode.playlist.getItem(episode.trackIndex);
        if (mediaItem != null) {
          episode.refreshStatus(mediaItem.getUrl());
          if (episode.audioService != null) {
            boolean playlistMatch = episode.playlist.isSame(episode.audioService.getPlaylist());
            boolean indexMatch = false;
            if (playlistMatch) {
              indexMatch = episode.audioService.getCurrentIndex() == episode.trackIndex;
            }
            // When the service is on the same playlist and index, its live position is kept
            // instead of the stored one.
            if (!indexMatch) {
              episode.restoreProgress(mediaItem.getUrl());
            }
          } else {
            episode.restoreProgress(mediaItem.getUrl());
          }
        }
        episode.updateMenuItems();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    episode.audioCacheBound = false;
    episode.audioCache = null;
  }
}
