/*
 * Updates an episode screen from the file downloader's progress, cancellation and error
 * broadcasts. Each broadcast's FROM_URI extra is compared with the screen's current file, so
 * broadcasts about other downloads are ignored. Progress sets a status message and drives the
 * download ProgressBar. Cancellation and error set a status and hide the bar. Every matching
 * branch ends with updateMenuItems, so the menu follows the new state. The bar is looked up once
 * and cached in the episode's downloadProgress field, which all three branches share.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Broadcasts from the file downloader. Each branch acts only when FROM_URI equals the file of the
 * shown track.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The screen whose status text, progress bar and menu items this receiver changes; it is held
     * for as long as the receiver lives.
     */
    final Podcast4720_Episode episode;

    public EpisodeFileDownloaderReceiver(Podcast4720_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action other than the three below passes through every branch and changes nothing.
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");

            // A null or empty name is rejected before the comparison; equals also returns false
            // when the current file is null, so such a screen never matches.
            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {

                // Byte counts. A total of 0 means the size is unknown.
                long progress = intent.getLongExtra("com.mivorio.dev86290.app255458.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev86290.app255458.extra.TOTAL_BYTES", 0);

                // With an unknown total, only the downloaded size is shown and the progress bar is
                // left untouched.
                if (total > 0) {
                    episode.setStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Both byte counts go through the same conversion so the int values the
                    // ProgressBar needs keep their ratio.
                    int progressInteger = TimeFormatter.toProgressValue(progress);
                    int totalInteger = TimeFormatter.toProgressValue(total);
                    // The view is looked up only while the cached field is null. If the layout has
                    // no such view, the field stays null and the bar steps are skipped on every
                    // broadcast.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalInteger);
                        episode.downloadProgress.setProgress(progressInteger);
                        // The bar hides itself once the converted progress reaches the converted
                        // total.
                        episode.downloadProgress.setVisibility(progressInteger < totalInteger ? View.VISIBLE : View.GONE);
                    }
                } else {
                    episode.setStatusMessage(TimeFormatter.formatSize(context, progress, context.getString(R.string.downloading_x_bytesize)));
                }

                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");

            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                // Cancellation sets a CacheState rather than a message, so the status text comes
                // from whatever setStatusState shows for CANCELLED.
                episode.setStatusState(CacheState.CANCELLED);

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    // Only the visibility changes here; the bar keeps the max and progress of the
                    // last progress broadcast.
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }  else if ("com.mivorio.dev86290.app255458.FileDownloader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");

            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                String message = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE");
                // A downloader text is wrapped in the error_message format. A null or empty one
                // falls back to the generic ERROR state.
                if (message != null && message.length() > 0) {
                    episode.setStatusMessage(context.getString(R.string.error_message, message));
                } else {
                    episode.setStatusState(CacheState.ERROR);
                }

                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }
    }
}
