package com.quaroto.area.controller;

import com.quaroto.area.model.AREAGeoLocation;

import java.util.List;

/**
 * Receives what AREALocationController works out.
 */
public interface AREALocationListener {

	/**
	 * The store locations within the radius (metres), after a fix or a radius change.
	 */
	public void onLocationWithLocationsChanged(List<AREAGeoLocation> surrounding, double radius);

	/**
	 * The surrounding locations inside the viewing window, each with its point and rotation set.
	 */
	public void onHeadingWithLocationsChanged(List<AREAGeoLocation> visible);

	public void onHeadingAndPitchChanged(double pitch, double heading);

	public void onAccuracyChanged(int accuracy);
}
