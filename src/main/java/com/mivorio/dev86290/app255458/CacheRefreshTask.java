/*
 * Background pass that matches each playlist item's cache record against external storage and the
 * audio service, then redraws the list on the UI thread if anything changed. doInBackground walks
 * the playlist items in order. It clears the downloaded flag on downloaded files not found in use,
 * restarts queued auto-downloads, and sets PLAYING, STREAMING, PAUSED or STOPPED from the
 * service's current item. It reads and writes fields of the shared Podcast4720 activity and its
 * cache service. The Boolean it returns tells onPostExecute whether to call notifyDataSetChanged.
 */
package com.mivorio.dev86290.app255458;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
  final Podcast4720 podcast;
  public CacheRefreshTask(Podcast4720 podcast) {
    super();
    this.podcast = podcast;
  }
  protected final Object doInBackground(Object[] params) {
    boolean itemChanged = false;
    if (podcast.playlist != null && podcast.audioCacheService != null) {
      boolean cacheAvailable;
      String extStorageState = Environment.getExternalStorageState();
      // Both "mounted" and "mounted_ro" count as available, so the in-use check below also runs on
      // read-only storage; in any other state every downloaded item has its flag cleared.
      if ("mounted".equals(extStorageState) || "mounted_ro".equals(extStorageState)) {
        cacheAvailable = true;
      } else {
        cacheAvailable = false;
      }
      boolean extStorageMounted = FileUtils.isExternalStorageMounted();
      if (podcast.audioService != null) {
        // isPlaying is true only when the service holds this screen's playlist; otherwise
        // AudioItem.empty() stands in for the current item, and the isPlaying && isPlayingItem
        // branch below is skipped.
        boolean isPlaying = podcast.playlist.isSame(podcast.audioService.getPlaylist());
        AudioItem currentItem = null;
        if (isPlaying) {
          currentItem = podcast.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        int itemCount = podcast.playlist.size();
        int itemIndex = 0;
        // isCancelled is checked before each item, so a cancel stops the walk between items;
        // onPostExecute also checks it and ignores a partial result.
        for (; itemIndex < itemCount && !isCancelled(); ++itemIndex) {
          AudioItem audioItem = podcast.playlist.getItem(itemIndex);
          if (audioItem != null) {
            String currentFile = audioItem.getUrl();
            boolean isPlayingItem = audioItem.isSameItem(currentItem);
            if (podcast.audioCacheService.hasItem(currentFile)) {
              CacheItem cacheItem = podcast.audioCacheService.getItem(currentFile);
              if (cacheItem.isDownloaded()) {
                boolean playing = false;
                if (cacheAvailable && Podcast4720.isFileInUse(podcast, currentFile)) {
                  playing = true;
                }
                if (!playing) {
                  podcast.audioCacheService.putBoolean(currentFile, false);
                  itemChanged = true;
                }
              }
              CacheState state = cacheItem.getState();
              // A queued item restarts its download only when storage is mounted, the item is
              // marked for auto-download and its media is not already downloaded.
              if (extStorageMounted && state == CacheState.QUEUED) { // Item is queued for download
                if (audioItem.isAutoDownload() && !audioItem.getMedia().isDownloaded()) {
                  podcast.audioCacheService.download(audioItem.getUrl(), false, false);
                }
              } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaying || !isPlayingItem)) {
                // A PLAYING or STREAMING record goes stale when the service is on another playlist
                // or another item, so it is reset to STOPPED.
                podcast.audioCacheService.putItem(currentFile, CacheState.STOPPED);
                itemChanged = true;
              }
            }
            // The item the service is on gets its live state; a service that is neither playing
            // nor paused leaves the record as set above.
            if (isPlaying && isPlayingItem) {
              if (podcast.audioService.isPlaying()) {
                if (podcast.audioService.isStreaming()) {
                  podcast.audioCacheService.putItem(currentFile, CacheState.STREAMING);
                  itemChanged = true;
                } else {
                  podcast.audioCacheService.putItem(currentFile, CacheState.PLAYING);
                  itemChanged = true;
                }
              } else if (podcast.audioService.isPaused()) {
                podcast.audioCacheService.putItem(currentFile, CacheState.PAUSED);
                itemChanged = true;
              }
            }
          }
        } // End of loop through playlist items
      } else {
        // Without the audio service, only the downloaded-flag check runs and play states are left
        // untouched.
        int itemCount = podcast.playlist.size();
        int itemIndex = 0;
        for (; itemIndex < itemCount && !isCancelled(); ++itemIndex) {
          AudioItem audioItem = podcast.playlist.getItem(itemIndex);
          if (audioItem != null) {
            String currentFile = audioItem.getUrl();
            if (podcast.audioCacheService.hasItem(currentFile)) {
              CacheItem cacheItem = podcast.audioCacheService.getItem(currentFile);
              if (cacheItem.isDownloaded()) {
                boolean playing = false;
                if (cacheAvailable && Podcast4720.isFileInUse(podcast, currentFile)) {
                  playing = true;
                }
                if (!playing) {
                  podcast.audioCacheService.putBoolean(currentFile, false);
                  itemChanged = true;
                }
              }
            }
          }
        } // End of loop through playlist items
      }
    } else if (podcast.playlist != null) {
      AudioCacheService audioCacheService = podcast.audioCacheService;
    }
    // false means no cache entry was written during this pass.
    return new Boolean(itemChanged);
  }

  protected final void onCancelled() {
  }

  /**
   * Runs on the UI thread; the adapter is asked to redraw only when the pass wrote something and
   * was not cancelled.
   */
  protected final void onPostExecute(Object obj) {
    Boolean result = (Boolean)obj;
    if (!isCancelled() && result.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
