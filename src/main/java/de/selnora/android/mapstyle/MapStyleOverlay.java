/*
 * Describes one overlay that a map style can show: its key, a label resource id and an activated
 * flag that MapStyle and MapStyles switch.
 */
package de.selnora.android.mapstyle;

public class MapStyleOverlay {

	private String mKey;
	private int mLabel;
	private boolean mActivated;

	public MapStyleOverlay(String key, int labelid, boolean activated) {
		this.mKey = key;
		this.mLabel = labelid;
		this.mActivated = activated;
	}

	public int getLabel() {
		return mLabel;
	}

	public String getKey() {
		return mKey;
	}

	public boolean isActivated() {
		return mActivated;
	}

	public void setActivated(boolean mActivated) {
		this.mActivated = mActivated;
	}

}
