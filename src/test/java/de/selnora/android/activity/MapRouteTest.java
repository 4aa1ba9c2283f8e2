/*
 * Drives the map screen under Robolectric by sending made-up touch events to the MapView and
 * polling until the fragment's mUpdates field is zero, then checks the saved routing result, the
 * map's overlays and any activities started. The @Before step saves an empty RoutingRoute, so
 * waypoint counts start at zero, and most helpers read activity, fragment and map, which only
 * openMap sets. The place-based tests fetch a pin through the web service executor, open its
 * details screen, press its map button and open the map from the intent that button started. The
 * last test runs two geocoder lookups at once and checks that each result reaches its listener
 * with its own waypoint.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.MapBoxFragment;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.map.PinData;
import de.selnora.android.map.overlay.RoutingOverlay;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.routing.BalloonOverlayView;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataByHashLinkParams;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Routes on the map screen: waypoints from long presses, their balloons, dragging and deleting. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteTest extends WithReplacementServers {

	private Context context;
	/**
	 * Set together by openMap and null before it runs, so every helper that reads fragment or map
	 * must be called after it.
	 */
	private MapActivity activity;
	private MapBoxFragment fragment;
	private MapView map;

	@Before
	public void loadConfiguration() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Phone.startApp();
		// Saving an empty route keeps waypoints from an earlier test off the map; waitForRoute's
		// counts depend on starting from none.
		SettingUtils.setRoutingResult(new RoutingRoute(), context);
	}

	private void openMap() throws Exception {
		// A plain intent with no extras, so the map opens with no place or tour to show.
		openMap(new Intent(context, MapActivity.class));
	}

	private void openMap(Intent intent) throws Exception {
		// setup() takes the activity through create, start, resume and visible in one call.
		activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// Window focus is delivered by hand, as a phone would deliver it once the activity shows.
		activity.onWindowFocusChanged(true);
		fragment = (MapBoxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_frag);
		map = fragment.mMapView;
		// The tests treat mUpdates == 0 as the map being idle, so touches only begin once the
		// first layout and overlays are in place.
		waitFor(() -> fragment.mUpdates == 0);
	}

	/**
	 * Lets pending map work finish so it cannot run into the next test; a test that never opened
	 * the map leaves fragment null and skips this.
	 */
	@After
	public void letTheMapSettle() throws Exception {
		if (fragment != null) {
			waitFor(() -> fragment.mUpdates == 0);
		}
	}

	/**
	 * Returns the first overlay that is an instance of type, subclasses included, so the order of
	 * getOverlays decides between several matches; null when none matches.
	 */
	private <T extends Overlay> T overlay(Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	private void touch(int action, float x, float y, long downTime) {
		// Every event of one gesture is given the same downTime so the view treats them as one
		// gesture; a metaState of 0 means no modifier keys are held.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}

	private void longPress(float x, float y) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		// Moves the paused main looper past the long-press timeout, with a 100 ms margin, so the
		// view's delayed long-press callback fires before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, x, y, down);
		waitFor(() -> fragment.mUpdates == 0);
	}

	private void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		touch(MotionEvent.ACTION_UP, x, y, down);
		// Idles past the double-tap timeout, so a detector that waits to see whether a second tap
		// follows reports this tap as a single one.
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
	}

	/** The phone draws the screen: the markers take their place and the balloon shows while the map draws. */
	private void drawScreen() {
		View screen = activity.getWindow().getDecorView();
		// Drawing the whole window into an off-screen bitmap of its own size runs every view's
		// draw code; the looper is then idled to run whatever drawing posted.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
	}

	/** Where the user sees the marker of waypoint i: the middle of its picture. */
	private PointF marker(int i) {
		// Draws first so the marker has a screen position under the current projection.
		drawScreen();
		Marker m = overlay(RoutingOverlay.class).getItem(i);
		PointF p = m.getDrawingPositionOnScreen(map.getProjection(), null);
		// The drawing position is the picture's top-left corner; half the width and height are
		// added to reach its centre, e.g. a 40 by 60 picture at (100, 200) gives (120, 230).
		return new PointF(p.x + m.getWidth() / 2, p.y + m.getHeight() / 2);
	}

	private String balloonTitle() {
		drawScreen();
		// Returns the title of the first visible balloon among the map's children, or null when
		// none shows; a hidden balloon view may still be among them.
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof BalloonOverlayView && child.getVisibility() == View.VISIBLE) {
				return ((TextView) child.findViewById(R.id.balloon_item_title)).getText().toString();
			}
		}
		return null;
	}

	private void tapBalloon() {
		// The touch at (5, 5) is relative to the balloon's inner layout, and down and up 50 ms
		// apart make a quick click rather than a long press.
		View balloon = balloonPart(R.id.balloon_inner_layout);
		long down = SystemClock.uptimeMillis();
		balloon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		balloon.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The view with this id in the balloon the map shows. */
	private View balloonPart(int id) {
		// Takes the first balloon view among the map's children, visible or not, and returns null
		// if the map has none.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof BalloonOverlayView) {
				return map.getChildAt(i).findViewById(id);
			}
		}
		return null;
	}

	private void waitForRoute(int waypoints, int markers) throws Exception {
		// Settled only when the map is idle, the saved route has the given waypoint count and the
		// routing overlay exists with the given marker count; the null check comes first because
		// the overlay may not be on the map yet.
		waitFor(() -> fragment.mUpdates == 0 && SettingUtils.getRoutingResult(context).getWayPoints().size() == waypoints
				&& overlay(RoutingOverlay.class) != null && overlay(RoutingOverlay.class).size() == markers);
	}

	/**
	 * Two long presses at different points make waypoints A and B; the provider's note must be
	 * confirmed before the route appears.
	 */
	@Test
	public void longPressesOnTheMapMakeARouteWhoseWaypointsCanBeShownDraggedAndDeleted() throws Exception {
		openMap();
		longPress(100, 150);
		longPress(220, 300);
		// the provider's note is shown once; the user confirms it
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRoute(2, 2);
		// B's address lookup has to finish before its title is used as the balloon's expected
		// text.
		waitFor(() -> SettingUtils.getRoutingResult(context).getWayPoints().get(1).isGeoCoded());
		RoutingRoute route = SettingUtils.getRoutingResult(context);
		IWayPoint a = route.getWayPoints().get(0), b = route.getWayPoints().get(1);
		// The route holds one PinData, and its line starts at A's latitude and ends at B's
		// longitude, each within 1e-4 degrees.
		assertEquals(1, route.getPinDatas().size());
		assertEquals(a.getLatitude(), route.getPoints().get(0).getLatitude(), 1e-4);
		assertEquals(b.getLongitude(), route.getPoints().get(route.getPoints().size() - 1).getLongitude(), 1e-4);
		assertNotNull(overlay(PathOverlay.class));

		PointF markerB = marker(1);
		// Tapping B's marker opens its balloon, and tapping the balloon starts the route
		// description screen.
		tap(markerB.x, markerB.y);
		assertEquals(b.getTitle(), balloonTitle());
		tapBalloon();
		assertEquals(RoutingDescriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// drag A: long press on its marker, move, let go
		PointF from = marker(0);
		// Holding past the long-press timeout picks A up; five moves of 10 px right and 20 px
		// down, then an up at (50, 100) from the start, drop it there, all with one down time.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, from.x, from.y, down);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, from.x + 10 * i, from.y + 20 * i, down);
		}
		touch(MotionEvent.ACTION_UP, from.x + 50, from.y + 100, down);
		// A's saved latitude changing shows the drop was handled; only then is the recomputed
		// route awaited.
		waitFor(() -> SettingUtils.getRoutingResult(context).getWayPoints().get(0).getLatitude() != a.getLatitude());
		waitForRoute(2, 2);
		RoutingRoute moved = SettingUtils.getRoutingResult(context);
		IWayPoint newA = moved.getWayPoints().get(0);
		assertEquals(newA.getLatitude(), moved.getPoints().get(0).getLatitude(), 1e-4);
		// its new address reaches its balloon, and B keeps its own
		PointF markerA = marker(0);
		tap(markerA.x, markerA.y);
		// The new address arrives later, so the wait lasts until the balloon shows a non-empty
		// title other than A's old one; balloonTitle draws again on each call.
		waitFor(() -> !a.getTitle().equals(balloonTitle()) && balloonTitle() != null && !balloonTitle().isEmpty());
		// B's marker still carries a waypoint with B's original title.
		assertEquals(b.getTitle(), ((IWayPoint) overlay(RoutingOverlay.class).getItem(1).getRelatedObject()).getTitle());

		// The trash button in A's open balloon deletes A, leaving one marker, now B's at index 0.
		balloonPart(R.id.imgViewTrash).performClick();
		waitFor(() -> fragment.mUpdates == 0 && overlay(RoutingOverlay.class) != null && overlay(RoutingOverlay.class).size() == 1);
		assertEquals(b.getTitle(), ((IWayPoint) overlay(RoutingOverlay.class).getItem(0).getRelatedObject()).getTitle());
		// one waypoint is no route: its line is gone, and its balloon describes none
		assertNull(overlay(PathOverlay.class));
		// getNextStartedActivity removes the intent it returns, so the description intent from
		// earlier is gone and null here means this tap started nothing.
		PointF last = marker(0);
		tap(last.x, last.y);
		tapBalloon();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Fetches a place by hash link through the app's web service executor and polls until the
	 * listener stores it; the one-element array lets the anonymous listener write to a local, and
	 * a null result leaves the wait unsatisfied.
	 */
	private PinData place(String hashLink) throws Exception {
		PinData[] answer = new PinData[1];
		new WebServiceExecutor<>(new GetPinDataByHashLinkParams(hashLink), new IWebServiceListener() {
			public void onWebServiceStart(ServiceCommand cmd) {
			}

			public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
				answer[0] = (PinData) result;
			}
		}, context).executeTask();
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** A place's details, as a list or the map opens them, then their map button. */
	private void openDetailsThenMap(String hashLink) throws Exception {
		PinData pin = place(hashLink);
		// Clearing the tour string lets the later wait tell when the details screen has stored the
		// tour's track.
		SharedSettings.getInstance(context).setCurrentTourString("");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(context, DetailsActivity.class).putExtra("result object", pin)).setup().get();
		// Only a tour writes a track, so only then is it awaited before the map button is pressed.
		if (Utils.isTour(pin)) {
			waitFor(() -> !SharedSettings.getInstance(context).getCurrentTourString().isEmpty());
		}
		shadowOf(details).clickMenuItem(R.id.action_map);
		// The map opens with exactly the intent the details screen started, extras included.
		openMap(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void fromATourTheMapShowsItsPath() throws Exception {
		openDetailsThenMap("wt401");
		waitFor(() -> fragment.mUpdates == 0 && overlay(PathOverlay.class) != null);
		// The tour string holds latitude and longitude pairs separated by spaces, so 10 tokens
		// make 5 points; the first and last pairs are the ends that must lie inside the visible
		// box.
		String[] track = SharedSettings.getInstance(context).getCurrentTourString().split(" ");
		assertEquals(track.length / 2, overlay(PathOverlay.class).getNumberOfPoints());
		// zoomed to the whole tour
		assertTrue(map.getBoundingBox().contains(new LatLng(Double.valueOf(track[0]), Double.valueOf(track[1]))));
		assertTrue(map.getBoundingBox().contains(new LatLng(Double.valueOf(track[track.length - 2]), Double.valueOf(track[track.length - 1]))));
	}

	@Test
	public void fromAnotherPlaceTheMapCentresOnIt() throws Exception {
		openDetailsThenMap("wt502");
		// A single place is centred within 1e-3 degrees and shown at the highest zoom.
		assertEquals(49.4806, map.getCenter().getLatitude(), 1e-3);
		assertEquals(9.8992, map.getCenter().getLongitude(), 1e-3);
		assertEquals(map.getMaxZoomLevel(), map.getZoomLevel(), 1e-3);
	}

	@Test
	public void fromTheMerklisteTheMapZoomsToTheSavedPlaces() throws Exception {
		// Both settings are saved here and put back in finally, so later tests see the values they
		// had before.
		int pinTypes = SharedSettings.getInstance(context).getEnabledPinTypes();
		String hidden = SharedSettings.getInstance(context).getHiddenSearch();
		MerklistManager merkliste = MerklistManager.getInstance(context);
		merkliste.removeAll();
		// Both places are fetched first, then added to the emptied Merkliste together.
		merkliste.addAllInBackground(Arrays.asList(place("wt502"), place("wt504")));
		try {
			MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
			shadowOf(main).clickMenuItem(R.id.action_merkliste);
			ResultActivity saved = Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			shadowOf(saved).clickMenuItem(R.id.action_map);
			openMap(shadowOf(saved).getNextStartedActivity());
			// Schloss Weikersheim (49.4806, 9.8992) and Kloster Bronnbach (49.7118, 9.5455) fill the map's height
			assertEquals((49.4806 + 49.7118) / 2, map.getCenter().getLatitude(), 1e-3);
			assertEquals((9.8992 + 9.5455) / 2, map.getCenter().getLongitude(), 1e-3);
			assertEquals(49.7118, map.getBoundingBox().getLatNorth(), 1e-3);
			assertEquals(49.4806, map.getBoundingBox().getLatSouth(), 1e-3);
		} finally {
			// Runs even when an assertion fails, so the next test finds an empty Merkliste.
			merkliste.removeAll();
			SharedSettings.getInstance(context).setEnabledPinTypes(pinTypes);
			SharedSettings.getInstance(context).setHiddenSearch(hidden);
		}
	}

	/** The elevation panel's highlight frames, as drawn over the profile image: [left, width] of each. */
	private List<int[]> frames(int colour) {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.scrollFrame);
		List<int[]> frames = new ArrayList<>();
		for (int i = 1; i < frame.getChildCount(); i++) {
			View f = frame.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) f.getLayoutParams();
			if (((ColorDrawable) f.getBackground()).getColor() == context.getResources().getColor(colour)) {
				frames.add(new int[] {lp.leftMargin, lp.width});
			}
		}
		return frames;
	}

	@Test
	public void theElevationProfileHighlightsTheVisiblePartAndFollowsTheGpsPosition() throws Exception {
		// The fix is set before the map opens so the position frame can appear straight away.
		Phone.fix(49.487, 9.92);
		openDetailsThenMap("wt401");
		// Exactly one red frame, the position on the profile, must show before the baselines are
		// taken.
		waitFor(() -> fragment.mUpdates == 0 && frames(R.color.red).size() == 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.evilationView).getVisibility());
		// the whole tour is in view, and the position is on it
		int whole = frames(R.color.transparent_gray).get(0)[1];
		int position = frames(R.color.red).get(0)[0];
		// the finger moves the map
		long down = SystemClock.uptimeMillis();
		// A drag from x 160 to 10 at a fixed height, five moves of 30 px left then the up, pans
		// the map so less of the tour is in view and the grey frame gets narrower.
		touch(MotionEvent.ACTION_DOWN, 160, 200, down);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, 160 - 30 * i, 200, down);
		}
		touch(MotionEvent.ACTION_UP, 10, 200, down);
		ShadowLooper.idleMainLooper();
		assertEquals(1, frames(R.color.transparent_gray).size());
		assertTrue(frames(R.color.transparent_gray).get(0)[1] < whole);
		// the user walks on along the tour; a while later the GPS has the next fix
		Phone.fix(49.4925, 9.795);
		// The later fix is further along the tour, so the red frame's left edge moves right.
		assertTrue(frames(R.color.red).get(0)[0] > position);
		// off the tour the profile shows no position; back on it, the position shows again
		Phone.fix(49.40, 9.60);
		// frames() ignores visibility, so an empty result means the red frame is removed off the
		// tour, not just hidden.
		assertTrue(frames(R.color.red).isEmpty());
		Phone.fix(49.4925, 9.795);
		assertEquals(1, frames(R.color.red).size());
	}

	@Test
	public void twoWaypointsLookedUpAtOnceEachGetTheirOwnAddress() throws Exception {
		List<IWayPoint> told = new ArrayList<>();
		GeoCoderLocator weikersheim = new GeoCoderLocator((addresses, point) -> told.add(point), context);
		GeoCoderLocator creglingen = new GeoCoderLocator((addresses, point) -> told.add(point), context);
		// Each lookup gets a waypoint with an empty title and its own id, 1 or 2, and both run at
		// once; get() waits for each to finish before waitFor lets the two callbacks arrive.
		weikersheim.executeTask(new GeoCoderParams(49.4796, 9.8985, new WayPoint(49.4796, 9.8985, "", "", false, 1)));
		creglingen.executeTask(new GeoCoderParams(49.4686, 10.0312, new WayPoint(49.4686, 10.0312, "", "", false, 2)));
		// both answers are in before the main thread hears of either
		weikersheim.get();
		creglingen.get();
		waitFor(() -> told.size() == 2);
		for (IWayPoint point : told) {
			// The id chooses the expected address, so a result delivered with the other lookup's
			// waypoint fails here.
			assertEquals(point.getId() == 1 ? "Marktplatz 7, 97990 Weikersheim" : "Torstraße 2, 97993 Creglingen", point.getTitle());
		}
		// The two callbacks report different waypoints, not one waypoint twice.
		assertTrue(told.get(0).getId() != told.get(1).getId());
	}
}
