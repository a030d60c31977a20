package com.mivorio.dev86290.app255458;

/**
 * Maps the ordinal of each feed type to the number of its case.
 */
final class FeedTypeMapping {

    /**
     * Indexed by ordinal; any constant not assigned below keeps case 0.
     */
    static final int[] FEED_TYPE_CASES = new int[FeedType.values().length];

    static {
        // A NoSuchFieldError leaves that slot at 0 instead of failing class initialisation.
        try {
            FEED_TYPE_CASES[FeedType.SHOW_RSS_CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FEED_TYPE_CASES[FeedType.OPEN_LINK_IN_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FEED_TYPE_CASES[FeedType.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
