/*
 * Holds the HTML, XHTML and JSON media types in a fixed-size list, so add or remove throws.
 */
package com.mivorio.dev86290.app255458;

import java.util.Arrays;
import java.util.Collection;

/** A catalog of listing entries; contentTypes are those of catalog pages (HTML, JSON), which a stream reader skips. */
final class ListingCatalog {
	static final Collection<String> contentTypes = Arrays.asList("text/html", "application/xhtml+xml", "application/json");
}
