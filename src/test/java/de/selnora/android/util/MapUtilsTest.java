/*
 * Checks MapUtils under Robolectric: three points encode to the fixed ENCODED string both as
 * MapLatLong and as Mapbox ILatLng and decode back within 1e-9, and addSpace turns a one-point box
 * into a box centred on the default centre latitude of MapDefaults.
 */
package de.selnora.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.MapDefaults;
import de.selnora.android.map.MapLatLong;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

	private static final String ENCODED = "_~bmHohoz@glWreKnyo@j|s{@";

	@Test
	public void boundsAreEncodedAsAGooglePolylineAndBack() {
		// All coordinates are exact multiples of 1/64 degree, and the last point's negative
		// longitude also gives a large negative step from the point before.
		List<MapLatLong> points = Arrays.asList(new MapLatLong(49.5, 9.75), new MapLatLong(49.625, 9.6875),
				new MapLatLong(49.375, -0.25));
		List<ILatLng> latLngs = Arrays.<ILatLng>asList(new LatLng(49.5, 9.75), new LatLng(49.625, 9.6875),
				new LatLng(49.375, -0.25));

		assertEquals(ENCODED, MapUtils.encodeBounds(points));
		assertEquals(ENCODED, MapUtils.encodeLatLngBounds(latLngs));
		List<MapLatLong> decoded = MapUtils.decodeBounds(ENCODED);
		assertEquals(3, decoded.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(points.get(i).getLatitude(), decoded.get(i).getLatitude(), 1e-9);
			assertEquals(points.get(i).getLongitude(), decoded.get(i).getLongitude(), 1e-9);
		}
	}

	/** A box of one spot, as the query for places near the user starts, becomes the screen around the default center. */
	@Test
	public void aSinglePointBoxGrowsToTheScreenAroundTheDefaultCenter() {
		double lat = MapDefaults.getInstance(RuntimeEnvironment.getApplication()).getDefaultCenterLatitude();
		// Both corners are one point; the centre is compared with the default latitude, not with
		// 49.49, and each side must stay under 3 degrees.
		BoundingBox box = MapUtils.addSpace(new BoundingBox(49.49, 9.77, 49.49, 9.77), RuntimeEnvironment.getApplication());

		assertEquals(lat, (box.getLatNorth() + box.getLatSouth()) / 2, 1e-9);
		assertTrue(box.getLatNorth() - box.getLatSouth() < 3);
		assertTrue(box.getLonEast() - box.getLonWest() < 3);
	}
}
