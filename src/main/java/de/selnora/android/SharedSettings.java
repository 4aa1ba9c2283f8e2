/*
 * Keeps a registry of typed app settings, each a preference key with a default value, and reads
 * and writes them through an Android SharedPreferences file named after the app id. The
 * constructor registers every default via createSettings. Then getValue picks the preferences
 * getter from the default's runtime type, and setValue picks the putter from the value's runtime
 * type and commits. resetToDefaults writes the registered defaults back, except for a fixed set of
 * keys. The named accessors wrap those generic calls, and getIgnoreList turns the enabled pin-type
 * bitmask into category codes.
 */
package de.selnora.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharedSettings {
	
	// Setting
	public static final String GOOGLE_ANALYTICS = "googleAnalytics";
	private static final String AUDIO_ALERT = "audioAlert";
	private static final String ENABLED_PIN_TYPES = "enabledPinTypes";
	private static final String SEARCH = "search";
	private static final String HIDDEN_SEARCH = "hiddenSearch";
	private static final String CURRENT_TOUR_STRING = "currentTourString";
	private static final String RESIST_TOUR_STRING = "resistTourString";
	private static final String MAP_STYLE = "mapStyle";
	private static final String MAP_CENTER_ZOOM = "mapCenterZoom";
	private static final String MERKLIST_DATA = "merklistData";
	private static final String MAPDOWNLOAD_QUEUE = "mapDownloadQueue";
	private static final String MAPDOWNLOAD_WIFI_PAUSE = "mapDownloadWifiPause";
	private static final String MAPDOWNLOAD_RUNNING = "mapDownloadRunning";
	private static final String MAP_BOUNDING_BOX = "mapBoundingBox";
	private static final String ROUTING_WAYPOINTS = "routingWaypoints";
	private static final String MAP_THEMA_FILTER = "mapThemaFilter";
	private static final String VERSION_CODE = "versionCode";
	private static final String ROUTING_RESULT = "routingResult";
	private static final String APPROACH_ACTIVATED = "approachActivated";
    private static final String SECTOR_ELAPSED_TIMES = "sectorElapsedTime";
    private static final String SECTOR_INFO_SHOWN = "sectorInfoShown";
    private static final String KOMPASS_PURCHASES = "kompassPurchases";
    private static final String KOMPASS_NO_PLAY_SERVICE_MSG = "kompassNoPlayServiceMsg";
    private static final String KOMPASS_LIVETRACKING_NAME = "kompassLiveTrackingName";
    private static final String KOMPASS_HELP_SHOWN = "kompassHelpShown";
    private static final String KOMPASS_TELEKOM_SHOWN = "kompassTelekomShown";
    private static final String KOMPASS_TIME_ELLAPSED_SHOWN = "kompassTimeEllapsedShown";
    private static final String GOOGLE_ACCOUNTINFORMATION = "google_accountinformation";
	
	/**
	 * Maps each preference key to its setting. getValue and setValue look keys up here, so a key
	 * that was never registered gives null and the following getDefault or getKey call throws a
	 * NullPointerException.
	 */
	private Map<String, ISharedSetting<?>> availableSettings = new HashMap<String, ISharedSetting<?>>();
	public Context context;
	/**
	 * Cached by getInstance. Once it is set, later getInstance calls return it and ignore the
	 * context they pass.
	 */
	private static SharedSettings settings = null; 
	
	public static SharedSettings getInstance(Context context){
		if(settings == null){
			settings = new SharedSettings(context);
		}
		return settings;
	}
	
	
	/**
	 * Callable directly as well. Such instances do not replace the cached one, but they open the
	 * same preferences file and so see the same stored values.
	 */
	public SharedSettings(Context context){
		this.context = context;
		createSettings();
	}

	/**
	 * The runtime type of each default fixes how its key is stored. For example, ENABLED_PIN_TYPES
	 * has an Integer default, so it is read with getInt and written with putInt. Registering the
	 * same key twice keeps only the later setting.
	 */
	public void createSettings(){
		IMapDefaults defaults = MapDefaults.getInstance(context);
		// This default is taken from FilterManager when the instance is built, not on each read.
		createSetting(new SharedSetting<Integer>(ENABLED_PIN_TYPES, FilterManager.get(context).getDefMainCategories()));
		createSetting(new SharedSetting<Boolean>(MAPDOWNLOAD_WIFI_PAUSE, true));
		createSetting(new SharedSetting<String>(SEARCH, ""));
		// The default hidden search is the Gson JSON form of the default filter object.
		createSetting(new SharedSetting<String>(HIDDEN_SEARCH, new Gson().toJson(FilterManager.get(context).getDefFilter())));
		createSetting(new SharedSetting<String>(CURRENT_TOUR_STRING, ""));
		createSetting(new SharedSetting<String>(RESIST_TOUR_STRING, ""));
		createSetting(new SharedSetting<String>(MAP_STYLE, ""));
		createSetting(new SharedSetting<String>(MAP_CENTER_ZOOM, defaults.getDefaultCenterZoom()));
		createSetting(new SharedSetting<String>(MERKLIST_DATA, ""));
		createSetting(new SharedSetting<String>(MAPDOWNLOAD_QUEUE, ""));
		createSetting(new SharedSetting<Boolean>(MAPDOWNLOAD_RUNNING, false));
		createSetting(new SharedSetting<String>(MAP_BOUNDING_BOX, ""));
		createSetting(new SharedSetting<String>(ROUTING_WAYPOINTS, ""));
		createSetting(new SharedSetting<String>(MAP_THEMA_FILTER, ""));
		createSetting(new SharedSetting<Integer>(VERSION_CODE, 0));
		createSetting(new SharedSetting<String>(ROUTING_RESULT, ""));
		createSetting(new SharedSetting<Boolean>(APPROACH_ACTIVATED, true));
		createSetting(new SharedSetting<Boolean>(AUDIO_ALERT, false));
		createSetting(new SharedSetting<Boolean>(GOOGLE_ANALYTICS, false));
		createSetting(new SharedSetting<String>(SECTOR_ELAPSED_TIMES, ""));
		createSetting(new SharedSetting<Boolean>(SECTOR_INFO_SHOWN, false));
		createSetting(new SharedSetting<String>(KOMPASS_PURCHASES, ""));
		createSetting(new SharedSetting<Boolean>(KOMPASS_NO_PLAY_SERVICE_MSG, false));
		createSetting(new SharedSetting<String>(KOMPASS_LIVETRACKING_NAME, ""));
		createSetting(new SharedSetting<Boolean>(KOMPASS_HELP_SHOWN, false));
		createSetting(new SharedSetting<Boolean>(KOMPASS_TELEKOM_SHOWN, false));
		createSetting(new SharedSetting<Boolean>(KOMPASS_TIME_ELLAPSED_SHOWN, false));
		createSetting(new SharedSetting<String>(GOOGLE_ACCOUNTINFORMATION, ""));
	}
	
	/**
	 * The file name comes from AppConfig's app id and is looked up on every call instead of being
	 * stored.
	 */
	private SharedPreferences getSharedPreferences(){
		return context.getSharedPreferences(AppConfig.getInstance(context).getAppId(), Context.MODE_PRIVATE);
	}
	
	public <T> void createSetting(ISharedSetting<T> setting){
		availableSettings.put(setting.getKey(), setting);
	}
	
	@SuppressWarnings("unchecked")
	private <T> ISharedSetting<T> getSetting(String key){
		// The cast is unchecked. If the caller asks for the wrong type, the ClassCastException
		// appears where the result is assigned or unboxed, not here.
		return (ISharedSetting<T>)availableSettings.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key){
		ISharedSetting<T> setting = getSetting(key);
		// Dispatches on the default's runtime type. A null default, or a type outside these five,
		// is returned as is without reading preferences. For SEARCH the default is "", so a stored
		// string is returned when present and "" otherwise.
		T val = setting.getDefault();
		if(val instanceof String){
			val = (T)getSharedPreferences().getString(key, (String)val);
		}
		else if(val instanceof Boolean){
			val = (T)((Boolean)getSharedPreferences().getBoolean(key, (Boolean)val));
		}
		else if(val instanceof Integer){
			val = (T)((Integer)getSharedPreferences().getInt(key, (Integer)val));
		}
		else if(val instanceof Float){
			val = (T)((Float)getSharedPreferences().getFloat(key, (Float)val));
		}
		else if(val instanceof Long){
			val = (T)((Long)getSharedPreferences().getLong(key, (Long)val));
		}
		return val;
	}
	
	@SuppressWarnings("unchecked")
	private <T> void setValue(SharedPreferences.Editor editor, String key, T value){
		ISharedSetting<T> setting = getSetting(key);
		// Dispatches on the value's runtime type, not on the registered default. A null value, or
		// any other type, adds nothing to the editor, so the stored value stays unchanged.
		if(value instanceof String){
			editor.putString(setting.getKey(), (String)value);
		}
		else if(value instanceof Boolean){
			editor.putBoolean(setting.getKey(), (Boolean)value);
		}
		else if(value instanceof Integer){
			editor.putInt(setting.getKey(), (Integer)value);
		}
		else if(value instanceof Float){
			editor.putFloat(setting.getKey(), (Float)value);
		}
		else if(value instanceof Long){
			editor.putLong(setting.getKey(), (Long)value);
		}
	}
	
	public <T> void setValue(String key, T value){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		setValue(editor, key, value);
		// commit writes to storage synchronously before returning. Its success result is ignored.
		editor.commit();
	}
	
	public void resetToDefaults(){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// All defaults go through one editor and a single commit at the end, so they are stored
		// together.
		for(ISharedSetting<?> setting : availableSettings.values()){
			boolean saveValue = true;
			// Keys are compared by reference. The exclusions match because the settings were
			// registered with these same String constants.
			if(setting.getKey() == MERKLIST_DATA){
				saveValue = false;
			}
			else if(setting.getKey() == ROUTING_RESULT){
				saveValue = false;
			}
			else if(setting.getKey() == APPROACH_ACTIVATED){
				saveValue = false;
			}
			else if(setting.getKey() == GOOGLE_ANALYTICS){
				saveValue = false;
			}
			else if(setting.getKey() == SECTOR_ELAPSED_TIMES){
				saveValue = false;
			}
			
			// The five keys above keep their stored values. Every other registered key gets its
			// default written back.
			if(saveValue == true){
				setValue(editor, setting.getKey(), setting.getDefault());	
			}
		}
		editor.commit();
	}
	
	/**
	 * Pin Types
	 */
	public int getEnabledPinTypes() {
		// The stored Integer is unboxed to int here.
		return getValue(ENABLED_PIN_TYPES);
	}

	public void setEnabledPinTypes(int enabledPinTypes) {
		setValue(ENABLED_PIN_TYPES, enabledPinTypes);
	}
	
	/**
	 * Search / Hidden Search
	 */

	public String getSearch() {
		return getValue(SEARCH);
	}

	public void setSearch(String search) {
		setValue(SEARCH, search);
	}
	
	public String getHiddenSearch() {
		return getValue(HIDDEN_SEARCH);
	}

	public void setHiddenSearch(String hiddenSearch) {
		setValue(HIDDEN_SEARCH, hiddenSearch);
	}
	
	/**
	 * Joins the user search and the hidden filter with a single space only when both are
	 * non-empty. Search "abc" with hidden "x" gives "abc x", while an empty search with hidden "x"
	 * gives "x".
	 */
	public String getPinFilter(){
		StringBuilder filter = new StringBuilder();
		String search = getSearch();
		filter.append(search);
		// The hidden part is built from SettingUtils' hidden search through
		// FilterManager.makeSearch, not from the raw string of getHiddenSearch.
		String hidden = FilterManager.makeSearch(SettingUtils.getHiddenSearch(context));
		if(!TextUtils.isEmpty(hidden)){
			if(!TextUtils.isEmpty(search)){
				filter.append(" ");
			}
			filter.append(hidden);
		}
		return filter.toString();
	}

	/**
	 * Enabled Pins
	 */
	public String getIgnoreListString(){
		// Appends ";" after every code. A list of "1" and "3" gives "1;3;", and an empty list
		// gives "".
		StringBuilder str = new StringBuilder();
		for(String ignoredPin : getIgnoreList()){
			str.append(ignoredPin);
			str.append(";");
		}
		return str.toString();
	}
	
	public ArrayList<String> getIgnoreList(){
		int pinTypes = getEnabledPinTypes();
		ArrayList<String> listIgnorePins = new ArrayList<String>();
		// Search Categories
		if(MainCategories.All.getId() != pinTypes){
			if((MainCategories.Hotel.getId()&pinTypes) == 0){
				listIgnorePins.add("1");
			}
			if((MainCategories.Event.getId()&pinTypes) == 0){
				listIgnorePins.add("2");
			}
			if((MainCategories.Gastro.getId()&pinTypes) == 0){
				listIgnorePins.add("3");
			}
			if((MainCategories.Tour.getId()&pinTypes) == 0){
				listIgnorePins.add("4");
			}
			if((MainCategories.POI.getId()&pinTypes) == 0){
				listIgnorePins.add("5");
			}
		}
		return listIgnorePins;
	}

	/**
	 * Tours
	 */
	public String getCurrentTourString() {
		// Stored as an opaque string with "" as the default. Nothing here parses it.
		return getValue(CURRENT_TOUR_STRING);
	}

	public void setCurrentTourString(String currentTourString) {
		setValue(CURRENT_TOUR_STRING, currentTourString);
	}
	
	public String getResistTourString() {
		return getValue(RESIST_TOUR_STRING);
	}

	public void setResistTourString(String resistTourString) {
		setValue(RESIST_TOUR_STRING, resistTourString);
	}
	
	/**
	 * MapStyle
	 */
	public String getMapStyle() {
		return getValue(MAP_STYLE);
	}

	public void setMapStyle(String mapStyle) {
		setValue(MAP_STYLE, mapStyle);
	}

	/**
	 * MapCenter & Zoom
	 */
	public String getMapCenterZoom() {
		return getValue(MAP_CENTER_ZOOM);
	}

	public void setMapCenterZoom(String mapCenterZoom) {
		setValue(MAP_CENTER_ZOOM, mapCenterZoom);
	}

	/**
	 * RoutingWaypoints
	 */
	public void setRoutingWaypoints(String waypoints){
		setValue(ROUTING_WAYPOINTS, waypoints);
	}
	
	public String getRoutingWaypoints(){
		return getValue(ROUTING_WAYPOINTS);
	}
	
	/**
	 * Routing Result
	 */
	public void setRoutingResult(String routingResult){
		setValue(ROUTING_RESULT, routingResult);
	}
	
	public String getRoutingResult(){
		return getValue(ROUTING_RESULT);
	}

	/**
	 * Merklist Data
	 */

	public void setMerklistData(String data){
		setValue(MERKLIST_DATA, data);
	}
	
	public String getMerklistData(){
		return getValue(MERKLIST_DATA);
	}
	
	/**
	 * MapDownloads
	 */
	
	public void setMapDownloadQueue(String data){
		setValue(MAPDOWNLOAD_QUEUE, data);
	}
	
	public String getMapDownloadQueue(){
		return getValue(MAPDOWNLOAD_QUEUE);
	}
	
	public void setMapDownloadWifiPause(boolean wifiPause){
		setValue(MAPDOWNLOAD_WIFI_PAUSE, wifiPause);
	}
	
	public boolean getMapDownloadWifiPause(){
		// The stored Boolean is unboxed. The default is true, so a fresh install reports pausing
		// as on.
		return getValue(MAPDOWNLOAD_WIFI_PAUSE);
	}
	
	public void setMapDownloadRunning(boolean running){
		setValue(MAPDOWNLOAD_RUNNING, running);
	}
	
	public boolean getMapDownloadRunning(){
		// The default is false. resetToDefaults writes false back, whatever the current download
		// state is.
		return getValue(MAPDOWNLOAD_RUNNING);
	}
	
	/**
	 * Bounding Box Points
	 */
	public void setMapBoundingBoxPoints(String points){
		setValue(MAP_BOUNDING_BOX, points);
	}
	/**
	 * Bounding Box Points
	 */
	public String getMapBoundingBoxPoints(){
		return getValue(MAP_BOUNDING_BOX);
	}
	
	/**
	 * Thema Filter
	 */
	public void setMapThemaFilter(String filter){
		setValue(MAP_THEMA_FILTER, filter);
	}
	/**
	 * Thema Filter
	 */
	public String getMapThemaFilter(){
		return getValue(MAP_THEMA_FILTER);
	}
	
	/**
	 * Version Code
	 */
	public void setVersionCode(Integer versionCode){
		// Takes an Integer, and a null argument writes nothing because setValue's type checks all
		// fail.
		setValue(VERSION_CODE, versionCode);
	}
	/**
	 * Version Code
	 */
	public int getVersionCode(){
		// The default is 0 until some value has been stored.
		return getValue(VERSION_CODE);
	}
	
	public boolean isApproachActivated() {
		// Defaults to true. resetToDefaults leaves this key untouched.
		return getValue(APPROACH_ACTIVATED);
	}

	public void setApproachActivated(boolean bool) {
		setValue(APPROACH_ACTIVATED, bool);
	}
	
	public boolean isAudioAlertShown() {
		return getValue(AUDIO_ALERT);
	}

	public void setAudioAlertShown(boolean bool) {
		setValue(AUDIO_ALERT, bool);
	}
	
	/**
	 * Stores the flag, then passes the same value to the analytics instance's opt-out, so true
	 * means opted out.
	 */
	public void setGoogleAnalyticsOptAut(boolean value){
		setValue(GOOGLE_ANALYTICS, value);
		ApplicationForReporter.getGaInstance().setAppOptOut(value);
	}
	
	public boolean getGoogleAnalyticsOptAut(){
		return getValue(GOOGLE_ANALYTICS);
	}
	
	public String getSectorElapsedTimes(){
		// Kept across resetToDefaults, along with the merklist data, the routing result, the
		// approach flag and the analytics flag.
		return getValue(SECTOR_ELAPSED_TIMES);
	}
	
	public void setSectorElapsedTimes(String values){
		setValue(SECTOR_ELAPSED_TIMES, values);
	}

    public boolean getSectorInfoShown() {
        return getValue(SECTOR_INFO_SHOWN);
    }

    public void setSectorInfoShown(boolean value){
        setValue(SECTOR_INFO_SHOWN, value);
    }

    public String getPurchases() {
        // Purchases are kept as a single string, "" when nothing is stored.
        return getValue(KOMPASS_PURCHASES);
    }

    public void setPurchases(String value){
        setValue(KOMPASS_PURCHASES, value);
    }

    public boolean isMsgNoPlayServiceShown() {
        return getValue(KOMPASS_NO_PLAY_SERVICE_MSG);
    }

    public void setMsgNoPlayServiceShown(boolean value){
        setValue(KOMPASS_NO_PLAY_SERVICE_MSG, value);
    }

    public String getLiveTrackingName() {
        // Returns "" until a name is set. resetToDefaults clears it back to "".
        return getValue(KOMPASS_LIVETRACKING_NAME);
    }

    public void setLiveTrackingName(String value){
        setValue(KOMPASS_LIVETRACKING_NAME, value);
    }

    public boolean isKompassHelpShown() {
        return getValue(KOMPASS_HELP_SHOWN);
    }

    public void setIsKompassHelpShown(boolean value){
        // Each of these shown flags defaults to false, and resetToDefaults sets it back to false.
        setValue(KOMPASS_HELP_SHOWN, value);
    }
    public boolean isKompassTelekomShown() {
        return getValue(KOMPASS_TELEKOM_SHOWN);
    }

    public void setIsKompassTelekomShown(boolean value){
        setValue(KOMPASS_TELEKOM_SHOWN, value);
    }
    public boolean isTimeEllapsedShown() {
        return getValue(KOMPASS_TIME_ELLAPSED_SHOWN);
    }

    public void setTimeEllapsedShown(boolean value){
        setValue(KOMPASS_TIME_ELLAPSED_SHOWN, value);
    }

    public String getGoogleAccountInformation()
    {
        // Stored as a plain string in the same preferences file, with "" as the default.
        return getValue(GOOGLE_ACCOUNTINFORMATION);
    }

    public void setGoogleAccountInformation(String value)
    {
        setValue(GOOGLE_ACCOUNTINFORMATION, value);
    }

    /**
     * Inner class pairing a key with its default. It has no setters, so both stay as constructed,
     * and the default's type decides the storage type used by getValue and setValue.
     */
    public class SharedSetting<T> implements ISharedSetting<T> {
		
		private T defaultValue;
		private String key;
		
		public SharedSetting(String key, T defaultValue){
			this.key = key;
			this.defaultValue = defaultValue;
		}
		
		public T getDefault() {
			return defaultValue;
		}

		public String getKey() {
			return this.key;
		}
	}
	
	/**
	 * Contract for registry entries. getKey serves as both the map key and the preferences key,
	 * and getDefault supplies the fallback value and, through its runtime type, the storage type.
	 */
	public interface ISharedSetting<T>{
		public T getDefault();
		public String getKey();
	}
}
