package de.selnora.android.activity.fragment.callbacks;

/**
 * Receives the text a dialog fragment submits; requestId identifies which dialog sent it.
 */
public interface IDialogFragmentCallback {

	/**
	 * Call this method on click to ok button in dialog fragment to pass user input back
	 * 
	 * @param requestId
	 * @param value
	 */
	public void onSubmit(int requestId, String value);

}
