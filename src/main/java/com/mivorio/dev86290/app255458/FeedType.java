package com.mivorio.dev86290.app255458;

/**
 * FeedTypeMapping gives these constants cases 1, 2 and 3 in this order.
 */
public enum FeedType {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER;
}
