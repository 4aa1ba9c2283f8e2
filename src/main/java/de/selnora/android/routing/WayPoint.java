/*
 * Holds one routing waypoint with its position in degrees, a title, a category, an id and a
 * geocoded flag, and serves it through the IWayPoint getters and setters. Both constructors store
 * the position in degrees. The int constructor converts micro-degree input first.
 */
package de.selnora.android.routing;

import de.selnora.android.util.MapUtils;

public class WayPoint implements IWayPoint {
	private int mId;
	private double mLat;
	private double mLng;
	private String mTitle;
	private boolean mGeoCoded;
	private String mCat;

	public WayPoint(double lat, double lng, String t, String cat, boolean geo,
			int id) {		
		mId = id;
		mLat = lat;
		mLng = lng;
		setTitle(t);
		setCategory(cat);
		setGeoCoded(geo);
	}

    /**
     * Takes latitude and longitude as int micro-degrees (E6) and converts each with
     * MapUtils.microDegreesToDegrees, so the stored fields are in the same unit as those set by
     * the double constructor.
     */
    public WayPoint(int latE6, int lngE6, String t, String cat, boolean geo,
                    int id) {
        mId = id;
        mLat = MapUtils.microDegreesToDegrees(latE6);
        mLng = MapUtils.microDegreesToDegrees(lngE6);
        setTitle(t);
        setCategory(cat);
        setGeoCoded(geo);
    }

	/**
	 * No altitude is stored, so every waypoint reports 0.0.
	 */
	@Override
	public double getAltitude() {
		return 0.0;
	}
	
	@Override
	public String getTitle() {
		return mTitle;
	}
	
	@Override
	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public String getCategory() {
		return mCat;
	}
	
	@Override
	public void setCategory(String category) {
		this.mCat = category;
	}

	@Override
	public boolean isGeoCoded() {
		return mGeoCoded;
	}

	@Override
	public void setGeoCoded(boolean geoCoded) {
		this.mGeoCoded = geoCoded;
	}

	/**
	 * The id has no setter and stays as given to the constructor.
	 */
	@Override
	public int getId() {
		return mId;
	}

	@Override
	public void setLatitude(double lat) {
		mLat = lat;
		
	}
	
	@Override
	public double getLatitude() {
		return mLat;
	}

	@Override
	public void setLongitude(double lng) {
		mLng = lng;
	}
	
	@Override
	public double getLongitude() {
		return mLng;
	}
}
