/*
 * Drives the main screen's QR menu item and its deep-link entry against the test servers. scan
 * clicks the item and checks that the started intent resolves to the scanner library's capture
 * screen. It then returns the given text as the scan result and hands over to next. next waits for
 * either a started intent or the nothing-found toast, returning null in the toast case. detailsOf
 * checks that an intent opens the details screen and reads the place's hash link from it.
 */
package de.selnora.android.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.map.PinData;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scanned codes and deep links lead to the details of the place they name. */
@RunWith(RobolectricTestRunner.class)
public class QRConnectorTest extends WithReplacementServers {

	/**
	 * The deep-link test replaces this with the main screen built from the intro screen's intent,
	 * so next reads from whichever main screen is current.
	 */
	private MainActivityDrawer main;

	@Before
	public void openTheMainScreen() throws Exception {
		Phone.startApp();
		main = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
	}

	/** Scans the text through the menu's QR item and returns what the app starts next. */
	private Intent scan(String text) throws Exception {
		ShadowActivity screen = shadowOf(main);
		screen.clickMenuItem(R.id.action_qr);
		ShadowActivity.IntentForResult scanner = screen.getNextStartedActivityForResult();
		// The scanner intent is cleared from the queue so that next sees only what the scan result
		// leads to.
		screen.clearNextStartedActivities();
		assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
				main.getPackageManager().resolveActivity(scanner.intent, 0).activityInfo.name);
		// The scanner's answer is simulated: RESULT_OK with the scanned text under SCAN_RESULT,
		// delivered to the activity's result handling.
		screen.receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		return next();
	}

	private Intent next() throws Exception {
		Intent[] started = new Intent[1];
		// The assignment sits inside the condition, so one check both polls and keeps the first
		// intent found; the nothing-found toast ends the wait with the slot still null.
		waitFor(() -> started[0] != null || (started[0] = shadowOf(main).getNextStartedActivity()) != null || ShadowToast.showedToast(main.getString(R.string.nothing_found)));
		return started[0];
	}

	private static String detailsOf(Intent intent) {
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The place is read from the same serializable extra the details screen receives.
		return ((PinData) intent.getSerializableExtra("result object")).getHashLink();
	}

	@Test
	public void aScannedLinkOpensThePlaceTheBrowserOrSaysNothingFound() throws Exception {
		// Three link forms each name a place: a service link with the hash in its h parameter, a
		// short link that leads to wt201 here, and a detail path ending in the hash.
		assertEquals("wt501", detailsOf(scan("http://go.mapservice.example/?e=weinlandtaubertal&h=wt501&t=5")));
		assertEquals("wt201", detailsOf(scan("http://s.linkshort.example/Tb7x")));
		assertEquals("wt502", detailsOf(scan("http://www.mapservice.example/detail/x/wt502")));

		// A link that names no place opens in the browser with the scanned URI.
		Intent browser = scan("http://www.example.org/wein");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.example.org/wein"), browser.getData());

		// Plain text names no place, so the toast ends the wait and no intent comes back.
		assertEquals(null, scan("Weinland Taubertal"));
	}

	@Test
	public void aDeepLinkOpensThePlace() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ec-weinlandtaubertal://?hashlink=wt505"));
		// The receiving activity is looked up through the package manager rather than named, so
		// the test follows whatever declares the deep-link scheme.
		String receiver = main.getPackageManager().resolveActivity(link, 0).activityInfo.name;
		Activity intro = Robolectric.buildActivity(Class.forName(receiver).asSubclass(Activity.class), link).setup().get();
		// Idling 2500 ms of main-looper time lets the intro screen's delayed work run before its
		// started intent is read.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		main = Robolectric.buildActivity(MainActivityDrawer.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		// The main screen built from that intent goes on to open the details of the place in the
		// link's hashlink parameter.
		assertEquals("wt505", detailsOf(next()));
	}

	@Test
	public void anUnknownShortLinkOpensTheBrowserAndAMarkerWithoutQuerySaysNothingFound() throws Exception {
		// A short link the server cannot resolve falls back to the browser with the scanned URI.
		Intent browser = scan("http://s.linkshort.example/gone");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://s.linkshort.example/gone"), browser.getData());

		// A link with the app's scheme but no query gives the nothing-found toast and no intent.
		assertEquals(null, scan("ec-weinlandtaubertal://start"));
	}
}
