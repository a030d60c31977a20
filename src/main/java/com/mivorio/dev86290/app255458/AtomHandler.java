/*
 * Handles pull-parser events for paths under an Atom feed element. An entry opens and closes an
 * item on the FeedWriter. Link and category attributes are written when their element starts, and
 * other entry children are written with their text when they end. The feed's own title becomes the
 * channel title.
 */
package com.mivorio.dev86290.app255458;

import org.xmlpull.v1.XmlPullParser;

/** Rule for Atom: the feed's title and its entries, whose links and categories are attributes. */
final class AtomHandler implements com.b.a.a.b<FeedWriter> {
	/**
	 * Paths write each element's namespace in brackets before its name, so these prefixes match
	 * only Atom-namespace elements.
	 */
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";
	private static final String FEED = "/" + ATOM + "feed/";
	private static final String ENTRY = FEED + ATOM + "entry";

	@Override
	public boolean takes(String path) {
		return path.startsWith(FEED);
	}

	@Override
	public void start(String path, XmlPullParser parser, FeedWriter writer) {
		String rel = parser.getAttributeValue(null, "rel");
		String type = parser.getAttributeValue(null, "type");
		if (path.equals(ENTRY)) {
			writer.startItem();
		} else if (path.equals(ENTRY + "/" + ATOM + "link")) {
			// An enclosure link with an image/ type is keyed "image". A link with no rel, or rel
			// alternate, is keyed "link". Any other rel gives a null key.
			boolean image = "enclosure".equals(rel) && type != null && type.startsWith("image/");
			writer.put(image ? "image" : rel == null || rel.equals("alternate") ? "link" : null,
					parser.getAttributeValue(null, "href"));
		} else if (path.equals(ENTRY + "/" + ATOM + "category")) {
			writer.put("category", parser.getAttributeValue(null, "term"));
		}
	}

	@Override
	public void end(String path, String text, FeedWriter writer) {
		if (path.equals(ENTRY)) {
			writer.endItem();
		} else if (path.startsWith(ENTRY + "/")) {
			// Removes the entry prefix and the namespace markers; for example, an Atom title
			// inside an entry is stored under "title".
			writer.putElement(path.substring(ENTRY.length() + 1).replace(ATOM, ""), text);
		} else if (path.equals(FEED + ATOM + "title")) {
			writer.setChannelTitle(text);
		}
	}
}
