/*
 * Callbacks for event loading: start, config loaded, event finished, completion, failure.
 */
package de.selnora.android.listener;

import de.selnora.android.service.EcException;

public interface EventLoadingListener {
	void onLoadComplete();
	void onLoadStart();
	void onLoadFailed(EcException e);
	void onEventFinished();
	void onConfigLoaded();
}
