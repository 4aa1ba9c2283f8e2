package com.quaroto.area.model;

import android.graphics.Point;
import android.location.Location;

/**
 * A point of interest for the AR view. Distance, headings, point and rotation are written by
 * AREALocationController on each fix and sensor reading.
 */
public class AREAGeoLocation {

	private int index;
	private String title;
	private Location location;

	private float distance;
	private double horizontalHeading;
	private double verticalHeading;
	private Point point;
	private double rotation;

	/**
	 * The index is the position of the pin in AREAConnector's list. The altitude is set on the
	 * location only when known (not null).
	 */
	public AREAGeoLocation(int index, String title, double lat, double lon, Double altitudeOrNull) {
		this.index = index;
		this.title = title;
		location = new Location("AREA");
		location.setLatitude(lat);
		location.setLongitude(lon);
		if (altitudeOrNull != null) {
			location.setAltitude(altitudeOrNull);
		}
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public Location getLocation() {
		return location;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public double getHorizontalHeading() {
		return horizontalHeading;
	}

	public void setHorizontalHeading(double horizontalHeading) {
		this.horizontalHeading = horizontalHeading;
	}

	public double getVerticalHeading() {
		return verticalHeading;
	}

	public void setVerticalHeading(double verticalHeading) {
		this.verticalHeading = verticalHeading;
	}

	/**
	 * Position in the square of AREAConstants.kLocationViewSize px; null until first visible.
	 */
	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	/**
	 * Clockwise on-screen rotation in degrees.
	 */
	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}
}
