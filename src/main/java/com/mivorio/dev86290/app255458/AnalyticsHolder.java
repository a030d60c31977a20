/*
 * Holds the single AnalyticsManager, created when this class is first loaded.
 */
package com.mivorio.dev86290.app255458;

final class AnalyticsHolder {
	public static final AnalyticsManager instance = new AnalyticsManager();
}
