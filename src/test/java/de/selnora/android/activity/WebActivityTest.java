/*
 * Drives the web screen under Robolectric. The drawer helpers build the intent that opens the
 * screen, and the WebView inside its fragment is inspected through its shadow. The first test
 * checks the loaded asset page and feeds dial and mail links to the view's client, reading back
 * the intents it starts. It then calls the page bridge with three actions and follows each screen
 * they start. The second test checks which links the client keeps in the view and which it hands
 * to the browser; both rely on the base class for server and waitFor.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.WebFragment;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.service.EcWebJavaScriptInterface;
import de.selnora.android.util.SettingUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The web page screen: its page from the assets, its links, and the page's calls into the app. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends WithReplacementServers {

	@Test
	public void thePageLoadsHandsLinksToThePhoneAndItsCallsReachTheApp() throws Exception {
		// The drawer helper starts the main screen and taps the named entry, returning the intent
		// that tap produced; that intent is what opens this screen.
		Intent intent = MainActivityDrawerTest.tap(MainActivityDrawerTest.start(), "Das Taubertal");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The WebView belongs to the fragment held at navigation_frag, so it is reached through
		// the fragment manager rather than through the activity's own views.
		WebView view = ((WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.navigation_frag)).getWebView();
		assertEquals("file:///android_asset/html/taubertal.html", shadowOf(view).getLastLoadedUrl());

		// the user taps a tel: and a mailto: link
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:+499341800000");
		// getNextStartedActivity takes the oldest started intent not yet read, so each link is
		// checked before the next one is tapped.
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+499341800000", dial.getDataString());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:info@taubertal.example");
		// The mail link is not started directly: the activity wraps the send intent in a chooser,
		// so the real intent is read back out of EXTRA_INTENT.
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@taubertal.example", mail.getDataString());

		// the page calls the bridge as ecMap.AppAction does: the action and its parameters as JSON
		EcWebJavaScriptInterface bridge = (EcWebJavaScriptInterface) shadowOf(view).getJavascriptInterface("ecMapAndroid");
		// The escapes nest twice: the Java literal yields JSON whose filter value holds escaped
		// quotes, and JSON parsing turns that into category:("Weinstube" OR "Vinotek").
		assertTrue(bridge.AppAction("LaunchWithFilterAndForcePins", "{\"filter\":\"category:(\\\"Weinstube\\\" OR \\\"Vinotek\\\")\","
				+ "\"pinType\":8,\"resetFeeds\":false,\"title\":\"Weinstuben\",\"sort\":\"title asc\",\"message\":\"Keine Weinstube gefunden\"}").isSuccessful());
		Intent filtered = shadowOf(web).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), filtered.getComponent().getClassName());
		// The result screen is built from the intent the bridge produced, so its title, filter and
		// empty-list message come from the JSON above.
		ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, filtered).setup();
		ListView list = ResultActivityTest.list(result.get());
		// The list fills from the server in the background, so the test waits for both matching
		// rows before it reads the titles.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Vinotek Beckstein", "Weinstube am Marktplatz"), ResultActivityTest.titles(list));
		assertEquals("Weinstuben", result.get().getSupportActionBar().getTitle());
		assertEquals("Keine Weinstube gefunden", ((TextView) result.get().findViewById(R.id.txtResultPageNothingFoundMsg)).getText().toString());
		result.pause();

		assertTrue(bridge.AppAction("ShowRouteWithDestination", "{\"latitude\":49.6226,\"longitude\":9.6623}").isSuccessful());
		assertEquals(RoutingActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// The destination is checked through the saved routing result: its last waypoint must
		// carry the JSON's coordinates to within a millionth of a degree.
		List<IWayPoint> points = SettingUtils.getRoutingResult(web).getWayPoints();
		assertEquals(49.6226, points.get(points.size() - 1).getLatitude(), 1e-6);
		assertEquals(9.6623, points.get(points.size() - 1).getLongitude(), 1e-6);

		// An empty JSON object is passed here; for this action the test checks only that the map
		// screen starts.
		assertTrue(bridge.AppAction("ShowMapPin", "{}").isSuccessful());
		assertEquals(MapActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
		Intent intent = MainActivityDrawerTest.tap(MainActivityDrawerTest.start(), "Das Taubertal");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView view = ((WebFragment) web.getSupportFragmentManager().findFragmentById(R.id.navigation_frag)).getWebView();

		// a link to another of the app's pages stays in the view
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/html/copyright.html"));
		// Returning false above lets the WebView load the asset page itself, so no intent is
		// started for it.
		assertNull(shadowOf(web).getNextStartedActivity());

		// a link to another site goes to the browser, away from the page's calls into the app
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/weinfeste"));
		// For an outside site the client returns true and starts an ACTION_VIEW intent with the
		// same URL, so that page never loads in this view or reaches its bridge.
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/weinfeste", browser.getDataString());
	}
}
