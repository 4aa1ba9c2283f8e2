package de.selnora.android.activity.fragment.callbacks;

import de.selnora.android.map.PinData;

/**
 * Receives the PinData behind the result item the user tapped.
 */
public interface ResultCallback {

	/**
	 * Call this method when user clicks on a result item
	 * 
	 * @param pin
	 */
	public void onItemClick(PinData pin);

}
