/*
 * Converts between geographic coordinates, spherical Mercator meters, pixels and tile numbers. It
 * also encodes and decodes coordinate lists in the Google polyline format, and builds tile request
 * URLs and default map boxes. The tile chain runs lat/lon to meters, to pixels, to a TMS tile, and
 * GoogleTile then flips that tile into top-down Google numbering; tileBounds runs the chain in
 * reverse and so expects Google-numbered tiles. The conversions share tileSize, initialResolution
 * and originShift, which must stay consistent with one another. Map defaults, display size, the
 * active style and MapConfig are read from the passed Context and singletons on each call, and no
 * state is kept between calls.
 */
package de.selnora.android.util;

import android.content.Context;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.IMapDefaults;
import de.selnora.android.MapConstants;
import de.selnora.android.MapDefaults;
import de.selnora.android.R;
import de.selnora.android.map.BoundData;
import de.selnora.android.map.MapConfig;
import de.selnora.android.map.MapLatLong;
import de.selnora.android.map.MeterData;
import de.selnora.android.map.PixelData;
import de.selnora.android.map.TileData;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyleOverlay;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.offlinemaps.OfflineTileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Map utility class.
 * <p/>
 */

public class MapUtils {
    /*
    Size of 1 tile in pixels. Tiles are squares, so tileWidth = tileHeight = tileSize
    */
    private static int tileSize = 256;

    /*
    Initial resolution in [m / pixel]
    Changing the tile size also affects this value because the formula is:
    initialResolution = 2 * Math.PI * EarthRadius / tileSize;
    where EarthRadius = 6378137
     */
    private static double initialResolution = 156543.03392804062;
    /*
    Half the earth's circumference in [m]
    The formula is:
    originShift = 2 * Math.PI * EarthRadius / 2.0;
    where EarthRadius = 6378137
     */
    private static double originShift = 20037508.342789244;


