/*
 * Keeps the singleton list of map styles and tracks which style, and which of its overlays, are
 * active. Subclasses fill the list in init. The constructor then restores the last saved selection
 * from the JSON held in SharedSettings. The toggle methods change the selection, and saveMapStyle
 * persists it and raises a static flag that hasStyleChanged reads once.
 */
package de.selnora.android.mapstyle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import de.selnora.android.AppClassLoader;
import de.selnora.android.SharedSettings;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapStyles {


	private static MapStyles mMapStyles;
	private ArrayList<MapStyle> mListMapStyles = new ArrayList<MapStyle>();


    private Context mContext;
	/**
	 * Static, so it outlives reset() and is shared by all instances.
	 */
	private static boolean mStyleChanged;



	public MapStyles(Context ctx) {
        mContext = ctx;

		// init must run first, because restoreMapStyle matches saved keys against the list that
		// init fills.
		init();
		restoreMapStyle();
	}

	public static MapStyles get(Context ctx) {
		// An Activity is replaced by its application context before the singleton keeps it.
		if(ctx instanceof Activity)
			ctx = ((Activity)ctx).getApplicationContext();
		if(mMapStyles == null) {
			AppClassLoader<MapStyles> loader = new AppClassLoader<MapStyles>(ctx, MapStyles.class);
			mMapStyles = loader.createInstance(ctx);
		}
		return mMapStyles;
	}

	public static void reset() {
		mMapStyles = null;
	}

	/**
	 * Füllt in Unterklassen die Liste der MapStyles und ihrer Overlays.
	 */
	public void init() {}

    public List<MapStyle> getStyles() {
        return mListMapStyles;
    }

	public MapStyle getStyleByKey(String mapKey) {
		for(MapStyle style: mListMapStyles) {
			if(style.getKey().equals(mapKey))
				return style;
		}
		return null;
	}

	public void addStyles(MapStyle... styles) {
		for(MapStyle s : styles)
			mListMapStyles.add(s);
	}

	public MapStyles toggleStyle(MapStyle style) {
		// Clears every style first. If no style has the given key, none stays active and
		// getActivateStyle falls back to the first one.
		resetAllStyles();
		for(MapStyle s : mListMapStyles) {
			if(s.getKey().equals(style.getKey()))
				s.setActivated(true);
		}
		return this;
	}

	public MapStyles toggleStyle(int pos) {
		if(pos < mListMapStyles.size()) {
			resetAllStyles();
			mListMapStyles.get(pos).setActivated(true);
		}
		return this;
	}

	public MapStyles toggleOverlay(MapStyle style, MapStyleOverlay overlay) {
		MapStyle ms = null;
		for(MapStyle s : mListMapStyles) {
			if(s.getKey().equals(style.getKey()))
				ms = s;
		}
		if(ms != null) {
			for(MapStyleOverlay o : ms.getOverlays()) {
				if(o.getKey().equals(overlay.getKey()))
					o.setActivated(!o.isActivated());
			}
		}
		return this;
	}

	public MapStyles toggleOverlay(int posStyle, int posOverlay) {
		if(posStyle < mListMapStyles.size() && posOverlay < mListMapStyles.get(posStyle).getOverlays().size()) {
			MapStyleOverlay overlay = mListMapStyles.get(posStyle).getOverlays().get(posOverlay);
			overlay.setActivated(!overlay.isActivated());
		}
		return this;
	}

	public MapStyle getActivateStyle() {
		for(MapStyle style: mListMapStyles)
			if(style.isActivated())
				return style;

		// When no style is active, the first style is returned; an empty list throws
		// IndexOutOfBoundsException.
		return mListMapStyles.get(0);
	}

	public int getActivateIndex() {
		return mListMapStyles.indexOf(getActivateStyle());
	}

	public void resetAllStyles() {
		for(MapStyle style : mListMapStyles)
			style.setActivated(false);
	}

	public void saveMapStyle() {
		SettingUtils.setMapStyle(getActivateStyle(), mContext);
		mStyleChanged = true;
	}

	public boolean hasStyleChanged() {
		// Read-and-clear: after a saveMapStyle call, only the first check returns true.
		if(mStyleChanged) {
			mStyleChanged = false;
			return true;
		}
		return false;
	}

	private void restoreMapStyle() {
		String styleJson = SharedSettings.getInstance(mContext).getMapStyle();
		if(styleJson == null || TextUtils.isEmpty(styleJson))
			return;

		try {
			JSONObject obj = new JSONObject(styleJson);

			// The reset happens only after the JSON parses, so malformed text leaves the init
			// defaults untouched.
			resetAllStyles();

			String key = obj.optString("mKey");
			for(MapStyle style: mListMapStyles) {
				if(style.getKey().equals(key))
					style.setActivated(true);
			}

			JSONArray objOverlays = obj.optJSONArray("mOverlays");

			// Saved overlays are applied to whichever style is now active, and overlays missing
			// from the array keep their current state. A JSONException ends the restore with
			// whatever was applied up to that point.
			for(int i=0; i < objOverlays.length(); i++) {
				JSONObject objOver = objOverlays.getJSONObject(i);

				String overlayKey = objOver.optString("mKey");
				for(MapStyleOverlay overlay : getActivateStyle().getOverlays()) {
					if(overlay.getKey().equals(overlayKey))
						overlay.setActivated(objOver.optBoolean("mActivated"));
				}
			}

		} catch(JSONException e) {

        }
	}
}
