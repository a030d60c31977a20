/*
 * A Google API client request initializer that leaves each request unchanged; the stored fetcher
 * is never read here.
 */
package com.mivorio.dev86290.app255458;

/**
 * Keeps a reference to its fetcher; the request callback initialize() does nothing.
 */
final class YouTubeRequestInitializer implements com.google.api.client.http.HttpRequestInitializer {
	final YouTubeFeedFetcher fetcher;
	
	YouTubeRequestInitializer(YouTubeFeedFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	@Override
	public final void initialize(com.google.api.client.http.HttpRequest request) {}
}
