package de.selnora.android;

import de.selnora.android.map.PoiCategory;

import java.util.Map;

/**
 * Values loaded at start and shared across the app.
 */
public class AppContext {

	/**
	 * The POI categories keyed by their 1-based id; null until GetPoiCategories has answered.
	 */
	public static Map<Integer, PoiCategory> poiCategories = null;
}
