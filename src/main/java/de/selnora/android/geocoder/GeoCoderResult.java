/*
 * Holds one geocoder hit as a formatted address plus latitude and longitude, all filled in through
 * setters after construction; coordinates never set stay 0.
 */
package de.selnora.android.geocoder;

/**
 * An address found by the geocoder.
 */
public class GeoCoderResult {

    private String mFormattedAddress;
    private double mLatitude;
    private double mLongitude;

    public void setFormattedAddress(String address) {
        mFormattedAddress = address;
    }

    public String getFormattedString() {
        return mFormattedAddress;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * True when no coordinates were found.
     */
    public boolean isEmpty() {
        // Both coordinates must be exactly 0, so a hit at latitude 0 and longitude 0 also counts
        // as empty, while one zero coordinate alone does not.
        return mLatitude == 0 && mLongitude == 0;
    }
}
