/*
 * Builds map pin search filters and converts them between Lucene query strings and HiddenSearch
 * lists. A shared instance collects pending HiddenSearch entries through addFilter calls, and
 * setFilter writes them to the settings and then empties the list. extractSearch parses a query
 * string and keeps the terms of one field, while makeSearch turns a list back into a string that
 * groups category, city and tag terms. getDefFilter derives the default selection either from the
 * map filter state or from the default pin type bitmask. Bitmask helpers turn MainCategories ids
 * into sets.
 */
package de.selnora.android.map.themafilter;

import android.content.Context;

import de.selnora.android.AppConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.MapDefaults;
import de.selnora.android.MapFilterManager;
import de.selnora.android.QueryType;
import de.selnora.android.map.PinData;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.Version;

public class FilterManager {
	/**
	 * Created by the first get call; later calls reuse it and ignore the context they pass.
	 */
	private static FilterManager manager;
	private Context context;
	/**
	 * Pending filters, kept until setFilter saves and clears them.
	 */
	private ArrayList<HiddenSearch> searchList;

	public static final String FIELD_CITY = "city";
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_TAG = "tag";
	public static final String FIELD_DEFAULT = "default";

	public FilterManager(Context context) {
		this.context = context;
		this.searchList = new ArrayList<HiddenSearch>();
	}

	public static FilterManager get(Context context) {
		if (manager == null) {
			manager = new FilterManager(context);
		}

		return manager;
	}

	/**
	 * Fügt einen Filter hinzu
	 */
	public void addFilter(HiddenSearch hidden) {
		searchList.add(hidden);
	}

	public void addFilter(String pFilter, Set<MainCategories> mCat, QueryType type) {
		searchList.add(new HiddenSearch(pFilter, mCat, type));
	}

	/**
	 * Fügt mehrere Filter hinzu
	 */
	public void addAllFilter(ArrayList<HiddenSearch> hiddens) {
		searchList.addAll(hiddens);
	}

	/**
	 * Gibt die aktuellen Filter zurück
	 */
	public ArrayList<HiddenSearch> getFilter() {
		// Returns the live list rather than a copy, so setFilter empties it too.
		return searchList;
	}

	/**
	 * The main categories and the list are saved before clear, because clear empties the same list
	 * that was just written.
	 */
	public void setFilter() {
		Set<MainCategories> ca = getMainCategories(searchList);

		SettingUtils.setEnabledPinTypes(ca, context);
		SettingUtils.setHiddenSearch(searchList, context);

		searchList.clear();
	}

	/**
	 * Standardfilter bestimmen
	 */
	public ArrayList<HiddenSearch> getDefFilter() {
		ArrayList<HiddenSearch> defCats = new ArrayList<HiddenSearch>();

		MapFilterManager mm = MapFilterManager.getInstance(context,
				Locale.getDefault());

		// The map filter state is used only when the server version is "V4" and filters exist;
		// otherwise the default pin type bitmask decides.
		if (AppConfig.getInstance(context).getServerVersion().equals("V4")  && mm.getFilters().size() != 0) {
			if (mm.allActivated()) {
				// With everything activated, a single entry with an empty filter and main category
				// All stands for the whole selection.
				defCats.add(new HiddenSearch("", EnumSet.of(MainCategories.All),
						QueryType.DEFAULT));
			} else {
				ArrayList<MapFilter> sFilter = mm.getSelectedFilters();
				if (sFilter != null && sFilter.size() > 0) {
					for (MapFilter selected : sFilter) {

						ArrayList<MapFilterItem> selectedItems = selected.getSelectedItems();
						// One CATEGORY entry for each checked item, each carrying that item's own
						// main category.
						for (MapFilterItem item : selectedItems) {
							defCats.add(new HiddenSearch(item.getFilter(), EnumSet.of(item.getMainCategory()),
									QueryType.CATEGORY));
						}
					}
				} else {
					// With nothing selected, one DEFAULT entry with main category None is
					// returned, so the list is never empty.
					defCats.add(new HiddenSearch("", EnumSet.of(MainCategories.None), QueryType.DEFAULT));
				}
			}
		} else {
			int defTypes = MapDefaults.getInstance(context)
					.getDefaultPinTypes();

			// One CATEGORY entry with an empty filter covering every main category whose bit is
			// set in the default mask.
			defCats.add(new HiddenSearch(
					"",
					FilterManager.getSetFromPinTypes(defTypes),
					QueryType.CATEGORY));
		}

		return defCats;
	}

	/**
	 * Mainkategorien aus den Filtern bestimmen
	 */
	public static Set<MainCategories> getMainCategories(ArrayList<HiddenSearch> hiddens) {
		// The union of all main categories of the given searches; a category listed in several
		// searches appears once.
		Set<MainCategories> ca = new HashSet<MainCategories>();
		Set<MainCategories> trCa;
		for (HiddenSearch hs : hiddens) {

			trCa = hs.getMainCategories();
			for (MainCategories c : trCa) {
				// Wenn Kategorie noch nicht enthalten, anfügen
				if (!ca.contains(c)) {
					ca.add(c);
				}
			}
		}

		return ca;
	}