    /**
     * Decodes a polyline that has been encoded using the Google Maps
     * polyline algorithm.
     *
     * @param encodedBounds Encoded polyline.
     * @return List of MapLatLong.
     */
    public static List<MapLatLong> decodeBounds(String encodedBounds) {
        // Each point is stored as a latitude delta then a longitude delta from the previous point,
        // starting from 0,0, and lat and lng hold the running sums in units of 1e-5 degree. The
        // input must hold complete pairs, because a string that ends mid-number makes charAt
        // throw.
        List<MapLatLong> boundList = new ArrayList<MapLatLong>();
        int index = 0, len = encodedBounds.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 yields a 6-bit group: its low 5 bits are payload, added
                // least significant first, and 0x20 marks that another group follows. For example,
                // "a@" gives 34 then 1, so result = 2 | (1 << 5) = 34.
                b = encodedBounds.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            //Flip the bits if negative
            int dlat = ((result & 1) > 0 ? ~(result >> 1) : (result >> 1));

            // The lowest bit of result carries the sign, so 34 decodes to 17, while 5 (low bit
            // set) decodes to ~2 = -3.
            lat += dlat;

            // The longitude is read the same way, so shift and result must be reset here or the
            // latitude bits would leak into it.
            shift = 0;
            result = 0;
            do {
                b = encodedBounds.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) > 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The running sums are scaled back by 1e-5, so 5212345 becomes 52.12345 degrees.
            MapLatLong mll = new MapLatLong((double) lat * 1e-5, (double) lng * 1e-5);
            boundList.add(mll);
        }
        return boundList;
    }


    /**
     * Encodes a polyline using Google's polyline algorithm
     *
     * @param points Location List to encode
     * @return String encoded bounds
     */
    public static String encodeBounds(List<MapLatLong> points) {
        // Each coordinate is floored to 1e-5 degree, and only its difference from the previous
        // point is written, latitude first. For example, 52.123456 gives 5212345 and decodes back
        // to 52.12345, so precision below 1e-5 degree is lost. Floor rounds toward negative
        // infinity, so -0.000001 becomes -1. An empty list gives an empty string.
        StringBuilder str = new StringBuilder();
        int size = points.size();
        int plat = 0;
        int plng = 0;

        for (int i = 0; i < size; i++) {
            MapLatLong latLong = points.get(i);
            int late5 = (int) Math.floor(latLong.getLatitude() * 1E5);
            int lnge5 = (int) Math.floor(latLong.getLongitude() * 1E5);

            // Writing differences rather than absolute values keeps nearby consecutive points
            // short. plat and plng must be updated after each write, or every later delta would be
            // wrong.
            str.append(encodeSignedNumber(late5 - plat));
            str.append(encodeSignedNumber(lnge5 - plng));

            plat = late5;
            plng = lnge5;
        }

        return str.toString();
    }

    /**
     * Uses the same encoding as encodeBounds but takes Mapbox ILatLng points, so its output can be
     * read back with decodeBounds.
     */
    public static String encodeLatLngBounds(List<ILatLng> points) {
        StringBuilder str = new StringBuilder();
        int size = points.size();
        int plat = 0;
        int plng = 0;

        for (int i = 0; i < size; i++) {
            ILatLng latLong = points.get(i);
            int late5 = (int) Math.floor(latLong.getLatitude() * 1E5);
            int lnge5 = (int) Math.floor(latLong.getLongitude() * 1E5);

            str.append(encodeSignedNumber(late5 - plat));
            str.append(encodeSignedNumber(lnge5 - plng));

            plat = late5;
            plng = lnge5;
        }

        return str.toString();
    }

    /**
     * Writes one number as polyline characters. For example, 17 shifts to 34, which is at least
     * 32, so (32|2)+63 gives 'a', and then 34>>5 = 1 gives '@'. Likewise, -3 shifts to -6 and
     * inverts to 5, giving the single character 'D'.
     */
    public static String encodeSignedNumber(int num) {
        StringBuilder str = new StringBuilder();

        // shift left and invert negative values so the sign ends up in the lowest bit
        int sgn_num = num << 1;
        if (num < 0) {
            sgn_num = ~sgn_num;
        }

        // emit 5-bit chunks, setting 0x20 on every chunk that is followed by another
        while (sgn_num >= 32) {
            str.append((char) ((32 | (sgn_num & 31)) + 63));
            sgn_num >>= 5;
        }

        str.append((char) (sgn_num + 63));
        return str.toString();
    }

    /**
     * Example of the chain: a point is turned into Mercator meters, then into pixels at this zoom,
     * then into a TMS tile counted from the south, and finally flipped so that y counts from the
     * north.
     */
    public static TileData latLonToTile(double aLat, double aLon, float zoom) {

        MeterData meterData = LatLonToMeters(aLat, aLon);
        PixelData pixelData = MetersToPixels(meterData.getMeterX(), meterData.getMeterY(), zoom);
        TileData tileData = PixelsToTile(pixelData.getPixelX(), pixelData.getPixelY());
        tileData = GoogleTile(tileData.getTileX(), tileData.getTileY(), zoom);

        return tileData;
    }

    /**
     * Converts y to TMS so that pixel y grows northward, then turns the tile's corner pixels back
     * into degrees. The first corner is south-west and the second north-east, so BoundData
     * receives min lat, min lon, max lat, max lon. For example, at zoom 1 Google tile (0,0)
     * becomes TMS (0,1), which spans pixels 0..256 by 256..512, that is longitude -180..0 and
     * latitude 0..about 85.05.
     */
    public static BoundData tileBounds(int tx, int ty, float zoom) {
        // TMSTile changes the TileData it receives, so a fresh object is passed in here.
        TileData td = TMSTile(new TileData(tx, ty), zoom);
        tx = td.getTileX();
        ty = td.getTileY();
        MeterData minMeterData = PixelsToMeters(tx * tileSize, ty * tileSize, zoom);
        MeterData maxMeterData = PixelsToMeters((tx + 1) * tileSize, (ty + 1) * tileSize, zoom);
        MapLatLong minMapLatLong = MetersToLatLon(minMeterData.getMeterX(), minMeterData.getMeterY());
        MapLatLong maxMapLatLong = MetersToLatLon(maxMeterData.getMeterX(), maxMeterData.getMeterY());

        return new BoundData((float) minMapLatLong.getLatitude(), (float) minMapLatLong.getLongitude(),
                (float) maxMapLatLong.getLatitude(), (float) maxMapLatLong.getLongitude());
    }

    /**
     * Longitude scales linearly, so 180 degrees maps to originShift, while y uses ln(tan(45° +
     * lat/2)), expressed in degrees before the same scaling. For example, lat 0, lon 90 gives
     * (10018754.17, 0).
     */
    public static MeterData LatLonToMeters(double aLat, double aLon) {
        double mx = aLon * originShift / 180.0;
        double my = Math.log(Math.tan((90 + aLat) * Math.PI / 360.0)) / (Math.PI / 180.0);
        my = my * originShift / 180.0;
        return new MeterData(mx, my);
    }

    /**
     * Inverse of LatLonToMeters: after meters are turned back into Mercator degrees, latitude is
     * recovered as 2·atan(e^y) − 90°.
     */
    public static MapLatLong MetersToLatLon(double mx, double my) {

        double lon = (mx / originShift) * 180.0;
        double lat = (my / originShift) * 180.0;

        lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0);
        return new MapLatLong(lat, lon);
    }


    /**
     * Pixels are counted from the map's south-west corner at this zoom, so pixel (0,0) maps to
     * (-originShift, -originShift) meters and y grows northward.
     */
    public static MeterData PixelsToMeters(double px, double py, float zoom) {
        double res = Resolution(zoom);
        double mx = px * res - originShift;
        double my = (py) * res - originShift;
        return new MeterData(mx, my);
    }

    /**
     * Inverse of PixelsToMeters: it shifts the origin to the south-west corner and divides by the
     * meters per pixel at this zoom.
     */
    public static PixelData MetersToPixels(double mx, double my, float zoom) {
        double res = Resolution(zoom);
        double px = (originShift + mx) / res;
        double py = (originShift + my) / res;
        return new PixelData(px, py);
    }

    /**
     * Example: pixel 300 gives ceil(1.17) - 1 = 1. A pixel exactly on a tile edge, such as 256,
     * lands in the lower tile 0, and pixel 0 gives -1.
     */
    public static TileData PixelsToTile(double px, double py) {
        int tx = (int) (Math.ceil(px / (float) tileSize) - 1);
        int ty = (int) (Math.ceil(py / (float) tileSize) - 1);
        return new TileData(tx, ty);
    }

    /**
     * Meters per pixel halve with each zoom level: 156543.03 at zoom 0 and about 78271.52 at zoom
     * 1.
     */
    public static double Resolution(float zoom) {
        return initialResolution / Math.pow(2, zoom);
    }


    /**
     * Flips a TMS row into a row counted from the north. At zoom 2 there are 4 rows, so TMS row 0
     * becomes row 3, and applying the flip twice returns the input.
     */
    public static TileData GoogleTile(int tx, int ty, float zoom) {
        return new TileData(tx, (int) (Math.pow(2, zoom) - 1 - ty));
    }


    /**
     * Performs the same flip as GoogleTile, but writes the result into the passed object and
     * returns that same object rather than a new one.
     */
    public static TileData TMSTile(TileData googleTileData, float zoom) {
        googleTileData.setTileY((int) (Math.pow(2, zoom) - 1 - googleTileData.getTileY()));
        return googleTileData;
    }

    /**
     * Counts the tiles covering the box spanned by the two points for every zoom level in the given range.
     */
    public static int calcMapTilesCount(int pMinZoom, int pMaxZoom, ILatLng start, ILatLng end, Context context) {
        // The two points may be any pair of opposite corners; the box is normalised so that its
        // north-west and south-east corners can be looked up below.
        final BoundingBox box = boxFromPoints(start.getLatitude(), start.getLongitude(),
                end.getLatitude(), end.getLongitude());

        int fileCnt = 0;
        final MapStyle style = MapStyles.get(context).getActivateStyle();
        // Both zoom bounds are inclusive. Tile rows grow southward, so in a normalised box the
        // south-east tile is never left of or above the north-west one. For example, corners in
        // tiles (2,1) and (3,3) add 2 * 3 = 6. The style only tags the tile info and does not
        // affect the count.
        for (int z = pMinZoom; z <= pMaxZoom; z++) {
            final OfflineTileInfo upperLeft = getMapTileFromCoordinates(box.getLatNorth(), box.getLonWest(), z, style);
            final OfflineTileInfo lowerRight = getMapTileFromCoordinates(box.getLatSouth(), box.getLonEast(), z, style);
            final int dx = lowerRight.x - upperLeft.x + 1;
            final int dy = lowerRight.y - upperLeft.y + 1;
            fileCnt += dx * dy;
        }
        return fileCnt;
    }

    /**
     * Takes the larger latitude as north and the smaller longitude as west, so the order of the
     * points does not matter. Mapbox's BoundingBox takes north, east, south, west in that order,
     * which matches the getters used in addSpace.
     */
    public static BoundingBox boxFromPoints(double startLatitude, double startLongitude, double endLatitude,
                                            double endLongitude) {
        final double upperLeftLat;
        final double upperLeftLong;
        final double bottomRightLat;
        final double bottomRightLong;

        upperLeftLong = (startLongitude < endLongitude ? startLongitude : endLongitude);
        upperLeftLat = (startLatitude > endLatitude ? startLatitude : endLatitude);

        bottomRightLong = (endLongitude > startLongitude ? endLongitude : startLongitude);
        bottomRightLat = (endLatitude < startLatitude ? endLatitude : startLatitude);

        return new BoundingBox(upperLeftLat, bottomRightLong, bottomRightLat, upperLeftLong);

    }


    /**
     * Uses the same query layout as getTileUrl, but with an explicit base URL, tile indices from
     * the offline tile, and no overlay options.
     */
    public static String getTileURLString(OfflineTileInfo offlineTile, String baseURL, Context context) {
        // The style key is URL encoded; the experience string must already be usable in a query.
        return baseURL + "?MapStyle=" + Utils.encode(offlineTile.mapStyle.getKey()) + "&experience=" + context.getString(R.string.experience) + "&TileX=" + offlineTile.x + "&TileY=" + offlineTile.y + "&ZoomLevel=" + offlineTile.zoom + "&UsePNG=false";
    }


    /**
     * Example: 52500000 micro-degrees gives 52.5.
     */
    public static double microDegreesToDegrees(int microDegrees) {
        return microDegrees / 1E6;
    }

    /**
     * The int cast drops the fraction toward zero, so 52.1234567 gives 52123456 and -0.0000009
     * gives 0.
     */
    public static int degreesToMicroDegrees(double degrees) {
        return (int) (degrees * 1E6);
    }

    /**
     * This method adds space to a bounding box so that it should be useful to request
     * useful map tiles. If there is no useful box size (because it only contains one point)
     * the method takes DefaultLat/DefaultLon from Defaults.
     */
    public static BoundingBox addSpace(final BoundingBox pOriginalBox, Context ctx) {
        final ILatLng upperLeft;
        final ILatLng bottomRight;

        // The box is expected to have north above south and east above west, as boxFromPoints
        // produces, which makes both spans non-negative.
        final double latSpace = pOriginalBox.getLatNorth() - pOriginalBox.getLatSouth();
        final double lonSpace = pOriginalBox.getLonEast() - pOriginalBox.getLonWest();

        // A span in either direction is enough to take this branch. Each side grows by half the
        // span, so a box 2 degrees tall becomes 4 degrees tall, while a zero longitude span leaves
        // the longitude edges where they are.
        if (latSpace > 0 || lonSpace > 0) {
            // add 50% space to the sides

            final double newLatSpace = latSpace / 2;
            final double newLonSpace = lonSpace / 2;

            upperLeft = new LatLng(pOriginalBox.getLatNorth() + newLatSpace, pOriginalBox.getLonWest() - newLonSpace);
            bottomRight = new LatLng(pOriginalBox.getLatSouth() - newLatSpace, pOriginalBox.getLonEast() + newLonSpace);

        } else {
            // use default map position with radius in pixels defined by half the screen height/width,
            // turned into degrees at the default zoom level (a pixel spans cos(latitude) times as many
            // degrees of latitude as of longitude)
            final double degreesPerPixel = 360 / (tileSize * Math.pow(2, MapDefaults.getInstance(ctx).getDefaultZoomLevel()));
            // One tile spans 360/2^zoom degrees of longitude, so at default zoom 10
            // degreesPerPixel is 360 / (256 * 1024) ≈ 0.00137. The pixel counts are halved with
            // integer division before the multiply, so an odd height loses half a pixel.
            final double latSpace2 = ctx.getResources().getDisplayMetrics().heightPixels / 2
                    * degreesPerPixel * Math.cos(Math.toRadians(MapDefaults.getInstance(ctx).getDefaultCenterLatitude()));
            final double lonSpace2 = ctx.getResources().getDisplayMetrics().widthPixels / 2 * degreesPerPixel;
            // The fallback box is centred on the default centre, and each half-side is half the
            // screen's pixel extent converted to degrees.
            upperLeft = new LatLng(MapDefaults.getInstance(ctx).getDefaultCenterLatitude() + latSpace2,
                    MapDefaults.getInstance(ctx).getDefaultCenterLongitude() - lonSpace2);
            bottomRight = new LatLng(MapDefaults.getInstance(ctx).getDefaultCenterLatitude() - latSpace2,
                    MapDefaults.getInstance(ctx).getDefaultCenterLongitude() + lonSpace2);
        }

        // Rebuilds the box in Mapbox's north, east, south, west order from the two corners.
        return new BoundingBox(upperLeft.getLatitude(), bottomRight.getLongitude(), bottomRight.getLatitude(),
                upperLeft.getLongitude());
    }


    /**
     * Finds the tile of the default centre and returns two corners of the 5-by-5 block of tiles
     * around it. Google rows grow southward, so the tile two up and two left supplies the
     * north-west corner from its max latitude and min longitude, and the tile two down and two
     * right supplies the south-east corner. The list holds upper-left first, then bottom-right.
     */
    public static List<MapLatLong> getDefaultLatLng(Context context) {
        List<MapLatLong> defaultLatLongList = null;
        IMapDefaults mapDefaults = MapDefaults.getInstance(context);
        TileData tile = MapUtils.latLonToTile(mapDefaults.getDefaultCenterLatitude(),
                mapDefaults.getDefaultCenterLongitude(), mapDefaults.getDefaultZoomLevel());

        BoundData defaultSW = MapUtils.tileBounds(tile.getTileX() - 2,
                tile.getTileY() - 2, mapDefaults.getDefaultZoomLevel());

        BoundData defaultNE = MapUtils.tileBounds(tile.getTileX() + 2,
                tile.getTileY() + 2, mapDefaults.getDefaultZoomLevel());

        MapLatLong upperLeft = new MapLatLong(defaultSW.getMaxLat(), defaultSW.getMinLon());
        MapLatLong bottomRight = new MapLatLong(defaultNE.getMinLat(), defaultNE.getMaxLon());

        defaultLatLongList = new ArrayList<MapLatLong>();
        defaultLatLongList.add(upperLeft);
        defaultLatLongList.add(bottomRight);

        return defaultLatLongList;
    }


    public static OfflineTileInfo getMapTileFromCoordinates(final double aLat, final double aLon, final int zoom, MapStyle mapStyle) {
        // Applies the slippy-map formula, which gives Google-style tiles with y counted from the
        // north. For example, at zoom 1, lat 0 lon 0 gives x = floor(0.5 * 2) = 1 and y =
        // floor(0.5 * 2) = 1. Longitude 180 gives x = 2^zoom.
        final int y = (int) Math.floor((1 - Math.log(Math.tan(aLat * Math.PI / 180) + 1 / Math.cos(aLat * Math.PI / 180)) / Math.PI) / 2 * (1 << zoom));

        final int x = (int) Math.floor((aLon + 180) / 360 * (1 << zoom));
        return new OfflineTileInfo(x, y, zoom, mapStyle);
    }


    public static int distanceTo(final ILatLng original, final ILatLng destination) {
        // spherical law of cosines
        final double dLat1InRad = original.getLatitude() * MapConstants.DEG2RAD;
        final double dLong1InRad = original.getLongitude() * MapConstants.DEG2RAD;
        final double dLat2InRad = destination.getLatitude() * MapConstants.DEG2RAD;
        final double dLong2InRad = destination.getLongitude() * MapConstants.DEG2RAD;
        final double cosLat1 = Math.cos(dLat1InRad);
        final double cosLat2 = Math.cos(dLat2InRad);

        // t1 + t2 equals cosLat1·cosLat2·cos(lon2 − lon1), so c is the central angle between the
        // points, and the meter distance is truncated to an int. If rounding pushes the sum just
        // above 1, acos gives NaN and the int cast turns it into 0.
        final double t1 = Math.cos(dLong1InRad) * cosLat1 * cosLat2 * Math.cos(dLong2InRad);
        final double t2 = Math.sin(dLong1InRad) * cosLat1 * cosLat2 * Math.sin(dLong2InRad);
        final double t3 = Math.sin(dLat1InRad) * Math.sin(dLat2InRad);
        final double c = Math.acos(t1 + t2 + t3);
        final double dDistance = MapConstants.RADIUS_EARTH_METERS * c;
        return (int) dDistance;

    }

    /**
     * Does the same tile maths as getMapTileFromCoordinates, but returns a TileData carrying its
     * zoom instead of style-tagged tile info.
     */
    public static TileData getTileFromLatLng(final double aLat, final double aLon, final int zoom) {
        final int y = (int) Math.floor((1 - Math.log(Math.tan(aLat * Math.PI / 180) + 1 / Math.cos(aLat * Math.PI / 180)) / Math.PI) / 2 * (1 << zoom));
        final int x = (int) Math.floor((aLon + 180) / 360 * (1 << zoom));
        return new TileData(x, y, zoom);
    }

    /**
     * Returns null until MapConfig is initialised. Overlay keys are joined with commas after
     * "&options=", so keys A and B give "&options=A,B", and with no overlays the parameter is left
     * out.
     */
    public static String getTileUrl(TileData offlineTile, Context ctx, MapStyle mapStyle, MapStyleOverlay... overlays) {
        String result = null;
        if (MapConfig.isInit()) {
            String options = "";
            for (int i = 0; i < overlays.length; i++) {
                if (i == 0) {
                    // add the options parameter
                    options += "&options=";
                }

                options += overlays[i].getKey();
                if (i < (overlays.length - 1)) {
                    // add a separator while it's not the last value
                    options += ",";
                }
            }
            result = MapConfig.getCurrentConfig().getTileServiceUrl() + "?MapStyle=" + Utils.encode(mapStyle.getKey()) + "&experience=" + ctx.getString(R.string.experience) + "&TileX=" + offlineTile.getTileX() + "&TileY=" + offlineTile.getTileY() + "&ZoomLevel=" + offlineTile.getZoom() + "&UsePNG=false" + options;
        }

        return result;
    }


}
