// Stand-in for Google Analytics for Android v3 (MapBuilder), which no registry serves: it builds
// the parameter map of an event or app-view hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action);
		return builder.put("&el", label).put("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	private MapBuilder put(String key, String value) {
		if (value != null) map.put(key, value);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
