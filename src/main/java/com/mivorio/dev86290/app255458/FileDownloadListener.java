/*
 * Tracks progress for one file: addBytes grows the running total, and update forwards each
 * progress value with that total to the downloader until cancelled is set, then returns true to
 * signal the stop.
 */
package com.mivorio.dev86290.app255458;

final class FileDownloadListener
implements ProgressListener {
    boolean cancelled;
    private String fileName;
    private long totalBytes;
    final FileDownloader downloader;

    FileDownloadListener(FileDownloader fileDownloader, String fileName) {
        this.downloader = fileDownloader;
        this.fileName = fileName;
    }

    @Override
    public final void addBytes(long bytes) {
        this.totalBytes += bytes;
    }

    @Override
    public final boolean update(long bytes) {
        if (!this.cancelled) {
            this.downloader.broadcastProgress(this.fileName, bytes, this.totalBytes);
        }
        return this.cancelled;
    }
}
