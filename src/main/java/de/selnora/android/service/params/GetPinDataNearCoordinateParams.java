/*
 * Describes the GETPINDATANEAREX request for pins near a point. The request is built either around
 * a device Location with defaults or from bounds, page, ignore list, query and sort given by the
 * caller. handleResponse parses the reply into PinDatas and, from API level 14, adds them to the
 * AREAConnector store that the Location constructor clears. When the request fails, onException
 * returns cached pins for the categories of the current pin filter.
 */
package de.selnora.android.service.params;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import de.selnora.android.MapConstants;
import de.selnora.android.QueryType;
import de.selnora.android.SharedSettings;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.map.MapException;
import de.selnora.android.map.MapLatLong;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.AREAConnector;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.ResponseUtils;
import de.selnora.android.util.SettingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * Lädt eine bestimme Anzahl von Pins, die in der Nähe des aktuellen Punktes sind.
 */
public class GetPinDataNearCoordinateParams implements IMapServiceParams<PinDatas> {
    
    /**
     * A page number, not an offset; getParams multiplies it by MapConstants.RESULT_PAGE_SIZE.
     */
    private int mIndex;
    /**
     * Two corners, north-west then south-east in the Location constructor, encoded by
     * MapUtils.encodeBounds.
     */
    private List<MapLatLong> mLatLng;
    private double mLng;
    private double mLat;
    private int mPageSize;
    private List<String> mIgnoreList;
    private String mSort;
    private String mQuery;
    
    public GetPinDataNearCoordinateParams(Location loc, Context ctx) {
        // Clears the store so the pins of this new search replace earlier ones once handleResponse
        // adds them, on the same API levels.
        if (Build.VERSION.SDK_INT >= 14) {
            AREAConnector.clearAll();
        }
        mLatLng = new ArrayList<MapLatLong>();
        // A zero-size box at the location, widened by MapUtils.addSpace, gives the search area.
        BoundingBox box = new BoundingBox(loc.getLatitude(), loc.getLongitude(), loc.getLatitude(), loc.getLongitude());
        box = MapUtils.addSpace(box, ctx);
        mLatLng.add(new MapLatLong(box.getLatNorth(), box.getLonWest()));
        mLatLng.add(new MapLatLong(box.getLatSouth(), box.getLonEast()));
        mLat = loc.getLatitude();
        mLng = loc.getLongitude();
        // Defaults: page 0 because mIndex keeps its initial 0, 30 results, no ignored pins, an
        // empty query and nearest first.
        mPageSize = 30;
        mIgnoreList = new ArrayList<String>();
        mSort = "distance asc";
        mQuery = "";
    }
        
    public GetPinDataNearCoordinateParams(List<MapLatLong> latlng, double lat, double lng, int index, int pSize, List<String> igList, String q, String so) {
        // The lists are copied, so caller changes after construction do not alter the request; a
        // null list throws here.
        mLatLng = new ArrayList<MapLatLong>(latlng);
        mLat = lat;
        mLng = lng;
        mIndex = index;
        mPageSize = pSize;
        mIgnoreList = new ArrayList<String>(igList);
        mQuery = q;
        mSort = so;
    }
    
    @Override
    public PinDatas handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        PinDatas pinDatas;
        try {
            pinDatas = ResponseUtils.getPinDatasFromResponse(resp);
        }
        catch (ResponseHandlerException rhe) {
            // Parse failures become a MapException, so onException supplies the cached fallback.
            throw new MapException(rhe.getMessage(), rhe.getCause());
        }
        if (Build.VERSION.SDK_INT >= 14) {
            AREAConnector.addAllToAREAStore(pinDatas.getPinDatas(), true);
        }
        return pinDatas;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("encodedBounds", MapUtils.encodeBounds(mLatLng));
        params.put("latitude", String.valueOf(mLat));
        params.put("longitude", String.valueOf(mLng));
        // With index 2 and a page-size constant P the offset sent is 2*P; pageSize is sent
        // separately and may differ from that constant.
        params.put("index", String.valueOf(mIndex * MapConstants.RESULT_PAGE_SIZE));
        params.put("pageSize", String.valueOf(mPageSize));
        params.put("query", mQuery);
        params.put("sort", mSort);
        // Each id is followed by ";", so ["a","b"] gives "a;b;", and an empty list sends an empty
        // string.
        String ig = "";
        for (String s: mIgnoreList) {
            ig += s + ";";
        }
        params.put("ignorePinIDs", ig);
        return params;
    }

    @Override
    public ServiceCommand getCommand() {
        return ServiceCommand.GETPINDATANEAREX;
    }
    
    @Override
    public PinDatas onException(Throwable t, Context ctx) {
        // Builds category searches from the saved pin filter and the enabled pin types, and
        // collects their filter strings as the categories for the cache lookup.
        ArrayList<HiddenSearch> searches = FilterManager.makeHiddenSearch(SharedSettings.getInstance(ctx).getPinFilter(), SettingUtils.getEnabledPinTypes(ctx), QueryType.CATEGORY);
        ArrayList<String> cats = new ArrayList<String>();
        for (HiddenSearch s : searches) {
            cats.add(s.getFilter());
        }
        return CachingManager.getInstance(ctx).getPinDatasFromCache(cats);
    }

}
