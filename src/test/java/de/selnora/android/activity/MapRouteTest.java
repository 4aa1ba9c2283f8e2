package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import de.selnora.android.routing.IWayPoint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.TextView;
import de.selnora.android.routing.BalloonOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.MapBoxFragment;
import de.selnora.android.init.InitializerManager;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.overlay.BalloonOverlay;
import de.selnora.android.map.overlay.RoutingOverlay;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.util.SettingUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Routes on the map screen: waypoints from long presses, their balloons, dragging and deleting. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteTest extends WithReplacementServers {

	private Context context;
	private MapActivity activity;
	private MapBoxFragment fragment;
	private MapView map;

	@Before
	public void loadConfiguration() throws Exception {
		context = RuntimeEnvironment.getApplication();
		InitializerManager.getInstance(context).initialize();
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
	}

	private void openMap() throws Exception {
		activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		activity.onWindowFocusChanged(true);
		fragment = (MapBoxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_frag);
		map = fragment.mMapView;
		waitFor(() -> fragment.mUpdates == 0);
	}

	@After
	public void letTheMapSettle() throws Exception {
		if (fragment != null) {
			waitFor(() -> fragment.mUpdates == 0);
		}
	}

	private <T extends Overlay> T overlay(Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	private void touch(int action, float x, float y, long downTime) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}

	private void longPress(float x, float y) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, x, y, down);
		waitFor(() -> fragment.mUpdates == 0);
	}

	private void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		touch(MotionEvent.ACTION_UP, x, y, down);
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
	}

	/** The phone draws the screen: the markers take their place and the balloon shows while the map draws. */
	private void drawScreen() {
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
	}

	/** Where the user sees the marker of waypoint i: the middle of its picture. */
	private PointF marker(int i) {
		drawScreen();
		Marker m = overlay(RoutingOverlay.class).getItem(i);
		PointF p = m.getDrawingPositionOnScreen(map.getProjection(), null);
		return new PointF(p.x + m.getWidth() / 2, p.y + m.getHeight() / 2);
	}

	private String balloonTitle() {
		drawScreen();
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof BalloonOverlayView && child.getVisibility() == View.VISIBLE) {
				return ((TextView) child.findViewById(R.id.balloon_item_title)).getText().toString();
			}
		}
		return null;
	}

	private View balloonTrash() {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof BalloonOverlayView) {
				return map.getChildAt(i).findViewById(R.id.imgViewTrash);
			}
		}
		return null;
	}

	private void waitForRoute(int waypoints, int markers) throws Exception {
		waitFor(() -> fragment.mUpdates == 0 && SettingUtils.getRoutingResult(context).getWayPoints().size() == waypoints
				&& overlay(RoutingOverlay.class) != null && overlay(RoutingOverlay.class).size() == markers);
	}

	private static String title(IWayPoint point) {
		return point.getTitle();
	}

	@Test
	public void longPressesOnTheMapMakeARouteWhoseWaypointsCanBeShownDraggedAndDeleted() throws Exception {
		openMap();
		longPress(100, 150);
		longPress(220, 300);
		// the provider's note is shown once; the user confirms it
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRoute(2, 2);
		waitFor(() -> SettingUtils.getRoutingResult(context).getWayPoints().get(1).isGeoCoded());
		RoutingRoute route = SettingUtils.getRoutingResult(context);
		IWayPoint a = route.getWayPoints().get(0), b = route.getWayPoints().get(1);
		assertEquals(1, route.getPinDatas().size());
		assertEquals(a.getLatitude(), route.getPoints().get(0).getLatitude(), 1e-4);
		assertEquals(b.getLongitude(), route.getPoints().get(route.getPoints().size() - 1).getLongitude(), 1e-4);
		assertNotNull(overlay(PathOverlay.class));

		PointF markerB = marker(1);
		tap(markerB.x, markerB.y);
		assertEquals(title(b), balloonTitle());

		// drag A: long press on its marker, move, let go
		PointF from = marker(0);
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, from.x, from.y, down);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, from.x + 10 * i, from.y + 20 * i, down);
		}
		touch(MotionEvent.ACTION_UP, from.x + 50, from.y + 100, down);
		waitFor(() -> SettingUtils.getRoutingResult(context).getWayPoints().get(0).getLatitude() != a.getLatitude());
		waitForRoute(2, 2);
		RoutingRoute moved = SettingUtils.getRoutingResult(context);
		IWayPoint newA = moved.getWayPoints().get(0);
		assertEquals(newA.getLatitude(), moved.getPoints().get(0).getLatitude(), 1e-4);
		// its new address reaches its balloon, and B keeps its own
		PointF markerA = marker(0);
		tap(markerA.x, markerA.y);
		waitFor(() -> !title(a).equals(balloonTitle()) && balloonTitle() != null && !balloonTitle().isEmpty());
		System.out.println("A " + title(a) + " -> " + balloonTitle());
		assertEquals(title(b), ((IWayPoint) overlay(RoutingOverlay.class).getItem(1).getRelatedObject()).getTitle());

		balloonTrash().performClick();
		waitFor(() -> fragment.mUpdates == 0 && overlay(RoutingOverlay.class) != null && overlay(RoutingOverlay.class).size() == 1);
		assertEquals(title(b), ((IWayPoint) overlay(RoutingOverlay.class).getItem(0).getRelatedObject()).getTitle());
	}
}
