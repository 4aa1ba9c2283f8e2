/*
 * Supplies default map settings through IMapDefaults. getInstance creates one instance on its
 * first call and caches it, building it through AppClassLoader the same way AppConfig does, so a
 * same-named class under the app's package takes precedence.
 */
package de.selnora.android;

import android.content.Context;

import java.util.List;

public class MapDefaults implements IMapDefaults  {

	private static IMapDefaults mapDefaults = null;
	
	
	public static IMapDefaults getInstance(Context context) {
		if (mapDefaults == null) {
			mapDefaults = new AppClassLoader<MapDefaults>(context, MapDefaults.class).createInstance();
		}

		return mapDefaults;
	}


	@Override
	public float getDefaultZoomLevel() {
		return 0;
	}


	@Override
	public double getDefaultCenterLatitude() {
		return 0;
	}


	@Override
	public double getDefaultCenterLongitude() {
		return 0;
	}


	@Override
	public int getDefaultPinTypes() {
		// All has id 1024 (1<<10).
		return MainCategories.All.getId();
	}


	@Override
	public String getDefaultCenterZoom() {
		// The format is latitude;longitude;zoom. Java prints doubles and floats with a decimal
		// part, so these defaults give "0.0;0.0;0.0".
		return getDefaultCenterLatitude()+";"+getDefaultCenterLongitude()+";"+getDefaultZoomLevel();
	}


	@Override
	public boolean isOfflineMapsActivated() {
		return false;
	}


	@Override
	public double getMapDownloadMaxTiles() {
		return 5000;
	}


	@Override
	public double getMapDownloadMaxZoom() {
		return 17;
	}


	@Override
	public boolean showMerklistPinsAllways() {
		return false;
	}


	@Override
	public List<String> getTourStringIDs() {
		// Returns null rather than an empty list.
		return null;
	}
}
