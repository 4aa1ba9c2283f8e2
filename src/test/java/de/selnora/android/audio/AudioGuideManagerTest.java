/*
 * Tests the audio guide service and the details screen that binds to it, with playback simulated
 * by Robolectric's media player shadow. startService creates the service and registers its binder,
 * so a bind from the details reaches this instance. church fetches a place through
 * WebServiceExecutor and waits for the answer. The first test plays from the server URL, checks
 * the foreground notification and its return intent, waits for the cached file, then plays again
 * from the cache. The other tests cover binding across the screen's lifecycle, stopping the player
 * before and after it plays, and releasing Wi-Fi locks after a second place's audio ends.
 */
package de.selnora.android.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import de.selnora.android.Phone;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.activity.fragment.DetailsFragment;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.caching.CachingUtils;
import de.selnora.android.map.PinData;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataByHashLinkParams;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** The audio guide of a place plays from its details, and from the cache the next time. */
@RunWith(RobolectricTestRunner.class)
public class AudioGuideManagerTest extends WithReplacementServers {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The system starts the service and hands its binder to whoever binds. */
	private AudioGuideManager startService() {
		// create runs onCreate without a start command; the details screen reaches the service by
		// binding.
		AudioGuideManager service = Robolectric.buildService(AudioGuideManager.class).create().get();
		ComponentName name = new ComponentName(app, AudioGuideManager.class);
		// Registering the binder under the service's component lets Robolectric hand this
		// instance's binder to whoever binds with that component.
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
		return service;
	}

