package de.selnora.android.map.themafilter;

import android.content.Context;

import de.selnora.android.MainCategories;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A filter group is itself an item and also holds sub-items that share its main category.
 */
public class MapFilter extends MapFilterItem {
	private ArrayList<MapFilterItem> filters;
	private MainCategories mainCategory;
	private Locale locale;

	public MapFilter(int labelRes, int imageRes, boolean checked,
			String filter, MainCategories mCat, Context context, Locale loc) {
		super(labelRes, imageRes, checked, filter, mCat, false, context);
		this.mainCategory = mCat;
		this.filters = new ArrayList<MapFilterItem>();
		this.locale = loc;
	}

	public MapFilter(int labelRes, boolean checked, String filter,
			MainCategories mCat, Context context, Locale loc) {
		super(labelRes, checked, filter, mCat, false, context);
		this.mainCategory = mCat;
		this.filters = new ArrayList<MapFilterItem>();
		this.locale = loc;
	}

	/**
	 * Sprache des Filters
	 */
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * Fügt eine Unterkategorie hinzu
	 */
	public void addItem(MapFilterItem item) {
		// Overwrites the item's main category, so sub-items always report the group's category, as
		// getDefFilter relies on.
		item.setMainCategory(mainCategory);
		this.filters.add(item);
	}

	/**
	 * Gibt alle Unterpunkte zurück
	 */
	public ArrayList<MapFilterItem> getItems() {
		return this.filters;
	}

	/**
	 * Liefert einen MapFilterItem nach anhand seines Filters zurück
	 */
	public MapFilterItem getItemByFilter(String pFilter) {
		// Returns the first match, or null if none.
		for (MapFilterItem item : this.filters) {
			if (item.getFilter().equals(pFilter))
				return item;
		}

		return null;
	}

	/**
	 * Alle ausgewählten Filter zurückgeben
	 */
	public ArrayList<MapFilterItem> getSelectedItems() {
		ArrayList<MapFilterItem> items = new ArrayList<MapFilterItem>();

		for (MapFilterItem i : this.filters) {
			if (i.isChecked()) {
				items.add(i);
			}
		}

		return items;
	}

	/**
	 * Weist allen Unterfiltern einen gemeinsamen Ein- bzw. Ausschaltzustand zu
	 */
	public void setAllItemsChecked(boolean value) {
		// Also sets the group's own checked state.
		this.setChecked(value);
		for (MapFilterItem item : this.filters) {
			item.setChecked(value);
		}
	}

	/**
	 * Prüft ob alle Unterfilter ausgewählt wurden
	 */
	public boolean allActivated() {
		// True for a group with no sub-items, since 0 equals 0.
		return this.getSelectedItems().size() == this.filters.size();
	}

	/**
	 * Gibt den Item an der gegebenen Position zurück
	 */
	public MapFilterItem getItem(int pos) {
		// Throws IndexOutOfBoundsException if pos is outside 0 to size - 1.
		return this.filters.get(pos);
	}
}
