package de.selnora.android.map;

import java.io.Serializable;

/**
 * A point in degrees. Serializable because MapPin keeps these and travels as an intent extra.
 */
public class MapLatLong implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;

    public MapLatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
