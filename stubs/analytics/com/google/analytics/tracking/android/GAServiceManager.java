// Stand-in for Google Analytics v3, which no registry serves; it sends nothing anywhere.
package com.google.analytics.tracking.android;

/**
 * Keeps no hits: setting the period and dispatching do nothing.
 */
public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * In seconds.
	 */
	public void setLocalDispatchPeriod(int dispatchPeriod) {
	}

	public void dispatchLocalHits() {
	}
}
