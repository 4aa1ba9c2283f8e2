/*
 * Checks that FilterManager joins a list of hidden searches into one query string and reads
 * searches of a chosen type back out of it.
 */
package de.selnora.android.map.themafilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.util.HiddenSearch;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

	@Test
	public void theQueryIsBuiltFromTheHiddenSearchesAndReadBack() {
		Set<MainCategories> hotels = EnumSet.of(MainCategories.Hotel);
		ArrayList<HiddenSearch> searches = new ArrayList<HiddenSearch>();
		searches.add(new HiddenSearch("Hotel", hotels, QueryType.CATEGORY));
		searches.add(new HiddenSearch("Pension", hotels, QueryType.CATEGORY));
		searches.add(new HiddenSearch("Weikersheim", hotels, QueryType.CITY, true));
		searches.add(new HiddenSearch("wein", hotels, QueryType.DEFAULT));

		String query = FilterManager.makeSearch(searches);

		// The expected string is exact: free text first, then two spaces, the two categories
		// joined by OR, and the city group; the must flag given to the city does not appear in it.
		assertEquals("wein  category:(\"Hotel\" OR \"Pension\") city:(\"Weikersheim\")", query);
		// Reading back by type yields the category searches in the order they appear in the query.
		ArrayList<HiddenSearch> categories = FilterManager.extractSearch(query, QueryType.CATEGORY, hotels);
		assertEquals(2, categories.size());
		assertEquals("Pension", categories.get(1).getFilter());
		// The categories were built without the must flag, and reading them back leaves it off.
		assertFalse(categories.get(1).isMust());
		assertEquals("Weikersheim", FilterManager.extractSearch(query, QueryType.CITY, hotels).get(0).getFilter());
		// An empty list gives an empty query.
		assertTrue(FilterManager.makeSearch(new ArrayList<HiddenSearch>()).isEmpty());
	}
}
