package de.selnora.android.listener;

import android.net.NetworkInfo;

/**
 * Registered with ConnectionManager to hear about connectivity changes.
 */
public interface NetworkListener {

	public void onConnectivityChanged(boolean isNetworkAvailable, NetworkInfo currentNetwork);
}
