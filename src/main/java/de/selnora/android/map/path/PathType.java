/*
 * Path kinds with fixed numeric ids 0 to 4, readable as int or string.
 */
package de.selnora.android.map.path;

public enum PathType {

	Tour(0), Resist(1), Routing(2), LiveTracking(3), Tracking(4);
	int mId;

	PathType(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
	
	public String getIdAsString() {
		return String.valueOf(mId);
	}

}
