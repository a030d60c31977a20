package com.mivorio.dev86290.app255458;

/**
 * Draft representation of an RSS entry, with every field starting out empty.
 */
final class EntryDraft {
    String title;
    String link;
    String guid;
    String pubDate;
    String author;
    String category;

    int    count;

    /**
     * Every string starts as empty, never null, and count starts at zero.
     */
    EntryDraft() {
        title = "";
        link = "";
        guid = "";
        pubDate = "";
        author = "";
        category = "";

        count = 0;
    }
}
