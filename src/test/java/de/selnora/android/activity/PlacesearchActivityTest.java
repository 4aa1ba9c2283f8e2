/*
 * Goes from the route planner's add menu, through the first item of its dialog, to the place
 * search, runs a query and checks the first listed place against the one marker on the map.
 * Picking that place finishes the screen and appends it as the route's last waypoint with its
 * title and coordinates.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.SettingUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The place search of the route planner: geocoded places, a marker, a new waypoint. */
@RunWith(RobolectricTestRunner.class)
public class PlacesearchActivityTest extends WithReplacementServers {

	/**
	 * Depth-first search for the first SearchView, or null if there is none; the loop checks for a
	 * ViewGroup before casting, so a leaf view ends the loop at once.
	 */
	private static SearchView searchView(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aQueryListsThePlacesAndTheChosenOneBecomesAWaypoint() throws Exception {
		RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class).setup().get();
		shadowOf(routing).clickMenuItem(R.id.action_add);
		// Item 0 of the add dialog leads to the place search.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = shadowOf(routing).getNextStartedActivity();
		assertEquals(PlacesearchActivity.class.getName(), intent.getComponent().getClassName());

		PlacesearchActivity search = Robolectric.buildActivity(PlacesearchActivity.class, intent).setup().get();
		// Runs the search screen's posted work before the query is set.
		ShadowLooper.idleMainLooper();
		// Passing true submits the query, as pressing search would.
		searchView(search.getWindow().getDecorView()).setQuery("Marktplatz 7", true);
		ListView list = (ListView) search.findViewById(R.id.listViewPlaces);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The first row's view is built straight from the adapter, so the check does not depend on
		// the list's layout.
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPlaceSearchListItem)).getText().toString();
		assertEquals("Marktplatz 7, 97990 Weikersheim", first);

		ItemizedIconOverlay markers = null;
		for (Overlay overlay : ((MapView) search.findViewById(R.id.mapBox)).getOverlays()) {
			// Keeps the last ItemizedIconOverlay on the map; markers stays null if there is none.
			markers = overlay instanceof ItemizedIconOverlay ? (ItemizedIconOverlay) overlay : markers;
		}
		assertEquals(1, markers.size());
		assertEquals(first, markers.getItem(0).getDescription());

		// The picked row finishes the screen, and the route's last waypoint gets its title and its
		// coordinates within 1e-6 degrees.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(search.isFinishing());
		List<IWayPoint> points = SettingUtils.getRoutingResult(search).getWayPoints();
		IWayPoint added = points.get(points.size() - 1);
		assertEquals(first, added.getTitle());
		assertEquals(49.4796, added.getLatitude(), 1e-6);
		assertEquals(9.8985, added.getLongitude(), 1e-6);
	}
}
