package de.selnora.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import de.selnora.android.init.InitializerManager;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.net.gps.GPSData;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The phone in tests: a fresh start of the app, and GPS fixes. */
public final class Phone {

	/**
	 * The app starts anew: the singletons that keep the location manager or a loading left
	 * unfinished by an earlier test are let go, and the configuration loads from the servers.
	 */
	public static void startApp() throws Exception {
		letGo(GPSData.class, EventLoadingStatus.class, InitializerManager.class);
		InitializerManager.getInstance(RuntimeEnvironment.getApplication()).initialize();
		WithReplacementServers.waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
	}

	/** The given singletons are let go, so the next getInstance builds them anew for this test. */
	public static void letGo(Class<?>... singletons) throws Exception {
		for (Class<?> singleton : singletons) {
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** A GPS fix as the phone gives it, with altitude and accuracy, 2 s after the last one. */
	public static Location fix(double lat, double lon) {
		ShadowLooper.idleMainLooper(GPSData.FIELD_MIN_TIME, TimeUnit.MILLISECONDS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(232);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
		return location;
	}
}
