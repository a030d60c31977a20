/*
 * Holds a stream's name and title, both starting as empty strings.
 */
package com.mivorio.dev86290.app255458;

final class StreamInfo {
    String streamName = "";
    String title = "";

    StreamInfo() {
    }
}
