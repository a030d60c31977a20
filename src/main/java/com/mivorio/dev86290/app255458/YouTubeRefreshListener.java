/*
 * Bridges the pull-to-refresh widget to Youtube58155, forcing a fetch past refresh()'s time check.
 */
package com.mivorio.dev86290.app255458;

/**
 * Turns a pull-to-refresh into refresh(true) on the screen given.
 */
final class YouTubeRefreshListener implements OnRefreshListener {
	final Youtube58155 youtube;
	
	YouTubeRefreshListener(Youtube58155 app) {
		youtube = app;
	}

	@Override
	public final void onRefresh() {
		youtube.refresh(true);
	}
}
