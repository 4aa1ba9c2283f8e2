/*
 * Describes one map marker, either a single place or a cluster of pinCount places, with its
 * coordinates, main category, and an optional icon URL, hash key and POI category id. Each of the
 * three constructors fills a different subset, and location and zoom level are set only
 * afterwards. getPinUrl derives an icon URL when none was given, and getCategory builds on it, so
 * both read AppContext and MapConfig when called.
 */
package de.selnora.android.map;

import android.text.TextUtils;

import de.selnora.android.AppContext;
import de.selnora.android.MainCategories;
import de.selnora.android.caching.CachingUtils;

import java.io.Serializable;
import java.util.List;

public class MapPin implements Serializable {

    private static final long serialVersionUID = 1005623026843328388L;
    private List<MapLatLong> mapLatLong = null;
    private MapLatLong        location    = null;
    private MainCategories    mainCategory   = null;
    private int               pinCount = 0;
    private boolean           isSinglePin = false;
    private float             zoomLevel = 0f;
    private String            hashKey = null;
    private String            pinUrl = null;
    private int poiCategoryId = 0;

    public MapPin(List<MapLatLong> mapLatLong, String category, int pinCount, boolean isSinglePin, String pinUrl, String hashKey) {
        super();
        this.setMapLatLong(mapLatLong);
        this.setMainCategory(MainCategories.fromContentID(category));
        this.setPinCount(pinCount);
        this.setSinglePin(isSinglePin);
        this.setPinUrl(pinUrl);
        this.setHashKey(hashKey);
    }
    
    /**
     * Leaves pinUrl null, so getPinUrl derives the icon from the category and pin count.
     */
    public MapPin(List<MapLatLong> mapLatLong, String category, int pinCount, boolean isSinglePin, String hashKey) {
        super();
        this.setMapLatLong(mapLatLong);
        this.setMainCategory(MainCategories.fromContentID(category));
        this.setPinCount(pinCount);
        this.setSinglePin(isSinglePin);        
        this.setHashKey(hashKey);
    }
    
    /**
     * Sets the POI category id, which is used to look up a category name and pin image for POI
     * pins; no hash key or URL is set.
     */
    public MapPin(List<MapLatLong> mapLatLong, String category, int pinCount, boolean isSinglePin, int poiCategoryId) {
        super();
        this.setMapLatLong(mapLatLong);
        this.setMainCategory(MainCategories.fromContentID(category));
        this.setPinCount(pinCount);
        this.setSinglePin(isSinglePin);        
        this.setPoiCategoryId(poiCategoryId);
    }

    public List<MapLatLong> getMapLatLong() {
        return mapLatLong;
    }

    public void setMapLatLong(List<MapLatLong> mapLatLong) {
        this.mapLatLong = mapLatLong;
    }

    public MapLatLong getLocation() {
        return location;
    }

    public void setLocation(MapLatLong location) {
        this.location = location;
    }

    /**
     * For POI pins, once AppContext.poiCategories is loaded, returns the name of the category at
     * poiCategoryId; otherwise returns CachingUtils.generateHash applied to getPinUrl.
     */
    public String getCategory() {
        if(this.getMainCategory().equals(MainCategories.POI) && AppContext.poiCategories != null){
            return AppContext.poiCategories.get(this.poiCategoryId).getName();
        }else{
            return CachingUtils.generateHash(this.getPinUrl());
        }        
    }

    public MainCategories getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(MainCategories mainCategory) {
        this.mainCategory = mainCategory;
    }

    public int getPinCount() {
        return pinCount;
    }

    public void setPinCount(int pinCount) {
        this.pinCount = pinCount;
    }

    public boolean isSinglePin() {
        return isSinglePin;
    }

    public void setSinglePin(boolean isSinglePin) {
        this.isSinglePin = isSinglePin;
    }

    public void setPinUrl(String pinUrl) {
        this.pinUrl = pinUrl;
    }
    
    public String getPinUrl() {
        String url = this.pinUrl;
        // An explicit non-empty pinUrl is returned as is; derivation happens only when it is null
        // or empty.
        if(TextUtils.isEmpty(url)){
            // A POI pin that is not a cluster (pinCount below 2) uses its category's pin image,
            // provided the categories are loaded.
            if(AppContext.poiCategories != null && this.pinCount < 2 && this.mainCategory.equals(MainCategories.POI) && TextUtils.isEmpty(url)){
                url = AppContext.poiCategories.get(this.poiCategoryId).getPinImage();
            }else{
                // Without a constructed MapConfig no URL is derived, and the null or empty value
                // is returned.
                if (MapConfig.getCurrentConfig() != null) {
                    String path = MapConfig.getCurrentConfig().getPinIconPath();
                    // The file name uses the category ordinal plus one: ordinal 2 with pinCount 5
                    // gives pin3.png, and with pinCount 1 gives pin3_icon.png, appended to the pin
                    // icon path.
                    int cat = this.getMainCategory().ordinal()+1;
                    if (this.pinCount > 1) {
                        url = path + "pin" + cat + ".png";
                    } else {
                        url = path + "pin" + cat + "_icon" + ".png";
                    }
                }
            }
            
        }
        return url;
    }
    
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
    
    public float getZoomLevel() {
        return zoomLevel;
    }
    
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }
    
    public String getHashKey() {
        return hashKey;
    }

    private void setPoiCategoryId(int poiCategoryId) {
        this.poiCategoryId = poiCategoryId;
    }

}
