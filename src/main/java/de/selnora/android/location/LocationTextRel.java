/*
 * Lists the kinds of location text with ids 0 to 5, and looks a kind up by id or exact name.
 */
package de.selnora.android.location;

public enum LocationTextRel {
	details(0), openings(1), date(2), dayoff(3), directions(4), barrierfree(5);
	
	int id;
	private LocationTextRel(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	/**
	 * Ids outside 0 to 5 and unmatched names return null.
	 */
	public static LocationTextRel getLocationTextRel(int id) {
		for (LocationTextRel r : LocationTextRel.values()) {
			if (id == r.getId()) {
				return r;
			}
		}
		return null;
	}
	
	public static LocationTextRel getLocationTextRel(String name) {
		for (LocationTextRel r : LocationTextRel.values()) {
			if (r.name().equals(name)) {
				return r;
			}
		}
		return null;
	}
}
