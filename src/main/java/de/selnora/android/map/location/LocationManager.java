/*
 * Lazy singleton that switches the map between the modes None, GPS and GPSandROTATE. It keeps one
 * user-location overlay and, in rotate mode, one OrientationProvider that feeds the consumer given
 * to init. init must run before GPSandROTATE can start anything. stopEverything drops both, so the
 * next activation builds them fresh.
 */
package de.selnora.android.map.location;

import android.graphics.PointF;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.overlay.GpsLocationProvider;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.R;

public class LocationManager {
	private static LocationManager mManager = null;
	private LocationType mType = LocationType.None;
	private IOrientationConsumer mOrientationCallback = null;
	private OrientationProvider mOrientationProvider = null;
	private UserLocationOverlay mUserLocationOverlay = null;

	/**
	 * Without this consumer a GPSandROTATE request falls into the last branch of changeType.
	 */
	public void init(IOrientationConsumer c) {
		mOrientationCallback = c;
	}

	public static LocationManager get() {
		if (mManager == null)
			mManager = new LocationManager();
		return mManager;
	}

	public void changeType(LocationType t, MapView mV) {
		if(t.equals(LocationType.GPS)) {
			// Follow mode is switched on only when the mode actually changes, not when the same
			// mode is applied again.
			mUserLocationOverlay = getOverlay(mV, true, t != mType);
			if(!mV.getOverlays().contains(mUserLocationOverlay))
				mV.addOverlay(mUserLocationOverlay); 
		} else if(t.equals(LocationType.GPSandROTATE) && mOrientationCallback != null) {
			// A provider still running is stopped first, so its sensor listener goes with it.
			if (mOrientationProvider != null)
				mOrientationProvider.stopOrientationProvider();
			mOrientationProvider = new OrientationProvider(mV.getContext());
			mOrientationProvider.startOrientationProvider(mOrientationCallback);
			mUserLocationOverlay = getOverlay(mV, true, t != mType);
			if(!mV.getOverlays().contains(mUserLocationOverlay))
				mV.addOverlay(mUserLocationOverlay);
		} else {
			// Also reached by GPSandROTATE before init: an existing overlay is torn down and the
			// mode falls to None. With no overlay, the requested mode is kept as it is.
			if(mUserLocationOverlay != null) {
				stopEverything(mV);
				t = LocationType.None;
			}
		}
		mType = t;
	}
	
	public void nextType(MapView mV) {
		// Cycles None to GPS to GPSandROTATE and back to None.
		LocationType type = LocationType.next(mType);
		changeType(type, mV);
	}
	
	public LocationType getCurType() {
		return mType;
	}
	
	public UserLocationOverlay getOverlay(MapView mV, boolean activate, boolean follow) { 
		if (mUserLocationOverlay == null) {
			// Built only once and reused until stopEverything clears it; the hotspot puts the
			// pin's centre on the position.
			mUserLocationOverlay = new UserLocationOverlay(new GpsLocationProvider(mV.getContext()), mV, R.drawable.gps_pin_bearing, R.drawable.gps_pin);
			mUserLocationOverlay.setPersonHotspot(new PointF(0.5f, 0.5f));
		}
		
		mUserLocationOverlay.setDrawAccuracyEnabled(true);
		// With activate false the overlay is only returned, with location tracking left as it was.
		if(!activate) {
			return mUserLocationOverlay;
		} else {
			mUserLocationOverlay.enableMyLocation();
			if(!follow)
				return mUserLocationOverlay;
			else {
				mUserLocationOverlay.enableFollowLocation();
				return mUserLocationOverlay;
			}
		}
	}

	public void updateView(ImageView view) {
		// None, and any mode not matched below, shows the off icon; a null view is skipped.
		int iconRes = R.drawable.button_gps_off;

		if(mType.equals(LocationType.GPS))
			iconRes = R.drawable.button_gps_on;
		if(mType.equals(LocationType.GPSandROTATE))
			iconRes = R.drawable.button_gps_compass;

		if(view != null) {
			view.setImageResource(iconRes);
		}
	}

	public void stopEverything(MapView mV) {
		if (mOrientationProvider != null)
			mOrientationProvider.stopOrientationProvider();
		if (mUserLocationOverlay != null) {
			mUserLocationOverlay.disableMyLocation();
			mUserLocationOverlay.disableFollowLocation();
		}
		mV.removeOverlay(mUserLocationOverlay);

		// Clearing both fields makes getOverlay and changeType create new instances on the next
		// activation.
		mOrientationProvider = null;
		mUserLocationOverlay = null;
	}

}
