/*
 * Lists the season states with ids 0 to 3, and looks a state up by id or exact name.
 */
package de.selnora.android.location;

public enum LocationSeasonState {
	undefined(0), unqualified(1), dependent(2), qualified(3);
	
	int id;
	
	private LocationSeasonState(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	/**
	 * This is a linear scan over the constants; ids outside 0 to 3 and unmatched names return
	 * null.
	 */
	public static LocationSeasonState getLocationSeasonState(int id) {
		for (LocationSeasonState r : LocationSeasonState.values()) {
			if (id == r.getId()) {
				return r;
			}
		}
		return null;
	}

	public static LocationSeasonState getLocationSeasonState(String name) {
		for (LocationSeasonState r : LocationSeasonState.values()) {
			if (r.name().equals(name)) {
				return r;
			}
		}
		return null;
	}

}
