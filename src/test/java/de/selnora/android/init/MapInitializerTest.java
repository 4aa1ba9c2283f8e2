package de.selnora.android.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.selnora.android.AppContext;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.MapConfig;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.MapSessionTimeoutException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataByHashLinkParams;
import de.selnora.stubs.MapService;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start-up chain against the replacement map service. */
@RunWith(RobolectricTestRunner.class)
public class MapInitializerTest {

	private static MapService server;

	@BeforeClass
	public static void startServer() {
		server = MapService.start(0);
		System.setProperty("app.hosts", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper, as the phone does, until the condition holds or 20 s have passed. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	private static void initialize(Context context) throws Exception {
		InitializerManager.getInstance(context).initialize();
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
	}

	@Test
	public void theStartUpChainEndsWithTheConfigurationLoaded() throws Exception {
		initialize(RuntimeEnvironment.getApplication());

		assertTrue(MapConfig.isInit());
		assertEquals(server.getBaseUrl() + "/tiles", MapConfig.getCurrentConfig().getTileServiceUrl());
		assertEquals("car", MapConfig.getCurrentConfig().getRoutingTypes().get(0).getId());
		assertEquals("Kirchen", AppContext.poiCategories.get(1).getName());
		assertTrue(EventLoadingStatus.getInstance().getServerEvents().isEmpty());
		assertNotNull(WebServiceExecutor.cookieStore);
	}

	@Test
	public void aCallWithoutSessionGetsTheFaultAndTheAppInitialisesAgain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		initialize(context);
		WebServiceExecutor.cookieStore = null;
		final Throwable[] answer = new Throwable[1];

		new WebServiceExecutor<>(new GetPinDataByHashLinkParams("wt501"), new IWebServiceListener() {
			public void onWebServiceStart(ServiceCommand cmd) {
			}

			public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
				answer[0] = t;
			}
		}, context).executeTask();
		waitFor(() -> answer[0] != null && WebServiceExecutor.cookieStore != null
				&& EventLoadingStatus.getInstance().isAllLoaded());

		assertTrue(answer[0] instanceof MapSessionTimeoutException);
		assertTrue(MapConfig.isInit());
	}
}
