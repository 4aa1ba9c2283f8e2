/*
 * Filters the places held in AREAStore down to those within a stored radius of the device, then on
 * each sensor update projects them into points of a rotated square view and hands the results to
 * registered listeners. onLocationChanged sets distance and both headings on each place in range
 * and keeps them in surroundingLocations. onSensorsChanged does nothing until that list exists,
 * and it reads those headings back. The radius is kept in shared preferences, and changing it
 * reruns the filter with the last known location. startUpdating registers this object with the
 * sensor controller and starts it, and stopUpdating undoes both.
 */
package com.quaroto.area.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;

import com.quaroto.area.model.AREAConstants;
import com.quaroto.area.model.AREAGeoLocation;
import com.quaroto.area.model.AREAStore;

import java.util.ArrayList;
import java.util.List;

public class AREALocationController implements AREASensorListener {
	private static final String TAG = "AREALocationController";
	
	private SharedPreferences preferences;
	
	private AREAStore store;
	
	private Location currentLocation;
	private float radius;
	/**
	 * Places within the radius as of the last location fix; null until the first non-null location
	 * arrives, which keeps onSensorsChanged idle.
	 */
	private List<AREAGeoLocation> surroundingLocations;
	/**
	 * Subset of surroundingLocations inside the current view window, rebuilt on every sensor
	 * update.
	 */
	private List<AREAGeoLocation> visibleLocations;
	

	private List<AREALocationListener> listeners;
	
	private AREASensorController sensorController;
	

	
	
	// creates the controller and restores the saved radius
	public AREALocationController( Context context ) {
		preferences = context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
		// The saved radius survives restarts; kStdDistance is only the fallback when nothing has
		// been stored under "radius".
		radius = preferences.getFloat("radius", (float) AREAConstants.kStdDistance);
		store = AREAStore.getInstance();
		listeners = new ArrayList<AREALocationListener>();
		sensorController = new AREASensorController(context);
	}
	
	// gets called when the location has changed
	@Override
	public void onLocationChanged(Location location) {
		
			if( location != null) 
			{
				currentLocation = location;
				
				List<AREAGeoLocation> locations = new ArrayList<AREAGeoLocation>();
				// The setters below change the objects returned by the store, so distance and
				// headings stay on them and are read back in onSensorsChanged.
				for (AREAGeoLocation sloc : store.getStore()) {
					Location gLoc = sloc.getLocation();
					
					float distance = currentLocation.distanceTo(gLoc); // in meter

					if( distance <= radius && distance >= 0) 
					{
						double horizontalHeading = calculateHorizontalHeading(currentLocation, gLoc);
						double verticalHeading = calculateVerticalHeading(currentLocation, gLoc, distance);
						
						sloc.setDistance(distance);
						sloc.setHorizontalHeading(horizontalHeading);
						sloc.setVerticalHeading(verticalHeading);
						locations.add(sloc);
					}
				}
				
				// The list is replaced as a whole, so places that moved out of range drop out even
				// though their old distance and headings remain set on the objects.
				surroundingLocations = locations;
				onUpdateLocation(surroundingLocations, radius);
			}
	}
	
	
	// elevation angle in degrees from the current location to the given location
	private double calculateVerticalHeading(Location fromLocation,
			Location gLoc, double distance) {
		
		// Without both altitudes (most places carry none) the target is taken as level.
		if (!gLoc.hasAltitude() || !fromLocation.hasAltitude()) {
			return 0;
		}
		double locHeight = gLoc.getAltitude() ;
		double myHeight = fromLocation.getAltitude();
		
		double heightDifference;
		
		int om = 1;	
		
		// The angle is computed on the absolute height gap and the sign is restored through om; a
		// place 50 m higher at 50 m distance gives atan(1) = 45, and 50 m lower gives -45.
		if(locHeight >= myHeight) {
			heightDifference = locHeight - myHeight;
		} else {
			om = -1;
			heightDifference = myHeight - locHeight;
		}
		
		double result = heightDifference / distance;
		return om * (Math.atan(result) * 180/Math.PI);
	}


