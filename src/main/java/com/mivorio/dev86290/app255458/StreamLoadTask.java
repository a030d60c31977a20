/*
 * Runs in the background. doInBackground passes its first URL to fetchMetadata, which connects
 * with ICY metadata requested. The station name comes from icy-name, and the metadata interval
 * comes from the icy-metaint header or, failing that, from header text read off the body. The task
 * then skips one audio block, reads the first metadata block and extracts StreamTitle.
 * onPostExecute hands the title and name to the listener unless the task was cancelled, and
 * onCancelled and clearListener both drop the listener so nothing arrives afterwards.
 */
package com.mivorio.dev86290.app255458;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects to a stream URL with ICY metadata requested and reads the station name and the current
 * title.
 */
final class StreamLoadTask
extends AsyncTask implements BackgroundTask {
    private long startTime;
    private long metadataStartTime;
    /**
     * clearListener and onCancelled set this to null, and onPostExecute checks for null before
     * calling it.
     */
    private MetadataListener listener;
    private String url;
    /**
     * In milliseconds. It applies only to scanning the body for header text, not to connecting or
     * to reading the metadata block.
     */
    private long timeout;
    /**
     * Set when the task gives up: a skipped content type, no metadata interval found, or the
     * header scan running out of time.
     */
    private boolean aborted = false;

    public StreamLoadTask(MetadataListener metadataListener, long timeout) {
        this.listener = metadataListener;
        this.timeout = timeout;
    }

    /**
     * Always returns a StreamInfo holding whatever was found. Missing data stays as empty strings
     * after a bad URL, IO error, cancel or timeout.
     */
    private StreamInfo fetchMetadata(String ... urls) {
        StreamInfo streamInfo = new StreamInfo();
        InputStream stream = null;
        try {
            int metaInterval;
            // Only the first URL is used.
            this.url = urls[0];
            this.startTime = System.currentTimeMillis();
            URLConnection connection = new URL(this.url).openConnection();
            // Asks the server to put metadata blocks between audio blocks.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            connection.connect();
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            stream = new BufferedInputStream(connection.getInputStream());
            // The station name is taken before any abort check, so every later return, including
            // IO errors and cancels, still carries it.
            if (headerFields.containsKey("icy-name")) {
                streamInfo.streamName = headerFields.get("icy-name").get(0);
            }
            if (headerFields.containsKey("icy-metaint")) {
                metaInterval = Integer.parseInt(headerFields.get("icy-metaint").get(0));
            } else {
                // These content types mark playlists, media files, catalogs or feeds rather than a
                // raw stream, so the task gives up.
                int size = PlaylistTypes.contentTypes.size() + MediaTypes.contentTypes.size() + ListingCatalog.contentTypes.size() + FeedTypes.contentTypes.size();
                // Sized to the four lists' total so adding them all needs no regrowth.
                ArrayList<String> skippedTypes = new ArrayList<String>(size);
                skippedTypes.addAll(PlaylistTypes.contentTypes);
                skippedTypes.addAll(MediaTypes.contentTypes);
                skippedTypes.addAll(ListingCatalog.contentTypes);
                skippedTypes.addAll(FeedTypes.contentTypes);
                if (HttpDownloader.hasContentType(connection, skippedTypes)) {
                    this.aborted = true;
                    return streamInfo;
                }
                // Reads the raw response until the end of the headers to find icy-metaint there.
                CharRingBuffer buffer = new CharRingBuffer(4096);
                long readStart = System.currentTimeMillis();
                int count = 0;
                while (true) {
                    // Each byte is appended as one char, so only single-byte header text can match
                    // the regex later.
                    int read = stream.read();
                    if (read == -1) {
                        break;
                    }
                    buffer.append((char)read);
                    // A blank line ends the header block.
                    if (buffer.endsWith("\r\n\r\n")) {
                        break;
                    }
                    // A cancel during the scan returns at once without marking the task as
                    // aborted.
                    if (this.isCancelled()) {
                        return streamInfo;
                    }
                    // Elapsed time is checked only about every 32768 bytes, so a read can overrun
                    // the timeout. A negative elapsed time also aborts.
                    if (count++ > 32768) {
                        count = 0;
                        long elapsed = System.currentTimeMillis() - readStart;
                        if (elapsed < 0L || elapsed >= this.timeout) {
                            this.aborted = true;
                            return streamInfo;
                        }
                    }
                }
                // Matches a header line such as "\r\nicy-metaint: 16000\r\n", giving 16000.
                Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(buffer.toString());
                // Header text with no icy-metaint line gives -1, which aborts below.
                metaInterval = matcher.find() ? Integer.parseInt(matcher.group(2)) : -1;
            }
            if (metaInterval == -1) {
                this.aborted = true;
                return streamInfo;
            }
            this.metadataStartTime = System.currentTimeMillis();
            // 4080 is 255 * 16, the largest block one length byte can describe. It stands in until
            // the real length byte is read.
            StringBuilder builder = new StringBuilder(4080);
            // Positions 1 to metaInterval are audio and are skipped. E.g. metaint 16000 with
            // length byte 2 gives 32, so text is gathered from position 16002 to 16033 and the
            // loop ends there.
            int position = 0;
            int metadataLength = 4080;
            while (true) {
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                ++position;
                // The byte after the audio block gives the metadata length in 16-byte units.
                if (position == metaInterval + 1) {
                    // A length byte of 0 makes metadataLength 0, so the test below ends the loop
                    // at that same byte with nothing gathered, and no title results.
                    metadataLength = read * 16;
                }
                // Zero bytes are skipped because they pad the metadata block.
                if (position > metaInterval + 1 && position <= metaInterval + 1 + metadataLength && read != 0) {
                    builder.append((char)read);
                }
                // Until the length byte arrives metadataLength is 4080, so this test can't end the
                // loop inside the audio block. A cancel ends it early with partial text.
                if (position > metaInterval + metadataLength || this.isCancelled()) {
                    break;
                }
            }
            // Text that was cut off is still parsed. A part missing its closing quote fails the
            // pattern, so a partial block yields no StreamTitle and the title stays empty.
            Map<String, String> metadata = StreamLoadTask.parseMetadata(builder.toString());
            if (metadata.containsKey("StreamTitle")) {
                streamInfo.title = metadata.get("StreamTitle");
                // Surrounding spaces are removed, and StreamTitle='' gives an empty title.
                streamInfo.title = streamInfo.title.trim();
            }
            return streamInfo;
        }
        catch (MalformedURLException e) {
            // A bad URL or an IO failure returns whatever was found so far, e.g. the station name
            // when the failure comes after the headers.
            return streamInfo;
        }
        catch (IOException e) {
            return streamInfo;
        }
        finally {
            // Runs on every return path, including the aborts and cancels inside the try.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits on ';' and keeps only key='value' parts, e.g. "StreamTitle='A - B';" maps StreamTitle
     * to "A - B".
     */
    private static Map<String, String> parseMetadata(String text) {
        HashMap<String, String> fields = new HashMap<String, String>();
        String[] parts = text.split(";");
        // Keys are letters only. The value is greedy and anchored, so it runs to the last quote of
        // the part, e.g. a='x'y' gives x'y.
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < parts.length; ++i) {
            Matcher matcher = pattern.matcher(parts[i]);
            if (!matcher.find()) continue;
            // A repeated key keeps its last value.
            fields.put(matcher.group(1), matcher.group(2));
        }
        return fields;
    }

    public final void clearListener() {
        // The task keeps running, but onPostExecute then delivers nothing.
        this.listener = null;
    }

    /**
     * Returns "" before the fetch starts and after cancellation.
     */
    public final String getUrl() {
        if (this.url != null) {
            return this.url;
        }
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.fetchMetadata((String[])params);
    }

    /**
     * Dropping the listener ensures a cancelled task delivers nothing.
     */
    @Override
    protected final void onCancelled() {
        this.listener = null;
        this.url = "";
        this.metadataStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        StreamInfo streamInfo = (StreamInfo)result;
        if (!this.isCancelled()) {
            if (this.listener != null) {
                if (streamInfo != null) {
                    // The title comes first, then the station name; either may be empty.
                    this.listener.onMetadata(streamInfo.title, streamInfo.streamName);
                    return;
                }
                // A null result is reported as empty strings.
                this.listener.onMetadata("", "");
            }
        }
    }
}
