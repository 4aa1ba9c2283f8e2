/*
 * Adds map zoom levels, the result page size, tile file endings, the offline map folder name and
 * geometry factors to the inherited AppConstants.
 */
package de.selnora.android;

public class MapConstants extends AppConstants {

	public static final float ZOOM_GEO_SEARCH = 12;
	public static final float ZOOM_CITY = 13;
	public static final float ZOOM_REGION = 10;
	public static final float ZOOM_BUILDING = 15;
	
	public static final int RESULT_PAGE_SIZE = 15;
	
	public static final String TILE_ENDING_PNG = ".png";
	public static final String TILE_ENDING_JPG = ".jpg";
	public static final String DIRECTORY_OFFLINE_MAPS = "offlinemaps";

	public static final float DEG2RAD = 0.01745329251F; // pi/180
	/**
	 * Multiplying an angle in radians by this radius gives an arc length in metres: one degree is
	 * 0.0174533 * 6378137 ≈ 111319 m.
	 */
	public static final int RADIUS_EARTH_METERS = 6378137;

}
