package de.selnora.android.map;

import java.io.Serializable;
import java.util.List;

/**
 * The pins of one GetPins answer.
 */
public class MapPins implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<MapPin> mapPins;

    /** count and canonicalKey are not kept; GetPinsParams passes them. */
    public MapPins(List<MapPin> mapPins, int count, String canonicalKey) {
        this.mapPins = mapPins;
    }

    public List<MapPin> getMapPins() {
        return mapPins;
    }

    /**
     * Puts the pins in front of the list. The map's ItemizedOverlay draws from the last item to
     * the first, so these end up on top of the others.
     */
    public void addMapPinsOnTop(List<MapPin> pins) {
        mapPins.addAll(0, pins);
    }
}
