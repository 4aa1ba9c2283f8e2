/*
 * Keeps one lazily created, process-wide instance that pairs the layout's ElevationView with its
 * ElevationLoader. Either init variant wires the two only when the view exists and the app config
 * allows elevation, and otherwise hides the view. Until init succeeds, getLoader returns null and
 * updateElevation does nothing.
 */
package de.selnora.android.map.elevation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;

import de.selnora.android.AppConfig;
import de.selnora.android.R;

import java.util.ArrayList;

public class ElevationManager {

	private static ElevationManager manager = null;
	
	private ElevationView eleView = null;
	private ElevationLoader loader = null;
	private boolean isInit = false;
	private Context context = null;
	
	public ElevationManager(final Context appContext) {
		context = appContext;
	}
	
	/**
	 * The context from the first call is kept; contexts passed in later calls are ignored.
	 */
	public static ElevationManager getInstance(final Context appContext) {
		if (manager == null)
			manager = new ElevationManager(appContext);
		return manager;
	}
	
	public boolean IsInit() {
		return isInit;
	}
	
	public ElevationView getView() {
		return eleView;
	}
	
	public ElevationLoader getLoader() {
		return loader;
	}
	
	public void init(Activity ecMapsActivity) {

		View eView = ecMapsActivity.findViewById(R.id.evilationView);
		
		// initialize elevation view, if present in layout (land-view usually) and allowed
		if (eView != null && AppConfig.getInstance(context).isElevationViewAllowed()) {
			eleView = (ElevationView) eView;
			loader = new ElevationLoader(context, eleView);
			isInit = true;
		} else if (eView != null) {
			eView.setVisibility(View.GONE);
		}
	}

    public void init(ElevationView eView, int fixOffset) {

        // initialize elevation view, if present in layout (land-view usually) and allowed
        if (eView != null && AppConfig.getInstance(context).isElevationViewAllowed()) {
            eView.setFixOffset(fixOffset);
            loader = new ElevationLoader(context, eView);
            eleView = eView;
            isInit = true;
        } else if (eView != null) {
            eView.setVisibility(View.GONE);
        }
    }

    /**
     * Points are loaded first and the bounds set second. setMapBounds redraws at once against the
     * path the previous task stored, and the new path gets highlighted once its picture arrives.
     */
    public void updateElevation(final ArrayList<ILatLng> points, BoundingBox bounds) {

		if (points != null && loader != null)
			loader.loadPoints(points);

		if (loader != null)
			loader.setMapBounds(bounds);
	}
}
