/*
 * Lists the location relation categories with fixed ids 0 to 4, and looks a category up by id or
 * exact name.
 */
package de.selnora.android.location;

public enum LocationRelationCategory {
	Hotel(0), Event(1), Gastro(2), Poi(3), Tour(4);
	
	int id;
	
	private LocationRelationCategory(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public static LocationRelationCategory getLocationRelationCategory(int id) {
		for (LocationRelationCategory r : LocationRelationCategory.values()) {
			if (id == r.getId()) {
				return r;
			}
		}
		// Unmatched ids and names return null, unlike LocationLinkRel, which falls back to other,
		// so callers must check for null.
		return null;
	}
	
	public static LocationRelationCategory getLocationRelationCategory(String name) {
		for (LocationRelationCategory r : LocationRelationCategory.values()) {
			if (r.name().equals(name)) {
				return r;
			}
		}
		return null;
	}
}
