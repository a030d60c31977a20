package com.mivorio.dev86290.app255458;

/**
 * Keeps a reference to its fetcher; the request callback a() does nothing.
 */
final class YouTubeRequestListener implements com.google.a.a.b.t {
	final YouTubeFeedFetcher fetcher;
	
	YouTubeRequestListener(YouTubeFeedFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	@Override
	public final void a(com.google.a.a.b.r request) {}
}
