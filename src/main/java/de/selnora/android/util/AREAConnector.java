package de.selnora.android.util;

import com.quaroto.area.model.AREAGeoLocation;
import com.quaroto.area.model.AREAStore;

import de.selnora.android.map.PinData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pins shown in the AR view. Each pin's position in this list is the index of its
 * AREAGeoLocation in AREAStore; the AR view hands that index back as KEY_AR_INDEX and
 * DetailsActivity reads the pin with get. Called from worker threads, hence synchronized.
 */
public class AREAConnector {

	private static final List<PinData> pinDatas = new ArrayList<PinData>();
	private static final Set<String> hashLinks = new HashSet<String>();

	public static synchronized void clearAll() {
		pinDatas.clear();
		hashLinks.clear();
		AREAStore.getInstance().clear();
	}

	/**
	 * Appends the pins to the list and to AREAStore, so pages of results accumulate.
	 *
	 * @param skipKnown when true, pins whose hash link is already stored are left out
	 */
	public static synchronized void addAllToAREAStore(List<PinData> pins, boolean skipKnown) {
		for (PinData pin : pins) {
			if (!hashLinks.add(pin.getHashLink()) && skipKnown) {
				continue;
			}
			AREAStore.getInstance().add(new AREAGeoLocation(pinDatas.size(), pin.getTitle(),
					pin.getLatitude(), pin.getLongitude(), getAltitude(pin)));
			pinDatas.add(pin);
		}
	}

	/**
	 * Returns null when the index is out of range, for example -1 for a missing extra.
	 */
	public static synchronized PinData get(int index) {
		return index >= 0 && index < pinDatas.size() ? pinDatas.get(index) : null;
	}

	/**
	 * The altitude only when the pin's Alt text is a number. PinData.getAltitude reads a missing
	 * altitude as 0, which would put the point at sea level.
	 */
	private static Double getAltitude(PinData pin) {
		String alt = pin.getAlt();
		if (alt == null) {
			return null;
		}
		try {
			return Double.valueOf(alt);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
