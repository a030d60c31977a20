// Stand-in for Google Analytics for Android v3 (Tracker), which no registry serves: there is no
// analytics server, so values and hits go nowhere.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
	public void set(String key, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
