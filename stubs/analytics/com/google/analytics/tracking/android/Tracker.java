// Stand-in for Google Analytics v3, which no registry serves; it sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fields set on it and merges them into every hit it sends; hits are queued at
 * GAServiceManager.
 */
public class Tracker {

	private final GoogleAnalytics analytics;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		fields.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * The given parameters win over the set fields.
	 */
	public synchronized void send(Map<String, String> params) {
		if (analytics.isAppOptOut()) {
			return;
		}
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		GAServiceManager.getInstance().queue(hit);
	}
}
