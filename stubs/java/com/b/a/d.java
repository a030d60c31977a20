// Stands in for the parse exception of a feed-parsing library that no registry serves (own code).
package com.b.a;

/** Thrown when a document cannot be read or is not well-formed XML. */
public class d extends RuntimeException {
	public d(String message, Throwable cause) {
		super(message, cause);
	}
}
