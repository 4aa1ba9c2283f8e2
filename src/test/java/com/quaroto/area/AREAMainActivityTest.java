package com.quaroto.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaroto.area.model.AREAConstants;
import com.quaroto.area.model.AREAStore;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.activity.ResultActivity;
import de.selnora.android.util.AREAConnector;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The AR view: camera preview, distance labels that follow the phone, a tap opens the place. */
@RunWith(RobolectricTestRunner.class)
public class AREAMainActivityTest extends WithReplacementServers {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	@Before
	public void phoneWithSensorsAndGps() throws Exception {
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(compass);
		Phone.startApp();
		// no AR places from an earlier test
		AREAConnector.clearAll();
	}

	/**
	 * Holds the phone upright with the camera towards the azimuth, tilted up by the elevation (in
	 * degrees), until the sensors' smoothing has settled.
	 */
	private void point(double azimuth, double elevation) {
		double a = Math.toRadians(azimuth), e = Math.toRadians(elevation);
		// device axes in east-north-up: x to the right, z out of the screen (away from the camera)
		double[] x = { Math.cos(a), -Math.sin(a), 0 };
		double[] z = { -Math.sin(a) * Math.cos(e), -Math.cos(a) * Math.cos(e), -Math.sin(e) };
		double[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
		double[] up = { 0, 0, 9.81 }, field = { 0, 20, -44 };
		for (int i = 0; i < 80; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(inDevice(up, x, y, z)).setTimestamp(i).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(compass).setValues(inDevice(field, x, y, z)).setTimestamp(i).build());
			// the screen is drawn between readings
			ShadowLooper.idleMainLooper();
		}
	}

	private static float[] inDevice(double[] v, double[] x, double[] y, double[] z) {
		return new float[] { (float) (v[0] * x[0] + v[1] * x[1] + v[2] * x[2]),
				(float) (v[0] * y[0] + v[1] * y[1] + v[2] * y[2]), (float) (v[0] * z[0] + v[1] * z[1] + v[2] * z[2]) };
	}

	/** The screen's layers: 0 the camera preview, 1 the labels. */
	private static View layer(AREAMainActivity ar, int index) {
		return ((ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	/** The label of the place with this title. */
	private static ViewGroup label(AREAMainActivity ar, String title) {
		ViewGroup overlay = (ViewGroup) layer(ar, 1);
		for (int i = 0; i < overlay.getChildCount(); i++) {
			ViewGroup marker = (ViewGroup) overlay.getChildAt(i);
			if (title.equals(((TextView) marker.getChildAt(1)).getText().toString())) {
				return marker;
			}
		}
		return null;
	}

	/** The distance the label draws. */
	private static String distanceOn(ViewGroup marker) {
		StringBuilder drawn = new StringBuilder();
		marker.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text);
			}
		});
		return drawn.toString();
	}

	@Test
	public void labelsFollowThePhoneAndOpenThePlace() throws Exception {
		MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
		Location here = Phone.fix(49.4796, 9.8985), castle = new Location("");
		castle.setLatitude(49.4806);
		castle.setLongitude(9.8992);
		shadowOf(main).clickMenuItem(R.id.action_ar);
		Intent[] started = new Intent[1];
		waitFor(() -> started[0] != null || (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(AREAMainActivity.class.getName(), started[0].getComponent().getClassName());
		AREAMainActivity ar = Robolectric.buildActivity(AREAMainActivity.class, started[0]).setup().get();

		// the phone creates the preview surface
		SurfaceView preview = (SurfaceView) layer(ar, 0);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Field field = AREAMainActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(ar);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(preview.getHolder(), shadowOf(camera).getPreviewDisplay());

		// the places arrive from the server while the view is open
		waitFor(() -> label(ar, "Schloss Weikersheim") != null);
		ViewGroup castleLabel = label(ar, "Schloss Weikersheim");
		double bearing = here.bearingTo(castle);
		point(bearing, 0);
		assertEquals(View.VISIBLE, castleLabel.getVisibility());
		assertEquals((int) here.distanceTo(castle) + " m", distanceOn(castleLabel));
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) castleLabel.getLayoutParams();
		int left = at.leftMargin, top = at.topMargin;
		// in the middle of the screen
		assertEquals(ar.getWindow().getDecorView().getWidth() / 2.0, left + castleLabel.getWidth() / 2.0, 3);

		// turned 10 degrees to the right and 5 up: the label moves left and down
		point(bearing + 10, 5);
		assertEquals(left - 10 * AREAConstants.kPixelPerDegree, at.leftMargin, 3);
		assertEquals(top + 5 * AREAConstants.kPixelPerDegree, at.topMargin, 3);

		// the next fix, nearer to the castle
		here = Phone.fix(49.4801, 9.8989);
		assertEquals((int) here.distanceTo(castle) + " m", distanceOn(castleLabel));

		castleLabel.performClick();
		Intent details = shadowOf(ar).getNextStartedActivity();
		DetailsActivity place = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
		assertEquals("Schloss Weikersheim", ((TextView) place.findViewById(R.id.txtDetailsTitle)).getText().toString());
	}

	@Test
	public void aResultListShowsItsPlaces() throws Exception {
		MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
		// an AR view from the main menu before, with the places around
		Phone.fix(49.4796, 9.8985);
		shadowOf(main).clickMenuItem(R.id.action_ar);
		waitFor(() -> AREAStore.getInstance().getStore().stream().anyMatch(place -> place.getTitle().equals("Schloss Weikersheim")));
		ListView entries = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		entries.performItemClick(null, 0, 0);
		ResultActivity list = Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.resultPageGridView);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		shadowOf(list).clickMenuItem(R.id.action_ar);
		AREAMainActivity ar = Robolectric.buildActivity(AREAMainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Phone.fix(49.4796, 9.8985);
		assertEquals("175 m", distanceOn(label(ar, "Gasthof zum Tauberblick")));
		// the castle nearby is not on the list
		assertEquals(null, label(ar, "Schloss Weikersheim"));
	}
}
