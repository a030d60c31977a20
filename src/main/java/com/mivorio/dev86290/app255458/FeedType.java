/*
 * Declares three constants; no behaviour is attached to them here.
 */
package com.mivorio.dev86290.app255458;

public enum FeedType {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER;
}
