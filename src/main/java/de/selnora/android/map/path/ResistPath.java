/*
 * Unchangeable pair of a tour id and its raw track string, with no setters.
 */
package de.selnora.android.map.path;

public class ResistPath {
	private String TourID;
	private String TourTrack;
	
	public ResistPath(String pTourID, String pTourTrack) {
		TourID = pTourID;
		TourTrack = pTourTrack;
	}
	
	public String getTourID() {
		return TourID;
	}
	
	public String getTourTrack() {
		return TourTrack;
	}
}
