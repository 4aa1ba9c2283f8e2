package de.selnora.android.util;

import android.content.Context;

import de.selnora.android.MainCategories;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.map.themafilter.FilterManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * Shared sort options read from R.array.items_sort. Each entry has the form "label;sort;selected".
 */
public class SortSettings {
	
	private Context mContext;
	private ArrayList<SortItem> items = new ArrayList<SortSettings.SortItem>(); 
	private static SortSettings settings;
	
	public SortSettings(Context context) {
		mContext = context;
		String[] entry = context.getResources().getStringArray(R.array.items_sort);
		for (String e : entry) {
			String[] split = e.split(";");
			if (split.length > 1) {
				// The query starts empty. Boolean.valueOf is true only for "true", ignoring case.
				items.add(new SortItem(split[0], split[1], "", Boolean.valueOf(split[2])));
			}
		}
	}
	
	/**
	 * get the SortSettings Object
	 * @param context
	 * @return SortSettings Object
	 */
	public static SortSettings getInstance(Context context) {
		// The context from the first call is kept by the instance, and later calls ignore their
		// argument.
		if (settings == null) {
			settings = new SortSettings(context);
		}
		return settings;
	}
	
	/**
	 * Replaces the shared instance rather than this one. Callers holding the old object keep its
	 * selection.
	 */
	public void resetSortItems(Context context) {
		settings = new SortSettings(context);
	}
	
	/**
	 * get one SortItem from the List
	 * @param index
	 * @return SortItem
	 */
	public SortItem getSortItem(int index) {
		return items.get(index);
	}
	
	/**
	 * get the current selected SortItem
	 * @return SortItem
	 */
	public SortItem getSelectedItem() {
		if (items != null) {
			for (SortItem item : items) {
				if (item.isSelected()) {
					return item;
				}
			}
			if (items.size() > 0) {
				items.get(0).setSelected(true);
				return items.get(0);
			} else if (items.size() == 0) {
				return new SortItem("", "", "", true);
			}
		}
		return null;
	}
	
	/**
	 * set a SortItem selected
	 * @param index
	 */
	public void setSelectedItem(int index) {
		for (SortItem item : items) {
			item.setSelected(false);
		}
        boolean useChron = false;
        Set<MainCategories> enabledCat = FilterManager.getSetFromPinTypes(SharedSettings.getInstance(mContext).getEnabledPinTypes());
        if (enabledCat.contains(MainCategories.Event) && !enabledCat.contains(MainCategories.All)) {
            useChron = true;
        }
        if (!useChron && items.get(index).getSort().contains("start asc")) {
        	if (items.size() > index + 1) {
        		index += 1;
        	} else {
        		index -= 1;
        	}
        }
		items.get(index).setSelected(true);
	}
	
	/**
	 * set a SortItem selected with a sort query string
	 * @param sort
	 */
	public void setSelectedItem(String sort) {
		// An unknown sort string re-applies the current selection, which reruns the chronological
		// check.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSort().equals(sort)) {
				setSelectedItem(i);
				return;
			}
		}
		setSelectedItem(getIndexOfSelectedItem());
	}
	
	/**
	 * get the index of the current selected SortItem
	 * @return int
	 */
	public int getIndexOfSelectedItem() {
		// Applies the same "start asc" adjustment as setSelectedItem, so the index matches what
		// selecting it would pick.
		int index = items.indexOf(getSelectedItem());
        boolean useChron = false;
        Set<MainCategories> enabledCat = FilterManager.getSetFromPinTypes(SharedSettings.getInstance(mContext).getEnabledPinTypes());
        if (enabledCat.contains(MainCategories.Event) && !enabledCat.contains(MainCategories.All)) {
            useChron = true;
        }
        if (!useChron && getSelectedItem().getSort().contains("start asc")) {
        	if (items.size() > index + 1) {
        		index += 1;
        	} else {
        		index -= 1;
        	}
        }
		return index;
	}
	
	/**
	 * the List of SortItems contains the query string
	 * @param string
	 * @return if it found the query string "true" otherwise "false"
	 */
	public boolean hasSort(String string) {
		for (SortItem item : items) {
			if (item.getSort().equals(string)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * get the List with SortItems
	 * @return ArrayList<SortItem> with SortItems
	 */
	public ArrayList<SortItem> getItems() {
		// Shallow copy: the SortItem objects are shared, so changing them changes this instance.
		return (ArrayList<SortItem>) items.clone();
	}
	
	public class SortItem {
		private String query = "";
		private String sort = "";
		private String label = "";
		private boolean selected;
		public SortItem(String label, String sort, String query, boolean selected) {
			this.query = query;
			this.sort = sort;
			this.label = label;
			this.selected = selected;
		}
		
		/**
		 * get the query from SortItem from type String
		 * @return String query
		 */
		public String getQuery() {
			return query;
		}
		/**
		 * set a new query to a SortItem
		 * @param String query
		 */
		public void setQuery(String query) {
			this.query = query;
		}
		/**
		 * get the sort query string
		 * @return String sort
		 */
		public String getSort() {
			return sort;
		}
		/**
		 * set a new sort query string to SortItem
		 * @param String sort
		 */
		public void setSort(String sort) {
			this.sort = sort;
		}
		/**
		 * get the SortItem label string
		 * @return String label
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * set the SortItem label string
		 * @param String label
		 */
		public void setLabel(String label) {
			this.label = label;
		}
		/**
		 * is the SortItem selected?
		 * @return boolean selected
		 */
		public boolean isSelected() {
			return selected;
		}
		/**
		 * set the SortItem selected
		 * @param boolean selected
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		@Override
		public String toString() {
			return getLabel();
		}
	}
}