	// calculates the heading from the perspective of the current location ( start point )
	// clockwise from 0 to 360, whereas 0 = north
	private double calculateHorizontalHeading(Location fromLocation,
			Location gLoc) {
		
		double currentPhi = fromLocation.getLatitude() * Math.PI / 180;
		double currentLam = fromLocation.getLongitude() * Math.PI / 180;
		double locPhi = gLoc.getLatitude() * Math.PI / 180;
		double locLam = gLoc.getLongitude() * Math.PI / 180;
		
		double deltaLam = locLam - currentLam;
		
		// Initial great-circle bearing: y and x are the east and north components of the direction
		// to the target.
		double y =  Math.sin(deltaLam) * Math.cos(locPhi);
		double x = (Math.cos(currentPhi)*Math.sin(locPhi)) - (Math.sin(currentPhi) * Math.cos(locPhi) * Math.cos(deltaLam));
		
		double bearing = Math.atan2(y, x) * 180/Math.PI; // to convert from rad to degree
		
		// atan2 yields -180..180, and adding 360 before the remainder maps it to 0..360; for
		// example -90 (due west) becomes 270.
		return (bearing + 360) % 360;
	}



	@Override
	public void onSensorsChanged(double h, double y, double p) {
		if (surroundingLocations != null)
		{
			List<AREAGeoLocation> locations = new ArrayList<AREAGeoLocation>();
			
			// half of the viewing degrees
			double diff = AREAConstants.kLocationViewDegrees/ 2.0;
			// Adding 360 before the remainder keeps the left edge non-negative; with h = 5 and a
			// half width above 5, lineB lands just below 360 while lineC stays small, so the
			// window straddles north.
			double lineB = (h - diff + 360) % 360; // left azimuth endpoint location
			double lineC = (h + diff + 360) % 360; // right azimuth endpoint location
			
			double diffH = AREAConstants.kLocationViewDegrees / 2.0; // half of the viewing degree
			// Java's % keeps the sign of the dividend, so for a negative y these bounds stay
			// negative instead of wrapping, matching the signed angles from
			// calculateVerticalHeading.
			double lineE = (y + diffH) % 180; // top endpoint of the vertical heading
			double lineF = (y - diffH) % 180; // bottom endpoint of the vertical heading
			
			
			double width = AREAConstants.kLocationViewSize/ 2.0;
			
			// Pitch shifted by 90 degrees becomes the angle by which each point is turned around
			// the view centre (width, width).
			double rot = (p + 90 + 360) % 360; // rotation in degrees
			float rotInRadius = (float) Math.toRadians(rot); // to radians
			
			
			for (AREAGeoLocation sloc : surroundingLocations) {
				
				// The horizontal heading point where the user holds the smartphone
				double horizontalHeading = sloc.getHorizontalHeading();
				double verticalHeadig = sloc.getVerticalHeading();
				
				// the viewing range wraps around north (0 / 360 degrees)
				if ( (lineC <= AREAConstants.kLocationViewDegrees || lineB >= 360 - AREAConstants.kLocationViewDegrees) && verticalHeadig <= lineE && verticalHeadig >= lineF) {
					
					// Inside a wrapped window, a heading at or past the left edge lies before
					// north and is measured from lineB directly; otherwise it lies past north, and
					// the 360 - lineB degrees up to north are added.
					if ( lineB <= horizontalHeading) 
					{
						double xpoint = AREAConstants.kPixelPerDegree * (horizontalHeading - lineB);
						// ypoint is 0 at the top bound lineE and grows as the place sits lower in
						// the window.
						double ypoint = AREAConstants.kPixelPerDegree * (lineE - verticalHeadig);
						
						// Offsets from the centre go through the 2D rotation matrix and the centre
						// is added back, so when rot is 0 the point stays where it was.
						Point p1 = new Point( 
								(int)((xpoint - width) * Math.cos(rotInRadius) + width - ((ypoint - width) * Math.sin(rotInRadius))),
								(int)((xpoint - width) * Math.sin(rotInRadius) + width + ((ypoint - width) * Math.cos(rotInRadius))));
						
						// Points are set only on places that enter the view; other places keep the
						// point from their last visible update.
						sloc.setPoint(p1);
						sloc.setRotation(rot);
						locations.add(sloc);
						
					} else if ( lineC >= horizontalHeading && verticalHeadig <= lineE && verticalHeadig >= lineF) 
					{
						double xpoint = AREAConstants.kPixelPerDegree * (360 - lineB + horizontalHeading);
						double ypoint = AREAConstants.kPixelPerDegree * (lineE - verticalHeadig);
						
						Point p1 = new Point( (int)((xpoint - width) * Math.cos(rotInRadius) + width - ((ypoint - width) * Math.sin(rotInRadius))), (int)((xpoint - width) * Math.sin(rotInRadius) + width + ((ypoint - width) * Math.cos(rotInRadius))));
						
						sloc.setPoint(p1);
						sloc.setRotation(rot);
						locations.add(sloc);
					}
					
				} else {
					// locations within the viewing degrees of the horizontal heading
					// the point is rotated around the center of the view
					if( lineB <= horizontalHeading && horizontalHeading <= lineC  && verticalHeadig <= lineE && verticalHeadig >= lineF) 
					{
						double xpoint = AREAConstants.kPixelPerDegree * (horizontalHeading - lineB);
						double ypoint = AREAConstants.kPixelPerDegree * (lineE - verticalHeadig);
						
						
						
						Point p1 = new Point( (int)((xpoint - width) * Math.cos(rotInRadius) + width - ((ypoint - width) * Math.sin(rotInRadius))), (int)((xpoint - width) * Math.sin(rotInRadius) + width + ((ypoint - width) * Math.cos(rotInRadius))));
						
						sloc.setPoint(p1);
						sloc.setRotation(rot);
						locations.add(sloc);
						
						
					}
					
				}
					
			}
			
			visibleLocations = locations;
			onUpdateHeadingLocations(visibleLocations);
			// Pitch is passed first, matching the parameter order of onHeadingAndPitchChanged.
			onUpdateHeadingAndPitch(p, h);
		}
	}
	
	
	@Override
	public void accuracyChanged(int value) {
		onUpdateAccuracy(value);
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("radius", this.radius);
		// commit writes synchronously, and the recomputation that follows shows listeners the new
		// radius at once; with no location yet the call returns without notifying anyone.
		edit.commit();
		
		onLocationChanged(currentLocation);
	}

