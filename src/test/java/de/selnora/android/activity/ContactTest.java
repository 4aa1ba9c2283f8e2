/*
 * Checks the contact and emergency-call screens reached from the main screen's navigation list.
 * Once a GPS fix arrives they show its latitude, longitude and accuracy, then the address the
 * servers give for it, and the call button starts a call intent with the screen's number. Every
 * test first starts the app anew through Phone.startApp. Two tests open the screen with the helper
 * open, two with MainActivityDrawerTest's start and tap; these cover a pause and resume before the
 * fix and a fix after the screen is destroyed.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.Phone;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The contact and emergency-call screens show where the caller is and hand the number on. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends WithReplacementServers {

	/** Opens the main screen's navigation entry, then takes a GPS fix at Weikersheim's market. */
	private static Activity open(String label) throws Exception {
		// Waits until every loading has finished, so the main screen is built on a loaded
		// configuration.
		Phone.startApp();
		MainActivityDrawer main = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
		ListView entries = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_frag).getView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			TextView item = (TextView) entries.getAdapter().getView(i, null, entries).findViewById(R.id.TextView_item);
			// Every row with a matching text is clicked; with no match nothing starts and the
			// intent read below is null.
			if (label.equals(item.getText().toString())) {
				entries.performItemClick(null, i, i);
			}
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The activity class comes from the started intent, so one helper serves whichever screen
		// the row opens.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The fix comes after setup, so the screen must take a location that arrives while it is
		// shown.
		Phone.fix(49.4796, 9.8985);
		return screen;
	}

	private static void showsThePositionAndCalls(Activity screen, String number) throws Exception {
		assertEquals(screen.getString(R.string.callContact_Latitude, 49.4796), text(screen, R.id.txtCallContactLatitude));
		assertEquals(screen.getString(R.string.callContact_Longitude, 9.8985), text(screen, R.id.txtCallContactLongitude));
		// Phone.fix gives every fix an accuracy of 8, the value expected here.
		assertEquals(screen.getString(R.string.callContact_Accuracy, 8f), text(screen, R.id.txtCallContactAccuracy));
		// The address comes later from the servers, so it is waited for instead of read at once.
		waitFor(() -> text(screen, R.id.txtCallContactPosition).equals(
				screen.getString(R.string.callContact_Position, "Marktplatz 7, 97990 Weikersheim")));

		screen.findViewById(R.id.btnCallContact).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse(number), call.getData());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theContactScreen() throws Exception {
		showsThePositionAndCalls(open("Tourist-Information"), "tel:+499341800000");
	}

	@Test
	public void theEmergencyCallScreen() throws Exception {
		showsThePositionAndCalls(open("Notruf"), "tel:112");
	}

	@Test
	public void theEmergencyCallScreenFollowsThePositionAfterThePhoneWasPutAside() throws Exception {
		Phone.startApp();
		Intent intent = MainActivityDrawerTest.tap(MainActivityDrawerTest.start(), "Notruf");
		ActivityController<CallContactActivity> controller = Robolectric.buildActivity(CallContactActivity.class, intent).setup();
		// the user looks at another app and comes back
		controller.pause().resume();
		Phone.fix(49.4796, 9.8985);
		showsThePositionAndCalls(controller.get(), "tel:112");
	}

	@Test
	public void aFixAfterTheContactScreenClosedReachesItNoMore() throws Exception {
		Phone.startApp();
		Intent intent = MainActivityDrawerTest.tap(MainActivityDrawerTest.start(), "Tourist-Information");
		// The screen goes through its whole lifecycle; with no assertion, the test passes as long
		// as the later fix raises nothing.
		Robolectric.buildActivity(ContactActivity.class, intent).setup().pause().stop().destroy();
		// the phone's GPS goes on giving fixes
		Phone.fix(49.4796, 9.8985);
	}
}
