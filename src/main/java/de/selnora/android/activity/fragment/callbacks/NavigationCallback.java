package de.selnora.android.activity.fragment.callbacks;

import de.selnora.android.config.NavigationItem;

/**
 * Receives the NavigationItem the user picked from the navigation menu.
 */
public interface NavigationCallback {

	/**
	 * Callback method, called when a NavigationItem was selected
	 * 
	 * @param navItem
	 */
	public void onNavigationItemSelected(NavigationItem navItem);

}
