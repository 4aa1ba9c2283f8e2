/*
 * Robolectric test of the imprint screen, reached through the main screen's "Impressum" entry.
 * With the connection reported lost, the screen must load its bundled HTML page. Each control is
 * then exercised in turn against the app's shared singletons. The image-clear button must delete a
 * cached image from the image loader's disk cache. The reset button must switch off the
 * bookmark-list filter and start the map. The two toggles must flip the approach setting, starting
 * or stopping its service, and the analytics opt-out.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.approach.ApproachService;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.merkliste.MerklistManager;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The imprint: its page from the assets while offline, and its buttons and toggles. */
@RunWith(RobolectricTestRunner.class)
public class ImprintActivityTest extends WithReplacementServers {

	@Test
	public void thePageShowsOfflineAndTheButtonsAndTogglesAct() throws Exception {
		MainActivityDrawer main = MainActivityDrawerTest.start();
		Intent intent = MainActivityDrawerTest.tap(main, "Impressum");
		ImprintActivity imprint;
		try {
			// The screen is built only while the phone reports no connection, which is what makes
			// the asset page the expected URL.
			MainActivityDrawerTest.setConnected(false);
			imprint = Robolectric.buildActivity(ImprintActivity.class, intent).setup().get();
			assertEquals("file:///android_asset/html/copyright.html", shadowOf((WebView) imprint.findViewById(R.id.wbvDefault)).getLastLoadedUrl());
		} finally {
			// The connection is restored in finally, so the connectivity state shared through the
			// application is online for later tests even when the assertion fails.
			MainActivityDrawerTest.setConnected(true);
		}
		SharedSettings settings = SharedSettings.getInstance(imprint);

		// The image address points at the base class's replacement server.
		String image = server.getBaseUrl() + "/remote/.jpg?url=test&width=100";
		// The image is cached synchronously, so the file exists before the button is pressed; only
		// the removal is asynchronous and polled for.
		CachingManager.getInstance(imprint).addToCacheSync(image, CachingTypes.Image, MainCategories.POI);
		assertTrue(ImageLoader.getInstance().getDiscCache().get(image).exists());
		imprint.findViewById(R.id.btnClearImage).performClick();
		waitFor(() -> !ImageLoader.getInstance().getDiscCache().get(image).exists());

		// Adds a filter for the bookmark-list category and applies it, so that showMerklist is
		// true before reset. Without this, the false result after reset would prove nothing.
		FilterManager.get(imprint).addFilter("", EnumSet.of(MainCategories.Merkliste), QueryType.DEFAULT);
		FilterManager.get(imprint).setFilter();
		assertTrue(MerklistManager.getInstance(imprint).showMerklist());
		imprint.findViewById(R.id.btnReset).performClick();
		// peek leaves the recorded intent queued, so the next line can still consume it and check
		// its target.
		waitFor(() -> shadowOf(imprint).peekNextStartedActivity() != null);
		assertEquals(MapActivity.class.getName(), shadowOf(imprint).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MerklistManager.getInstance(imprint).showMerklist());

		assertEquals(View.VISIBLE, imprint.findViewById(R.id.impressumApproachHolder).getVisibility());
		ToggleButton approach = (ToggleButton) imprint.findViewById(R.id.btnApproach);
		boolean wasOn = approach.isChecked();
		// Clears the recorded service calls, so the intent read below comes from this click and
		// not from anything started earlier.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		approach.performClick();
		assertEquals(!wasOn, settings.isApproachActivated());
		// Which record to read depends on the starting state. A toggle that was on must have
		// stopped the approach service; one that was off must have started it.
		Intent service = wasOn ? shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
				: shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ApproachService.class.getName(), service.getComponent().getClassName());

		assertEquals(View.VISIBLE, imprint.findViewById(R.id.impressumGoogleAnalyticsHolder).getVisibility());
		ToggleButton analytics = (ToggleButton) imprint.findViewById(R.id.btnGoogleAnalytics);
		// Only the inversion is asserted, so the test holds whether the opt-out starts true or
		// false.
		boolean optedOut = settings.getGoogleAnalyticsOptAut();
		analytics.performClick();
		assertEquals(!optedOut, settings.getGoogleAnalyticsOptAut());
	}
}
