package de.selnora.android.activity.fragment.callbacks;

/**
 * The implementer removes the extra with the given key from its Intent.
 */
public interface MapCallback {

	/**
	 * Call this method to remove an Extra from Intent.
	 * 
	 * @param action Extra to be removed
	 */
	public void removeExtraFromIntent(String action);

}
