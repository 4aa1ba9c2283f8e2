/*
 * Callback that receives geocoding results together with the waypoint they resolve.
 */
package de.selnora.android.geocoder;

import de.selnora.android.routing.IWayPoint;

import java.util.List;

public interface GeoCoderListener {

    public void onGeoCoded(List<GeoCoderResult> addresses, IWayPoint point);

}
