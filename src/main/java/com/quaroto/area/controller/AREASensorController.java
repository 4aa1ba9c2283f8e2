package com.quaroto.area.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import de.selnora.android.net.gps.GPSData;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds its listeners with the fixes of GPSData and the direction of the back camera (see
 * AREASensorListener.onSensorsChanged), from the rotation vector sensor where the device has one,
 * from accelerometer and magnetometer otherwise. The magnetometer's accuracy is passed on.
 */
public class AREASensorController implements SensorEventListener, GPSData.GPSLocationListener {

	// weight of a new reading in the low-pass filter over the rotation matrix
	private static final float ALPHA = 0.15f;

	private SensorManager sensorManager;
	private GPSData gpsData;
	private List<AREASensorListener> listeners = new ArrayList<AREASensorListener>();

	private boolean rotationVector;
	private float[] gravity;
	private float[] geomagnetic;
	private float[] rawMatrix = new float[9];
	private float[] matrix;
	private float[] cameraMatrix = new float[9];
	private float[] orientation = new float[3];

	public AREASensorController(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		gpsData = GPSData.getInstance(context);
	}

	public void registerListener(AREASensorListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(AREASensorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The last GPS fix, if any, is delivered at once.
	 */
	public void startSensoring() {
		matrix = null;
		rotationVector = register(Sensor.TYPE_ROTATION_VECTOR);
		if (!rotationVector) {
			register(Sensor.TYPE_ACCELEROMETER);
		}
		// registered with the rotation vector too, for its accuracy
		register(Sensor.TYPE_MAGNETIC_FIELD);

		gpsData.addLocationObserver(this, false);
		Location last = gpsData.getGPSLocation();
		if (last != null) {
			onGPSLocationChanged(last);
		}
	}

	public void stopSensoring() {
		sensorManager.unregisterListener(this);
		gpsData.removeLocationObserver(this);
	}

	private boolean register(int type) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onGPSLocationChanged(Location location) {
		for (AREASensorListener listener : listeners) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_ROTATION_VECTOR) {
			SensorManager.getRotationMatrixFromVector(rawMatrix, event.values);
		} else if (rotationVector) {
			// the magnetometer is only there for its accuracy
			return;
		} else {
			if (type == Sensor.TYPE_ACCELEROMETER) {
				gravity = event.values.clone();
			} else {
				geomagnetic = event.values.clone();
			}
			if (gravity == null || geomagnetic == null
					|| !SensorManager.getRotationMatrix(rawMatrix, null, gravity, geomagnetic)) {
				return;
			}
		}

		if (matrix == null) {
			matrix = rawMatrix.clone();
		}
		for (int i = 0; i < 9; i++) {
			matrix[i] += ALPHA * (rawMatrix[i] - matrix[i]);
		}

		// The camera axis (device -Z) becomes the new y axis, so azimuth and pitch are those of the
		// view direction and roll turns about it; pitch and roll come out with the opposite sign.
		SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, cameraMatrix);
		SensorManager.getOrientation(cameraMatrix, orientation);
		double h = (Math.toDegrees(orientation[0]) + 360) % 360;
		double y = -Math.toDegrees(orientation[1]);
		double p = -Math.toDegrees(orientation[2]) - 90;

		for (AREASensorListener listener : listeners) {
			listener.onSensorsChanged(h, y, p);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			for (AREASensorListener listener : listeners) {
				listener.accuracyChanged(accuracy);
			}
		}
	}
}
