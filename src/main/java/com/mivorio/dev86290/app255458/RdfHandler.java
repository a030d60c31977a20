/*
 * Accepts every path under an RDF item. The item element's start and end open and close an item on
 * the writer, and each child's end stores its text under the child's name.
 */
package com.mivorio.dev86290.app255458;

import org.xmlpull.v1.XmlPullParser;

/** Rule for the items of an RDF (RSS 1.0) feed. */
final class RdfHandler implements com.b.a.a.b<FeedWriter> {
	/**
	 * Namespaces appear in paths as bracketed prefixes, and RdfChannelHandler reuses both
	 * constants.
	 */
	static final String RSS1 = "[http://purl.org/rss/1.0/]";
	static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/";
	private static final String ITEM = RDF + RSS1 + "item";

	@Override
	public boolean takes(String path) {
		return path.startsWith(ITEM);
	}

	@Override
	public void start(String path, XmlPullParser parser, FeedWriter writer) {
		if (path.equals(ITEM)) {
			writer.startItem();
		}
	}

	@Override
	public void end(String path, String text, FeedWriter writer) {
		if (path.equals(ITEM)) {
			writer.endItem();
		} else if (path.startsWith(ITEM + "/")) {
			// Cuts off the item prefix and the slash, then drops the RSS 1.0 namespace, so ITEM +
			// "/" + RSS1 + "title" becomes "title". Children in other namespaces keep their
			// bracket.
			writer.putElement(path.substring(ITEM.length() + 1).replace(RSS1, ""), text);
		}
	}
}
