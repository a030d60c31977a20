/*
 * Turns parsed feed elements into rows of the items table. A parse calls startItem, then put or
 * putElement for each element, then endItem, which completes the row and writes it. Values given
 * outside an item are dropped because item is null then. COLUMNS folds RSS, Atom, Dublin Core and
 * content-module elements onto fewer columns, and the first non-empty value of a column wins. Rows
 * are keyed per channel by guid, falling back to link and then title, and position numbers the
 * items in parse order.
 */
package com.mivorio.dev86290.app255458;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the items of one parse and writes each, at its end, into FeedItems: one row per item,
 * updated in place when the channel already has its guid (or link), always with a fresh last_update.
 */
final class FeedWriter {
	private static final String DC = "[http://purl.org/dc/elements/1.1/]";
	/** Column of each item element, named below the item without the feed's own namespace. */
	private static final HashMap<String, String> COLUMNS = new HashMap<String, String>();
	/**
	 * Captures the src of an img tag, single or double quoted, in any letter case: <IMG class=x
	 * src='a.jpg'> gives a.jpg.
	 */
	private static final Pattern IMG = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	static {
		// Element and column alternate. Several elements share a column, so an item with both
		// description and content:encoded keeps whichever came first.
		String[] pairs = { "title", "title", "link", "link", "guid", "guid", "id", "guid", "pubDate", "pubdate",
				DC + "date", "pubdate", "published", "pubdate", "updated", "pubdate", "author", "author",
				DC + "creator", "author", "author/name", "author", "category", "category", DC + "subject", "category",
				"description", "description", "summary", "description", "content", "description",
				"[http://purl.org/rss/1.0/modules/content/]encoded", "description" };
		for (int i = 0; i < pairs.length; i += 2) {
			COLUMNS.put(pairs[i], pairs[i + 1]);
		}
	}

	private final ContentResolver resolver;
	private final long channelId;
	private final boolean mediaEnabled;
	private final boolean pinterestFeed;
	/** The item being read, null between items. */
	private ContentValues item;
	/**
	 * Counts written items only; an item dropped for lacking a key does not advance it.
	 */
	private int position;

	FeedWriter(ContentResolver resolver, long channelId, boolean mediaEnabled, boolean pinterestFeed) {
		this.resolver = resolver;
		this.channelId = channelId;
		this.mediaEnabled = mediaEnabled;
		this.pinterestFeed = pinterestFeed;
	}

	void startItem() {
		item = new ContentValues();
	}

	/** Sets a column of the current item; the first non-empty value wins. */
	void put(String column, String value) {
		// With pubDate and then updated in one item, both map to pubdate and the second is
		// ignored. An element missing from COLUMNS gives a null column and is ignored too.
		if (item != null && column != null && value != null && value.length() > 0 && !item.containsKey(column)) {
			item.put(column, value);
		}
	}

	/** Sets the column of an item element, named as in COLUMNS. */
	void putElement(String element, String text) {
		put(COLUMNS.get(element), text);
	}

	void endItem() {
		ContentValues values = item;
		item = null;
		if (values == null) {
			return;
		}
		// The media columns are removed before the description scan below, so with the
		// pinterestFeed flag an item still gets an image from its description even when media is
		// off.
		if (!mediaEnabled) {
			values.remove("image");
			values.remove("thumbnail");
		}
		String description = values.getAsString("description");
		Matcher img = IMG.matcher(description == null ? "" : description);
		if (pinterestFeed && !values.containsKey("image") && img.find()) {
			values.put("image", img.group(1));
		}
		// An item with only a link and a title is keyed by its link, which is also stored as its
		// guid, so the next refresh finds the same row.
		String key = values.containsKey("guid") ? values.getAsString("guid")
				: values.containsKey("link") ? values.getAsString("link") : values.getAsString("title");
		// An item with no guid, link or title is not written.
		if (key == null) {
			return;
		}
		values.put("guid", key);
		values.put("channel_id", channelId);
		// position and last_update are rewritten on every refresh, so existing rows take their
		// place in the newest parse.
		values.put("position", position++);
		values.put("last_update", DateParser.getCurrentDate());
		String[] args = { String.valueOf(channelId), key };
		// The update comes first and an insert follows only when no row matched, so a refreshed
		// item keeps its _id.
		if (resolver.update(FeedItems.CONTENT_URI, values, "channel_id=? AND guid=?", args) == 0) {
			resolver.insert(FeedItems.CONTENT_URI, values);
		}
	}

	void setChannelTitle(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		// The channel row must already exist; if no row has this id, nothing changes.
		resolver.update(FeedItems.CHANNELS_URI, values, "_id=?", new String[] { String.valueOf(channelId) });
	}
}
