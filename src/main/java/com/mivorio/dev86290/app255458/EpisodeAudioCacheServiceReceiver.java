/*
 * Keeps the episode screen in step with AudioCacheService. onReceive switches on the broadcast
 * action and updates the episode's status text, menus and progress bar. Branches compare a file
 * extra with getCurrentFile, but the key differs: FROM_URI for DOWNLOADING, DOWNLOADED,
 * ALREADY_IN_CACHE and DELETED; FILENAME for CANCELLED; FILE for ERROR and STATUS_CHANGE. A sender
 * must use the matching key. On a finished download it also writes the new state into the
 * episode's audio cache and can start playback through AudioService.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Broadcasts from AudioCacheService. Each branch acts only when the broadcast's file equals the
 * file of the shown track.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver updates; its fields such as audioCache, audioService,
     * downloadProgress and handler are read and written directly.
     */
    final Podcast4720_Episode episode;

    public EpisodeAudioCacheServiceReceiver(Podcast4720_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, so the broadcast is ignored.
        String action = intent.getAction();

        // Only the load of this podcast's own cache file refreshes the menus.
        if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");

            // A load of any other cache file is ignored, and a missing FILENAME counts as another
            // file.
            if (cacheName != null &&
                    cacheName.equals("Podcast4720_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                // A download in progress for the shown file only refreshes the menus; the status
                // text and progress bar are left unchanged.
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev86290.app255458.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // A finished download and an already-cached file are handled the same way: the
            // progress bar is hidden, the menus refreshed, and then the file is played or marked
            // DOWNLOADED depending on AUTOPLAY.
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");

            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                // The progress bar is looked up on first need and kept on the episode; if the
                // layout has none, the field stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();

                // A missing AUTOPLAY reads as false and leads to the DOWNLOADED branch.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
                if (autoPlay) {
                    Intent playIntent = new Intent("com.mivorio.dev86290.app255458.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                    // The screen shows PLAYING before the service has actually started; later
                    // state broadcasts may overwrite it.
                    episode.setStatusState(CacheState.PLAYING);

                    // Nothing is written to the cache while the episode has no cache or no
                    // playlist, but playback is still requested below.
                    if (fileName != null &&
                            episode.audioCache != null &&
                            episode.playlist != null) {
                        // -1 means no service is bound. In that case the state is stored without a
                        // position. Otherwise the service's current position in milliseconds is
                        // stored with it.
                        int seekPosition = -1;
                        if (episode.audioService != null) {
                            seekPosition = episode.audioService.getPosition();
                        }
                        
                        // A bound service that reports -1 is treated the same as no service.
                        if (seekPosition != -1) {
                            episode.audioCache.putItemWithFlag(fileName, seekPosition, CacheState.PLAYING);
                        } else {
                            episode.audioCache.putItem(fileName, CacheState.PLAYING);
                        }
                    }

                    // TRACK_INDEX tells the service which playlist item to play. PLAYER_TYPE 2 is
                    // the value EpisodeAudioServiceReceiver requires before it accepts state
                    // broadcasts.
                    playIntent.putExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 2);

                    // Goes through startAudioService so the service is started and bound even if
                    // this activity is not bound yet.
                    episode.startAudioService(playIntent);
                } else {
                    // Without autoplay, the same cache steps run but store DOWNLOADED instead of
                    // PLAYING.
                    episode.setStatusState(CacheState.DOWNLOADED);
                    if (fileName != null &&
                            episode.audioCache != null &&
                            episode.playlist != null) {
                        int seekPosition = -1;
                        if (episode.audioService != null) {
                            seekPosition = episode.audioService.getPosition();
                        }
                        
                        if (seekPosition != -1) {
                            episode.audioCache.putItemWithFlag(fileName, seekPosition, CacheState.DOWNLOADED);
                        } else {
                            episode.audioCache.putItem(fileName, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        }  else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.DELETED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");

            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                // Only the status text changes here; the menus are not refreshed by this branch.
                episode.setStatusMessage(context.getString(R.string.status_deleted));

                // The "deleted" status stays until the runnable posted here runs 4500 ms later.
                if (episode.handler != null) {
                    // With no handler nothing restores the status here, but the toast below is
                    // still shown.
                    episode.handler.postDelayed(
                        new EpisodeStateRunnable(this),
                        4500);
                }

                String message = context.getString(R.string.downloaded_file_deleted);
                Toast.makeText(episode, message, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILENAME");

            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                episode.setStatusState(CacheState.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILE");

            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                String message = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is shown inside the error_message format; otherwise
                // the generic ERROR label is used.
                if (message != null && message.length() > 0) {
                    episode.setStatusMessage(context.getString(R.string.error_message, message));
                } else {
                    episode.setStatusState(CacheState.ERROR);
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app255458.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILE");
            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                String statusName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.STATUS");
                // A missing STATUS leaves the screen unchanged.
                if (statusName != null) {
                    // The STATUS extra must be a CacheState constant name. Any other name makes
                    // valueOf throw IllegalArgumentException.
                    CacheState status = CacheState.valueOf(statusName);
                    episode.setStatusState(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