	/**
	 * Bestimmt aus den Standardfiltern die Mainkategorien als Bitmaske
	 */
	public int getDefMainCategories() {
		ArrayList<HiddenSearch> defCats = getDefFilter();
		Set<MainCategories> mCats = FilterManager.getMainCategories(defCats);

		// Each id is OR-ed into the mask, so ids 1 and 4 give 5.
		int cats = 0;
		for (MainCategories cat : mCats) {
			cats |= cat.getId();
		}

		return cats;
	}

	/**
	 * Walks the query tree recursively: a BooleanQuery passes each clause's own occur down to its
	 * subquery, TermQuery and PhraseQuery terms are kept only when their field equals
	 * type.getType(), and any other kind of query adds nothing. The must flag is true only when
	 * the enclosing occur is MUST.
	 */
	private static ArrayList<HiddenSearch> getTerm(Query q, QueryType type,
			Occur occur, Set<MainCategories> cats) {

		ArrayList<HiddenSearch> terms = new ArrayList<HiddenSearch>();

		if (q instanceof BooleanQuery) {
			BooleanQuery bQuery = (BooleanQuery) q;
			for (BooleanClause t : bQuery.getClauses())
				terms.addAll(getTerm(t.getQuery(), type, t.getOccur(),
						cats));
		} else if (q instanceof TermQuery) {
			TermQuery tQuery = (TermQuery) q;

			Term term = tQuery.getTerm();
			if (term.field().equals(type.getType())) {
				terms.add(new HiddenSearch(term.text(), cats, type, occur
						.equals(Occur.MUST) ? true : false));
			}
		} else if (q instanceof PhraseQuery) {
			PhraseQuery pq = (PhraseQuery) q;

			for (Term term : pq.getTerms()) {
				if (term.field().equals(type.getType())) {
					terms.add(new HiddenSearch(term.text(), cats, type, occur
							.equals(Occur.MUST) ? true : false));
				}
			}
		}

		return terms;
	}

	/**
	 * @return Alle Kategorien für jeweils die gegebene Mainkategorie
	 */
	public static Set<MainCategories> getCategorys(int cat) {
		Set<MainCategories> cats = new HashSet<MainCategories>();
		for (MainCategories ca : MainCategories.values()) {
			// A category is added when it shares a bit with cat and is not All, or when its id
			// equals cat exactly, so All comes back only when cat is All's own id.
			if (((ca.getId() & cat) != 0) && !ca.name().equals("All")
					|| cat == ca.getId()) {
				cats.add(ca);
			}
		}

		return cats;
	}

	/**
	 * Extrahiert aus einem Suchbegriff alle enthaltenen Begriffe des gegebenen
	 * Typs
	 */
	public static ArrayList<HiddenSearch> extractSearch(String filter,
			QueryType type, Set<MainCategories> cats) {
		// KeywordAnalyzer leaves each parsed token unchanged, so terms keep their case.
		KeywordAnalyzer analyzer = new KeywordAnalyzer();

		ArrayList<HiddenSearch> cList = new ArrayList<HiddenSearch>();

		Query q;
		try {
			q = new QueryParser(Version.LUCENE_44, FIELD_DEFAULT, analyzer)
					.parse(filter);
			// The top level counts as SHOULD, so a bare term gets must set to false.
			cList = getTerm(q, type, Occur.SHOULD, cats);
		} catch (ParseException e) {
			// Alle Sonderzeichen löschen
			Pattern p = Pattern.compile("[\\p{P}\\p{S}&&[^._]]");
			String res = p.matcher(filter).replaceAll("");

			// Recursiver Aufruf wenn Ergebnis ungleich eingabe
			if (!res.equals(filter)) {
				cList = extractSearch(res, type, cats);
			}
		}

		return cList;
	}

	public static Set<MainCategories> getSetFromPinTypes(int pinTypes) {
		Set<MainCategories> cats = new HashSet<MainCategories>();
		for (MainCategories cat : MainCategories.values()) {
			// Unlike getCategorys, All is included whenever it shares any bit with the mask.
			if ((cat.getId() & pinTypes) != 0) {
				cats.add(cat);
			}
		}

		return cats;
	}

