/*
 * A serializable position sample holding latitude, longitude, altitude, time and speed. It is
 * built either from JSON keys of the same names or from plain values, and it is ordered by time.
 */
package de.selnora.android.location;

import java.io.Serializable;

import org.json.JSONObject;

public class SimpleLocation implements Comparable<SimpleLocation>, Serializable{

	private static final long serialVersionUID = -6335258935498119662L;

	private double mLat;
	private double mLng;
	private double mAlt;
	private Long mTime;
	private double mSpeed;
	
	public SimpleLocation(JSONObject obj){
		// optDouble yields NaN for a missing or non-numeric key and optLong yields 0, so absent
		// fields produce no exception.
		mLat = obj.optDouble("mLat");
		mLng = obj.optDouble("mLng");
		mAlt = obj.optDouble("mAlt");
		mSpeed = obj.optDouble("mSpeed");
		mTime = obj.optLong("mTime");				
	}	
	
	/**
	 * Speed is not a parameter here, so it stays 0.0.
	 */
	public SimpleLocation(double lat, double lng, double alt, long time){
		mLat = lat;
		mLng = lng;
		mAlt = alt;		
		mTime = time;
	}
	
	public double getLat() {
		return mLat;
	}
	public void setLat(double lat) {
		this.mLat = lat;
	}
	
	public double getLng() {
		return mLng;
	}
	public void setLng(double lng) {
		this.mLng = lng;
	}
	
	public double getAlt() {
		return mAlt;
	}
	public void setAlt(double alt) {
		this.mAlt = alt;
	}
	
	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		this.mTime = time;
	}

	public double getSpeed() {
		return mSpeed;
	}

	public void setSpeed(double speed) {
		this.mSpeed = speed;
	}

	@Override
	public int compareTo(SimpleLocation other) {
		// Ordering is ascending by time; a sample at 1000 sorts before one at 2000.
		return this.mTime.compareTo(other.getTime());
	}
}
