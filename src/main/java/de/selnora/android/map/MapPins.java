package de.selnora.android.map;

import java.io.Serializable;
import java.util.List;

/**
 * The pins of one GetPins answer. count is the server's figure and may exceed the list size.
 */
public class MapPins implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<MapPin> mapPins;
	private final int count;
	private final String canonicalKey;

	public MapPins(List<MapPin> mapPins, int count, String canonicalKey) {
		this.mapPins = mapPins;
		this.count = count;
		this.canonicalKey = canonicalKey;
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

	public int getCount() {
		return count;
	}

	public String getCanonicalKey() {
		return canonicalKey;
	}
}
