/*
 * Links the Podcast4720 screen to the audio cache service while it is bound, storing the service
 * on the screen and flagging the screen as bound. On connect, the service is switched to this
 * screen's own cache file before anything else reads it, so the player, the adapter and
 * onCacheReady all see that file. On disconnect, the flag and the adapter's tracker are cleared.
 */
package com.mivorio.dev86290.app255458;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
  final Podcast4720 podcast;

  PodcastCacheConnection(Podcast4720 podcast) {
    this.podcast = podcast;
  }
  /**
   * Runs on bind. It stores the cache service, selects this screen's cache file, and hands the
   * service to the player and the list adapter before signalling that the cache is ready.
   */
  public final void onServiceConnected (ComponentName className, IBinder service) {
    // The binder must be a ServiceBinder that returns an AudioCacheService; any other type throws
    // ClassCastException.
    podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    podcast.cacheServiceBound = true;
    podcast.audioCacheService.switchCache("Podcast4720_cache.dat");
    // Runs after the bound flag is set, so the refresh item reflects the connected state.
    podcast.updateRefreshItem();
    // The player is marked cache-connected only when it holds this same playlist.
    if (podcast.audioService != null) {
      if (podcast.playlist != null) {
        if (podcast.playlist.isSame(podcast.audioService.getPlaylist())) {
          podcast.audioService.setCacheConnected(true);
        }
      }
    }
    PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheTracker(podcast.audioCacheService);
    }
    Podcast4720.onCacheReady(podcast);
  }

  /**
   * Reverses the connect steps. The adapter gets a null tracker, so rows stop reading cache state.
   */
  public final void onServiceDisconnected(ComponentName componentname) {
    // Cleared first, so onCacheLost and updateRefreshItem both see the service as gone.
    podcast.cacheServiceBound = false;
    Podcast4720.onCacheLost(podcast);
    podcast.updateRefreshItem();
    PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheTracker(null);
    }
  }
}
