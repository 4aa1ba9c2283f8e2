package de.selnora.android.offlinemaps;

import de.selnora.android.mapstyle.MapStyle;

/**
 * A tile to download: XYZ numbers with y counted from the north. The field names are the format
 * Gson stores the download queue in (SettingUtils), so they must not change. Equality is identity,
 * which MapDownloadService relies on when it removes finished tiles.
 */
public class OfflineTileInfo {

	public int x;
	public int y;
	public int zoom;
	public MapStyle mapStyle;

	public OfflineTileInfo(int x, int y, int zoom, MapStyle mapStyle) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.mapStyle = mapStyle;
	}
}
