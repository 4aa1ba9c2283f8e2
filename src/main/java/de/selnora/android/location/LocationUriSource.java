/*
 * Reads a source's display text and URL from a JSON object into a serializable value.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationUriSource implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String TEXT = "Text";
	private static final String URL = "Url";

	private String Text = null;
	private String Url = null;

	/**
	 * A null JSON object leaves both fields null.
	 */
	public LocationUriSource(JSONObject source) {
		JsonHelper jh = new JsonHelper(source);

		Text = jh.getString(LocationUriSource.TEXT);
		Url = jh.getString(LocationUriSource.URL);
	}

	/**
	 * Only the text has a getter; Url is stored but cannot be read from outside this class.
	 */
	public String getText() {
		return Text;
	}
}
