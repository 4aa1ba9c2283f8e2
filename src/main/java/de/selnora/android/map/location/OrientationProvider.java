/*
 * Listens to the orientation sensor and passes each azimuth to every registered consumer. The
 * first consumer registers the listener at UI rate, and later ones only join the list. stop
 * unregisters, sends 0 to all consumers and empties the list, so the next start registers again.
 */
package de.selnora.android.map.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class OrientationProvider implements IOrientationProvider, SensorEventListener {
	
	private final SensorManager mSensorManager;
	private float mAzimuth;
	private ArrayList<IOrientationConsumer> mConsumers;
	
	public OrientationProvider(final Context pContext) {
		mSensorManager = (SensorManager)pContext.getSystemService(Context.SENSOR_SERVICE);
		mConsumers = new ArrayList<IOrientationConsumer>();
	}

	@Override
	public boolean startOrientationProvider(final IOrientationConsumer base){
		// The consumer is added even when no sensor exists, so it still gets the 0 from stop.
		mConsumers.add(base);
		
		final Sensor sensor;
		boolean registered = false;
		
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null && mConsumers.size() == 1) {	// 1st start
			
			registered = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	
		}else if (mConsumers.size() > 1)				// sensor already registered
			return true;
		return registered;
	}

	@Override
	public void stopOrientationProvider() {
		mSensorManager.unregisterListener(this);
		
		// Sending 0 resets every consumer's heading before the list is cleared.
		for (IOrientationConsumer consumer : mConsumers)
			consumer.onOrientationChanged(0, this);
		
		mConsumers.clear();
	}

	@Override
	public float getLastKnownOrientation() {
		return mAzimuth;
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
		// ignore
	}

	@Override
	public void onSensorChanged(final SensorEvent pSensorEvent) {
		final int sensorType = pSensorEvent.sensor.getType();
		if(sensorType != Sensor.TYPE_ORIENTATION ||
		   pSensorEvent.values == null)
			return;
		// For this sensor type, values[0] is the azimuth in degrees.
		mAzimuth = pSensorEvent.values[0];
		
			for (IOrientationConsumer con : mConsumers)
				con.onOrientationChanged(mAzimuth,this);
	}
}
