/*
 * Copies a rating's Type and Value from a JSON object as plain strings without parsing the value.
 * It has no getters, so both are set only here.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationRating implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String TYPE = "Type";
	private static final String VALUE = "Value";

	private String Type = null;
	private String Value = null;

	public LocationRating(JSONObject rating) {
		JsonHelper jh = new JsonHelper(rating);

		Type = jh.getString(LocationRating.TYPE);
		Value = jh.getString(LocationRating.VALUE);
	}
}
