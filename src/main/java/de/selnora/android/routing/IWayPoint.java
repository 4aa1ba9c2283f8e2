/*
 * Routing way point: an ILatLng with a title, category, id and geocoded flag, all settable except
 * the id.
 */
package de.selnora.android.routing;

import com.mapbox.mapboxsdk.api.ILatLng;

public interface IWayPoint extends ILatLng{

	public abstract String getTitle();

	public abstract String getCategory();

	public abstract void setCategory(String category);

	public abstract void setTitle(String title);

	public abstract int getId();

	public abstract boolean isGeoCoded();
	
	public abstract void setGeoCoded(boolean geocoded);

	
	public abstract void setLatitude(double latitude);

	
	public abstract void setLongitude(double longitude);

}
