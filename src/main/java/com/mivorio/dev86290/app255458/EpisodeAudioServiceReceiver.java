/*
 * Updates the episode screen from AudioService broadcasts. STATE_CHANGED drives the play/pause
 * controls, seek bar, periodic updates and status text. POSITION_CHANGED moves the seek bar and
 * saves the position per file. TRACK_CHANGED switches the shown track, and ERROR marks the status.
 * State changes apply only when the shown track is the playlist's current item.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts from AudioService about player state, position, track changes and errors.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver updates; its fields are read and written directly.
     */
    final Podcast4720_Episode episode;

    public EpisodeAudioServiceReceiver(Podcast4720_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app255458.broadcast.STATE_CHANGED".equals(action)) {
            String stateValue = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.STATE");
            // A missing PLAYER_TYPE reads as 0, which never passes the check below.
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app255458.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app255458.extra.CURRENT_ITEM");
            
            // Player type 2 is the same value this activity sends as PLAYER_TYPE. The broadcast
            // applies only when the shown track is the playlist's current one and the broadcast
            // item is that same item. Otherwise the screen falls back to the stopped look.
            boolean onList =
                    playerType == 2 &&
                    episode.playlist != null &&
                    currentItem != null &&
                    episode.playlist.getCurrentIndex() == episode.trackIndex &&
                    currentItem.isSameItem(episode.playlist.getCurrentItem());
            if (onList) {
                // STATE must be a PlayerState constant name. Null or an unknown name makes valueOf
                // throw.
                PlayerState newState = PlayerState.valueOf(stateValue);

                episode.setPlayPauseVisibility(newState == PlayerState.Playing);

                // Only Paused starts the periodic updates; Playing, Stopped and Preparing all stop
                // them.
                if (newState == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.stopProgressUpdates();
                    episode.setStatusState(episode.resolveState(episode.getCurrentFile(), CacheState.PLAYING));
                } else if (newState == PlayerState.Paused) {
                    episode.startProgressUpdates();
                    episode.setStatusState(CacheState.PAUSED);
                } else if (newState == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.stopProgressUpdates();
                    episode.setStatusState(episode.resolveState(episode.getCurrentFile(), CacheState.STOPPED));
                } else if (newState == PlayerState.Preparing) {
                    episode.stopProgressUpdates();
                    if (episode.playlist != null) {
                        AudioItem preparingItem = episode.playlist.getItem(episode.trackIndex);
                        if (preparingItem != null && preparingItem.isCacheable()) {
                            // A cacheable item not yet in the cache shows the buffering text; a
                            // cached or non-cacheable item leaves the status as it was.
                            if ((episode.audioCache != null && episode.audioCache.isCached(preparingItem.getUri()))) {
                            } else {

                                episode.setStatusMessage(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The goto item is refreshed only when playback starts.
                if (PlayerState.valueOf(stateValue) == PlayerState.Playing) {
                    episode.updateGotoMenuItem();
                }
            } else {
                // This also covers a null CURRENT_ITEM and a playlist that has not loaded yet.
                episode.resetSeekBar();
                episode.setPlayPauseVisibility(false);
                episode.stopProgressUpdates();
            }
        } else if ("com.mivorio.dev86290.app255458.broadcast.POSITION_CHANGED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FILE");
            // Positions for files other than the shown one are dropped.
            if (episode.isCurrentFile(fileName))
            {
                // The position is in milliseconds. It is stored per file so a later
                // restoreProgress resumes from it.
                int position = intent.getIntExtra("com.mivorio.dev86290.app255458.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
                if (episode.audioCache != null)
                {
                    // The position is saved even when the seek bar is absent.
                    episode.audioCache.putInt(fileName, position);
                }
            }
        } else if ("com.mivorio.dev86290.app255458.broadcast.TRACK_CHANGED".equals(action)) {
            int newIndex = intent.getIntExtra("com.mivorio.dev86290.app255458.extra.TRACK_INDEX", -1);
            // The index defaults to -1. showTrack ignores indexes that have no item.
            if (newIndex != episode.trackIndex) {
                episode.showTrack(newIndex);
            }
        } else if ("com.mivorio.dev86290.app255458.broadcast.ERROR".equals(action)) {
            // The error is shown only while the service is bound.
            if (episode.audioService != null) {
                // Only the status changes; the controls and menus are left as they were.
                episode.setStatusState(CacheState.ERROR);
            }
        }
    }
}
