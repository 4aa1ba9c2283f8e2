/*
 * Callback through which a listener is handed the newly chosen MapStyle.
 */
package de.selnora.android.listener;

import de.selnora.android.mapstyle.MapStyle;

public interface MapStyleChangedListener {

	public void onMapStyleChanged(MapStyle style);
}
