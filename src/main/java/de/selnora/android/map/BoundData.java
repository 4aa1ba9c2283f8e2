package de.selnora.android.map;

/**
 * The bounds of a tile in degrees: south-west corner as min, north-east corner as max.
 */
public class BoundData {

    private final float minLat;
    private final float minLon;
    private final float maxLat;
    private final float maxLon;

    public BoundData(float minLat, float minLon, float maxLat, float maxLon) {
        this.minLat = minLat;
        this.minLon = minLon;
        this.maxLat = maxLat;
        this.maxLon = maxLon;
    }

    public float getMinLat() {
        return minLat;
    }

    public float getMinLon() {
        return minLon;
    }

    public float getMaxLat() {
        return maxLat;
    }

    public float getMaxLon() {
        return maxLon;
    }
}
