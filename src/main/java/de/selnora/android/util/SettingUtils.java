/*
 * Stores app state in SharedSettings as strings and rebuilds it later. The state covers bookmark
 * entries, tour paths, the offline tile download queue, enabled pin categories, past searches, the
 * map bounding box, the last routing result and the map style. Most setters turn their objects
 * into JSON with Gson and pass the text to the matching SharedSettings setter. The bounding box is
 * stored as plain text instead, and the pin types as an int. The getters read the value back and
 * rebuild the objects by hand with org.json, looking each field up by its key name, and return an
 * empty result when nothing is stored.
 */
package de.selnora.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.SharedSettings;
import de.selnora.android.map.MapLatLong;
import de.selnora.android.map.PinData;
import de.selnora.android.map.path.ResistPath;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.merkliste.MerklistData;
import de.selnora.android.offlinemaps.OfflineTileInfo;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingUtils {

	/**
	 * Rebuilds each entry from its "pinData" object and "tourString", and keys the map by the
	 * pin's hash link, so a later entry with the same link replaces an earlier one.
	 */
	public static HashMap<String, MerklistData> getMerklistData(Context ctx) {
	    String data = SharedSettings.getInstance(ctx).getMerklistData();
	    HashMap<String, MerklistData> merklistData = new HashMap<String, MerklistData>();
	    if (!TextUtils.isEmpty(data)) {
	        JSONArray array = new JSONArray();
	        try {
	            // If the stored text does not parse, the empty array from above remains and the
	            // method returns an empty map.
	            array = new JSONArray(data);
	        } catch (JSONException e1) {
	        }
	        for (int i = 0; i < array.length(); i++) {
	            JsonHelper helper = new JsonHelper(JsonHelper.getJSONObjectFromArray(array, i));
	            PinData pindata = new PinData(helper.getJSONObject("pinData"));
	            String tourString = helper.getString("tourString");
	            MerklistData merklistdata = new MerklistData(pindata);
	            merklistdata.setTourString(tourString);
                merklistData.put(pindata.getHashLink(), merklistdata);
	        }
	        return merklistData;
	    }
	    return merklistData;
	}

    public static void setResistTours(ArrayList<ResistPath> resistData, Context mContext) {
        Gson gson = new Gson();
        // The JSON written here is read back by getResistTours through the "TourID" and
        // "TourTrack" keys.
        String data = gson.toJson(resistData);
        SharedSettings.getInstance(mContext).setResistTourString(data);
    };

    /**
     * Any exception while parsing ends the loop, and the tours read up to that point are still
     * returned.
     */
    public static ArrayList<ResistPath> getResistTours(Context mContext) {
        String listData = SharedSettings.getInstance(mContext).getResistTourString();
        ArrayList<ResistPath> resistData = new ArrayList<ResistPath>();
        ResistPath data;
        if (!TextUtils.isEmpty(listData)) {
            JSONArray array;
            try {
                array = new JSONArray(listData);
                for (int i = 0; i < array.length(); i++) {
                    String id = array.getJSONObject(i).getString("TourID");
                    String track = array.getJSONObject(i).getString("TourTrack");
                    data = new ResistPath(id, track);
                    resistData.add(data);
                }
            } catch (Exception e) {
            }
        }
        return resistData;
    }

	public static void setMerklistData(Collection<MerklistData> data, Context ctx) {
		Gson gson = new Gson();
		String jsonData = gson.toJson(data);
		SharedSettings.getInstance(ctx).setMerklistData(jsonData);
	}
	
	/**
	 * A null collection stores an empty string, which getMapDownloadQueue reads as an empty queue.
	 */
	public static void setMapDownloadQueue(Collection<OfflineTileInfo> data, Context ctx) {
		if (data != null) {
			Gson gson = new Gson();
			String jsonData = gson.toJson(data);
			SharedSettings.getInstance(ctx).setMapDownloadQueue(jsonData);
		} else {
			SharedSettings.getInstance(ctx).setMapDownloadQueue("");
		}
	}
	
	/**
	 * Packs the categories into one int by OR-ing their ids. For example, ids 1 and 4 give 5, and
	 * repeating a category changes nothing.
	 */
	public static void setEnabledPinTypes(Set<MainCategories> cats, Context ctx) {
        int types = 0;
        for (MainCategories cat : cats) {
            types |= cat.getId();
        }
		SharedSettings.getInstance(ctx).setEnabledPinTypes(types);
	}
	
	/**
	 * FilterManager.getCategorys turns the stored bit mask back into a set of categories.
	 */
	public static Set<MainCategories> getEnabledPinTypes(Context ctx) {
		int types = SharedSettings.getInstance(ctx).getEnabledPinTypes();
        return FilterManager.getCategorys(types);
	}

	/**
	 * Speichern der bisherigen Suchanfragen
	 */
	public static void setHiddenSearch(ArrayList<HiddenSearch> data, Context ctx) {
		Gson gson = new Gson();
		String jsonData = gson.toJson(data);
		SharedSettings.getInstance(ctx).setHiddenSearch(jsonData);
	}
	
	/**
	 * Auslesen der bisherigen Suchanfragen
	 */
	public static ArrayList<HiddenSearch> getHiddenSearch(Context ctx) {
		// A JSONException stops the loop and is logged, and the searches already parsed are still
		// returned.
		String data = SharedSettings.getInstance(ctx).getHiddenSearch();
		ArrayList<HiddenSearch> temp = new ArrayList<HiddenSearch>();
		if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String filter = array.getJSONObject(i).getString("filter");
                        JSONArray mainCategory = array.getJSONObject(i).getJSONArray("mainCategory");
                        String type = array.getJSONObject(i).getString("type");
                        boolean mMust = array.getJSONObject(i).getBoolean("mMust");
                        Set<MainCategories> mainCat = new HashSet<MainCategories>();
                        for (int x = 0; x < mainCategory.length(); x++){
                            // Each category name in the "mainCategory" array is mapped back to its
                            // MainCategories value through MainCategories.getCategory.
                            mainCat.add(MainCategories.getCategory(mainCategory.getString(x)));
                        }
                        temp.add(new HiddenSearch(filter, mainCat, QueryType.getType(type), mMust));
                    }
                }
            } catch (JSONException e) {
                Log.e("SettingUtils", "GetHiddenSearch " + e.getMessage());
            }
		}
		return temp;
	}
	
	public static Collection<OfflineTileInfo> getMapDownloadQueue(Context ctx) {
		String data = SharedSettings.getInstance(ctx).getMapDownloadQueue();
		ArrayList<OfflineTileInfo> queue = new ArrayList<OfflineTileInfo>();
		if (!TextUtils.isEmpty(data)) {
			JSONArray array = null;
			try {
				array = new JSONArray(data);
			} catch (JSONException e1) {
			}
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JsonHelper helper = new JsonHelper(JsonHelper.getJSONObjectFromArray(array, i));
					int x = helper.getInt("x");
					int y = helper.getInt("y");
					int zoom = helper.getInt("zoom");
					// Looks up the tile's style by the "mKey" of its saved "mapStyle" object, and
					// uses the currently active style when no style has that key.
					MapStyle style = MapStyles.get(ctx).getStyleByKey(helper.getJSONObject("mapStyle").optString("mKey"));
					if (style == null) {
						style = MapStyles.get(ctx).getActivateStyle();
					}
					queue.add(new OfflineTileInfo(x, y, zoom, style));
				}
				return queue;
			}
		}
		return queue;
	}
	
	/**
	 * Stores the box as "latNorth lonWest latSouth lonEast" separated by spaces. For example,
	 * north 52.5, west 13.3, south 52.4, east 13.5 gives "52.5 13.3 52.4 13.5". A null box stores
	 * an empty string.
	 */
	public static void setMapBoundingBoxPoints(BoundingBox box, Context ctx) {
		String points = "";
		if (box != null) {
			ILatLng north = new LatLng(box.getLatNorth(), box.getLonWest());
			ILatLng south = new LatLng(box.getLatSouth(), box.getLonEast());
			points += north.getLatitude() + " " + north.getLongitude() + " ";
			points += south.getLatitude() + " " + south.getLongitude();
		}
		SharedSettings.getInstance(ctx).setMapBoundingBoxPoints(points);
	}
	
	public static ArrayList<ILatLng> getBoundingBoxPoints(Context ctx) {
		String coords = SharedSettings.getInstance(ctx).getMapBoundingBoxPoints();
		ArrayList<ILatLng> latLngs = new ArrayList<ILatLng>();
		if (!TextUtils.isEmpty(coords)) {
			// Relies on the four-value layout written by setMapBoundingBoxPoints: the first two
			// tokens become the north-west corner and the last two the south-east corner.
			String[] points = coords.split(" ");
			LatLng north = new LatLng(Double.valueOf(points[0]), Double.valueOf(points[1]));
			LatLng south = new LatLng(Double.valueOf(points[2]), Double.valueOf(points[3]));
			latLngs.add(north);
			latLngs.add(south);
		}
		return latLngs;
	}
	
    /**
     * Copies the two stored corners into MapLatLong objects, and returns an empty list when no box
     * is stored.
     */
    public static ArrayList<MapLatLong> getMapBounding(Context ctx) {
        ArrayList<MapLatLong> bounding = new ArrayList<MapLatLong>();
        ArrayList<ILatLng> coords = getBoundingBoxPoints(ctx);
        if (coords.size() >= 2) {
            bounding.add(new MapLatLong(coords.get(0).getLatitude(), coords.get(0).getLongitude()));
            bounding.add(new MapLatLong(coords.get(1).getLatitude(), coords.get(1).getLongitude()));
        }
        return bounding;
    }
	
	public static BoundingBox getBoundingBox(Context ctx) {
		ArrayList<ILatLng> points = getBoundingBoxPoints(ctx);
		if (points.size() > 0) {
			// Passes the north latitude and east longitude, then the south latitude and west
			// longitude, taking each from the stored north-west and south-east corners. For the
			// example box that is 52.5, 13.5, 52.4, 13.3.
			return new BoundingBox(points.get(0).getLatitude(), points.get(1).getLongitude(), points.get(1).getLatitude(), points.get(0).getLongitude());
		}
		return null;
	}
	
    public static void setRoutingResult(RoutingRoute route, Context ctx) {
        Gson gson = new Gson();
        String jsonData = gson.toJson(route);
        SharedSettings.getInstance(ctx).setRoutingResult(jsonData);
    }

    /**
     * Starts from an empty route and fills it in step by step. If an exception occurs, for example
     * when nothing is stored or a key is missing, parsing stops, but the fields set before the
     * failure stay set.
     */
    public static RoutingRoute getRoutingResult(Context ctx) {
        RoutingRoute route = new RoutingRoute();
        String routeString = SharedSettings.getInstance(ctx).getRoutingResult();
        try {
            JsonHelper jsonHelper = new JsonHelper(new JSONObject(routeString));
            route.setProvider(jsonHelper.getString("mProvider"));
            route.setMessageShown(jsonHelper.getBoolean("mMessageShown"));
            JSONArray wpArray = jsonHelper.getJSONArray("mWayPoints");
            ArrayList<IWayPoint> wayPoints = new ArrayList<IWayPoint>();
            for (int i = 0; i < wpArray.length(); i++) {
                JSONObject o = JsonHelper.getJSONObjectFromArray(wpArray, i);
                // Missing waypoint values fall back to defaults: latitude and longitude 0,
                // geocoded true and id -1.
                wayPoints.add(new WayPoint(o.optDouble("mLat", 0), o.optDouble("mLng", 0), o.optString("mTitle"), o.optString("mCat"), o.optBoolean("mGeoCoded", true), o.optInt("mId", -1)));
            }
            route.setWayPoints(new ArrayList<IWayPoint>(wayPoints));

            JSONArray geoPointArray = jsonHelper.getJSONArray("mPoints");
            ArrayList<ILatLng> geoPoints = new ArrayList<ILatLng>();
            for (int i = 0; i < geoPointArray.length(); i++) {
                JSONObject o = JsonHelper.getJSONObjectFromArray(geoPointArray, i);
                // Each route point is read with its latitude, longitude and altitude under those
                // key names.
                LatLng latLng = new LatLng(o.optDouble("latitude"), o.optDouble("longitude"), o.optDouble("altitude"));
                geoPoints.add(latLng);
            }
            route.setPoints(geoPoints);

            JSONArray pinDataArray = jsonHelper.getJSONArray("mPinDatas");
            ArrayList<PinData> pinDatas = new ArrayList<PinData>();
            for (int i = 0; i < pinDataArray.length(); i++) {
                PinData p = new PinData(JsonHelper.getJSONObjectFromArray(pinDataArray, i));
                pinDatas.add(p);
            }
            route.setPinDatas(pinDatas);
        } catch (Exception e) {
        }
        // Returned even when parsing failed, so callers get a RoutingRoute object rather than
        // null.
        return route;
    }

    public static void setMapStyle(MapStyle style, Context ctx) {
        Gson gson = new Gson();
        // Serialized in full with Gson, and only the "mKey" of the saved style is read back, in
        // getMapDownloadQueue.
        String jsonStyle = gson.toJson(style);
        SharedSettings.getInstance(ctx).setMapStyle(jsonStyle);
    }
}
