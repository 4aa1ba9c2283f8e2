/*
 * Carries one path request or result: an id, a type, a zoom flag and either a space-separated
 * coordinate string or a ready list of points, with optional pin data. getPoints parses the string
 * on its first call and keeps the list in points, so later calls, and objects built with the list
 * constructor, return that stored list without reading the string again.
 */
package de.selnora.android.map.path;

import android.text.TextUtils;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.map.PinData;

import java.util.ArrayList;

public class PathInformation {
	public PinData data;
	public String id, path;
	public boolean zoomToSpan;
	public PathType type;
	public ArrayList<ILatLng> points;
	
	public PathInformation(String pId, String pPath, PathType type,
			boolean zoomToSpan) {
		this.id = pId;
		this.path = pPath;
		this.type = type;
		this.zoomToSpan = zoomToSpan;
	}
	
	public PathInformation(PinData data, String pId, String pPath, PathType type,
			boolean zoomToSpan) {
		this.data = data;
		this.id = pId;
		this.path = pPath;
		this.type = type;
		this.zoomToSpan = zoomToSpan;
	}
	
	public PathInformation(String pId, ArrayList<ILatLng> pPath, PathType type,
			boolean zoomToSpan) {
		this.id = pId;
		// The list is copied, so later changes to the caller's list do not alter this path.
		this.points = new ArrayList<ILatLng>(pPath);
		this.type = type;
		this.zoomToSpan = zoomToSpan;
	}
	
	public ArrayList<ILatLng> getPoints() {
		if (points != null) {
			return points;
		}
		
		points = new ArrayList<ILatLng>();
		if (!TextUtils.isEmpty(path)) {
			String[] parts = path.split(" ");
			// Values are read in pairs as latitude then longitude; an odd trailing value is
			// dropped, so "1 2 3" yields one point (1,2).
			int stop = parts.length / 2;
			points = new ArrayList<ILatLng>(stop);

			for (int i = 0; i < stop; i++) {
				ILatLng coord = new LatLng(Float.valueOf(parts[i * 2]),
						Float.valueOf(parts[i * 2 + 1]));
				points.add(coord);
			}
		}

		return points;
	}
}
