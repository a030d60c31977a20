/*
 * Names the provider authority and the two URIs for reading and writing feed items and feeds.
 * FeedItemsProvider picks its table from the first path segment of these URIs.
 */
package com.mivorio.dev86290.app255458;

import android.net.Uri;

/** Contract of the feed items store (FeedItemsProvider): one row per feed item, one per feed. */
final class FeedItems {
	static final String AUTHORITY = "com.mivorio.dev86290.app255458.provider.FeedItems";
	/** Items: _id, channel_id, title, link, guid, pubdate, author, category, description, image, thumbnail, position, last_update. */
	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
	/** Feeds: _id (the CHANNEL_ID of RssService), url, title. */
	static final Uri CHANNELS_URI = Uri.parse("content://" + AUTHORITY + "/channels");
}
