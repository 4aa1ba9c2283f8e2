/*
 * Models one row of a map filter list: a label and an optional icon resolved from Android resource
 * ids, a checked flag, a filter string, a title flag and an optional main category. The icon
 * constructors delegate to the shorter ones and then resolve the icon. Each constructor stores the
 * context before setting the label, because setLabel and setIcon read it.
 */
package de.selnora.android.map.themafilter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.selnora.android.MainCategories;

public class MapFilterItem {


	private String label, filter;
	private boolean checked, isTitle;
	private Drawable icon;
	/**
	 * Used only to resolve resource ids, so it must be assigned before setLabel or setIcon is
	 * called.
	 */
	private Context mContext;

	private MainCategories mainCategory;

	public MapFilterItem(int label, int icon, boolean show, String filter, boolean isTitle, Context ctx) {
		this(label, show, filter, isTitle, ctx);
		setIcon(icon);
	}

	public MapFilterItem(int label, int icon, boolean show, String filter, MainCategories mainCategory, boolean isTitle, Context ctx) {
		this(label, show, filter, mainCategory, isTitle, ctx);
		setIcon(icon);
	}
	/**
	 * Constructors without a main category leave it null.
	 */
	public MapFilterItem(int label, boolean show, String filter, boolean isTitle, Context ctx) {
		mContext = ctx;
		setLabel(label);
		setChecked(show);
		setFilter(filter);
		setIsTitle(isTitle);
	}

	public MapFilterItem(int label, boolean show, String filter, MainCategories mainCategory, boolean isTitle, Context ctx) {
		mContext = ctx;
		setLabel(label);
		setChecked(show);
		setFilter(filter);
		setIsTitle(isTitle);
		setMainCategory(mainCategory);

	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(int label) {
		// An id of -1 means no label and yields an empty string rather than null.
		this.label = label == -1 ? "" : mContext.getString(label);
	}
	public void setIcon(int iconRes) {
		// An id of -1 means no icon, so getIcon then returns null.
		this.icon = iconRes == -1 ? null : mContext.getResources().getDrawable(iconRes);
	}
	public Drawable getIcon() {
		return icon;
	}

	public void setMainCategory(MainCategories mainCategory) {
		this.mainCategory = mainCategory;
	}
	public MainCategories getMainCategory() {
		return mainCategory;
	}

	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	public boolean isTitle() {
		return isTitle;
	}
}
