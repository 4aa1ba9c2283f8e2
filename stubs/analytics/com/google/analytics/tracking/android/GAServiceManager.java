// Stand-in for Google Analytics v3, which no registry serves; it sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the hits trackers sent until they are dispatched; dispatching drops them.
 */
public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private int dispatchPeriod;

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * In seconds.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriod) {
		this.dispatchPeriod = dispatchPeriod;
	}

	public synchronized void dispatchLocalHits() {
		hits.clear();
	}

	synchronized void queue(Map<String, String> hit) {
		hits.add(hit);
	}
}
