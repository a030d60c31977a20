/*
 * Holds the RSS, Atom, RDF and plain XML media types in a fixed-size list, so add or remove
 * throws.
 */
package com.mivorio.dev86290.app255458;

import java.util.Arrays;
import java.util.Collection;

/** Content types of news feeds, which a stream reader skips. */
final class FeedTypes {
	static final Collection<String> contentTypes = Arrays.asList("application/rss+xml", "application/atom+xml", "application/rdf+xml", "application/xml", "text/xml");
}