	public float getRadius() {
		return this.radius;
	}


	public void startUpdating() {
		Log.v(TAG,"Start Updating");
		
		// The listener is added before sensing starts, and stopUpdating stops sensing before
		// removing it.
		sensorController.registerListener(this);
		sensorController.startSensoring();
 	}
	
	public void stopUpdating() {
		sensorController.stopSensoring();
		sensorController.unregisterListener(this);
		
		Log.v(TAG,"Stop Updating");
	}
	
	private void onUpdateLocation(List<AREAGeoLocation> surroundingLocations, double radius) {
		// Listeners are called in registration order.
		for (final AREALocationListener object : listeners) {
			object.onLocationWithLocationsChanged(surroundingLocations, radius);	
		}
	}

	private void onUpdateHeadingLocations(List<AREAGeoLocation> visibleLocations) {
		for (final AREALocationListener object : listeners) {
			object.onHeadingWithLocationsChanged(visibleLocations );	
		}
	}
	
	private void onUpdateHeadingAndPitch(double pitchValue, double headingValue) {
		for (final AREALocationListener object : listeners) {
			object.onHeadingAndPitchChanged(pitchValue, headingValue);	
		}
	}
	
	private void onUpdateAccuracy(int accuracy) {
		for (final AREALocationListener object : listeners) {
			object.onAccuracyChanged(accuracy);	
		}
	}
	
	public void registerListener(AREALocationListener object) {
		// A listener added twice is notified twice, and unregisterListener removes one entry per
		// call.
		listeners.add(object);
	}

	public void unregisterListener(AREALocationListener object) {
		listeners.remove(object);
	}
	
	
	
}
