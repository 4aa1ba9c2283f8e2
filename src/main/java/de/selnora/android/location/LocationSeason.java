/*
 * Holds a month and its season state for a location, read from the JSON keys Month and State
 * through JsonHelper. It is Serializable with a fixed serialVersionUID.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationSeason implements Serializable {
	private static final long serialVersionUID = 2253888661896537020L;

	private static final String MONTH = "Month";
	private static final String STATE = "State";

	/**
	 * The constructor, the only one, overwrites both defaults, so they hold only before the JSON
	 * is read.
	 */
	private int Month = 0;
	private LocationSeasonState State = null;
	
	public LocationSeason(JSONObject seasons) {
		JsonHelper jh = new JsonHelper(seasons);
		
		setState(jh.getEnum(LocationSeasonState.class, LocationSeason.STATE, false));
		setMonth(jh.getInt(LocationSeason.MONTH));
	}

	public int getMonth() {
		return Month;
	}

	public void setMonth(int month) {
		Month = month;
	}

	public LocationSeasonState getState() {
		return State;
	}

	public void setState(LocationSeasonState state) {
		State = state;
	}
}
