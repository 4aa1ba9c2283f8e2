/*
 * Requests the map pins for a viewport and turns the server's reply into a MapPins result. The
 * constructor copies the viewport points, the pin IDs to skip, the zoom and the center. getParams
 * turns these into query parameters for the GETPINS command. handleResponse reads a seven-element
 * JSON array whose comma-separated strings line up by index, and builds one MapPin per index.
 * Reading or JSON errors reach the caller as MapException.
 */
package de.selnora.android.service.params;

import android.content.Context;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.api.ILatLng;

import de.selnora.android.map.MapException;
import de.selnora.android.map.MapLatLong;
import de.selnora.android.map.MapPin;
import de.selnora.android.map.MapPins;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class GetPinsParams implements IMapServiceParams<MapPins> {

	private int mZoom;
	private double mCLat, mCLng;
	private List<ILatLng> mPoints;
	private List<String> mIgnorePins;
	
	public GetPinsParams(List<ILatLng> points, List<String> pins, int zoom, double centerlat, double centerlng)	{
		mZoom = zoom;
		mCLat = centerlat;
		mCLng = centerlng;
		// Both lists are copied, so later changes by the caller do not alter the request; a null
		// list throws here.
		mPoints = new ArrayList<ILatLng>(points);
		mIgnorePins = new ArrayList<String>(pins);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public MapPins handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
		MapPins mapPins = new MapPins(new ArrayList<MapPin>(), 0, "");
		try {
			JSONArray array = ResponseUtils.responseToJSONArray(resp);
			// The array holds, by position: bounds, event IDs, pin types, single flags, garden
			// values, pin count and canonical key.
			String bounds = array.getString(0);
			String eventIds = array.getString(1);
			String pinTypes = array.getString(2);
			String single = array.getString(3);
			String garden = array.getString(4);
			int pins = array.getInt(5);
			String canonicalKey = array.getString(6);
			List<MapLatLong> locations = null;
			
			// The first bounds field encodes the locations of all pins, so each pin's own bounds
			// sit one slot later, at index i+1.
			String[] boundsArray = bounds.split(",");
			// With zero or negative pins, locations stays null. len is then capped at that value
			// or below, so the loop never reads locations.
			if(pins > 0)
				locations = MapUtils.decodeBounds(boundsArray[0]);
			
			String[] eventIdsArray = eventIds.split(",");
			String[] pinTypesArray = pinTypes.split(",");
			String[] singleArray = single.split(",");
			String[] gardenArray = garden.split(",");
			
			final int gardenLen = gardenArray.length;
			
			// len is the shortest of the parallel lists, capped by the reported pin count. For
			// example, 5 event IDs, 4 types and pins = 3 give 3 pins. Garden values are left out
			// here and checked per index.
			int len = Math.min(boundsArray.length, eventIdsArray.length);
			len = Math.min(len, pinTypesArray.length);
			len = Math.min(len, singleArray.length);
			len = Math.min(len, pins);
			
			List<MapPin> mapPinsList = new ArrayList<MapPin>();
			for(int i = 0; i < len; i++)	{
				try	{
					// A missing or empty garden entry becomes 0. A non-numeric type or garden
					// value throws NumberFormatException and drops only that pin; Boolean.valueOf
					// does not throw.
					MapPin pin = new MapPin(MapUtils.decodeBounds(boundsArray[i+1]),
							eventIdsArray[i], 
							Integer.valueOf(pinTypesArray[i]),
							Boolean.valueOf(singleArray[i]),
							(i < gardenLen && !TextUtils.isEmpty(gardenArray[i])) ? Integer.valueOf(gardenArray[i]) : 0);
					pin.setLocation(locations.get(i));
					mapPinsList.add(pin);
				}
				catch(NumberFormatException nfe)	{
					/* pins with non-numeric values are skipped */
				}
			}
			
			// The reported pin count is passed on unchanged, even when pins were skipped or the
			// lists were shorter.
			mapPins = new MapPins(mapPinsList, pins, canonicalKey);
		} catch (ResponseHandlerException e) {
			// Response and JSON errors are rethrown as MapException, so callers handle a single
			// exception type.
			throw new MapException(e.getLocalizedMessage(), e);
		} catch (JSONException e) {
			throw new MapException(e.getLocalizedMessage(), e);
		}
		return mapPins;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("encodedBounds", MapUtils.encodeLatLngBounds(mPoints));
		params.put("zoomLevel", String.valueOf(mZoom));
		StringBuilder ignore = new StringBuilder();
		// Each ignored ID is followed by a semicolon, so [a, b] gives "a;b;". An empty list sends
		// an empty string.
		for(String ig : mIgnorePins)
			ignore.append(ig).append(";");
		params.put("ignorePinIDs", ignore.toString());
		params.put("centerLatitude", String.valueOf(mCLat));
		params.put("centerLongitude", String.valueOf(mCLng));
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.GETPINS;
	}

	@Override
	public MapPins onException(Throwable ex, Context applicationContext) {
		// A failed request gives the caller null, not an empty MapPins.
		return null;
	}

}
