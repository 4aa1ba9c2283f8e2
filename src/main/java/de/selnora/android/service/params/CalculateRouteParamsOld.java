/*
 * Describes the CALCROUTE request, which sends the provider id and the start and destination
 * coordinates as separate fields and reads back a plain-text list of coordinates as a list of
 * LatLng points.
 */
package de.selnora.android.service.params;

import android.content.Context;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.map.MapException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * Berechnet die Route
 */
public class CalculateRouteParamsOld implements IMapServiceParams<ArrayList<ILatLng>> {

    /**
     * Der Provider
     */
    private String mProvider;
    
    /**
     * Lat und Lng
     */
    private double mLatS;
    private double mLngS;
    private double mLatD;
    private double mLngD;
    
    /**
     * The argument order is start latitude, destination latitude, start longitude, destination
     * longitude, so the values are not grouped by point.
     */
    public CalculateRouteParamsOld(String prov, double latS, double latD, double lngS, double lngD) {
        mProvider = prov;
        mLatS = latS;
        mLatD = latD;
        mLngS = lngS;
        mLngD = lngD;
    }
    
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("providerId", mProvider);
        params.put("startLatitude", String.valueOf(mLatS));
        params.put("startLongitude", String.valueOf(mLngS));
        params.put("destLatitude", String.valueOf(mLatD));
        params.put("destLongitude", String.valueOf(mLngD));
        
        return params;
    }

    @Override
    public ServiceCommand getCommand() {
        return ServiceCommand.CALCROUTE;
    }

    /**
     * The reply is split on single spaces and read in pairs as latitude then longitude, so "50.1
     * 8.6 50.2 8.7" gives two points; a trailing unpaired token is dropped because len is count /
     * 2.
     */
    @Override
    public ArrayList<ILatLng> handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        ArrayList<ILatLng> points = new ArrayList<ILatLng>();
        String string = null;
        try {
            string = ResponseUtils.responseToString(resp);
            double lat;
            double lng;
            // Consecutive spaces produce empty tokens, which fail to parse and end in the
            // MapException below.
            String[] arr = string.split(" ");
            int count = arr.length;
            int len = count / 2;
            for (int i = 0; i < len; i++) {
                lat = Double.valueOf(arr[i * 2]).doubleValue();
                lng = Double.valueOf(arr[i * 2 + 1]).doubleValue();
                ILatLng gp = new LatLng(lat, lng);
                points.add(gp);
            }
        }
        catch (NumberFormatException e) {
            // A non-numeric token ends parsing, and the raw reply becomes the exception message.
            throw new MapException(string, new Exception());
        }
        return points;
    }

    @Override
    public ArrayList<ILatLng> onException(Throwable t, Context ctx) {
        // No fallback; the listener gets null and the throwable.
        return null;
    }
    
}
