/*
 * An IntentService that downloads one URL per queued intent to a file path or into a directory,
 * holding a Wi-Fi lock during the transfer. Each stage is reported as a broadcast: DOWNLOADING
 * before connecting, ERROR for bad parameters or I/O failure, and CANCELLED or DOWNLOADED at the
 * end. broadcastProgress sends byte counts. A CANCEL intent seen in onStartCommand on the main
 * thread sets the cancelled flags while onHandleIntent works on the service's worker thread, so
 * fromUri and cancelled are volatile. onDestroy sets the same flags.
 */
package com.mivorio.dev86290.app255458;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Replaced for each download; its cancelled field is what onStartCommand and onDestroy set to
     * stop the running transfer.
     */
    FileDownloadListener progressCallback;
    /**
     * URI of the intent being handled, compared against the URI in cancel requests.
     */
    private volatile String fromUri;
    /**
     * Only ever set to true in this class.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success or when it already exists and overwrite is false, and
     * null for null arguments or an IOException. It throws IllegalArgumentException when the
     * target is a directory and no file name can be guessed.
     */
    private File downloadFile(final String link, final String linkedFile,
            final String acceptHeaderValue, final Collection<String> unacceptableContentTypes,
            final boolean overwrite) {
    	if (null == link || null == linkedFile) {
    		return null;
    	}

        // If linkedFile is a path then save to a file inside that path.
        // Otherwise, treat this as the path of the resulting file.
        File file = new File(linkedFile);
        if (file.isDirectory()) {
            // With no content disposition or MIME type, the name comes from the URL path, so a
            // link ending in "/a/song.mp3" is saved as "song.mp3".
            String guessedFilename = URLUtil.guessFileName(link, null, null);
            if (null == guessedFilename) {
                throw new IllegalArgumentException(
                    getString(R.string.unable_to_determine_filename));
            } else {
                file = new File(file, guessedFilename);
            }
        }

        // An existing file is returned without any network access, and onHandleIntent then reports
        // it as DOWNLOADED.
        if (!overwrite) {
            if (file.exists()) {
                return file;
            }
        }

        // Without reference counting, one release undoes any number of acquires; the finally block
        // releases only if the lock is held.
        WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE))
            .createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {

            if (null != wifiLock) {
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();       
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            String toFileName = file.getAbsolutePath();
            // Broadcast the message to say that we're downloading this item
            Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADING");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", link);
            broadcast.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", toFileName);
            sendBroadcast(broadcast);

            // A fresh listener per download, so a cancel reaches the transfer that is running now.
            this.progressCallback = new FileDownloadListener(this, link);
            final FileDownloadListener listener = this.progressCallback;
            if (null == link) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection =
                HttpDownloader.openConnection(link, acceptHeaderValue, null, 30000, 60000);
            if (null != connection) {
                // FileNotFoundException is an IOException, so a rejected content type is reported
                // by the catch below as an ERROR broadcast.
                if (null != unacceptableContentTypes
                        && HttpDownloader.hasContentType(connection, unacceptableContentTypes)) {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.saveToFile(connection, file, listener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(link, e.getMessage());
            return null;
        } finally {
            if (null != wifiLock && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        
        return file;
    }
    private void broadcastCancelled(final String fromUri) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.CANCELLED");
        broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", fromUri);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    private void broadcastError(String link, String error) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", link);
        broadcast.putExtra("com.mivorio.dev86290.app255458.extra.ERROR_MESSAGE", error);
        sendBroadcast(broadcast);
    }

    /**
     * Package-visible so other classes can report byte counts for a link.
     */
    final void broadcastProgress(String link, long bytesCurrent, long bytesMaximum) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.PROGRESS");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", link);
        broadcast.putExtra("com.mivorio.dev86290.app255458.extra.PROGRESS_BYTES", bytesCurrent);
        broadcast.putExtra("com.mivorio.dev86290.app255458.extra.TOTAL_BYTES", bytesMaximum);
        sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        // Stopping the service counts as a cancellation, and the listener passed to saveToFile is
        // marked cancelled.
        cancelled = true;
        if (null != progressCallback) {
            progressCallback.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was acted on in onStartCommand; it is no download.
        if ("com.mivorio.dev86290.app255458.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        this.fromUri = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.FROM_URI");
        final String toPath = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.TO_PATH");
        final String acceptHeaderValue = intent.getStringExtra("com.mivorio.dev86290.app255458.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app255458.extra.UNACCEPTABLE_MIME_TYPES");
        // When the extra is absent, an existing file is overwritten.
        final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app255458.extra.OVERWRITE", true);
        // The ERROR broadcast may carry a null FROM_URI when the URI itself was missing.
        if (null == this.fromUri || null == toPath) {
            broadcastError(this.fromUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File downloaded =
            downloadFile(this.fromUri, toPath, acceptHeaderValue, unacceptableContentTypes,
                    overwrite);
        // Cancellation is checked first, so a cancel wins even when downloadFile returned a file.
        if (cancelled) {
            broadcastCancelled(this.fromUri);
        } else if (null != downloaded) {
            // AUTOPLAY is only passed through to the DOWNLOADED broadcast.
            final boolean autoplay = intent.getBooleanExtra(
                    "com.mivorio.dev86290.app255458.extra.AUTOPLAY", false);
            // Broadcast the message to say that this item has been downloaded
            String toFileName = downloaded.getAbsolutePath();
            Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev86290.app255458.FileDownloader.broadcast.DOWNLOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.mivorio.dev86290.app255458.extra.FROM_URI", this.fromUri);
            broadcast.putExtra("com.mivorio.dev86290.app255458.extra.TO_PATH", toFileName);
            broadcast.putExtra("com.mivorio.dev86290.app255458.extra.AUTOPLAY", autoplay);
            sendBroadcast(broadcast);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            if (null != action && action.equals("com.mivorio.dev86290.app255458.FileDownloader.action.CANCEL")) {
                final String fromUri = intent.getStringExtra(
                        "com.mivorio.dev86290.app255458.extra.FROM_URI");
                // A cancel with no FROM_URI stops whatever is running, and an empty one stops
                // nothing. Any other URI must equal the URI being downloaded, so cancelling a
                // queued but not yet started URI has no effect here.
                if (null == fromUri || (fromUri.length() > 0 && fromUri.equals(this.fromUri))) {
                    cancelled = true;
                    if (null != progressCallback)
                        progressCallback.cancelled = true;
                    broadcastCancelled(this.fromUri);
                    stopSelf();
                }
            }
        }
        // Every intent, cancel ones included, is still passed on to IntentService and queued;
        // onHandleIntent skips the cancel ones.
        return super.onStartCommand(intent, flags, startId);
    }
}
