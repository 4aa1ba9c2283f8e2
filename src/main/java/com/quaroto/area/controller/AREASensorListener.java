package com.quaroto.area.controller;

import android.location.Location;

/**
 * Receives what AREASensorController measures.
 */
public interface AREASensorListener {

	public void onLocationChanged(Location location);

	/**
	 * h: heading of the camera direction, 0..360 clockwise from north; y: its elevation in
	 * degrees, 0 = horizon, positive up; p: device roll minus 90, so -90 when held upright.
	 */
	public void onSensorsChanged(double h, double y, double p);

	/**
	 * Accuracy of the magnetometer, one of the SensorManager.SENSOR_STATUS_* values.
	 */
	public void accuracyChanged(int value);
}
