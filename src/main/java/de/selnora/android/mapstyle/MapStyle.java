/*
 * Holds one selectable map style: a key, a label resource id, an activated flag, a zoom range and
 * its overlays. setOverlaysActive switches every overlay at once.
 */
package de.selnora.android.mapstyle;

import java.util.ArrayList;
import java.util.List;

public class MapStyle {

	private List<MapStyleOverlay> mOverlays;
	private String mKey;
	private int mLabel;
	private boolean mIsActivated;
	private double mMaxZoom;
	private double mMinZoom;

	public MapStyle(final String key, final int labelid, final boolean mIsActivated, final double maxZoom, final double minZoom, final MapStyleOverlay... overlays) {
		mKey = key;
		mLabel = labelid;
		this.mIsActivated = mIsActivated;

		this.mMaxZoom = maxZoom;
		this.mMinZoom = minZoom;

		// Copies the varargs into a list of its own. getOverlays hands out that live list, so
		// callers who change it change this style.
		mOverlays = new ArrayList<MapStyleOverlay>();
		for(MapStyleOverlay s : overlays)
			mOverlays.add(s);
	}

	public String getKey() {
		return mKey;
	}

	public int getLabel() {
		return mLabel;
	}

	public boolean isActivated() {
		return mIsActivated;
	}

	public void setActivated(boolean mActivated) {
		this.mIsActivated = mActivated;
	}

	public double getMaxZoom() {
		return this.mMaxZoom;
	}

	public double getMinZoom() {
		return this.mMinZoom;
	}

	public List<MapStyleOverlay> getOverlays() {
		return mOverlays;
	}

	public void setOverlaysActive(boolean active) {
		for(MapStyleOverlay o : mOverlays)
			o.setActivated(active);
	}
}
