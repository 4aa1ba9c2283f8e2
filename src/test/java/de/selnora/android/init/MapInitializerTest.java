/*
 * Runs the start-up chain through InitializerManager and waits until EventLoadingStatus reports
 * everything loaded. The first test then checks the configuration, categories, events and session
 * state the chain leaves behind. The second test drops the session cookies and makes a request,
 * expecting it to fail with a session timeout while the app starts up again. That second start-up
 * must restore both the cookie store and the configuration.
 */
package de.selnora.android.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.selnora.android.AppContext;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.MapConfig;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.MapSessionTimeoutException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataByHashLinkParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up chain against the replacement map service. */
@RunWith(RobolectricTestRunner.class)
public class MapInitializerTest extends WithReplacementServers {

	private static void initialize(Context context) throws Exception {
		InitializerManager.getInstance(context).initialize();
		// Initialisation runs in the background; isAllLoaded is the signal that the whole chain
		// has finished.
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
	}

	@Test
	public void theStartUpChainEndsWithTheConfigurationLoaded() throws Exception {
		initialize(RuntimeEnvironment.getApplication());

		assertTrue(MapConfig.isInit());
		// The tile URL points at the test server, which shows the configuration came from it.
		assertEquals(server.getBaseUrl() + "/tiles", MapConfig.getCurrentConfig().getTileServiceUrl());
		assertEquals("car", MapConfig.getCurrentConfig().getRoutingTypes().get(0).getId());
		assertEquals("Kirchen", AppContext.poiCategories.get(1).getName());
		// An empty list means no server events were recorded during start-up.
		assertTrue(EventLoadingStatus.getInstance().getServerEvents().isEmpty());
		assertNotNull(WebServiceExecutor.cookieStore);
	}

	@Test
	public void aCallWithoutSessionGetsTheFaultAndTheAppInitialisesAgain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		initialize(context);
		// Clearing the static cookie store stands for a lost session.
		WebServiceExecutor.cookieStore = null;
		final Throwable[] answer = new Throwable[1];

		new WebServiceExecutor<>(new GetPinDataByHashLinkParams("wt501"), new IWebServiceListener() {
			public void onWebServiceStart(ServiceCommand cmd) {
			}

			public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
				answer[0] = t;
			}
		}, context).executeTask();
		// Three conditions are awaited together: the request's failure, a new cookie store from
		// the repeated start-up, and that start-up finishing.
		waitFor(() -> answer[0] != null && WebServiceExecutor.cookieStore != null
				&& EventLoadingStatus.getInstance().isAllLoaded());

		assertTrue(answer[0] instanceof MapSessionTimeoutException);
		assertTrue(MapConfig.isInit());
	}
}
