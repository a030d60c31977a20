/*
 * Gives the content URI for channel rows, with the _id column name from BaseColumns.
 */
package com.mivorio.dev86290.app255458;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsColumns implements BaseColumns {
    public static final Uri channelsUri = Uri.parse("content://com.mivorio.dev86290.app255458.provider.YouTubeFeed/channels");
}
