/*
 * Holds one pin's hash, proximity radius in metres and location, built as a LatLng from the given
 * latitude and longitude; realDistance and isNew stay at their defaults until a caller sets them.
 */
package de.selnora.android.approach;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class ApproachInformation {

	private int proximity;
	private String hash;
	private LatLng point;
	/**
	 * Set by ApproachManager after each distance check, in kilometres, so it reflects the most
	 * recent location only.
	 */
	private double realDistance;
	private boolean isNew;

	public ApproachInformation(final int proximity, final String hash, final double lat, final double lon) {
		super();
		this.proximity = proximity;
		this.hash = hash;
		this.point = new LatLng(lat, lon);
	}

	public int getProximity() {
		return this.proximity;
	}

	public String getHash() {
		return this.hash;
	}

	public LatLng getPoint() {
		return this.point;
	}

	public void setRealDistance(final double realDistance) {
		this.realDistance = realDistance;
	}

	public double getRealDistance() {
		return this.realDistance;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setIsNew(final boolean isNew) {
		this.isNew = isNew;
	}
}
