/*
 * Wraps the system LocationManager as one shared instance that passes location, provider and
 * airplane-mode events on to registered listeners. Adding a location observer while not running
 * starts updates from the GPS and network providers the device has, and removing the last one
 * stops them. The static FIELD_MIN_TIME and FIELD_MIN_DISTANCE are read whenever updates are
 * requested, so changing them affects only later start or re-register calls. getLocation picks the
 * fresher last-known fix and falls back to the map's default center when no network fix exists.
 */
package de.selnora.android.net.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import de.selnora.android.MapDefaults;

import java.util.ArrayList;

public class GPSData implements LocationListener {

	/**
	 * Public and static, so other classes change them; GPSFinder sets both to 0 while searching
	 * and restores 2000 ms afterwards.
	 */
	public static float FIELD_MIN_DISTANCE = 0;
	public static long FIELD_MIN_TIME = 2000; 

	private static LocationManager locationManager;
	private boolean isGPSEnabled;
	private boolean isNetworkSearchEnabled;
	private boolean isRunning;

	private Location location;
	private static GPSData gpsData = null;

	private ArrayList<GPSLocationListener> observers = new ArrayList<GPSData.GPSLocationListener>();
	private ArrayList<GPSProviderListener> providerListener = new ArrayList<GPSData.GPSProviderListener>();
	private ArrayList<AirPlaneModeListener> airplaneListener = new ArrayList<GPSData.AirPlaneModeListener>();

	private double defaultLatitude;
	private double defaultLongitude;

	public GPSData(Context context) {
		// Set default location from the map defaults
		defaultLatitude = MapDefaults.getInstance(context).getDefaultCenterLatitude();
		defaultLongitude = MapDefaults.getInstance(context).getDefaultCenterLongitude();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static GPSData getInstance(Context context) {
		if (gpsData == null) {
			gpsData = new GPSData(context);
		}
		return gpsData;
	}

	/**
	 * Registers the shared instance for each provider present on the device, enabled or not;
	 * isRunning stays false when neither provider exists.
	 */
	private void startListening() {
		if (isProviderAvailable(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, FIELD_MIN_TIME, FIELD_MIN_DISTANCE, gpsData);
			isRunning = true;
		}
		if (isProviderAvailable(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, FIELD_MIN_TIME, FIELD_MIN_DISTANCE, gpsData);
			isRunning = true;
		}
	}

	/**
	 * Removes every registration of this listener, for both providers at once.
	 */
	private void stopListening() {
		locationManager.removeUpdates(this);
		isRunning = false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Checks whether the device knows the provider at all, regardless of whether the user enabled
	 * it.
	 */
	public boolean isProviderAvailable(String provider) {
		return locationManager.getAllProviders().contains(provider);
	}

	/**
	 * Asks the manager on each call; the field only keeps the last answer, and any exception
	 * counts as disabled.
	 */
	public boolean isGPSEnabled() {
		try {
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isGPSEnabled = false;
			} else {
				isGPSEnabled = true;
			}
		} catch (Exception ex) {
			isGPSEnabled = false;
		}
		return isGPSEnabled;
	}

	public boolean isNetworkSearchEnabled() {
		try {
			if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isNetworkSearchEnabled = false;
			} else {
				isNetworkSearchEnabled = true;
			}
		} catch (Exception ex) {
			isNetworkSearchEnabled = false;
		}
		return isNetworkSearchEnabled;
	}

	public boolean isLocationActivated() {
		return isGPSEnabled() || isNetworkSearchEnabled();
	}

