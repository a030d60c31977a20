/*
 * Binds the episode screen to the audio service and reconciles the two playlists on connect. With
 * a local playlist, an empty service is given it and loads it, and a matching service playlist
 * replaces the local object. A different service playlist is replaced only when its player is not
 * preparing, playing or paused, and progress updates start if the service is paused on this track.
 * Without a local playlist, the screen may adopt the service's playlist and show its current
 * track. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev86290.app255458;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
  final Podcast4720_Episode episode;

  EpisodeServiceConnection(Podcast4720_Episode episode) {
    this.episode = episode;
  }
  public final void onServiceConnected(ComponentName name, IBinder service) {
    episode.audioService = (AudioService)((ServiceBinder)service).getService();
    if (episode.audioService != null) {
      episode.audioServiceBound = true;
      episode.updateSeekBar();
      if (episode.playlist != null) {
        Playlist servicePlaylist = episode.audioService.getPlaylist();
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          // Service has no playlist? Use ours
          episode.audioService.setPlaylist(episode.playlist);
          episode.audioService.loadPlaylist();
        } else {
          // Service has a playlist. Keep it?
          boolean useLocalPlaylist = false;
          if (episode.playlist.matches(servicePlaylist)) {
            // Matching playlists collapse to the service's instance, so the index and player
            // checks below read the service's own state.
            episode.playlist = servicePlaylist;
          } else {
            PlayerState state = servicePlaylist.getPlayerState();
            // A busy service playlist is never replaced; the screen then keeps its own playlist,
            // which no longer matches the service's.
            if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused) {
              useLocalPlaylist = true;
            }
            if (useLocalPlaylist) {
              episode.audioService.setPlaylist(episode.playlist);
              episode.audioService.loadPlaylist();
            }
          }
        }
        episode.invalidateOptionsMenu();
        // startProgressUpdates is called only when the playlist's current index is this track, the
        // service is paused, and the service's current item is the same item.
        if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex) {
          if (episode.audioService.playerState == PlayerState.Paused) {
            AudioItem mediaItem = episode.playlist.getCurrentItem();
            if (mediaItem != null) {
              AudioItem serviceItem = episode.audioService.getCurrentItem();
              if (mediaItem.isSameItem(serviceItem)) {
                episode.startProgressUpdates();
              }
            }
          }
        }
      } else {
        Playlist basePlaylist = episode.audioService.getPlaylist();
        if (basePlaylist != null && basePlaylist.size() > 0) {
          // With no local playlist, the service's playlist is adopted only when its player type is 2
          // and it belongs to this class or tag.
          if (episode.audioService.getPlayerType() == 2) {
            String category = episode.getClass().getName();
            if (category.equals(basePlaylist.getOwnerClass()) || category.contains(basePlaylist.getOwnerTag())) {
              episode.playlist = basePlaylist;
              episode.showTrack(episode.playlist.getCurrentIndex());
            }
          }
        }
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    episode.audioServiceBound = false;
    episode.audioService = null;
  }
}
