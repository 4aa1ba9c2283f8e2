/*
 * Smoke tests of launching the app and of opening every screen in the manifest. The first test
 * lets the intro screen's timer run, follows its intent to the main screen, and reads the
 * navigation labels as the adapter renders them. The second builds each manifest activity with an
 * intent carrying its navigation entry's id, a sample place and a gallery image, with a one-leg
 * route already stored. It then takes each one through its whole lifecycle.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.config.NavigationConfig;
import de.selnora.android.config.NavigationItem;
import de.selnora.android.map.PinData;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherReachesTheMainScreenWithTheNavigationEntries() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Advances the main looper by 2500 ms so the intro's pending start of the next screen
		// runs.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivityDrawer.class.getName(), next.getComponent().getClassName());

		MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class, next).setup().get();

		ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		ListAdapter adapter = list.getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Labels are read from the views the adapter builds, so they are the texts the user
			// sees.
			labels.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.TextView_item)).getText().toString());
		}
		assertEquals(Arrays.asList("Unterkünfte", "Gastronomie", "Freizeit und Kultur", "Karte", "Themenfilter",
				"Tourenplaner", "Augmented Reality", "Das Taubertal", "Bildergalerie", "Mangel melden",
				"Tourist-Information", "Notruf", "Impressum"), labels);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOfTheManifestOpens() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// each screen gets the navigation entry that opens it, as the main screen hands it on
		NavigationConfig config = NavigationConfig.getInstance(context);
		Map<String, Integer> entries = new HashMap<String, Integer>();
		for (NavigationItem item : config.getRootList()) {
			entries.put(item.getActivityInfo().name, item.getId());
			for (NavigationItem child : item) {
				entries.put(child.getActivityInfo().name, child.getId());
			}
		}
		PinData pin = new PinData(new JSONObject("{\"HashLink\":\"h1\",\"Title\":\"Schloss Weikersheim\",\"ContentId\":\"5\","
				+ "\"Lat\":\"49.48\",\"Lon\":\"9.90\",\"City\":\"Weikersheim\",\"Details\":\"<p>Schloss</p>\"}"));
		// the route description screens show the route calculated before
		RoutingRoute route = new RoutingRoute();
		// One leg with a polygon and step data, so the route description screens have something to
		// show.
		route.setPinDatas(new ArrayList<PinData>(Arrays.asList(new PinData(new JSONObject("{\"HashLink\":\"leg\","
				+ "\"Title\":\"A - B\",\"Polygon\":\"49.49 9.77 49.48 9.90\",\"Options\":\"<TotalLength>9.7</TotalLength>"
				+ "<TotalDuration>2300</TotalDuration><Step action='Depart'>Start</Step>\"}")))));
		SettingUtils.setRoutingResult(route, context);
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			Intent intent = new Intent().setClassName(context, info.name)
					.putExtra("CATEGORY_ID", entries.containsKey(info.name) ? entries.get(info.name) : 0)
					.putExtra("result object", pin)
					.putExtra("photogallery_images", new String[] { "file:///android_asset/PhotoGallery/02_Schloss-Weikersheim.jpg" });
			// each screen is left again, as the user does, so none of them listens on
			Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), intent).setup().pause().stop().destroy();
		}
		// The manifest count, so adding or removing a screen fails here until the number is
		// changed.
		assertEquals(20, activities.length);
	}
}
