// Stand-in for Google Analytics v3, which no registry serves; it sends nothing anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Hands out trackers; the settings are taken and not kept.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Logger logger = level -> { };

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}

	public void closeTracker(String trackingId) {
	}

	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		return logger;
	}

	public void setAppOptOut(boolean optOut) {
	}
}
