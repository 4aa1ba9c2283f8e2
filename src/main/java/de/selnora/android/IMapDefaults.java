/*
 * Defines the map's start settings that MapDefaults.getInstance supplies. getDefaultPinTypes
 * carries a MainCategories id value, and getTourStringIDs may return null.
 */
package de.selnora.android;

import java.util.List;

public interface IMapDefaults {

	
	public float getDefaultZoomLevel();

	public double getDefaultCenterLatitude();

	public double getDefaultCenterLongitude();

	public int getDefaultPinTypes();
	
	public String getDefaultCenterZoom();
	
	public boolean isOfflineMapsActivated();
	
	public double getMapDownloadMaxTiles();
	
	public double getMapDownloadMaxZoom();

	public boolean showMerklistPinsAllways();

	public List<String> getTourStringIDs();
}
