/*
 * Loads the app's map configuration with the CONFIG command and builds a MapConfig from the reply.
 * The stored Context has two uses: getParams reads the experience string resource and AppConfig's
 * multilingual flag through it, and handleResponse passes it into MapConfig. The reply must be a
 * JSON object with a pin icon path, an info URL, a tile service URL and a RoutingTypes array. A
 * missing field or a read error becomes a MapException.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.AppConfig;
import de.selnora.android.R;
import de.selnora.android.map.MapConfig;
import de.selnora.android.map.MapException;
import de.selnora.android.map.RoutingType;
import de.selnora.android.map.RoutingTypes;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigParams implements IMapServiceParams<MapConfig> {

	/**
	 * Held for the lifetime of this object, because both building the parameters and constructing
	 * the config need it.
	 */
	private Context mContext;
	
	public InitConfigParams(Context context)	{
		mContext = context;
	}
	
	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public MapConfig handleResponse(HttpResponse resp)
			throws ClientProtocolException, IOException {
		MapConfig config = null;
		try {
			JSONObject json = ResponseUtils.responseToJSON(resp);
			String pinIconPath = json.getString("PinIconPath");
			String infoUrl = json.getString("InfoUrl");
			String tileserverUrl = json.getString("TileServiceUrl");
			
			// Each routing type needs all five fields. A single missing field fails the whole
			// config rather than skipping that one type.
			JSONArray array = json.getJSONArray("RoutingTypes");
			int typeCount = array.length();
			
			RoutingTypes routingTypes = new RoutingTypes();
			
			for(int i = 0; i < typeCount; i++)	{
				final String infoTitle = array.getJSONObject(i).getString("InfoTitle");
				final String infoText = array.getJSONObject(i).getString("InfoText");
				final String id = array.getJSONObject(i).getString("Id");
				final boolean enabled = array.getJSONObject(i).getBoolean("Enabled");
				final String icon = array.getJSONObject(i).getString("Icon");
				
				RoutingType type = new RoutingType(id, enabled, icon, infoTitle, infoText);
				routingTypes.add(type);
			}
			
			// config stays null only when an exception is thrown, and in that case it is never
			// returned.
			config = new MapConfig(pinIconPath, infoUrl, tileserverUrl, routingTypes, mContext);
			
		} catch (ResponseHandlerException e) {
			throw new MapException(e.getLocalizedMessage(), e);
		} catch (JSONException e) {
			throw new MapException(e.getLocalizedMessage(), e);
		}
		return config;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The language is the device locale's language code when the app is multilingual,
		// otherwise it is fixed to "de". For example, an English device in a multilingual build
		// sends "en".
		params.put("experience", mContext.getString(R.string.experience));
		params.put("language", (AppConfig.getInstance(mContext).isMehrsprachig()) 
				? Locale.getDefault().getLanguage() : "de");
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.CONFIG;
	}

	@Override
	public MapConfig onException(Throwable ex, Context applicationContext) {
		// A failed request gives null, so the caller gets no config.
		return null;
	}

}
