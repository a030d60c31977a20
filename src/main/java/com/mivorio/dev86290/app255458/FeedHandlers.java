/*
 * Collects the element rules for a feed parse and also acts as the rule for Media RSS content and
 * thumbnail elements. A rule claims paths through takes, then gets start with the parser at the
 * opening tag and end with the element's text. This rule writes image and thumbnail URLs into the
 * FeedWriter's current item and ignores end.
 */
package com.mivorio.dev86290.app255458;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Registers the feed handlers' rules with the parser. It is itself the rule for Media RSS images
 * (media:content, media:thumbnail), which the items of every kind of feed may carry.
 */
final class FeedHandlers implements com.b.a.a.b<FeedWriter> {
	private static final String MEDIA = "/[http://search.yahoo.com/mrss/]";

	/** Adds the handler, and the media rule once when media is on and the feed is not YouTube's. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void addHandler(ArrayList<com.b.a.a.b> rules, com.b.a.a.b<FeedWriter> handler, boolean mediaSupport,
			boolean youTubeFeed, boolean sniffed) {
		rules.add(handler);
		// The contains check keeps this rule from being added twice when several handlers register
		// into the same list; youTubeFeed alone is enough to keep it out.
		if (mediaSupport && !youTubeFeed && !rules.contains(this)) {
			rules.add(this);
		}
	}

	@Override
	public boolean takes(String path) {
		return path.endsWith(MEDIA + "content") || path.endsWith(MEDIA + "thumbnail");
	}

	@Override
	public void start(String path, XmlPullParser parser, FeedWriter writer) {
		String type = parser.getAttributeValue(null, "type");
		String medium = parser.getAttributeValue(null, "medium");
		// Without a type attribute, a missing medium or the medium image counts as an image. With
		// a type, only image/ types count: image/jpeg does, audio/mpeg does not.
		boolean image = type == null ? medium == null || medium.equals("image") : type.startsWith("image/");
		// A thumbnail is stored whatever its type; only content elements are filtered by the image
		// test. A missing url gives null, which FeedWriter.put ignores.
		if (path.endsWith("thumbnail")) {
			writer.put("thumbnail", parser.getAttributeValue(null, "url"));
		} else if (image) {
			writer.put("image", parser.getAttributeValue(null, "url"));
		}
	}

	@Override
	public void end(String path, String text, FeedWriter writer) {
	}
}
