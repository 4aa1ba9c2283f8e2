package de.selnora.android.listener;

import android.location.Location;

/**
 * Listener für einen ermittelten Standort
 *
 */

public interface LocationListener {
    /**
     * Receives the determined location together with a hash string.
     */
    void onFinish(String hash, Location location);
}
