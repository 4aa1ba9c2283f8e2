package de.selnora.android.map;

/**
 * A POI category. The id is 1-based, the position in the server's list plus one.
 */
public class PoiCategory {

    private final int id;
    private final String name;
    private final String pinImage;

    public PoiCategory(int id, String name, String pinImage) {
        this.id = id;
        this.name = name;
        this.pinImage = pinImage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinImage() {
        return pinImage;
    }
}
