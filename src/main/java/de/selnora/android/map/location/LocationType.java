/*
 * Location modes, in the order that next() steps through them.
 */
package de.selnora.android.map.location;

public enum LocationType {
	None, 
	GPS, 
	GPSandROTATE;
	
	public static LocationType next(LocationType type) {
		// The last value wraps: GPSandROTATE has ordinal 2, and 3 is not greater than 3, so the
		// result is None.
		return ((LocationType.values().length > type.ordinal() + 1) ? LocationType.values()[type.ordinal()+1] : LocationType.None);
	} 
}
