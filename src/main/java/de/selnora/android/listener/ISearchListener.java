package de.selnora.android.listener;

import com.mapbox.mapboxsdk.api.ILatLng;

/**
 * Listener für das Verschieben der Karte zu einem Suchergebnis
 *
 */

public interface ISearchListener {
    /**
     * Receives the coordinate of the chosen search result to move to.
     */
    void searchMoveTo(ILatLng geoPoint);
}
