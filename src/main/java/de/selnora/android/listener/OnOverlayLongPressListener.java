package de.selnora.android.listener;

/**
 * Implemented by whatever reacts to a long press on the map overlay.
 */
public interface OnOverlayLongPressListener {
    /**
     * <pre>
     * Called for long-press events on the map overlay.
     *
     * @param x x coordinate of the long press
     * @param y y coordinate of the long press
     * </pre>
     */
    void onOverlayLongPress(float x, float y);
}
