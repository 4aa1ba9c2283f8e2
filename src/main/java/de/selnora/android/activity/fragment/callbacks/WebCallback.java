package de.selnora.android.activity.fragment.callbacks;

import android.content.Intent;

/**
 * Asked by the web page's JavaScript interface to start an intent.
 */
public interface WebCallback {

	/**
	 * @param intent the intent the page asks for
	 * @param url the JavaScript action that asks for it
	 */
	public void shouldStartIntent(Intent intent, String url);

}
