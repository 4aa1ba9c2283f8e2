/*
 * Supplies map resources from one shared instance bound to the first Context it receives: bitmaps
 * for single pins, clusters and routing markers, and the tile source for the map view. setMapStyle
 * builds two tile layers and installs them on the view: a local MBTiles cache and, once MapConfig
 * is initialised, an online tile service layer. The swap flag sets their order. reset drops the
 * shared instance and ClusterPinProcessor's state, so the next getInstance starts afresh.
 */
package de.selnora.android.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.Projection;

import de.selnora.android.R;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyleOverlay;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.offlinemaps.TileCacheOpenHelper;
import de.selnora.android.util.Utils;
import de.selnora.android.view.ClusterPinProcessor;

import java.util.ArrayList;
import java.util.List;

public class MapResources {
    // The Current Object

    private static MapResources resources = null;
    private Context             mContext  = null;

    private boolean             mSwap           = false;
    private MapStyle            currentMapStyle = null;

    public MapResources(Context context) {
        super();
        this.mContext = context;
        this.currentMapStyle = MapStyles.get(context).getActivateStyle();
    }

    public static void reset() {
        MapResources.resources = null;
        ClusterPinProcessor.reset();
    }

    public static MapResources getInstance(Context context) {
        if (MapResources.resources == null) {
            MapResources.resources = new MapResources(context);
        }
        return MapResources.resources;
    }

    public Bitmap getClusterResource(MapPin place) {
        return ClusterPinProcessor.newInstance(this.mContext).getPin(place);
    }

    /**
     * Asks MerklistManager whether the pin's hash key is already added and passes that flag, with
     * the pin URL and main category, to CachingManager for a Pin-type bitmap.
     */
    public Bitmap getResizedPin(MapPin place) {
        boolean isAlreadyAdded = MerklistManager.getInstance(this.mContext).isAlreadyAdded(place.getHashKey());
        return CachingManager.getInstance(this.mContext).getBitmap(place.getPinUrl(), CachingTypes.Pin, isAlreadyAdded, place.getMainCategory());
    }

    public Bitmap getRoutingMarker(char marker) {
        return ClusterPinProcessor.newInstance(this.mContext).getRoutingMarker(marker);
    }

    /**
     * When true, setMapStyle puts the online layer at index 0 and the offline layer at index 1; by
     * default the offline layer comes first.
     */
    public void setSwapOfflineOnlineOrder(boolean swap) {
        this.mSwap = swap;
    }

    public void setMapStyle(MapStyle style, MapView mView, TileCacheOpenHelper.TileCacheOpenHelperCallback c) {
        MapStyle tempStyle;
        // A null style reapplies the current style, for example after the layer order has been
        // swapped.
        if (style == null) {
            tempStyle = this.currentMapStyle;
        } else {
            tempStyle = style;
        }
        ITileLayer[] layers = new ITileLayer[2];
        // The tile cache database is opened writable to get its file path for the MBTiles layer;
        // the callback is attached and the helper is closed before the layers are installed.
        TileCacheOpenHelper tileCache = new TileCacheOpenHelper(this.mContext, Utils.StyleName(this.mContext, tempStyle));
        layers[this.mSwap ? 1 : 0] = new MBTilesLayer(tileCache.getWritableDatabase().getPath()).setAttribution(mContext.getString(R.string.copy_right))
                .setMaximumZoomLevel((float) tempStyle.getMaxZoom()).setMinimumZoomLevel((float) tempStyle.getMinZoom());
        tileCache.setCallback(c);
        tileCache.close();
        if (MapConfig.isInit()) {
            String options = "";
            List<MapStyleOverlay> overlays = new ArrayList<MapStyleOverlay>();
            for (MapStyleOverlay overlay : tempStyle.getOverlays()) {
                if (overlay.isActivated()) {
                    overlays.add(overlay);
                }
            }
            // Joins the keys of activated overlays: keys A and B give &options=A,B, while no
            // active overlay gives an empty string, so no options parameter is sent.
            for (int i = 0; i < overlays.size(); i++) {
                if (i == 0) {
                    options += "&options=";
                }
                options += overlays.get(i).getKey();
                if (i < overlays.size() - 1) {
                    options += ",";
                }
            }
            // The URL keeps {x}, {y} and {z} as placeholders for the tile layer to fill; the style
            // key goes through Utils.encode, and both layers share the style's zoom limits.
            layers[this.mSwap ? 0 : 1] = new WebSourceTileLayer(Utils.StyleName(this.mContext, tempStyle), MapConfig.getCurrentConfig().getTileServiceUrl() + "?MapStyle="
                    + Utils.encode(tempStyle.getKey()) + "&experience=" + mContext.getString(R.string.experience) + "&TileX={x}&TileY={y}&ZoomLevel={z}&UsePNG=false" + options)
                    .setAttribution(mContext.getString(R.string.copy_right)).setMaximumZoomLevel((float) tempStyle.getMaxZoom()).setMinimumZoomLevel((float) tempStyle.getMinZoom());
        }
        // The layers of mapbox 0.7.x are fixed at 256 px; the projection gets the same tile size.
        int tileSizePixels = mContext.getResources().getInteger(R.integer.mapDefault_tile_pixel);
        Projection.setTileSize(tileSizePixels);
        // The memory cache is cleared after the new source is set so tiles from the previous style
        // are not reused; the style is stored last so a later null argument reapplies it.
        mView.setTileSource(layers);
        mView.getTileProvider().clearTileMemoryCache();
        this.currentMapStyle = tempStyle;
    }

}
