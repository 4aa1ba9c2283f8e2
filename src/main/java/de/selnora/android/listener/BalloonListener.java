/*
 * Receives a tap at an int location with its Marker, or a deletion.
 */
package de.selnora.android.listener;

import com.mapbox.mapboxsdk.overlay.Marker;

/**
 * Listener für Balloon-Events
 *
 */

public interface BalloonListener {
    void OnTap(int location, Marker marker);
    void OnDelete(int location);
}
