/*
 * Opens the result list for navigation entries reached through the main screen and its sub-menu,
 * and checks paging, the count toast, sorting and opening a place's details. entry builds the
 * launch intent by tapping through MainActivityDrawer and NavigationActivity as a user would. list
 * reaches the fragment's ListView, and titles reads each adapter item's title. The tests wait on
 * adapter counts and titles because the list changes only after the service answers.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.activity.fragment.ResultFragment;
import de.selnora.android.map.PinData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The result list of a navigation entry, filled page by page from the map service. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends WithReplacementServers {

	/** The intent the main screen builds for an entry of the sub-menu with the label. */
	static Intent entry(String menu, String label) throws Exception {
		MainActivityDrawer main = MainActivityDrawerTest.start();
		Intent sub = MainActivityDrawerTest.tap(main, menu);
		// The second tap, on the labelled entry, yields the intent ResultActivity is started with.
		return MainActivityDrawerTest.tap(Robolectric.buildActivity(NavigationActivity.class, sub).setup().get(), label);
	}

	static ListView list(ResultActivity result) {
		return ((ResultFragment) result.getSupportFragmentManager().findFragmentById(R.id.result_frag)).mGridView;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((PinData) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void theEntryListsItsPlacesPageByPageSortedAndOpensTheDetails() throws Exception {
		ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, entry("Freizeit und Kultur", "Sehenswertes")).setup();
		ResultActivity result = controller.get();
		ListView list = list(result);
		// The first page holds 15 of the entry's 16 places, and the toast reports shown against
		// total.
		waitFor(() -> list.getAdapter().getCount() == 15);
		assertEquals("15 von 16 Einträgen angezeigt", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 15; i++) {
			// Every place of this entry carries content id "5".
			assertEquals("5", ((PinData) list.getAdapter().getItem(i)).getContentId());
		}

		// the user scrolls to the end of the list
		list.setSelection(14);
		waitFor(() -> list.getAdapter().getCount() == 16);
		assertEquals("16 von 16 Einträgen angezeigt", ShadowToast.getTextOfLatestToast());

		shadowOf(result).clickMenuItem(R.id.action_titleasc);
		// Sorting reloads from the first page, so the count drops back to 15.
		waitFor(() -> list.getAdapter().getCount() == 15);
		List<String> sorted = new ArrayList<String>(titles(list));
		// A German collator orders umlauts as a German reader expects; the sorted copy must equal
		// the list as shown.
		sorted.sort(Collator.getInstance(Locale.GERMAN));
		assertEquals(sorted, titles(list));
		assertEquals("Aussichtspunkt Kappelberg", sorted.get(0));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(result).getNextStartedActivity();
		controller.pause();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The tapped place travels to the details screen as the serializable extra "result
		// object".
		assertEquals("Aussichtspunkt Kappelberg", ((PinData) details.getSerializableExtra("result object")).getTitle());
	}

	@Test
	public void theEventListSortsByItsDates() throws Exception {
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, entry("Freizeit und Kultur", "Veranstaltungen")).setup().get();
		ListView list = list(result);
		waitFor(() -> list.getAdapter().getCount() == 4);
		shadowOf(result).clickMenuItem(R.id.action_startasc);
		// Expected order follows the events' start dates, not their titles.
		List<String> byDate = Arrays.asList("Markelsheimer Weinfest", "Orgelkonzert in der Stiftskirche", "Weihnachtsmarkt am Marktplatz",
				"Frühlingswanderung durch die Weinberge");
		// Waits on the titles rather than the count, since the re-sorted list keeps the same 4
		// entries.
		waitFor(() -> titles(list).equals(byDate));
	}
}
