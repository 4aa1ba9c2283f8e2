/*
 * Checks the theme filter screen against FilterManager and the stored hidden searches. The test
 * loads the app data, waits for the events, sets a filter of two categories, then opens
 * ThemaActivity and reads checkbox states from views the adapter builds. It changes the selection,
 * leaves with back, and checks the filters that were stored. A near-coordinate service query must
 * then return only places of the chosen filters.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;
import de.selnora.android.init.InitializerManager;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.map.themafilter.MapFilterItem;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataNearCoordinateParams;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme filter screen: checked from the current filter, and sets the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class ThemaActivityTest extends WithReplacementServers {

	/**
	 * Group positions in the expandable list.
	 */
	private static final int HOTEL = 0, EVENT = 1, GASTRO = 2;

	/**
	 * Index of the child whose MapFilterItem label matches; with no match an AssertionError names
	 * the label.
	 */
	private static int child(ExpandableListAdapter adapter, int group, String label) {
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			if (((MapFilterItem) adapter.getChild(group, i)).getLabel().equals(label)) {
				return i;
			}
		}
		throw new AssertionError(label);
	}

	/** What the row shows: is its box checked. */
	private static boolean shown(ExpandableListView list, int group, int child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A negative child means the group row; a fresh view from the adapter reflects the current
		// state, not a recycled row.
		return ((CheckBox) (child < 0 ? adapter.getGroupView(group, false, null, list) : adapter.getChildView(group, child, false, null, list))
				.findViewById(R.id.themaPageChckBox)).isChecked();
	}

	@Test
	public void theCurrentFilterIsCheckedAndLeavingSendsTheChosenOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		InitializerManager.getInstance(context).initialize();
		// The filter lists need the events loaded first.
		waitFor(() -> EventLoadingStatus.getInstance().isAllLoaded());
		FilterManager manager = FilterManager.get(context);
		manager.addFilter(new HiddenSearch("Hotel", EnumSet.of(MainCategories.Hotel), QueryType.CATEGORY));
		manager.addFilter(new HiddenSearch("Weinstube", EnumSet.of(MainCategories.Gastro), QueryType.CATEGORY));
		// Applies the two filters added above.
		manager.setFilter();

		ThemaActivity thema = Robolectric.buildActivity(ThemaActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) thema.getSupportFragmentManager().findFragmentById(R.id.thema_frag).getView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertTrue(shown(list, HOTEL, -1) && shown(list, HOTEL, child(adapter, HOTEL, "Hotel")));
		// The Pension entry and the whole event group start unchecked.
		assertFalse(shown(list, HOTEL, child(adapter, HOTEL, "Pension")) || shown(list, EVENT, -1));
		assertTrue(shown(list, GASTRO, -1) && shown(list, GASTRO, child(adapter, GASTRO, "Weinstube")));

		// the user ticks "Konzert" among the events and unticks the whole gastronomy group
		list.expandGroup(EVENT);
		int konzert = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(EVENT, child(adapter, EVENT, "Konzert")));
		list.performItemClick(null, konzert, 0);
		// Clicking the group's box unchecks the whole gastronomy group, Weinstube included.
		adapter.getGroupView(GASTRO, false, null, list).findViewById(R.id.themaPageChckBox).performClick();
		// Ticking one child checks its event group.
		assertTrue(shown(list, EVENT, -1) && !shown(list, GASTRO, -1));

		thema.onBackPressed();
		// Leaving with back stores the chosen filters.
		waitFor(() -> thema.isFinishing());
		List<String> chosen = new ArrayList<String>();
		for (HiddenSearch search : SettingUtils.getHiddenSearch(context)) {
			chosen.add(search.getFilter());
		}
		// Weinstube went with its group; Hotel stays, in stored order.
		assertEquals(Arrays.asList("Hotel", "Konzert"), chosen);

		// the service now answers with the places of the chosen filter
		final List<String> titles = new ArrayList<String>();
		new WebServiceExecutor<>(new GetPinDataNearCoordinateParams(new ArrayList<>(), 49.58, 9.69, 0, 15, new ArrayList<String>(), "", "title asc"),
				new IWebServiceListener() {
					public void onWebServiceStart(ServiceCommand cmd) {
					}

					public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
						// Adds the title of each returned place.
						for (PinData pin : ((PinDatas) result).getPinDatas()) {
							titles.add(pin.getTitle());
						}
					}
				}, context).executeTask();
		waitFor(() -> !titles.isEmpty());
		// Compared as sets, since only membership matters: one place per chosen filter.
		assertEquals(new HashSet<String>(Arrays.asList("Hotel am Kurpark", "Orgelkonzert in der Stiftskirche")), new HashSet<String>(titles));
	}
}
