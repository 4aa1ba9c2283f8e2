/*
 * Carries one geocoding request, which is either a location or an address, together with the
 * waypoint that the result should update. The location constructors leave the address null, and
 * the address constructor leaves the location null. When both are set, getGoogleParams and the
 * locator use the location.
 */
package de.selnora.android.geocoder;

import android.location.Location;
import android.text.TextUtils;

import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.MapUtils;

import java.net.URLEncoder;

public class GeoCoderParams {

    private String address;
    private Location location;
    private IWayPoint point;

    public GeoCoderParams(Location loc, IWayPoint point) {
        setLocation(loc);
        setPoint(point);
    }

    public GeoCoderParams(String address, IWayPoint point) {
        setAddress(address);
        setPoint(point);
    }

    public GeoCoderParams(int latE6, int lngE6, IWayPoint point) {
        Location loc = new Location("");
        // Integer microdegree coordinates are converted to degrees by MapUtils before the Location
        // is built.
        loc.setLatitude(MapUtils.microDegreesToDegrees(latE6));
        loc.setLongitude(MapUtils.microDegreesToDegrees(lngE6));
        setLocation(loc);
        setPoint(point);
    }

    public GeoCoderParams(double lat, double lng, IWayPoint point) {
        Location loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        setLocation(loc);
        setPoint(point);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getGoogleParams() {
        String params = "";
        if (location != null) {
            // For example, latitude 52.52 and longitude 13.405 give "latlng=52.52,13.405".
            params = "latlng=" + location.getLatitude() + "," + location.getLongitude();
        } else if (!TextUtils.isEmpty(address)) {
            // The single-argument encode uses the platform default encoding and turns spaces into
            // '+', so "Main Street 1" becomes "address=Main+Street+1"; with neither field set, the
            // result is an empty string.
            params = "address=" + URLEncoder.encode(address);
        }
        return params;
    }

    public IWayPoint getPoint() {
        return point;
    }

    public void setPoint(IWayPoint point) {
        this.point = point;
    }
}
