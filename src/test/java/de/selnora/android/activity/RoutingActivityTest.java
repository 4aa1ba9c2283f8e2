/*
 * Exercises the route planner, with waypoints stored through SettingUtils before each activity is
 * built. rows renders the list as letter and title per row, chooseToAdd picks an item of the add
 * dialog, drag fakes a finger gesture, and okTheProviderNote confirms the dialog that precedes a
 * calculation. The tests cover adding by GPS fix and by map, reordering by dragging the grabber,
 * deleting, and the stored provider. They also check the description screens, the map overlays,
 * and the lettering of a route longer than the alphabet.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.MapBoxFragment;
import de.selnora.android.map.overlay.RoutingOverlay;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RouteDescriptionTableView;
import de.selnora.android.routing.RouteWayDescriptionView;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The route planner: its waypoint list, and the route it calculates shown as a list and on the map. */
@RunWith(RobolectricTestRunner.class)
public class RoutingActivityTest extends WithReplacementServers {

	private Context context;
	private ActivityController<RoutingActivity> controller;
	private RoutingActivity activity;

	@Before
	public void loadConfiguration() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Phone.startApp();
		// Each test starts from an empty stored route, so no waypoints carry over from an earlier
		// test.
		SettingUtils.setRoutingResult(new RoutingRoute(), context);
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The list as the user reads it: letter and title of each row. */
	private String rows() {
		// Runs pending main-thread work so list changes are laid out before the children are read.
		ShadowLooper.idleMainLooper();
		StringBuilder s = new StringBuilder();
		ListView list = list();
		// Only laid-out child views are read, not every adapter item; each row ends with "|", e.g.
		// "A title|B title|".
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(((TextView) row.findViewById(R.id.txtWayPointPosition)).getText()).append(" ")
					.append(((TextView) row.findViewById(R.id.txt_waypointItem)).getText()).append("|");
		}
		return s.toString();
	}

	private void chooseToAdd(int which) {
		shadowOf(activity).clickMenuItem(R.id.action_add);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(which);
		// Lets the effects of the dialog click run before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** A finger on the screen: down at one view's middle, moving to another's, up. */
	private void drag(View from, View to) {
		View screen = activity.getWindow().getDecorView();
		int[] a = new int[2], b = new int[2];
		from.getLocationOnScreen(a);
		to.getLocationOnScreen(b);
		// Starts at the centre of from: its screen position plus half its width and height.
		float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
		float tx = b[0] + to.getWidth() / 2f, ty = b[1] + to.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Every event shares the same down time, so the view sees one gesture.
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five equal steps, the fifth ending on the target; from y 100 to y 300 the moves pass
		// 140, 180, 220, 260, 300.
		for (int i = 1; i <= 5; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + (tx - x) * i / 5, y + (ty - y) * i / 5, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
		ShadowLooper.idleMainLooper();
	}

	private void okTheProviderNote() throws Exception {
		// A ProgressDialog is also an AlertDialog, so the wait skips it and stops at the note that
		// follows.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The positive button lets the calculation continue.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Three waypoints kept from before: Bad Mergentheim, Weikersheim, Creglingen. */
	private void openWithThreeWaypoints() {
		// Letters A, B and C follow list order.
		RoutingRoute route = new RoutingRoute();
		route.getWayPoints().add(new WayPoint(49.4916, 9.7731, "Marktplatz 1, 97980 Bad Mergentheim", "Ort", true, 1));
		route.getWayPoints().add(new WayPoint(49.4796, 9.8985, "Marktplatz 7, 97990 Weikersheim", "Ort", true, 2));
		route.getWayPoints().add(new WayPoint(49.4686, 10.0312, "Torstraße 2, 97993 Creglingen", "Ort", true, 3));
		SettingUtils.setRoutingResult(route, context);
		controller = Robolectric.buildActivity(RoutingActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void waypointsComeFromTheGpsFixAndTheMapAndCanBeReorderedAndDeleted() throws Exception {
		// a waypoint kept from before (the place search adds one as PlacesearchActivityTest shows)
		RoutingRoute route = new RoutingRoute();
		route.getWayPoints().add(new WayPoint(49.4796, 9.8985, "Marktplatz 7, 97990 Weikersheim", "Ort", true, 2));
		SettingUtils.setRoutingResult(route, context);
		controller = Robolectric.buildActivity(RoutingActivity.class).setup();
		activity = controller.get();
		// the provider list in the action bar: the second provider
		assertEquals(3, activity.getSupportActionBar().getNavigationItemCount());
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals("A Marktplatz 7, 97990 Weikersheim|", rows());

		// "+" → GPS position: the phone's GPS gives a fix, which is looked up as an address
		chooseToAdd(1);
		Phone.fix(49.4917, 9.7730);
		// The fix becomes a row only after its address lookup answers, hence the wait.
		waitFor(() -> rows().equals("A Marktplatz 7, 97990 Weikersheim|B Marktplatz 1, 97980 Bad Mergentheim|"));

		// "+" → on the map
		chooseToAdd(2);
		// The map option opens MapActivity for picking a point.
		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// B's grabber dragged onto A's row
		drag(list().getChildAt(1).findViewById(R.id.grabber), list().getChildAt(0));
		assertEquals("A Marktplatz 1, 97980 Bad Mergentheim|B Marktplatz 7, 97990 Weikersheim|", rows());
		// A deleted
		View delete = list().getChildAt(0).findViewById(R.id.delete_button);
		// A drag from a view onto itself is a press and release in one place, i.e. a tap through
		// the touch path.
		drag(delete, delete);
		assertEquals("A Marktplatz 7, 97990 Weikersheim|", rows());

		// Pausing stores the route, which is then read back.
		controller.pause();
		RoutingRoute kept = SettingUtils.getRoutingResult(context);
		assertEquals("bike", kept.getProvider());
		assertEquals(1, kept.getWayPoints().size());
		assertEquals("Marktplatz 7, 97990 Weikersheim", kept.getWayPoints().get(0).getTitle());
	}

	@Test
	public void asAListTheRouteShowsItsTotalsSectionsElevationAndWayDescriptions() throws Exception {
		openWithThreeWaypoints();
		activity.findViewById(R.id.btnCalculateRouteList).performClick();
		okTheProviderNote();
		// The next screen starts only after the calculation, hence the wait.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent list = shadowOf(activity).getNextStartedActivity();
		RoutingDescriptionActivity description = Robolectric.buildActivity(RoutingDescriptionActivity.class, list).setup().get();

		// the overview, then one table per section
		View screen = description.getWindow().getDecorView();
		List<View> tables = new ArrayList<>();
		collect(screen, RouteDescriptionTableView.class, tables);
		// An overview table plus one per leg: three waypoints give two legs.
		assertEquals(3, tables.size());
		assertEquals("Routenbeschreibung", text(tables.get(0), R.id.txtRouteDescriptionHeader));
		assertEquals("18.82 km", text(tables.get(0), R.id.txtRouteLength));
		// The overview shows the totals of both legs, the duration in minutes and seconds.
		assertEquals("22m 35s", text(tables.get(0), R.id.txtRouteDuration));
		assertEquals("A - B", text(tables.get(1), R.id.txtRouteDescriptionHeader));
		assertEquals("B - C", text(tables.get(2), R.id.txtRouteDescriptionHeader));
		assertEquals("9.16 km", text(tables.get(1), R.id.txtRouteLength));
		ImageView elevation = (ImageView) tables.get(2).findViewById(R.id.imgRouteElevationProfile);
		// The elevation image is set only once it has loaded.
		waitFor(() -> elevation.getDrawable() != null);

		tables.get(2).findViewById(R.id.btnShowWayDescription).performClick();
		Intent way = shadowOf(description).getNextStartedActivity();
		// The third table is leg B - C, index 1, since the overview is not counted.
		assertEquals(1, way.getIntExtra("routingInformationIndex", -1));
		RoutingWayDescriptionActivity steps = Robolectric.buildActivity(RoutingWayDescriptionActivity.class, way).setup().get();
		List<View> rows = new ArrayList<>();
		collect(steps.getWindow().getDecorView(), RouteWayDescriptionView.class, rows);
		assertEquals(2, rows.size());
		assertEquals("Links abbiegen in B", text(rows.get(0), R.id.txtWayDescription));
		assertEquals("Ziel C erreicht", text(rows.get(1), R.id.txtWayDescription));
	}

	/**
	 * Depth-first in view order; below a matching view nothing more is searched.
	 */
	private static void collect(View root, Class<?> type, List<View> out) {
		if (type.isInstance(root)) {
			out.add(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				collect(((ViewGroup) root).getChildAt(i), type, out);
			}
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void onTheMapTheRouteIsShown() throws Exception {
		openWithThreeWaypoints();
		activity.findViewById(R.id.btnCalculateRouteMap).performClick();
		okTheProviderNote();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertTrue(show.getBooleanExtra("showRoute", false));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, show).setup().get();
		// Tells the activity it has window focus, as it would on screen.
		map.onWindowFocusChanged(true);
		MapBoxFragment fragment = (MapBoxFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_frag);
		// Waits until the fragment's mUpdates counter is back to zero and exactly one PathOverlay
		// is on the map.
		waitFor(() -> fragment.mUpdates == 0 && overlays(fragment.mMapView, PathOverlay.class) == 1);
		// lettered markers on the three waypoints, all in view
		RoutingOverlay markers = null;
		for (Object o : fragment.mMapView.getOverlays()) {
			// Keeps the last RoutingOverlay found; if there is none, markers stays null and size()
			// throws.
			markers = o instanceof RoutingOverlay ? (RoutingOverlay) o : markers;
		}
		assertEquals(3, markers.size());
		for (IWayPoint p : SettingUtils.getRoutingResult(context).getWayPoints()) {
			// Every stored waypoint must lie inside the map's visible bounding box.
			assertTrue(fragment.mMapView.getBoundingBox().contains(new LatLng(p.getLatitude(), p.getLongitude())));
		}
		waitFor(() -> fragment.mUpdates == 0);
	}

	private static int overlays(MapView map, Class<?> type) {
		int n = 0;
		for (Object o : map.getOverlays()) {
			n += type.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aRouteOfMoreWaypointsThanLettersListsEachOne() throws Exception {
		RoutingRoute route = new RoutingRoute();
		// 28 waypoints, more than the 26 letters, at latitudes 49.401 to 49.428.
		for (int i = 1; i <= 28; i++) {
			route.getWayPoints().add(new WayPoint(49.4 + i / 1000.0, 9.8, "Wegpunkt " + i, "Ort", true, i));
		}
		SettingUtils.setRoutingResult(route, context);
		controller = Robolectric.buildActivity(RoutingActivity.class).setup();
		activity = controller.get();
		// the user scrolls down to the last row; it bears the character the map marks it with
		View last = list().getAdapter().getView(27, null, list());
		assertEquals("Wegpunkt 28", text(last, R.id.txt_waypointItem));
		// Code 65 is 'A', so index 25 gives 'Z' and index 27 gives code 92, the backslash: the
		// labels simply run on past Z.
		assertEquals(String.valueOf((char) (27 + 65)), text(last, R.id.txtWayPointPosition));
	}
}
