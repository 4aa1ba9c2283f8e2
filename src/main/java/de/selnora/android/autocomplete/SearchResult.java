package de.selnora.android.autocomplete;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * data class to save auto complete results
 */
public class SearchResult {
    /**
     * Type of the result
     */
    private String type = "";

    /**
     * Location of this result
     */
    private LatLng location;

    /**
     * Search term
     */
    private String term = "";

    /**
     * Searchresult count
     */
    private int count = 0;

    /**
     * Constructor to intzialize object
     *
     * @param aType to set
     * @param lat coordinates
     * @param lng coordinates
     * @param aTerm to set
     * @param aCount to set
     */
    public SearchResult(String aType, double lat, double lng, String aTerm, int aCount) {
        // All fields are overwritten here, so null arguments stay null instead of the empty
        // defaults.
        type = aType;
        // location is never null after construction. SearchManager reads its hash code and
        // coordinates for every row.
        location = new LatLng(lat, lng);
        term = aTerm;
        count = aCount;
    }



    /**
     * Gets the search resulttype
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns geo location of this result
     *
     * @return Geo location
     */
    public LatLng getLocation() {
        return location;
    }

    /**
     * Returns the term of this result
     *
     * @return Term of this result
     */
    public String getTerm() {
        return term;
    }


    /**
     * Returns count for POI
     *
     * @return count of this result
     */
    public int getCount() {
        return count;
    }
}
