/*
 * Drives the Merkliste through real screens under Robolectric: a helper starts the main screen,
 * clears the list, adds every place of a four-entry result list through its menu, then opens the
 * Merkliste from the main menu. The tests check the titles shown, that a freshly built
 * MerklistManager reads the same places back, and that a swiped row stays saved until the screen
 * stops unless undo is pressed. They also check that delete-all empties both store and adapter,
 * and that a tour starred and unstarred at once stays off the list once background work ends.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.map.PinData;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataByHashLinkParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The Merkliste: filled from a result list, shown from the main screen's menu, edited there. */
@RunWith(RobolectricTestRunner.class)
public class MerklisteTest extends WithReplacementServers {

	/**
	 * The four titles the Gastronomie list is expected to show, compared as sets so order does not
	 * matter.
	 */
	private static final List<String> GASTRO = Arrays.asList("Café am Schloss", "Restaurant Tauberbrücke", "Vinotek Beckstein",
			"Weinstube am Marktplatz");

	/** Adds all places of the Gastronomie list, then opens the Merkliste from the main screen's menu. */
	private static ActivityController<ResultActivity> fillAndOpen() throws Exception {
		MainActivityDrawer main = MainActivityDrawerTest.start();
		// Clearing first makes the Merkliste hold exactly the four places added here.
		MerklistManager.getInstance(main).removeAll();
		ActivityController<ResultActivity> list = Robolectric.buildActivity(ResultActivity.class, MainActivityDrawerTest.tap(main, "Gastronomie")).setup();
		ResultActivity gastro = list.get();
		// Waits for all four results, so add-all does not run on a partly filled list.
		waitFor(() -> ResultActivityTest.list(gastro).getAdapter().getCount() == 4);
		shadowOf(gastro).clickMenuItem(R.id.action_merkliste);
		assertEquals("Alle Einträge zur Merkliste hinzugefügt", ShadowToast.getTextOfLatestToast());
		// The result screen is paused and stopped, as a user leaving it would, before the main
		// menu is used.
		list.pause().stop();

		shadowOf(main).clickMenuItem(R.id.action_merkliste);
		return Robolectric.buildActivity(ResultActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	@Test
	public void addAllFillsTheListTheMenuShowsAndItSurvivesARestart() throws Exception {
		ActivityController<ResultActivity> controller = fillAndOpen();
		ListView list = ResultActivityTest.list(controller.get());
		assertEquals(new HashSet<String>(GASTRO), new HashSet<String>(ResultActivityTest.titles(list)));
		controller.pause();

		// a restart reads the saved list
		Context context = RuntimeEnvironment.getApplication();
		// A new MerklistManager rather than the shared instance reads what was saved, as after a
		// restart.
		List<PinData> saved = new MerklistManager(context).getPinDatas().getPinDatas();
		assertEquals(4, saved.size());
		for (PinData pin : saved) {
			assertTrue(GASTRO.contains(pin.getTitle()));
		}
	}

	@Test
	public void aSwipeRemovesARowWithUndoAndDeleteAllEmptiesTheList() throws Exception {
		ActivityController<ResultActivity> controller = fillAndOpen();
		ResultActivity merkliste = controller.get();
		ListView list = ResultActivityTest.list(merkliste);
		String first = ((PinData) list.getAdapter().getItem(0)).getHashLink();

		// The row leaves the adapter at once, but the place stays saved while the undo popup is
		// offered.
		swipe(list, 0);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(MerklistManager.getInstance(merkliste).isAlreadyAdded(first));
		undoButton(merkliste).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);

		swipe(list, 0);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Stopping the screen commits the pending removal: the store then holds three and no
		// longer has the first place.
		controller.pause().stop();
		assertEquals(3, MerklistManager.getInstance(merkliste).getPinDatas().size());
		assertTrue(!MerklistManager.getInstance(merkliste).isAlreadyAdded(first));
		// The screen is brought back before its delete-all menu item is used.
		controller.start().resume();

		shadowOf(merkliste).clickMenuItem(R.id.action_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work the confirm button posted before store and list are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, MerklistManager.getInstance(merkliste).getPinDatas().size());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Die Merkliste ist leer", ((TextView) merkliste.findViewById(R.id.txtResultPageNothingFound)).getText().toString());
	}

	/** The user swipes the row at the position to the right. */
	private static void swipe(ListView list, int position) {
		// A ListView only has children for visible rows, so the child index is the position minus
		// the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// From x 20 to 10 px short of the right edge, at the row's middle; on a 480 px list the
		// five moves land at 110, 200, 290, 380 and 470, 20 ms apart, and the up comes at 120 ms.
		float y = row.getTop() + row.getHeight() / 2f, from = 20, to = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
		// Idles a second so callbacks the swipe posted with a delay can run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	private static View undoButton(ResultActivity activity) {
		// The undo button is not in the activity's view tree, so every view the shadow window
		// manager holds is searched for a shown one.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			View undo = view.findViewById(de.timroes.android.listview.R.id.undo);
			if (undo != null && undo.isShown()) {
				return undo;
			}
		}
		throw new AssertionError("no undo popup");
	}

	@Test
	public void aTourTakenOffTheListBeforeItsPathArrivesStaysOff() throws Exception {
		MainActivityDrawer main = MainActivityDrawerTest.start();
		MerklistManager merkliste = MerklistManager.getInstance(main);
		merkliste.removeAll();
		// The one-element array lets the anonymous listener hand back the fetched tour.
		PinData[] tour = new PinData[1];
		new WebServiceExecutor<>(new GetPinDataByHashLinkParams("wt401"), new IWebServiceListener() {
			public void onWebServiceStart(ServiceCommand cmd) {
			}

			public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
				tour[0] = (PinData) result;
			}
		}, main).executeTask();
		waitFor(() -> tour[0] != null);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(main, DetailsActivity.class).putExtra("result object", tour[0])).setup().get();

		// the star, and at once the star again
		shadowOf(details).clickMenuItem(R.id.action_merkliste);
		assertTrue(merkliste.isAlreadyAdded(tour[0]));
		shadowOf(details).clickMenuItem(R.id.action_merkliste);
		// the work begun in the background ends, the tour's path last
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
		// The second star press took the tour off, and its late path did not put it back.
		assertFalse(merkliste.isAlreadyAdded(tour[0]));
	}
}
