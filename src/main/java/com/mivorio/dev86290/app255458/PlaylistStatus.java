/*
 * Each step (loading, expanding, saving) has a running value and its outcomes; the names are
 * stored as text, so renaming a constant breaks values that were already saved.
 */
package com.mivorio.dev86290.app255458;

/** What Podcast4720_PlaylistManager last did with the playlist; its name is kept in preferences and broadcasts. */
enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING;
}
