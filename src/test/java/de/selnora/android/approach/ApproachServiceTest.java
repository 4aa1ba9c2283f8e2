/*
 * Tests the approach service: the main screen requests it, and the service is built from the
 * intent it sent. Positions are then fed through Phone until the expected notification appears.
 * notifiedAt pairs each position report with a read of notification id 10 and returns the last
 * intent in that notification's saved stack. Each test builds the screen named by that intent. The
 * second test toggles location providers and checks that the static running flag and the wake lock
 * follow them. Both tests clear ApproachService.mRunning first, because it is a static field
 * shared across service instances.
 */
package de.selnora.android.approach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Near places with a proximity, the approach service notifies; its notifications lead on. */
@RunWith(RobolectricTestRunner.class)
public class ApproachServiceTest extends WithReplacementServers {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager records posted notifications, so the tests read them
	 * back by id.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Waits, the phone reporting its position meanwhile, for the notification saying this. */
	private Intent notifiedAt(double lat, double lon, String text) throws Exception {
		// A one-slot array lets the lambda, which can capture only effectively final locals, hand
		// the notification out.
		Notification[] shown = new Notification[1];
		waitFor(() -> {
			// The position is reported again on every check, so the service has a fresh fix
			// whenever it next listens.
			Phone.fix(lat, lon);
			shown[0] = shadowOf(notifications).getNotification(10);
			// Only a notification with exactly the expected text ends the wait; one at id 10 with
			// another count keeps it polling, and a missing text reads as "null".
			return shown[0] != null && text.equals(String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		// The pending intent holds a stack of intents; the last one is the screen the user lands
		// on, and earlier ones sit below it.
		Intent[] stack = shadowOf(shown[0].contentIntent).getSavedIntents();
		return stack[stack.length - 1];
	}

	@Test
	public void nearPlacesAreNotifiedAndTheMainScreenOffersToStop() throws Exception {
		Phone.startApp();
		// Approach is switched on and the running flag cleared before the main screen starts, the
		// state in which this test expects the screen to request the service.
		SharedSettings.getInstance(app).setApproachActivated(true);
		ApproachService.mRunning = false;
		Robolectric.buildActivity(MainActivityDrawer.class).setup();
		// the system starts the service the main screen asks for
		Intent start = shadowOf(app).getAllStartedServices().stream()
				.filter(intent -> intent.getComponent().getClassName().equals(ApproachService.class.getName())).findFirst().get();
		// Robolectric records startService calls without running the service, so it is built by
		// hand from the recorded intent and given one start command.
		ServiceController<ApproachService> service = Robolectric.buildService(ApproachService.class, start).create().startCommand(0, 1);

		// at the church in Creglingen
		Intent one = notifiedAt(49.4540, 10.0450, app.getString(R.string.approach_service_content_big_one, 1));
		// One nearby place gives the one-place text, and its intent opens that place's details
		// directly.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, one).setup().get();
		assertEquals("Herrgottskirche Creglingen", ((TextView) details.findViewById(R.id.txtDetailsTitle)).getText().toString());

		// at the Tauber in Tauberbischofsheim, between the mill and the cycle path
		Intent several = notifiedAt(49.6223, 9.6630, app.getString(R.string.approach_service_content_big_many, 2));
		// Two nearby places give the plural text, and its intent opens a list titled for approach
		// results instead.
		ResultActivity list = Robolectric.buildActivity(ResultActivity.class, several).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.resultPageGridView);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals(app.getString(R.string.approach_service_resultpage_title), list.getSupportActionBar().getTitle());

		// The service's own foreground notification leads back to the main screen, which then
		// shows the offer to stop.
		Intent back = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivityDrawer.class, back).setup();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.approach_dialog_cont), shadowOf(offer).getMessage().toString());
		// Idling the main looper after the click runs what the click posted, so the stop request
		// and the setting change are visible.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ApproachService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(SharedSettings.getInstance(app).isApproachActivated());
		service.destroy();
	}

	@Test
	public void withLocationOffTheServiceLetsThePhoneSleepAndKeepsItAwakeWhenOnAgain() throws Exception {
		Phone.startApp();
		ApproachService.mRunning = false;
		ServiceController<ApproachService> service = Robolectric.buildService(ApproachService.class).create().startCommand(0, 1);
		// Robolectric keeps the latest wake lock created, which here is the one the service took
		// when its start command ran.
		PowerManager.WakeLock awake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(awake.isHeld());

		// the user turns location off, then on again
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Provider changes reach the service through the main looper, so it is idled before the
		// flag and the lock are read.
		ShadowLooper.idleMainLooper();
		assertFalse(ApproachService.mRunning);
		assertFalse(awake.isHeld());
		// One provider back on is enough: the running flag and the wake lock return together.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowLooper.idleMainLooper();
		assertTrue(ApproachService.mRunning);
		assertTrue(awake.isHeld());
		service.destroy();
		// Destroying the service releases the wake lock too.
		assertFalse(awake.isHeld());
	}
}