	/**
	 * Each term is quoted and followed by the connector set by its own must flag, and the last
	 * connector is then dropped. A must term "a" followed by "b" becomes category:("a" AND "b").
	 * Terms of any other type are placed first, unquoted and separated by spaces.
	 */
	public static String makeSearch(ArrayList<HiddenSearch> hidden) {
		String catFilter = FIELD_CATEGORY + ":(";
		String citFilter = FIELD_CITY + ":(";
		String tagFilter = FIELD_TAG + ":(";
		String filter = "";
		boolean hCat = false;
		boolean hCit = false;
		boolean hTag = false;

		for (HiddenSearch hs : hidden) {
			if (hs.getType().equals(QueryType.CATEGORY)) {
				hCat = true;

				catFilter += "\"" + hs.getFilter() + "\"";
				catFilter += (hs.isMust() ? " AND " : " OR ");
			} else if (hs.getType().equals(QueryType.CITY)) {
				hCit = true;

				citFilter += "\"" + hs.getFilter() + "\"";
				citFilter += (hs.isMust() ? " AND " : " OR ");
			} else if (hs.getType().equals(QueryType.TAG)) {
				hTag = true;

				tagFilter += "\"" + hs.getFilter() + "\"";
				tagFilter += (hs.isMust() ? " AND " : " OR ");
			} else {
				filter += hs.getFilter();
				filter += " ";
			}
		}

		// Filter reinigen
		if (catFilter.endsWith(" OR ")) {
			catFilter = catFilter
					.substring(0, catFilter.lastIndexOf(" OR ")) + ")";
		} else if (catFilter.endsWith(" AND ")) {
			catFilter = catFilter.substring(0, catFilter.lastIndexOf(" AND "))
					+ ")";
		} else {
			catFilter += ")";
		}

		if (citFilter.endsWith(" OR ")) {
			citFilter = citFilter
					.substring(0, citFilter.lastIndexOf(" OR ")) + ")";
		} else if (citFilter.endsWith(" AND ")) {
			citFilter = citFilter.substring(0, citFilter.lastIndexOf(" AND "))
					+ ")";
		} else {
			citFilter += ")";
		}

		if (tagFilter.endsWith(" OR ")) {
			tagFilter = tagFilter
					.substring(0, tagFilter.lastIndexOf(" OR ")) + ")";
		} else if (tagFilter.endsWith(" AND ")) {
			tagFilter = tagFilter.substring(0, tagFilter.lastIndexOf(" AND "))
					+ ")";
		} else {
			tagFilter += ")";
		}

		// Groups are added in the order category, city, tag; trim removes the leading space when
		// there is no free text.
		filter += (hCat ? " " + catFilter : "");
		filter += (hCit ? " " + citFilter : "");
		filter += (hTag ? " " + tagFilter : "");
		filter = filter.trim();

		return filter;
	}

	public static ArrayList<HiddenSearch> makeHiddenSearch(String filter,
			Set<MainCategories> cats) {
		// The same string is parsed once for each type, in the order category, city, tag, default,
		// and that order sets the order of the returned list.
		ArrayList<HiddenSearch> cat = makeHiddenSearch(filter, cats,
				QueryType.CATEGORY);

		cat.addAll(makeHiddenSearch(filter, cats, QueryType.CITY));

		cat.addAll(makeHiddenSearch(filter, cats, QueryType.TAG));

		cat.addAll(makeHiddenSearch(filter, cats, QueryType.DEFAULT));

		return cat;
	}

	public static ArrayList<HiddenSearch> makeHiddenSearch(String filter,
			Set<MainCategories> cats, QueryType type) {

		return extractSearch(filter, type, cats);
	}

	/**
	 * Parsing and then rebuilding turns the input into makeSearch's quoted, grouped form.
	 */
	public static String makeSearch(String filter, Set<MainCategories> cats) {
		ArrayList<HiddenSearch> cat = makeHiddenSearch(filter, cats,
				QueryType.CATEGORY);

		cat.addAll(makeHiddenSearch(filter, cats, QueryType.CITY));

		cat.addAll(makeHiddenSearch(filter, cats, QueryType.TAG));

		cat.addAll(makeHiddenSearch(filter, cats, QueryType.DEFAULT));

		return makeSearch(cat);
	}
	
	public static String makeFilter(ArrayList<String> cats, Set<MainCategories> mCat,
			QueryType qType) {
		// Every string gets the same set of main categories and the same query type.
		ArrayList<HiddenSearch> cTemp = new ArrayList<HiddenSearch>();
		for (String s : cats) {
			cTemp.add(new HiddenSearch(s, mCat, qType));
		}

		return FilterManager.makeSearch(cTemp);
	}
	
	public static String makeFilter(ArrayList<PinData> data, QueryType type) {
		// Collects each distinct category string in the order it is first seen, plus the union of
		// the pins' main categories.
		ArrayList<String> cats = new ArrayList<String>();
		Set<MainCategories> mCat = new HashSet<MainCategories>();
		for (PinData d : data) {
			for (String s : d.getCategories()) {
				if (!cats.contains(s)) {
					cats.add(s);
				}
			}
			
			if (!mCat.contains(d.getMainCategory())) {
				mCat.add(d.getMainCategory());
			}
		}
		return makeFilter(cats, mCat, type);
	}
}
