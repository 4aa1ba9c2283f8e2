package de.selnora.android.util;

import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;

import java.util.HashSet;
import java.util.Set;

/**
 * One term of the pin filter. Stored with Gson: the field names are the stored keys read by
 * SettingUtils.getHiddenSearch.
 */
public class HiddenSearch {

	private String filter;
	private Set<MainCategories> mainCategory;
	private QueryType type;
	private boolean mMust;

	public HiddenSearch(String filter, Set<MainCategories> mainCategories, QueryType type) {
		this(filter, mainCategories, type, false);
	}

	public HiddenSearch(String filter, Set<MainCategories> mainCategories, QueryType type, boolean must) {
		this.filter = filter;
		this.mainCategory = new HashSet<MainCategories>(mainCategories);
		this.type = type;
		this.mMust = must;
	}

	public String getFilter() {
		return filter;
	}

	public Set<MainCategories> getMainCategories() {
		return mainCategory;
	}

	public QueryType getType() {
		return type;
	}

	public boolean isMust() {
		return mMust;
	}
}
