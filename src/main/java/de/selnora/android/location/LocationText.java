/*
 * Pairs a text with its LocationTextRel kind, read from the JSON keys Text and Rel through
 * JsonHelper. It is Serializable with a fixed serialVersionUID.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationText implements Serializable {
	private static final long serialVersionUID = -6252684330593197788L;

	private static final String TEXT = "Text";
	private static final String REL = "Rel";
	
	private String Text = null;
	private LocationTextRel Rel = null;
	
	public LocationText(JSONObject text) {
		JsonHelper jh = new JsonHelper(text);
		
		this.setText(jh.getString(LocationText.TEXT));
		// Rel is read as a LocationTextRel constant rather than as a string.
		this.setRel(jh.getEnum(LocationTextRel.class, LocationText.REL, false));
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public LocationTextRel getRel() {
		return Rel;
	}

	public void setRel(LocationTextRel rel) {
		Rel = rel;
	}
}
