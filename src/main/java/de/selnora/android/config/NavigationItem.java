/*
 * A navigation tree node that is itself the list of its children: it extends ArrayList and also
 * keeps a reference to its parent. The constructor links each new item into its parent's list.
 * Besides display data (label, icon, URL, filter, offline flag), it carries a fragment, resolved
 * activity info, an action and its name, and the enabled category names that getEnabledPinTypes
 * maps to MainCategories. Its id is its hash code, built from the child list and the string
 * fields, so an id can change when children or those fields change.
 */
package de.selnora.android.config;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import de.selnora.android.MainCategories;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NavigationItem extends ArrayList<NavigationItem>  {
	
	private static final long serialVersionUID = -5667127875782112119L;
	
	/**
	 * Null only for a root item.
	 */
	private NavigationItem parent;
	private String activity;
	/**
	 * Category names from EnabledCategory elements; an empty list means all categories.
	 */
	private ArrayList<String> enabledCategories = new ArrayList<String>();
	private String filter;
	private String icon;
	private String label;
	private String url;
	private boolean offlineAvailable;
	private ActivityAction action;
	private String actionName;
	private Fragment fragment;
	private ActivityInfo activityInfo;
	
	public NavigationItem(NavigationItem parent) {
		super();
		setParent(parent);
	}
	
	public NavigationItem getParent() {
		return parent;
	}
	
	/**
	 * Only appends this item to the given parent's list; it does not remove it from any earlier
	 * parent.
	 */
	public void setParent(NavigationItem parent) {
		this.parent = parent;
		if(parent != null) {
			parent.add(this);
		}
	}
	
	/**
	 * Derived from contents: adding a child to this item changes the value.
	 */
	public int getId() {
		return hashCode();
	}
	
	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isOfflineAvailable() {
		return offlineAvailable;
	}

	public void setOfflineAvailable(boolean offlineAvailable) {
		this.offlineAvailable = offlineAvailable;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	public ActivityAction getAction() {
		return action;
	}

	public void setAction(ActivityAction action) {
		this.action = action;
	}
	
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void addEnabledCategory(String enabledCategory) {
		enabledCategories.add(enabledCategory);
	}

	public void setActivityInfo(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}
	
	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
	
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	
	/**
	 * Known names map to MainCategories, and unknown names are ignored. ["Hotel","Foo"] gives
	 * {Hotel}, [] gives {All}, and ["Foo"] gives an empty set.
	 */
	public Set<MainCategories> getEnabledPinTypes() {
		Set<MainCategories> ca = new HashSet<MainCategories>();
		if (enabledCategories.size() > 0) {
			if (enabledCategories.contains("Hotel"))		ca.add(MainCategories.Hotel);
			if (enabledCategories.contains("Event"))		ca.add(MainCategories.Event);
			if (enabledCategories.contains("Gastro"))		ca.add(MainCategories.Gastro);
			if (enabledCategories.contains("POI"))			ca.add(MainCategories.POI);
			if (enabledCategories.contains("Tour"))			ca.add(MainCategories.Tour);
			if (enabledCategories.contains("Merkliste")) 	ca.add(MainCategories.Merkliste);
		} else {
			ca.add(MainCategories.All);
		}
		return ca;
	}
	
	/**
	 * Searchs recurisv in the specified tree for a specified category item
	 * @return found CategoryItem or null
	 */
	public NavigationItem findItem(int categoryId, NavigationItem rootItem) {
		if (rootItem.getId() != categoryId) {
			for (NavigationItem item : rootItem) {
				NavigationItem found = findItem(categoryId, item);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		return rootItem;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		result = prime
				* result
				+ ((enabledCategories == null) ? 0 : enabledCategories
						.hashCode());
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		result = prime * result + ((icon == null) ? 0 : icon.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// ArrayList's equals requires a List with equal elements in the same order. A null
		// argument fails here, before getClass is reached.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		NavigationItem other = (NavigationItem) obj;
		if (activity == null) {
			if (other.activity != null)
				return false;
		} else if (!activity.equals(other.activity))
			return false;
		if (enabledCategories == null) {
			if (other.enabledCategories != null)
				return false;
		} else if (!enabledCategories.equals(other.enabledCategories))
			return false;
		if (filter == null) {
			if (other.filter != null)
				return false;
		} else if (!filter.equals(other.filter))
			return false;
		if (icon == null) {
			if (other.icon != null)
				return false;
		} else if (!icon.equals(other.icon))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

}
