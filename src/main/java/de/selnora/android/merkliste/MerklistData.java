/*
 * Holds one saved pin together with a tour string. The one-argument constructor seeds the tour
 * string from the pin's polygon, while the no-argument constructor wraps an empty JSON object and
 * leaves the tour string null.
 */
package de.selnora.android.merkliste;

import de.selnora.android.map.PinData;

import java.io.Serializable;

import org.json.JSONObject;

public class MerklistData  implements Serializable{
	
	private static final long serialVersionUID = -8240955694851320651L;
	private PinData pinData;
	private String tourString;
	
	public MerklistData() {
		pinData = new PinData(new JSONObject());
	}

	public MerklistData(PinData pinData) {
		this.pinData = pinData;
		setTourString(pinData.getPolygon());
	}

	public void setPinData(PinData pinData) {
		this.pinData = pinData;
	}

	public PinData getPinData() {
		return pinData;
	}

	public void setTourString(String tourString) {
		this.tourString = tourString;
	}

	public String getTourString() {
		return tourString;
	}
	
}
