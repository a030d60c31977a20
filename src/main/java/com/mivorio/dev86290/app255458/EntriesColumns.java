/*
 * Gives two content URIs on the same provider authority, one for entry rows and one for the
 * entries list path, plus the _id name from BaseColumns.
 */
package com.mivorio.dev86290.app255458;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesColumns implements BaseColumns {

    public static final Uri entriesUri = Uri.parse("content://com.mivorio.dev86290.app255458.provider.YouTubeFeed/entries");

    public static final Uri entriesListUri = Uri.parse("content://com.mivorio.dev86290.app255458.provider.YouTubeFeed/entrieslist");

}
