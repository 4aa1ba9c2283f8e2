/*
 * Checks the details screen of a place opened by tapping a row of a result list. The first test
 * covers its texts, web view, images and website button, and the menu actions that add to and
 * remove from the Merkliste, append the place to the route and open the map. Further tests cover a
 * place with detail pages, shown as a ViewPager of web pages that a swipe turns, and a recreated
 * screen that shows the same place. All data comes from the replacement servers started by
 * WithReplacementServers.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.DetailsPagerFragment;
import de.selnora.android.activity.fragment.WebFragment;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.SettingUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The details of a place opened from a result list, and what their menu does. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends WithReplacementServers {

	/** Opens the result list the intent starts and taps the row with the title. */
	static Intent tapRow(Intent list, String title) throws Exception {
		// The rows load after setup, so the tap waits below until the title appears among them.
		ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, list).setup();
		ResultActivity result = controller.get();
		ListView rows = ResultActivityTest.list(result);
		waitFor(() -> ResultActivityTest.titles(rows).contains(title));
		int position = ResultActivityTest.titles(rows).indexOf(title);
		// The clicked view is a fresh row from the adapter, at the position found above, with id
		// 0.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
		// Paused after the tap, as when the details screen covers the list, before its started
		// intent is read.
		controller.pause();
		return shadowOf(result).getNextStartedActivity();
	}

	static String text(DetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/**
	 * Only a loaded image is a BitmapDrawable; until then the ImageView holds another drawable or
	 * none.
	 */
	static boolean loaded(DetailsActivity details, int id) {
		return ((ImageView) details.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * A horizontal drag at y 200: down at fromX, five moves 10 ms apart at equal steps, then up at
	 * toX after 60 ms. From 300 to 20 the step is -56, so the moves reach 244, 188, 132, 76 and
	 * 20.
	 */
	static void swipe(DetailsActivity details, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		details.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 5; i++) {
			details.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
		}
		details.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void thePlaceShowsItsDetailsAndTheMenuActsOnIt() throws Exception {
		Intent intent = tapRow(MainActivityDrawerTest.tap(MainActivityDrawerTest.start(), "Gastronomie"),
				"Weinstube am Marktplatz");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

		assertEquals("Weinstube am Marktplatz", text(details, R.id.txtDetailsTitle));
		assertEquals("Weikersheim", text(details, R.id.txtDetailsSubTitle));
		// Both sides are formatted with String.format in the default locale, so the decimal sign
		// matches whichever locale runs the test.
		assertEquals(String.format("%.1f km", details.mPinData.getDistance()), text(details, R.id.txtDetailsDistance));
		assertTrue(details.mPinData.getDistance() > 0);
		assertEquals("Weinstube", text(details, R.id.txtDetailsSubTitleImg));
		// The screen's text holds non-breaking spaces, turned into plain spaces before the
		// comparison.
		assertEquals("Öffnungszeiten: Mittwoch bis Sonntag 11-22 Uhr\n\nRuhetage: Montag, Dienstag", text(details, R.id.txtDetailsOpeningDaysOff).replace('\u00a0', ' '));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.wbvDetails)).getLastLoadDataWithBaseURL().data.contains("Tauberschwarz"));
		assertTrue(text(details, R.id.txtDetailsAutorBlock).contains("Zuletzt geändert am 06.12.25"));
		// The title image and the icon load after setup, so both are waited for.
		waitFor(() -> loaded(details, R.id.imgDetailsTitle) && loaded(details, R.id.imgDetailsIcon));

		details.findViewById(R.id.btnWebsite).performClick();
		Intent web = shadowOf(details).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://weinstube.example/", web.getStringExtra("url"));

		MerklistManager merkliste = MerklistManager.getInstance(details);
		// The Merkliste is emptied first, so the first click adds the place and the second, on the
		// same item, removes it.
		merkliste.removeAll();
		shadowOf(details).clickMenuItem(R.id.action_merkliste);
		assertTrue(merkliste.isAlreadyAdded("wt301"));
		assertEquals("Zur Merkliste hinzugefügt", ShadowToast.getTextOfLatestToast());
		shadowOf(details).clickMenuItem(R.id.action_merkliste);
		assertFalse(merkliste.isAlreadyAdded("wt301"));
		assertEquals("Von der Merkliste entfernt", ShadowToast.getTextOfLatestToast());

		shadowOf(details).clickMenuItem(R.id.action_tourenplaner);
		assertEquals(RoutingActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// The route is read back from the settings, where the place must now be the last way
		// point.
		List<IWayPoint> points = SettingUtils.getRoutingResult(details).getWayPoints();
		IWayPoint last = points.get(points.size() - 1);
		assertEquals("Weinstube am Marktplatz", last.getTitle());
		assertEquals(49.4794, last.getLatitude(), 1e-6);

		shadowOf(details).clickMenuItem(R.id.action_map);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries a flag for its origin and the place's coordinates.
		assertTrue(map.getBooleanExtra("from details", false));
		assertEquals(9.8983, map.getDoubleExtra("longitude", 0), 1e-6);
	}

	@Test
	public void aPlaceWithDetailPagesOpensThePagerOfItsPages() throws Exception {
		Intent intent = tapRow(ResultActivityTest.entry("Freizeit und Kultur", "Sehenswertes"), "Burg Wertheim");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

		DetailsPagerFragment frag = (DetailsPagerFragment) details.getSupportFragmentManager().findFragmentById(R.id.details_pager_frag);
		ViewPager pager = (ViewPager) frag.getView();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Impressum", pager.getAdapter().getPageTitle(1));
		// FragmentPagerAdapter tags the fragment at a position as android:switcher, the pager id
		// and the position, so this finds page 0.
		WebFragment page = (WebFragment) frag.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		assertEquals("file:///android_asset/html/taubertal.html", shadowOf(page.getWebView()).getLastLoadedUrl());

		// the user swipes to the next page
		swipe(details, 300, 20);
		// Lets the pager finish settling before its current item is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void turnedTheDetailsShowThePlaceAgain() throws Exception {
		Intent intent = tapRow(MainActivityDrawerTest.tap(MainActivityDrawerTest.start(), "Gastronomie"),
				"Weinstube am Marktplatz");
		ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();

		// the user turns the phone: the screen is built anew around the kept details
		controller.recreate();
		assertEquals("Weinstube am Marktplatz", text(controller.get(), R.id.txtDetailsTitle));
	}
}
