package de.selnora.android;

import static org.junit.Assert.assertTrue;

import de.selnora.stubs.MapService;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

/** Starts the replacement servers for a test class and points the app at them. */
public abstract class WithReplacementServers {

	protected static MapService server;

	@BeforeClass
	public static void startServers() {
		server = MapService.start(0);
		System.setProperty("app.hosts", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServers() {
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
}