	/**
	 * Example: a GPS fix at time 100 and a network fix at time 200 return the network fix, and
	 * equal times also pick the network one. Without a network fix, a default-centered Location
	 * with time 0 stands in, so any GPS fix with a later time wins; with no fixes at all the
	 * default center is returned, never null.
	 */
	public Location getLocation() {
		Location tempLocGps = null;
		Location tempLocNet = null;

		try {
			tempLocGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			tempLocGps = null;
		}
		try {
			tempLocNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			tempLocNet = null;
		}

		if (tempLocNet == null) {
			tempLocNet = new Location("");
			tempLocNet.setLatitude(defaultLatitude);
			tempLocNet.setLongitude(defaultLongitude);
		}
		if (tempLocGps != null && tempLocNet != null) {
			if (tempLocGps.getTime() <= tempLocNet.getTime()) {
				tempLocGps = tempLocNet;
			}
		} else if (tempLocGps == null) {
			tempLocGps = tempLocNet;
		}
		return tempLocGps;
	}

	/**
	 * Unlike getLocation, returns null when there is no GPS fix or the permission is missing.
	 */
	public Location getGPSLocation() {
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
		}

		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored before notifying, so listeners receive the same fix that the field holds.
		this.location = location;
		notifyLocationObservers();
	}

	@Override
	public void onProviderDisabled(String provider) {
		notifyProviderObservers(provider, false);
	}

	@Override
	public void onProviderEnabled(String provider) {
		notifyProviderObservers(provider, true);
		// Re-registers the enabled provider while listening runs, so stopListening removes it
		// again. Failures are ignored.
		try {
			if (isRunning) {
				locationManager.requestLocationUpdates(provider, FIELD_MIN_TIME, FIELD_MIN_DISTANCE, gpsData);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public interface GPSLocationListener {
		public void onGPSLocationChanged(Location location);
	}

	public interface GPSProviderListener {
		public void onProviderChanged(String provider, boolean enabled);
	}

	public interface AirPlaneModeListener {
		public void onAirPlaneMode(boolean boolValue);
	}

	/**
	 * With updateTimes true a running registration is stopped and restarted so new FIELD values
	 * apply; a listener already present changes nothing, not even the restart.
	 */
	public void addLocationObserver(GPSLocationListener l, boolean updateTimes) {
		if (!observers.contains(l)) {
			observers.add(l);
			if (updateTimes) {
				GPSData.this.stopListening();
			}
			if (!isRunning) {
				GPSData.this.startListening();
			}
		}
	}

	public void addProviderObserver(GPSProviderListener l) {
		if (!providerListener.contains(l)) {
			providerListener.add(l);
		}
	}

	public void addAirplaneObserver(AirPlaneModeListener l) {
		if (!airplaneListener.contains(l)) {
			airplaneListener.add(l);
		}
	}

	/**
	 * Stops updates when the last location observer leaves; unknown listeners are ignored.
	 */
	public void removeLocationObserver(GPSLocationListener l) {
		if (observers.contains(l)) {
			observers.remove(l);
			if (observers.size() == 0 && isRunning) {
				GPSData.this.stopListening();
			}
		}
	}

	public void removeProviderObserver(GPSProviderListener l) {
		providerListener.remove(l);
	}

	public void removeAirplaneObserver(AirPlaneModeListener l) {
		airplaneListener.remove(l);
	}

	public void notifyLocationObservers() {
		// create a local instance so that the changes can be (un)made while
		// iterating
		ArrayList<GPSLocationListener> tempObservers = new ArrayList<GPSData.GPSLocationListener>(observers);
		for (GPSLocationListener l : tempObservers) {
			l.onGPSLocationChanged(location);
		}
	}

	public void notifyProviderObservers(String provider, boolean activated) {
		for (GPSProviderListener l : providerListener) {
			l.onProviderChanged(provider, activated);
		}
	}

	public void notifyAirPlaneObservers(boolean boolValue) {
		for (AirPlaneModeListener l : airplaneListener) {
			l.onAirPlaneMode(boolValue);
		}
	}

	/**
	 * Reads the boolean "state" extra, missing meaning false: true stops updates, false restarts
	 * them only while location observers exist; airplane listeners get the value in both cases.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean boolValue = intent.getBooleanExtra("state", false);

			if (boolValue) {
				GPSData.this.stopListening();
			} else if (observers.size() > 0) {
				GPSData.this.startListening();
			}
			GPSData.this.notifyAirPlaneObservers(boolValue);
		}
	};
}
