/*
 * Describes the GETCUSTOMROUTE request for a route through an ordered list of way points with a
 * given provider id. getParameters encodes the first point as start, the last as destination and
 * the inner points as intermediate way points in a JSON key/value array string. The reply is
 * parsed into PinDatas, and parse failures become a MapException.
 */
package de.selnora.android.service.params;

import android.content.Context;
import android.text.TextUtils;

import de.selnora.android.map.MapException;
import de.selnora.android.map.PinDatas;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * Berechnet eine Route
 */
public class CalculateRouteParams implements IMapServiceParams<PinDatas> {

    private ArrayList<IWayPoint> mPoints;
    private String mProvider;
    
    public CalculateRouteParams(String provider, ArrayList<IWayPoint> points) {
        mProvider = provider;
        // The list is copied, so later changes by the caller do not alter the request.
        mPoints = new ArrayList<IWayPoint>(points);
    }
    
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("providerId", mProvider);
        params.put("parameters", getParameters(mPoints));
        
        return params;
    }

    @Override
    public ServiceCommand getCommand() {
        return ServiceCommand.GETCUSTOMROUTE;
    }

    @Override
    public PinDatas handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        try {
            return ResponseUtils.getPinDatasFromResponse(resp);
        }
        catch (ResponseHandlerException rhe) {
            throw new MapException(rhe.getMessage(), rhe.getCause());
        }
    }

    /**
     * For points A, B and C it yields [{"Key":"slat", "Value":A.lat},{"Key":"slon",
     * ...},{"Key":"dlat", "Value":C.lat},{"Key":"dlon", ...},{"Key":"wp", "Value":"B.lat,B.lon"}].
     * With a single point, start and destination are that same point.
     */
    private String getParameters(ArrayList<IWayPoint> points) {
        String string = "[";
        int count = points.size();
        if (count > 0) {
            IWayPoint endPoint;
            IWayPoint startPoint = points.get(0);
            string += "{\"Key\":\"slat\", \"Value\":" + startPoint.getLatitude() + "}" + ",";
            string += "{\"Key\":\"slon\", \"Value\":" + startPoint.getLongitude() + "}" + ",";
            endPoint = points.get(count - 1);
            string += "{\"Key\":\"dlat\", \"Value\":" + endPoint.getLatitude() + "}" + ",";
            string += "{\"Key\":\"dlon\", \"Value\":" + endPoint.getLongitude() + "}";
            
            String waypoints = "";
            // Skips the first and last points; with two or fewer points waypoints stays empty and
            // no wp entry is added.
            for (int i = 1; i < count - 1; i++) {
                waypoints += points.get(i).getLatitude() + "," + points.get(i).getLongitude();
                // No separator follows the last inner point at index count-2, so A, B, C, D gives
                // "B.lat,B.lon;C.lat,C.lon".
                if (i != count -2) {
                    waypoints += ";";
                }
            }
            
            if (!TextUtils.isEmpty(waypoints)) {
                string += ",{\"Key\":\"wp\", \"Value\":\"";
                string += waypoints + "\"}";
            }
            
            string += "]";
        }
        
        return string;
    }

    @Override
    public PinDatas onException(Throwable t, Context ctx) {
        // No fallback route; the listener gets null and the throwable.
        return null;
    }
    
}
