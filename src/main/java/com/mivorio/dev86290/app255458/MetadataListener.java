/*
 * Callback that receives a title and a stream name together.
 */
package com.mivorio.dev86290.app255458;

public interface MetadataListener {
    public void onMetadata(String title, String streamName);
}
