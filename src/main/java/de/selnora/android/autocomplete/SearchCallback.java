package de.selnora.android.autocomplete;

import com.mapbox.mapboxsdk.api.ILatLng;

/**
 * Interface to communicate with the searchmanager
 */
public interface SearchCallback {

    /**
     * Will be called when suggestions have been loaded
     */
    void onShowSuggestions();

    /**
     * Will be called when suggestions are being requested
     */
    void onGetSuggestions();

    /**
     * Will be called when suggestion has been clicked
     *
     * @param location to go to
     */
    void onSuggestionClicked(ILatLng location);
}
