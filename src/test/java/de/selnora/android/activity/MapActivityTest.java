/*
 * Robolectric tests of the map screen. Each test starts from a freshly reset install that is
 * online and has free storage, opens the map through the main screen's "Karte" entry, and waits
 * until its first pins are drawn. Opened screens are kept as a stack of activity controllers with
 * the top first. startOver and back move activities through pause, stop, restart and resume in the
 * platform's order, and closeScreens destroys them once the map fragment has no update pending.
 * Helpers find markers near fixed coordinates, count markers, simulate drags and taps, and read
 * result rows and tile addresses. The tests cover clusters, search, filters, styles, GPS and
 * offline regions.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.UserLocationOverlay;
import com.mapbox.mapboxsdk.tileprovider.MapTile;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerArray;
import com.mapbox.mapboxsdk.tileprovider.modules.MapTileModuleLayerBase;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.AppConfig;
import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.MapBoxFragment;
import de.selnora.android.activity.fragment.ResultFragment;
import de.selnora.android.init.InitializerManager;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.MapLatLong;
import de.selnora.android.map.updater.MapUpdater;
import de.selnora.android.map.MapResources;
import de.selnora.android.map.PinData;
import de.selnora.android.map.overlay.PinOverlay;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.offlinemaps.MapDownloadService;
import de.selnora.android.offlinemaps.MapDownloadView;
import de.selnora.android.offlinemaps.OfflineTileInfo;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataNearCoordinateParams;
import de.selnora.android.util.MapUtils;

import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The map screen, opened from the main menu, against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends WithReplacementServers {

	// places of stubs/mapservice/places.json at the map's first view: the clusters of Creglingen
	// (Schloss Weikersheim to the Herrgottskirche), of Bad Mergentheim (the Deutschordensschloss and
	// four more) and of Wertheim (Kloster Bronnbach to Kloster Gerlachsheim); Schloss Weikersheim and
	// the Kurmainzisches Schloss by name
	private static final double[] CREGLINGEN = {49.477, 9.994}, MERGENTHEIM = {49.497, 9.772}, WERTHEIM = {49.669, 9.611},
			WEIKERSHEIM = {49.4806, 9.8992}, TAUBERBISCHOFSHEIM = {49.6236, 9.6609};

	/**
	 * The application context shared by the setup, the helpers and the service and notification
	 * checks.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of the screens opened in the current test, with the top screen at index 0:
	 * startOver inserts at the front and back removes from it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * The map's own controller, kept so the offline download test can pause, stop, restart and
	 * resume the map directly.
	 */
	private ActivityController<MapActivity> controller;
	private MapActivity map;
	/**
	 * Null until openMap runs, so closeScreens skips the wait for pending updates in tests that
	 * never reach the map.
	 */
	private MapBoxFragment frag;

	@Before
	public void freshInstallOnline() throws Exception {
		// the app's singletons outlive a test, with the listeners of screens never closed: the app
		// starts as newly installed
		SharedSettings.getInstance(app).context.getSharedPreferences(AppConfig.getInstance(app).getAppId(),
				Context.MODE_PRIVATE).edit().clear().commit();
		// Resets the cached map styles and resources, so a style chosen in an earlier test is not
		// reused from memory.
		MapStyles.reset();
		MapResources.reset();
		Phone.letGo(EventLoadingStatus.class, ConnectionManager.class, MapUpdater.class);
		// the phone is online and has free storage
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A sticky broadcast is kept by the system, so receivers that screens register later still
		// get the current online state as soon as they register.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		// Registers 100000 total, free and available blocks for external storage, so storage
		// checks find room for downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void closeScreens() throws Exception {
		if (frag != null) {
			// Waits until the fragment's update counter is back to zero, so that no map update is
			// still running when the screens are destroyed.
			waitFor(() -> frag.mUpdates == 0);
		}
		// Destroys from the top down. Only index 0 is still running, so only that screen gets
		// pause and stop first.
		for (int i = 0; i < opened.size(); i++) {
			// the screens below the top one are stopped already
			(i == 0 ? opened.get(i).pause().stop() : opened.get(i)).destroy();
		}
		opened.clear();
	}

	/** Main menu → "Karte": the map with the window focus and its first pins. */
	@SuppressWarnings("unchecked")
	private void openMap() throws Exception {
		// Initialises the app and waits for every configuration load, so the main screen is built
		// with its navigation entries in place.
		InitializerManager.getInstance(app).initialize();
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
		ActivityController<MainActivityDrawer> main = Robolectric.buildActivity(MainActivityDrawer.class).setup();
		ListView navigation = (ListView) main.get().getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		ListAdapter entries = navigation.getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (((TextView) entries.getView(i, null, navigation).findViewById(R.id.TextView_item)).getText().toString().equals("Karte")) {
				// Clicks each entry whose text is "Karte", with a null view and the position as
				// id; exactly one match is expected.
				navigation.performItemClick(null, i, i);
			}
		}
		opened.add(main);
		// startOver pauses the main screen, sets up the map, stops the main screen and pushes the
		// map controller to index 0.
		map = startOver(MapActivity.class, shadowOf(main.get()).getNextStartedActivity());
		// The cast is unchecked because opened holds controllers of any activity. Index 0 is the
		// map that was just pushed.
		controller = (ActivityController<MapActivity>) opened.get(0);
		frag = (MapBoxFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_frag);
		// Window focus is handed to the map by hand, and the tests do the same again after every
		// return to the map.
		map.onWindowFocusChanged(true);
		// The map counts as ready once a marker exists near Wertheim and the fragment's update
		// counter is back to zero.
		waitFor(() -> pinAt(WERTHEIM) != null && frag.mUpdates == 0);
	}

	/** The marker drawn at the place (within about 2 km), null if there is none. */
	private Marker pinAt(double[] place) {
		for (Overlay o : frag.mMapView.getOverlays()) {
			if (o instanceof PinOverlay) {
				ItemizedIconOverlay pins = (ItemizedIconOverlay) o;
				for (int i = 0; i < pins.size(); i++) {
					ILatLng p = pins.getItem(i).getPoint();
					// Matches within 0.02 degrees on both axes and returns the first hit in
					// overlay order. The Weikersheim pin at 9.8992 lies 0.0948 east-west from the
					// Creglingen point at 9.994, so it is never taken for the Creglingen cluster.
					if (Math.abs(p.getLatitude() - place[0]) < 0.02 && Math.abs(p.getLongitude() - place[1]) < 0.02) {
						return pins.getItem(i);
					}
				}
			}
		}
		return null;
	}

	/** A finger on the map: down, moving, up. */
	private void touch(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t, so the view treats them as one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 20 ms apart, interpolated evenly. For the drag from (20,20) to (300,400),
			// step 5 is at (20+280·5/10, 20+380·5/10) = (160,210).
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger lifts at t+220, 20 ms after the last move at t+200, on the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		// Runs the tasks the gesture has queued, such as scroll handling and the pin reload it
		// triggers.
		ShadowLooper.idleMainLooper();
	}

	/** A tap in the middle of the marker's image. */
	private void tap(Marker marker) {
		MapView view = frag.mMapView;
		android.graphics.PointF p = marker.getDrawingPositionOnScreen(view.getProjection(), null);
		// Adds half the marker's width and height to its drawing position, so the tap lands in the
		// middle of its image.
		float x = p.x + marker.getWidth() / 2f, y = p.y + marker.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is lifted after 50 ms without moving, so the view sees a short press rather
		// than a drag or long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// past the double-tap timeout: a single tap
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** The number of markers the map draws for pins and clusters. */
	private int pinCount() {
		int count = 0;
		for (Overlay o : frag.mMapView.getOverlays()) {
			if (o instanceof PinOverlay) {
				// Only markers in PinOverlays are counted, and a cluster counts as one marker
				// whatever number its title shows.
				count += ((ItemizedIconOverlay) o).size();
			}
		}
		return count;
	}

	/** Two quick taps on the map at the place: it zooms in one level around it. */
	private void doubleTap(double[] place) {
		MapView view = frag.mMapView;
		// Converts the place into screen pixels with the current projection, so both taps land on
		// it.
		android.graphics.PointF p = view.getProjection().toPixels(new com.mapbox.mapboxsdk.geometry.LatLng(place[0], place[1]), null);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// The second tap starts 100 ms after the first one ends (t+50 to t+150), inside the
		// double-tap window; each press lasts 50 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// the zoom animation, then the screen draws the map: the markers take their new places
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The bitmap only serves as a full-size canvas for one draw pass, and it is dropped
		// afterwards.
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** The screen starts over the top one, as the phone does it: the one below pauses before, stops after. */
	private <T extends android.app.Activity> T startOver(Class<T> screen, Intent intent) {
		// The current top screen, which must exist: startOver is only used after openMap has
		// pushed the main screen.
		ActivityController<?> below = opened.get(0);
		below.pause();
		// Setup runs between the pause and the stop of the screen below, and pushing to index 0
		// makes the new controller the top.
		ActivityController<T> top = Robolectric.buildActivity(screen, intent).setup();
		below.stop();
		opened.add(0, top);
		return top.get();
	}

	/** The top screen has finished: the one below comes back. */
	private void back() {
		// Needs at least two opened screens; get(0) below is then the screen that comes back.
		ActivityController<?> top = opened.remove(0);
		// The top pauses before the screen below restarts and resumes, and it is stopped and
		// destroyed only afterwards, in the platform's order.
		top.pause();
		opened.get(0).restart().resume();
		top.stop().destroy();
	}

	private Intent startedService(Class<?> service) throws Exception {
		// A one-element array lets the lambda store the intent it finds, because a lambda can only
		// capture effectively final locals.
		Intent[] start = new Intent[1];
		waitFor(() -> {
			// Each poll consumes one recorded service start. Starts of other services are dropped
			// and cannot be seen by later calls.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (next != null && next.getComponent().getClassName().equals(service.getName())) {
				start[0] = next;
			}
			// Once the matching intent is stored, every later poll returns true.
			return start[0] != null;
		});
		return start[0];
	}

	private Intent nextStarted(Class<?> screen) throws Exception {
		// peek only waits for a record; getNextStartedActivity then consumes it, and the class
		// must match the expected screen.
		waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private List<String> resultRows(Intent intent) throws Exception {
		// Builds the result screen over the current top, so the caller must call back afterwards
		// to return to the map.
		ResultActivity result = startOver(ResultActivity.class, intent);
		ResultFragment list = (ResultFragment) result.getSupportFragmentManager().findFragmentById(R.id.result_frag);
		// Waits until the list has at least one row, then reads the titles of the PinData items in
		// adapter order.
		waitFor(() -> list.mGridView.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.mGridView.getAdapter().getCount(); i++) {
			rows.add(((PinData) list.mGridView.getAdapter().getItem(i)).getTitle());
		}
		return rows;
	}

	/** The address the map fetches a tile from, from its online layer. */
	private String tileUrl() throws Exception {
		// Reads the tile provider's private provider list by reflection, so a renamed field in the
		// map library makes this fail.
		Field providers = MapTileLayerArray.class.getDeclaredField("mTileProviderList");
		providers.setAccessible(true);
		for (Object provider : (List<?>) providers.get(frag.mMapView.getTileProvider())) {
			if (((MapTileModuleLayerBase) provider).getTileSource() instanceof WebSourceTileLayer) {
				// Always asks for the tile at zoom 9, x 268, y 175, so addresses can be compared
				// across styles: the expected suffix below contains
				// TileX=268&TileY=175&ZoomLevel=9.
				return ((WebSourceTileLayer) ((MapTileModuleLayerBase) provider).getTileSource()).getTileURL(new MapTile(9, 268, 175), false);
			}
		}
		// Returned when no provider has a web tile source.
		return null;
	}

	@Test
	public void theMapShowsThePinsOfTheVisibleAreaAndLoadsThemAgainAfterPanning() throws Exception {
		openMap();
		// Three cluster markers whose titles are place counts: 5 + 5 + 7 = 17 places.
		assertEquals(3, pinCount());
		assertEquals("5", pinAt(CREGLINGEN).getTitle());
		assertEquals("5", pinAt(MERGENTHEIM).getTitle());
		assertEquals("7", pinAt(WERTHEIM).getTitle());

		// drag the map a screen diagonal to the north-west: Creglingen leaves the loaded area
		touch(frag.mMapView, 20, 20, 300, 400);
		// Waits until the reload after the drag has finished and the Creglingen cluster is no
		// longer drawn.
		waitFor(() -> frag.mUpdates == 0 && pinAt(WERTHEIM) != null && pinAt(CREGLINGEN) == null);
		// Only the Bad Mergentheim and Wertheim clusters remain, with unchanged counts.
		assertEquals(2, pinCount());
		assertEquals("5", pinAt(MERGENTHEIM).getTitle());
		assertEquals("7", pinAt(WERTHEIM).getTitle());
	}

	@Test
	public void aPinOpensItsDetailsAndAClusterListsItsPlaces() throws Exception {
		openMap();
		// Tapping the Creglingen cluster opens the result list of its five places, in the order
		// the server sends them.
		tap(pinAt(CREGLINGEN));
		assertEquals(Arrays.asList("Schloss Weikersheim", "Burg Brattenstein", "Radweg Liebliches Taubertal", "Fingerhutmuseum", "Herrgottskirche"),
				resultRows(nextStarted(ResultActivity.class)));
		// back pops the result list and resumes the map; focus and the wait restore the state
		// openMap leaves.
		back();
		map.onWindowFocusChanged(true);
		waitFor(() -> frag.mUpdates == 0);

		// a double tap on the Creglingen cluster, twice: the map zooms in around it and loads the
		// pins of the zoomed area: Schloss Weikersheim on its own
		doubleTap(CREGLINGEN);
		doubleTap(CREGLINGEN);
		// Each double tap zooms in one level, so zoom 11 after two of them means the map opened at
		// 9, the zoom tileUrl asks for.
		assertEquals(11, frag.mMapView.getZoomLevel(), 0.01);
		waitFor(() -> frag.mUpdates == 0 && pinAt(CREGLINGEN) == null);
		// Seven markers in the zoomed area, with the former Creglingen cluster split up.
		assertEquals(7, pinCount());
		// Title "1" marks a single pin rather than a cluster.
		assertEquals("1", pinAt(WEIKERSHEIM).getTitle());
		tap(pinAt(WEIKERSHEIM));
		// The detail screen receives the PinData under the extra key "result object".
		assertEquals("Schloss Weikersheim", ((PinData) nextStarted(DetailsActivity.class).getSerializableExtra("result object")).getTitle());
	}

	@Test
	public void theMenuListsTheAreaSearchesFiltersAndCentresOnAPlace() throws Exception {
		openMap();
		// The list action opens the result list of all 14 places of the area shown.
		shadowOf(map).clickMenuItem(R.id.action_list);
		assertEquals(Arrays.asList("Kloster Gerlachsheim", "Heimatmuseum Lauda", "Stadtkirche St. Martin", "Türmersturm", "Kurmainzisches Schloss",
				"Deutschordensmuseum", "Deutschordensschloss", "Aussichtspunkt Kappelberg", "Stuppacher Madonna", "Kloster Bronnbach",
				"Schloss Weikersheim", "Burg Brattenstein", "Glasmuseum", "Burg Wertheim"), resultRows(nextStarted(ResultActivity.class)));
		back();

		MenuItem item = shadowOf(map).getOptionsMenu().findItem(R.id.action_search);
		// The action view is expanded before the SearchView is read, and setQuery with submit
		// false only types the text.
		MenuItemCompat.expandActionView(item);
		SearchView search = (SearchView) MenuItemCompat.getActionView(item);
		search.setQuery("Schloss", false);
		// Advances the main looper by 1.5 s, so that delayed suggestion work has run before
		// polling.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// Waits until exactly four suggestions are loaded.
		waitFor(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == 4);
		Cursor suggestions = search.getSuggestionsAdapter().getCursor();
		List<String> shown = new ArrayList<String>();
		// moveToPosition returns false past the last row, which ends the loop; column 1 holds the
		// text shown.
		for (int i = 0; suggestions.moveToPosition(i); i++) {
			shown.add(suggestions.getString(1));
		}
		assertEquals(Arrays.asList("Schloss Weikersheim", "Café am Schloss", "Deutschordensschloss", "Kurmainzisches Schloss"), shown);

		// submitted: only the places with the term are left on the map
		search.setQuery("Schloss", true);
		// Submitting reloads the pins. The Wertheim cluster disappearing shows that the filtered
		// result has arrived.
		waitFor(() -> frag.mUpdates == 0 && pinAt(WERTHEIM) == null);
		// Three markers remain, with counts 3 + 1 + 2 = 6 matching places.
		assertEquals(3, pinCount());
		// the Deutschordensschloss, the Café am Schloss and the Deutschordensmuseum ("im Residenzschloss")
		assertEquals("3", pinAt(MERGENTHEIM).getTitle());
		assertEquals("1", pinAt(WEIKERSHEIM).getTitle());
		assertEquals("2", pinAt(TAUBERBISCHOFSHEIM).getTitle()); // the Kurmainzisches Schloss and the Türmersturm "am ... Schloss"

		// a place chosen among the suggestions
		search.setQuery("Burg", false);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		waitFor(() -> frag.mUpdates == 0 && search.getSuggestionsAdapter().getCount() > 0);
		AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
		// Calls the suggestion list's click listener directly for position 0; the view arguments
		// are null because the test does not use them.
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals(49.7589, frag.mMapView.getCenter().getLatitude(), 0.001);
		assertEquals(9.5153, frag.mMapView.getCenter().getLongitude(), 0.001);
		// The map is centred on the chosen place at zoom 12.
		assertEquals(12, frag.mMapView.getZoomLevel(), 0.01);
	}

	@Test
	public void theCategoriesChosenInTheThemeFilterFilterThePins() throws Exception {
		openMap();
		map.findViewById(R.id.btnThemeFilter).performClick();
		// The theme-filter button only records the start of ThemaActivity; startOver builds it
		// over the map.
		ThemaActivity thema = startOver(ThemaActivity.class, nextStarted(ThemaActivity.class));
		ExpandableListView categories = (ExpandableListView) thema.getSupportFragmentManager().findFragmentById(R.id.thema_frag).getView();
		// Walks the visible rows of the expandable list and clicks the check box of the "Touren"
		// row, which toggles that category.
		for (int i = 0; i < categories.getChildCount(); i++) {
			View row = categories.getChildAt(i);
			if (((TextView) row.findViewById(R.id.themaPageTxtLabel)).getText().toString().equals("Touren")) {
				row.findViewById(R.id.themaPageChckBox).performClick();
			}
		}
		// onBackPressed finishes the filter screen, and back then pops it and resumes the map.
		thema.onBackPressed();
		waitFor(() -> thema.isFinishing());
		back();
		map.onWindowFocusChanged(true);
		// Waits until the Creglingen count differs from its starting 5, which shows the filtered
		// reload has arrived.
		waitFor(() -> frag.mUpdates == 0 && pinAt(CREGLINGEN) != null && !"5".equals(pinAt(CREGLINGEN).getTitle()));
		assertEquals(3, pinCount());
		// 4 instead of 5: one Creglingen place is removed by the changed categories, while the
		// other clusters keep their counts.
		assertEquals("4", pinAt(CREGLINGEN).getTitle()); // without the cycle path
		assertEquals("5", pinAt(MERGENTHEIM).getTitle());
		assertEquals("7", pinAt(WERTHEIM).getTitle());
	}

	/** The rows with these labels tapped in the map style dialog, then its OK button. */
	private void chooseStyles(AlertDialog dialog, String... labels) {
		ExpandableListView styles = (ExpandableListView) dialog.findViewById(R.id.exListMapStyle);
		for (String label : labels) {
			// Rows are built fresh from the adapter. The first row with the label is clicked and
			// the search stops; a label without a row is skipped without failing.
			for (int i = 0; i < styles.getAdapter().getCount(); i++) {
				View row = styles.getAdapter().getView(i, null, styles);
				if (((TextView) row.findViewById(R.id.txtMapStyleName)).getText().toString().equals(label)) {
					styles.performItemClick(row, i, 0);
					ShadowLooper.idleMainLooper();
					break;
				}
			}
		}
		// The positive button applies the choice, and the dialog must be closed afterwards.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theChosenMapStyleAndOverlayAreAppliedAndKept() throws Exception {
		openMap();
		// Before any choice, the tile address carries the default style key.
		assertTrue(tileUrl().contains("?MapStyle=KOMPASS&"));
		map.findViewById(R.id.btnMapStyle).performClick();
		ShadowLooper.idleMainLooper();
		chooseStyles((AlertDialog) ShadowDialog.getLatestDialog(), "Sommer", "Radwege");
		map.onWindowFocusChanged(true);
		// Expected suffix after choosing "Sommer" and "Radwege": style Summer with
		// options=radwege, for the fixed tile 268/175 at zoom 9.
		String chosen = "?MapStyle=Summer&experience=weinlandtaubertal&TileX=268&TileY=175&ZoomLevel=9&UsePNG=false&options=radwege";
		assertTrue(tileUrl(), tileUrl().endsWith(chosen));

		// the next start
		closeScreens();
		// The style caches are reset but the preferences are not, unlike in freshInstallOnline, so
		// the second openMap can only find the choice in the stored settings.
		MapStyles.reset();
		MapResources.reset();
		openMap();
		assertTrue(tileUrl(), tileUrl().endsWith(chosen));

		// the style whose key holds a slash
		map.findViewById(R.id.btnMapStyle).performClick();
		ShadowLooper.idleMainLooper();
		chooseStyles((AlertDialog) ShadowDialog.getLatestDialog(), "Webatlas schwarz-weiß");
		map.onWindowFocusChanged(true);
		// The key's space and slash appear as + and %2F, form-encoded in the query.
		assertTrue(tileUrl(), tileUrl().contains("?MapStyle=WebAtlasDE+S%2FW&"));
	}

	@Test
	public void theGpsButtonCyclesTheModesAndTheMapFollowsThePosition() throws Exception {
		openMap();
		ImageView gps = (ImageView) map.findViewById(R.id.btnGPS);
		// The drawable's shadow records the resource it was created from. The button cycles off →
		// on → compass → off.
		assertEquals(R.drawable.button_gps_off, shadowOf(gps.getDrawable()).getCreatedFromResId());

		gps.performClick();
		assertEquals(R.drawable.button_gps_on, shadowOf(gps.getDrawable()).getCreatedFromResId());
		// After a position is set through the shared Phone helper and two seconds of looper time,
		// the map must be centred on it.
		Phone.fix(49.7589, 9.5153);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(49.7589, frag.mMapView.getCenter().getLatitude(), 0.001);
		assertEquals(9.5153, frag.mMapView.getCenter().getLongitude(), 0.001);

		gps.performClick();
		assertEquals(R.drawable.button_gps_compass, shadowOf(gps.getDrawable()).getCreatedFromResId());
		gps.performClick();
		assertEquals(R.drawable.button_gps_off, shadowOf(gps.getDrawable()).getCreatedFromResId());
		// After the button returns to off, no user-location overlay may remain on the map.
		for (Overlay o : frag.mMapView.getOverlays()) {
			assertFalse(o instanceof UserLocationOverlay);
		}
	}

	@Test
	public void anOfflineRegionIsDownloadedAndShownWithoutConnection() throws Exception {
		openMap();
		// the phone tells the map it is online once the map listens
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online state is sent again after the map is open, so its receiver sees it.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
		ShadowLooper.idleMainLooper();
		View download = map.findViewById(R.id.btnDownloadMap);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		ShadowLooper.idleMainLooper();

		// a rectangle dragged in the middle of the map, zoom up to 11
		ViewGroup frame = (ViewGroup) frag.getView();
		// The last child of the fragment's frame is the selection view the button added. The drag
		// from (140,180) to (180,220) marks a 40-pixel square centred on (160,200).
		touch(frame.getChildAt(frame.getChildCount() - 1), 140, 180, 180, 220);
		// After the drag, the last child is the download panel that replaced the selection view.
		View panel = frame.getChildAt(frame.getChildCount() - 1);
		((SeekBar) panel.findViewById(R.id.seekBarZoom)).setProgress(11);
		// With the range set to zoom 9 to 11, the panel must report 7 tiles and about 0.2 MB.
		assertEquals("7 Kacheln, Zoomstufe 9 bis 11, etwa 0.2 MB",
				((TextView) panel.findViewById(R.id.txtMapDownloadDescription)).getText().toString());
		// The map position of the square's centre, used later to name the downloaded tile at zoom
		// 11.
		ILatLng centre = frag.mMapView.getProjection().fromPixels(160, 200);
		panel.findViewById(R.id.btnFinishMapDownload).performClick();
		// the user leaves the map while the region is downloaded
		controller.pause().stop();

		// Builds the download service from its recorded start intent, then runs create and
		// startCommand with flags 0 and start id 1.
		MapDownloadService service = Robolectric.buildService(MapDownloadService.class, startedService(MapDownloadService.class))
				.create().startCommand(0, 1).get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 11 carries a progress maximum of 7, the same tile count as the panel.
		assertEquals(7, shadowOf(notifications).getNotification(11).extras.getInt("android.progressMax"));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Once the service has stopped itself, notification 12 shows the stop text.
		assertEquals(app.getString(R.string.mapDownload_notif_cont_stop), shadowOf(notifications).getNotification(12).extras.getString("android.text"));

		// back on the map without a connection: it draws the downloaded tiles from its database
		shadowOf(cm).setActiveNetworkInfo(null);
		// This sticky broadcast replaces the earlier online one, so the restarted map sees no
		// connection.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// The map's own controller restarts and resumes the screen it had paused and stopped
		// before the download.
		controller.restart().resume();
		// Converts the centre into tile numbers at zoom 11 for the active style; the provider must
		// then return that tile without a connection.
		OfflineTileInfo t = MapUtils.getMapTileFromCoordinates(centre.getLatitude(), centre.getLongitude(), 11, MapStyles.get(app).getActivateStyle());
		MapTile tile = new MapTile(11, t.x, t.y);
		waitFor(() -> frag.mMapView.getTileProvider().getMapTile(tile, true) != null);
	}

	@Test
	public void aSinglePinWithNoPlaceLeftNearItOpensNothing() throws Exception {
		openMap();
		// a tap on a single pin asks for the one place near it, here where no place is
		List<MapLatLong> box = Arrays.asList(new MapLatLong(49.30, 9.30), new MapLatLong(49.29, 9.31));
		// Runs the near-coordinate query directly, with the fragment and the activity passed to
		// the executor as the code gives them.
		new WebServiceExecutor<>(new GetPinDataNearCoordinateParams(box, 49.295, 9.305, 0, 1,
				SharedSettings.getInstance(app).getIgnoreList(), "", ""), frag, map).executeTask();
		waitFor(() -> frag.mUpdates == 0);
		// The fragment's update counter is back to zero, and no screen may have been started.
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void aTapOnTheOfflineSelectionChoosesNoRegionAndADragThenDoes() throws Exception {
		openMap();
		map.findViewById(R.id.btnDownloadMap).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup frame = (ViewGroup) frag.getView();
		// The last child of the frame is the selection view that the button added.
		View selection = frame.getChildAt(frame.getChildCount() - 1);
		// the finger goes down and up at one place
		long t = SystemClock.uptimeMillis();
		// Down and up at (160,200), 50 ms apart, with no move in between.
		selection.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
		selection.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
		ShadowLooper.idleMainLooper();
		// The same view is still on top, so a tap does not choose a region.
		assertEquals(selection, frame.getChildAt(frame.getChildCount() - 1));
		// A drag over the same view then replaces it with the download panel.
		touch(selection, 140, 180, 180, 220);
		assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof MapDownloadView);
	}

	@Test
	public void theMapOpensOverTheOfflineTilesOfTheFormerVersion() throws Exception {
		// the default style's tile store as the app's version 1 left it
		File store = app.getDatabasePath(app.getPackageName() + "_KOMPASS");
		// Creates the databases directory so the old store can be opened there.
		store.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(store, null);
		// The old store has the tiles and metadata tables and schema version 1, named after the
		// package and the default style key; the map must still open on the default style.
		old.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB);");
		old.execSQL("CREATE TABLE metadata (name TEXT, value TEXT);");
		old.setVersion(1);
		old.close();
		openMap();
		assertTrue(tileUrl().contains("?MapStyle=KOMPASS&"));
	}
}
