// Stands in for the rule interface of a feed-parsing library that no registry serves: own code,
// shaped from what the feed handlers of this app need.
package com.b.a.a;

import org.xmlpull.v1.XmlPullParser;

/**
 * A rule of the parser. Paths are the names from the root down, each after a "/", a name in a
 * namespace written "[uri]name", e.g. "/rss/channel/item" or "/[http://www.w3.org/2005/Atom]feed".
 */
public interface b<T> {
	/** Whether this rule takes the element at this path. */
	boolean takes(String path);

	/** At the start tag of a taken element; the parser stands on it, so its attributes can be read. */
	void start(String path, XmlPullParser parser, T user);

	/** At the end tag of a taken element, with its text trimmed. */
	void end(String path, String text, T user);
}
