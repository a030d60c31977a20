/*
 * Matches only the channel-title path of an RDF feed and, when that element ends, passes its text
 * to the writer as the channel title.
 */
package com.mivorio.dev86290.app255458;

import org.xmlpull.v1.XmlPullParser;

/** Rule for the channel of an RDF (RSS 1.0) feed: its title. */
final class RdfChannelHandler implements com.b.a.a.b<FeedWriter> {
	/**
	 * Built from RdfHandler's pieces, so it always uses the same bracketed-namespace path format.
	 */
	private static final String TITLE = RdfHandler.RDF + RdfHandler.RSS1 + "channel/" + RdfHandler.RSS1 + "title";

	@Override
	public boolean takes(String path) {
		return path.equals(TITLE);
	}

	@Override
	public void start(String path, XmlPullParser parser, FeedWriter writer) {
	}

	@Override
	public void end(String path, String text, FeedWriter writer) {
		writer.setChannelTitle(text);
	}
}
