/*
 * Builds a serializable link from a JSON object: its URL, title and relation. The relation string
 * is tried as a numeric id first and only then as a LocationLinkRel name.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationLink implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String URL = "Url";
	private static final String REL = "Rel";
	private static final String TITLE = "Title";

	private String Url = null;
	private LocationLinkRel Rel = null;
	private String Title = null;

	/**
	 * Rel may be a LocationLinkRel name or its numeric id; an unknown one gives other.
	 */
	public LocationLink(JSONObject link) {
		JsonHelper jh = new JsonHelper(link);

		Url = jh.getString(LocationLink.URL);
		Title = jh.getString(LocationLink.TITLE);
		String rel = jh.getString(LocationLink.REL);
		// When getString gives null, Rel stays null and getRel returns null instead of other.
		if (rel != null) {
			try {
				// For example "3" goes through the id lookup, while "3x" or a name makes parseInt
				// throw NumberFormatException and falls through to the name lookup.
				Rel = LocationLinkRel.getLocationLinkRel(Integer.parseInt(rel));
			} catch (NumberFormatException e) {
				Rel = LocationLinkRel.getLocationLinkRel(rel);
			}
		}
	}

	public String getUrl() {
		return Url;
	}

	public LocationLinkRel getRel() {
		return Rel;
	}

	public String getTitle() {
		return Title;
	}
}
