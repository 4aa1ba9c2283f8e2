/*
 * Robolectric test of the main screen's navigation list, together with static helpers that other
 * screen tests reuse. start builds the main screen and waits until all configuration has loaded.
 * labels reads the entry texts through the list adapter, tap clicks an entry by its label and
 * returns the intent it recorded, and setConnected fakes a connectivity change and then waits for
 * loading to finish. The test follows entries to their screens, then goes offline and checks that
 * only the offline entries and menu actions remain. The connection is restored in finally.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.map.EventLoadingStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen: its navigation entries, and what it offers offline. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest extends WithReplacementServers {

	/**
	 * Builds a fresh row view for each adapter position instead of reading the list's children, so
	 * entries that are not laid out on screen are still included.
	 */
	static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextView_item)).getText().toString());
		}
		return labels;
	}

	/** Taps the entry with the label and returns the screen it starts. */
	static Intent tap(ActionBarActivityBase screen, String label) {
		ListView list = (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		// tap expects the label to be present; for an unknown label indexOf gives -1, and that is
		// passed on unchecked.
		int position = labels(list).indexOf(label);
		// The click gets a newly built row view, the position and id 0; the list's item click
		// listener decides which screen to start.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Robolectric records started activities instead of launching them. This call consumes the
		// newest record, and callers build the next screen from it.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The main screen, once it has its configuration from the service. */
	static MainActivityDrawer start() throws Exception {
		MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
		// Polls the shared load status until it reports that everything has loaded, so callers get
		// a screen with its configuration in place.
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
		return main;
	}

	/**
	 * The phone reports that the connection is lost (or back), as its connectivity broadcast does;
	 * back online, the app loads its configuration again.
	 */
	static void setConnected(boolean connected) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network info whose detailed state and state both follow the flag, and which is
		// always marked available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Setting it as the active network makes code that queries the connectivity manager see
		// the same state as the broadcast below.
		shadowOf(cm).setActiveNetworkInfo(info);
		// EXTRA_NO_CONNECTIVITY is set to the inverse of the flag: false when connected, true when
		// not.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
		// Runs the main looper so that receivers handle the broadcast before the wait starts.
		ShadowLooper.idleMainLooper();
		// The same wait is used in both directions; it returns as soon as the load status reports
		// all loaded.
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
	}

	@Test
	public void theEntriesOpenTheirScreensAndOfflineOnlyTheOfflineOnesStay() throws Exception {
		MainActivityDrawer main = start();
		Intent sub = tap(main, "Freizeit und Kultur");
		assertEquals(NavigationActivity.class.getName(), sub.getComponent().getClassName());
		NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, sub).setup().get();
		ListView children = (ListView) navigation.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		// The submenu must list exactly these three children, in this order.
		assertEquals(Arrays.asList("Veranstaltungen", "Sehenswertes", "Touren"), labels(children));
		assertEquals(ResultActivity.class.getName(), tap(navigation, "Sehenswertes").getComponent().getClassName());
		// tap works on any screen with a navigation fragment, here the main screen again after the
		// submenu.
		assertEquals(WebActivity.class.getName(), tap(main, "Das Taubertal").getComponent().getClassName());

		try {
			setConnected(false);
			ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
			assertEquals(Arrays.asList("Karte", "Themenfilter", "Das Taubertal", "Bildergalerie", "Tourist-Information",
					"Notruf", "Impressum"), labels(list));
			// A fresh menu is filled by the activity's own onCreateOptionsMenu, so the offline
			// action set can be checked without an action bar.
			MenuBuilder menu = new MenuBuilder(main);
			main.onCreateOptionsMenu(menu);
			// The three online-only actions must be missing, while the bookmark list and the map
			// stay.
			assertNull(menu.findItem(R.id.action_qr));
			assertNull(menu.findItem(R.id.action_ar));
			assertNull(menu.findItem(R.id.action_tourenplaner));
			assertTrue(menu.findItem(R.id.action_merkliste) != null && menu.findItem(R.id.action_map) != null);
		} finally {
			setConnected(true);
		}
	}
}
