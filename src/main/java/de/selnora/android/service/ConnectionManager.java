/*
 * Tracks network connectivity from the system connectivity broadcast and passes each change on to
 * the registered NetworkListener observers. getInstance hands out a shared instance, whose
 * constructor seeds the state from Utils.isOnline. The first addObserver registers the
 * connectivity receiver, together with GPSData's airplane-mode receiver, on the application
 * context. Removing the last observer unregisters both. Each broadcast overwrites the cached flags
 * and NetworkInfo objects, notifies every observer and only then updates lastConnectivity.
 */
package de.selnora.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.selnora.android.listener.NetworkListener;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.util.Utils;

import java.util.ArrayList;

public class ConnectionManager {

    /**
     * Copies the broadcast extras into the fields that the getters read; a missing boolean extra
     * counts as false and a missing NetworkInfo extra as null.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            currentNetworkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            otherNetworkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

            // Observers are notified before lastConnectivity is overwritten, so a
            // getLastConnectivity call made during notification still sees the value from before
            // this broadcast.
            notifyObservers();
            lastConnectivity = noConnectivity;
        }
    };

    private boolean noConnectivity;
    private NetworkInfo currentNetworkInfo;
    private NetworkInfo otherNetworkInfo;
    private boolean lastConnectivity;
    private boolean isFailOver;

    private static ConnectionManager manager;

    private ArrayList<NetworkListener> observers;

    /**
     * The context of the first call builds the instance, and later calls ignore their argument;
     * the constructor is public, so further separate instances can still be made.
     */
    public static ConnectionManager getInstance(Context context) {
        if (manager == null)
            manager = new ConnectionManager(context);
        return manager;
    }

    public ConnectionManager(Context context) {
        noConnectivity = !Utils.isOnline(context);
        lastConnectivity = !noConnectivity;
        observers = new ArrayList<NetworkListener>();
    }

    public boolean isConnected() {
        return !noConnectivity;
    }

    public boolean isFailOver() {
        return isFailOver;
    }

    public NetworkInfo getOtherNetworkInfo() {
        return otherNetworkInfo;
    }

    public boolean getLastConnectivity() {
        return lastConnectivity;
    }

    /**
     * Registers two receivers on the given context; unregisterReceiver must later get the same
     * context, because Android throws IllegalArgumentException when unregistering a receiver that
     * is not registered there.
     */
    public void registerReceiver(Context context) {
        context.registerReceiver(mConnReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(GPSData.getInstance(context).receiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mConnReceiver);
        context.unregisterReceiver(GPSData.getInstance(context).receiver);
    }

    /**
     * Adding an observer that is already present changes nothing but still returns the info.
     * Before the first broadcast arrives the returned NetworkInfo is null.
     */
    public NetworkInfo addObserver(NetworkListener observer, Context context) {
        if (!observers.contains(observer)) {
            // One receiver serves all observers: it is registered for the first one only, with
            // the application context, and new observers get the current info returned.
            if (observers.isEmpty()) {
                registerReceiver(context.getApplicationContext());
            }
            observers.add(observer);
        }
        return currentNetworkInfo;
    }

    /**
     * The size check runs before the removal, so the receivers are unregistered exactly when the
     * last observer leaves; an observer that was never added is ignored.
     */
    public void removeObserver(NetworkListener observer, Context context) {
        if (observers.contains(observer)) {
            if (observers.size() == 1) {
                unregisterReceiver(context.getApplicationContext());
            }
            observers.remove(observer);
        }
    }

    /**
     * Passes the connected state, the inverse of noConnectivity, with the NetworkInfo of the
     * latest broadcast.
     */
    public void notifyObserver(NetworkListener observer) {
        observer.onConnectivityChanged(!noConnectivity, currentNetworkInfo);
    }

    public void notifyObservers() {
        for (NetworkListener observer : observers) {
            notifyObserver(observer);
        }
    }
}
