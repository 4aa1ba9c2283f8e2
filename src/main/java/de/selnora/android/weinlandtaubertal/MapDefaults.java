/*
 * Gives the map's starting view and feature defaults through IMapDefaults: centre, zoom, the pin
 * categories shown, and the limits for offline map downloads. getDefaultCenterZoom is built from
 * the other getters, so it stays in step with them.
 */
package de.selnora.android.weinlandtaubertal;

import de.selnora.android.IMapDefaults;
import de.selnora.android.MainCategories;

import java.util.ArrayList;
import java.util.List;

public class MapDefaults implements IMapDefaults {
	@Override
	public float getDefaultZoomLevel() {
		return 9.4f;
	}

	@Override
	public double getDefaultCenterLatitude() {
		return 49.584452;
	}

	@Override
	public double getDefaultCenterLongitude() {
		return 9.689941;
	}

	@Override
	public int getDefaultPinTypes() {
		// Combines five category ids with bitwise OR into one int. This works as a set only if
		// each id uses its own bits.
		return MainCategories.Hotel.getId() | MainCategories.Event.getId()
				| MainCategories.Gastro.getId() | MainCategories.Tour.getId()
                | MainCategories.POI.getId();
	}

	@Override
	public String getDefaultCenterZoom() {
		// The parts are joined with semicolons, giving "49.584452;9.689941;9.4".
		return getDefaultCenterLatitude() + ";" + getDefaultCenterLongitude()
				+ ";" + getDefaultZoomLevel();
	}

	@Override
	public boolean isOfflineMapsActivated() {
		return true;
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
		// Returns a new, empty list on each call.
		return new ArrayList<String>();
	}

    public boolean showWebSiteAsDetailPage() {
        return false;
    }

}
