/*
 * Reads an elevation image's Url, Width and Height from a JSON object into a serializable value.
 * It has no getters, so the fields are only ever set by this constructor.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationElevationImage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Keys looked up in the JSON object; each field carries the same spelling.
	 */
	private static final String URL = "Url";
	private static final String WIDTH = "Width";
	private static final String HEIGHT = "Height";

	private String Url = null;
	private int Width = 0;
	private int Height = 0;

	/**
	 * A null JSON object leaves the fields empty.
	 */
	public LocationElevationImage(JSONObject image) {
		JsonHelper jh = new JsonHelper(image);

		Url = jh.getString(LocationElevationImage.URL);
		Width = jh.getInt(LocationElevationImage.WIDTH);
		Height = jh.getInt(LocationElevationImage.HEIGHT);
	}
}
