package de.selnora.android.listener;

/**
 * Callback für das Ein- und Ausblenden der Kartenauswahl
 *
 */

public interface MapDownloadCallback {
    /**
     * These two calls mark the start and end of a visible map selection.
     */
    void onSelectionShown();
    void onSelectionHide();
}
