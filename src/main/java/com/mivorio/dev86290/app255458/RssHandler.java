/*
 * Accepts every path under the RSS 2.0 channel. Item starts and ends open and close items on the
 * writer, and item children are stored by name. The channel title is set on the writer, and image
 * enclosures become the item's image only when media support is on.
 */
package com.mivorio.dev86290.app255458;

import org.xmlpull.v1.XmlPullParser;

/** Rule for RSS 2.0: the channel's title and its items, with image enclosures when media is on. */
final class RssHandler implements com.b.a.a.b<FeedWriter> {
	private static final String ITEM = "/rss/channel/item";
	/**
	 * When false, enclosures never produce an image entry.
	 */
	private final boolean mediaSupport;

	RssHandler(boolean mediaSupport) {
		this.mediaSupport = mediaSupport;
	}

	@Override
	public boolean takes(String path) {
		// This is wider than ITEM, so channel-level elements arrive too; end ignores all of them
		// except the title.
		return path.startsWith("/rss/channel/");
	}

	@Override
	public void start(String path, XmlPullParser parser, FeedWriter writer) {
		String type = parser.getAttributeValue(null, "type");
		if (path.equals(ITEM)) {
			writer.startItem();
		} else if (mediaSupport && path.equals(ITEM + "/enclosure") && type != null && type.startsWith("image/")) {
			// Only an enclosure whose type starts with image/, such as image/jpeg, is kept; an
			// enclosure without a type is passed over.
			writer.put("image", parser.getAttributeValue(null, "url"));
		}
	}

	@Override
	public void end(String path, String text, FeedWriter writer) {
		if (path.equals(ITEM)) {
			writer.endItem();
		} else if (path.startsWith(ITEM + "/")) {
			// Keeps the rest of the path, so a nested element under an item gives a name with
			// slashes, e.g. a/b.
			writer.putElement(path.substring(ITEM.length() + 1), text);
		} else if (path.equals("/rss/channel/title")) {
			writer.setChannelTitle(text);
		}
	}
}
