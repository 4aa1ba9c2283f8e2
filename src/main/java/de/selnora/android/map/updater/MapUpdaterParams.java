package de.selnora.android.map.updater;

import java.util.HashMap;
import java.util.Map;

/**
 * Values for a map update, one per class.
 */
public class MapUpdaterParams {

	private final Map<Class<?>, Object> params = new HashMap<Class<?>, Object>();

	/**
	 * Replaces any value stored under the same class and returns this, so calls can be chained.
	 */
	public <T> MapUpdaterParams setParam(Class<T> key, T value) {
		params.put(key, value);
		return this;
	}

	/**
	 * Returns null when nothing is stored under the class.
	 */
	public <T> T getParam(Class<T> key) {
		return key.cast(params.get(key));
	}
}
