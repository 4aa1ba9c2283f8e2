package com.quaroto.area.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The locations shown in AR. Copy-on-write: a worker thread may change the store while the UI
 * thread iterates the list it got from getStore.
 */
public class AREAStore {

	private static final AREAStore instance = new AREAStore();

	private volatile List<AREAGeoLocation> store = Collections.emptyList();

	public static AREAStore getInstance() {
		return instance;
	}

	/**
	 * The current snapshot; it is never changed, later changes replace it.
	 */
	public List<AREAGeoLocation> getStore() {
		return store;
	}

	public synchronized void clear() {
		store = Collections.emptyList();
	}

	public synchronized void add(AREAGeoLocation location) {
		List<AREAGeoLocation> copy = new ArrayList<AREAGeoLocation>(store);
		copy.add(location);
		store = Collections.unmodifiableList(copy);
	}
}
