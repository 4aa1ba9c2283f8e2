package de.selnora.android.listener;

import com.mapbox.mapboxsdk.api.ILatLng;

/**
 * Listener für das Ende einer Kartenauswahl
 *
 */

public interface SelectionDoneListener {
    /**
     * There are two overloads: corners as map coordinates, or two points given as floats.
     */
    void onSelectionFinish(ILatLng topLeft, ILatLng bottomRight);
    void onSelectionFinish(float x1, float y1, float x2, float y2);
}
