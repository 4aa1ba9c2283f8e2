package de.selnora.android.activity.fragment.callbacks;

/**
 * Signals only that a pin filter was set; it carries no filter data.
 */
public interface ThemaCallback {

	/**
	 * Call this method if a user sets a pinfilter
	 */
	public void onPinFilterSet();

}