	/** The church with an audio guide, as the server gives it. */
	private PinData church() throws Exception {
		// The executor answers through a callback, so the result leaves through a one-slot array
		// and the test waits until it is set.
		PinData[] church = new PinData[1];
		new WebServiceExecutor<>(new GetPinDataByHashLinkParams("wt501"), new IWebServiceListener() {
			public void onWebServiceStart(ServiceCommand cmd) {
			}

			public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
				// The cast assumes the hash-link request answers with a PinData; if the answer is
				// null, the slot stays null.
				church[0] = (PinData) result;
			}
		}, app).executeTask();
		waitFor(() -> church[0] != null);
		return church[0];
	}

	private static MediaController controllerOf(DetailsActivity details) {
		// A MediaController shows its controls in a window of its own rather than in the
		// activity's content, so the search walks every view the shadow window manager holds.
		ShadowWindowManagerImpl windows = Shadow.extract(details.getWindowManager());
		for (View window : windows.getViews()) {
			MediaController controller = find(window);
			if (controller != null) {
				return controller;
			}
		}
		// null means no window holds a controller yet, which the callers treat as not showing.
		return null;
	}

	/**
	 * Depth-first search: the view itself first, then each child of a group in order; a leaf that
	 * is not a controller yields null.
	 */
	private static MediaController find(View view) {
		if (view instanceof MediaController) {
			return (MediaController) view;
		}
		// The instanceof check sits in the loop condition, so leaf views skip the loop without a
		// separate branch.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MediaController found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theDetailsPlayTheAudioGuideAndKeepItForNextTime() throws Exception {
		Phone.startApp();
		PinData church = church();
		String url = church.getAudioGuide().getUrl();
		// The cache file is named by the hash of the audio URL; deleting it makes the first play
		// come from the server.
		File cached = CachingManager.getInstance(app).getFileFromCache(CachingUtils.generateHash(url), CachingTypes.Audio);
		cached.delete();
		// the phone's decoder reads any of these files
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		// The place travels as a serializable extra under this key, the same key the
		// notification's return intent is read with below.
		Intent open = new Intent(app, DetailsActivity.class).putExtra("result object", church);

		AudioGuideManager service = startService();
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
		ShadowMediaPlayer player = shadowOf(service.getMediaPlayer());
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		// The first play reads straight from the URL.
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		waitFor(() -> controllerOf(details) != null && controllerOf(details).isShowing());
		// The foreground notification names the place, and its intent reopens the details of that
		// same place, identified by its hash link.
		Notification playing = shadowOf(service).getLastForegroundNotification();
		assertEquals("Herrgottskirche", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent back = shadowOf(playing.contentIntent).getSavedIntent();
		assertEquals(DetailsActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("wt501", ((PinData) back.getSerializableExtra("result object")).getHashLink());
		// The file reaches the cache after playback has started, so the test waits for it.
		waitFor(() -> cached.exists());

		// the next time, in a new run of the app
		service = startService();
		// A new service and a new details screen stand for a new run of the app; the same intent
		// is reused.
		Robolectric.buildActivity(DetailsActivity.class, open).setup();
		ShadowMediaPlayer again = shadowOf(service.getMediaPlayer());
		waitFor(() -> again.getState() == ShadowMediaPlayer.State.STARTED);
		// the cached file, not the url
		assertNotEquals(DataSource.toDataSource(url), again.getDataSource());
	}

	@Test
	public void theAudioGuideComesBackEachTimeTheUserReturnsToTheDetails() throws Exception {
		Phone.startApp();
		PinData church = church();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		startService();
		ActivityController<DetailsActivity> screen = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(app, DetailsActivity.class).putExtra("result object", church)).setup();
		DetailsActivity details = screen.get();
		// The fragment is the connection used for binding, so its presence among bound connections
		// shows whether the screen is bound.
		DetailsFragment frag = (DetailsFragment) details.getSupportFragmentManager().findFragmentByTag("detailfragment");
		waitFor(() -> controllerOf(details) != null && controllerOf(details).isShowing());

		// the user leaves the details, comes back and leaves again
		screen.pause().stop();
		// Stopping the screen must unbind, and restarting and resuming must bind again and bring
		// the controller back.
		assertFalse(shadowOf(app).getBoundServiceConnections().contains(frag));
		screen.restart().resume();
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(frag));
		waitFor(() -> controllerOf(details) != null && controllerOf(details).isShowing());
		screen.pause().stop();
		assertFalse(shadowOf(app).getBoundServiceConnections().contains(frag));
	}

	@Test
	public void thePlayerStopsBeforeItEverPlayedAndAgainWhenStopped() throws Exception {
		Phone.startApp();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		AudioGuideManager service = startService();
		// The cast holds because the service's player is the guide's own MediaPlayer subclass,
		// which the shadow still handles.
		AudioGuideMediaPlayer player = (AudioGuideMediaPlayer) service.getMediaPlayer();
		service.preparePlaying(server.getBaseUrl() + "/audio/herrgottskirche.wav");
		// The test waits for PREPARED after preparePlaying, before anything is started.
		waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED);
		// prepared, never played: the owner stops it
		player.stop();
		// Stopping a player that was prepared but never started must still leave it marked as
		// stopped.
		assertTrue(player.isStopped());

		// it plays, then is stopped twice
		PinData church = church();
		// The place is set on the service before the player is started again.
		service.setPinData(church);
		player.start();
		// After the stop, the first start is expected to bring the player back to PREPARED; a
		// second start then reaches STARTED.
		waitFor(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED);
		player.start();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		player.stop();
		player.stop();
		// Stopping twice must leave the shadow in STOPPED without failing.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}

	@Test
	public void wiFiIsLetGoWhenTheAudioOfASecondPlaceEnds() throws Exception {
		Phone.startApp();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		AudioGuideManager service = startService();
		String url = server.getBaseUrl() + "/audio/herrgottskirche.wav";
		// the details of one place, then of another
		service.preparePlaying(url);
		// Cancelling between the two prepares stands for leaving one place's details for
		// another's.
		service.cancelCurrentPlayback();
		service.preparePlaying(url);
		// Completion is signalled straight to the service, as the player would signal it at the
		// end of the audio.
		service.onCompletion(service.getMediaPlayer());
		// The active count covers every Wi-Fi lock the service took, so zero means the first
		// place's lock was released too.
		assertEquals(0, shadowOf((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
	}
}
