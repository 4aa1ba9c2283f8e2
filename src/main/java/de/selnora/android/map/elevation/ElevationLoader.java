/*
 * Turns a route, given as a point list or a space-separated coordinate string, into an
 * elevation-profile image for an ElevationView and keeps that view's highlights in step with the
 * map and GPS. loadPoints starts a background Executor that stores the full and simplified paths
 * and their lengths in this object's fields. The Executor then either uses a bitmap from the
 * optional callback or fetches a profile URL through the image loader, which reports back to this
 * class as its listener. Each new picture, map-bounds change or GPS listener call runs
 * updateViews. That method redraws one grey frame per stretch of the simplified path inside the
 * map bounds, plus a marker at the device's position.
 */
package de.selnora.android.map.elevation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.selnora.android.AppConfig;
import de.selnora.android.R;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.util.DouglasPeucker;
import de.selnora.android.util.MapUtils;

import java.util.ArrayList;

public class ElevationLoader extends SimpleImageLoadingListener   {

    private ElevationView eleView;
    private Context context;
    private DisplayImageOptions mOptions;
    public ArrayList<ILatLng> origPath;     // complete original path
    public int origPathLength = 0;          // length of origPath in meters
    public ArrayList<ILatLng> displayedPath; // reduced path
    public int displayedPathLength = 0;    // length of displayedPath in meters
    private BoundingBox mapBounds;          // current map bounds
    /**
     * Task for the most recent loadPoints call; each new call cancels it and replaces it.
     */
    private Executor mExecutor;
    /**
     * Optional; asked on the background thread for a ready bitmap that replaces the network fetch.
     */
    private OnExecuteCallback mCallback;
    /**
     * Device position in metres along displayedPath, from getPositionOfPoint, or -1 when too far
     * from the path; it is refreshed only when updateViews passes its guard.
     */
    private double gpsAtLength;


    /**
     * updateViews recomputes gpsAtLength first, so the guard uses the fresh value, which is -1
     * when off the path, and the scroll uses it as a fraction of displayedPathLength.
     */
    public GPSData.GPSLocationListener mLocationListener = new GPSData.GPSLocationListener() {

        @Override
        public void onGPSLocationChanged(Location location) {
            updateViews();

            if (gpsAtLength <= 0)
                return;

            // The fraction is the position along the profile; for example, 500 m on a 2000 m path
            // gives 0.25. An end of -1 asks for a single-point target.
            eleView.updateGPS((float) (gpsAtLength / displayedPathLength), -1);
        }
    };
    public ElevationLoader(Context _context, ElevationView _eleView) {
        this.context = _context;
        this.eleView = _eleView;

        // Declaring source bitmaps as default density (160 dpi) and targeting the screen density
        // makes decoding scale them, for example by 2 on a 320 dpi screen.
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

        // Downloaded profiles are also cached on disc by the image loader.
        mOptions = new DisplayImageOptions.Builder().decodingOptions(opt).cacheOnDisc(true).build();
    }

    /**
     * Stores the visible map area and redraws the highlights against it at once; null bounds turn
     * highlighting off in updateViews.
     */
    public void setMapBounds(final BoundingBox bbox)  {
        this.mapBounds = bbox;
        updateViews();
    }

    public void setOnExecuteCallback(final OnExecuteCallback cb) {
        mCallback = cb;
    }

    public interface OnExecuteCallback {

        /**
         * Runs on the Executor's background thread with the encoded simplified path; a non-null
         * bitmap is shown instead of downloading the profile.
         */
        Bitmap shouldOverrideLoadingImage(String encodedLineString);

    }

    public void loadLineString(String lineString) {
        if (TextUtils.isEmpty(lineString))  {
            // nothing to show; hide the view
            eleView.showCompleteView(false);
        }
        else {
            // parse lineString to ILatLng array
            ArrayList<ILatLng> orgPoints = parseTourString(lineString);
            // load this array
            loadPoints(orgPoints);
        }
    }

    /**
     * A new call cancels the running task, and AsyncTask then skips that task's onPostExecute, so
     * only the newest path's profile gets loaded.
     */
    public void loadPoints(final ArrayList<ILatLng> pointsIn) {

        if (mExecutor != null)
            mExecutor.cancel(true);

        mExecutor = new Executor(pointsIn);
        mExecutor.executeTask();
    }

    class Executor extends AsyncTask<Void, Void, String> {
        private Bitmap bmpOverriden;
        private ArrayList<ILatLng> mPointsIn;

        public Executor(final ArrayList<ILatLng> pointsIn) {
            // The list is copied so later changes by the caller do not reach the background
            // thread.
            mPointsIn = new ArrayList<ILatLng>(pointsIn);
        }

        @SuppressLint("NewApi")
        public void executeTask(Void... params) {
            // From API 11 on, the thread pool is requested explicitly so this task runs in
            // parallel instead of waiting in the serial AsyncTask queue.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
            else {
                execute(params);
            }
        }

        @Override
        public void onPreExecute() {
            // Hide stuff
            eleView.showCompleteView(false);
        }

        /**
         * The shared path and length fields are written here, off the UI thread, and are read
         * later by updateViews on the UI thread.
         */
        @Override
        protected String doInBackground(Void... arg0)
        {
            // original
            origPath = mPointsIn;
            origPathLength = getLengthOfPathInMeters(mPointsIn);

            // reduced
            ArrayList<ILatLng> points = reducePoints(mPointsIn);
            displayedPath = points;
            displayedPathLength = getLengthOfPathInMeters(points);

            if (mCallback != null)
                bmpOverriden = mCallback.shouldOverrideLoadingImage(MapUtils.encodeLatLngBounds(points));

            // Null when the simplified path encodes to an empty string; onPostExecute turns that
            // into a failure.
            return elevationProfileUrlForPoints(points);
        }


        /**
         * Exactly one outcome applies: a callback bitmap goes straight to onLoadingComplete, a URL
         * goes to the image loader with this object as listener, and a missing URL hides the view
         * through onLoadingFailed.
         */
        @Override
        public void onPostExecute(String url) {
            if (bmpOverriden != null)
                onLoadingComplete("", null, bmpOverriden);
            else if (url != null)
                ImageLoader.getInstance().loadImage(url, mOptions, ElevationLoader.this);
            else
                onLoadingFailed(null, null, null);

            bmpOverriden = null;
        }
    }

    /**
     * setPicture marks the view as having a picture, which updateViews needs before it draws any
     * highlight.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (eleView != null)
        {
            eleView.setPicture(loadedImage);
            updateViews();
        }
    }

    /**
     * The view is hidden, but a picture set earlier keeps hasPicture true, so updateViews may
     * still redraw frames on it.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (eleView != null)
        {
            eleView.showCompleteView(false);
            updateViews();
        }
    }

    /**
     * Builds the profile request from the service URL with its last path segment dropped, then
     * go.ashx with the experience string, a fixed style and the encoded simplified path, the last
     * two URI-encoded; returns null for an empty encoding.
     */
    private String elevationProfileUrlForPoints(ArrayList<ILatLng> points)
    {
        String sePath = MapUtils.encodeLatLngBounds(points);
        if (TextUtils.isEmpty(sePath)) {
            return null;
        }

        // The service URL needs a '/', otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String sServiceUrl = AppConfig.getInstance(context).getServiceUrl();

        String sStyle = "&mepchf=a,s,000000|bg,s,00000000&mepchma=40,0,10,10";
        return String.format("%1$s/go.ashx?e=%2$s&m=epcustom&mepstyle=i%3$s&path=enc:%4$s",
                sServiceUrl.substring(0, sServiceUrl.lastIndexOf("/")),
                context.getString(R.string.experience),
                Uri.encode(sStyle),
                Uri.encode(sePath));
    }

    /**
     * Reads alternating latitude and longitude values split on single spaces; for example, "48.1
     * 11.5 48.2 11.6" gives two points and a trailing unpaired value is ignored. A token that is
     * not a number, including an empty one from doubled spaces, makes Double.valueOf throw
     * NumberFormatException.
     */
    private ArrayList<ILatLng> parseTourString(String linestring)
    {
        ArrayList<ILatLng> points = new ArrayList<ILatLng>();

        String[] coords = linestring.split(" ");

        for (int i=0; i<coords.length; i+=2)
        {
            if ((i + 1) >= coords.length)
                break;

            double latitude = Double.valueOf(coords[i]);
            double longitude = Double.valueOf(coords[i + 1]);

            points.add(new LatLng(latitude, longitude));
        }

        return points;
    }


    /**
     * Simplifies a copy of the path with Douglas-Peucker, passing 250 as the count, so the
     * caller's list is not handed to the reducer.
     */
    private ArrayList<ILatLng> reducePoints(final ArrayList<ILatLng> pointsIn) {
        ArrayList<ILatLng> points = new ArrayList<ILatLng>();
        points.addAll(pointsIn);

        return DouglasPeucker.DouglasPeuckerReductionWithMaxCount(points, 250);
    }

    /**
     * Sums Location.distanceTo between consecutive points. The compound assignment truncates the
     * running total to int at each step, so segments of 10.7 m and 10.7 m give 10 and then 20, not
     * 21. Empty or single-point lists give 0.
     */
    private int getLengthOfPathInMeters(final ArrayList<ILatLng> points) {
        int totalLength = 0;

        Location prevLoc = null;
        for (ILatLng pos: points) {

            Location loc = new Location("");
            loc.setLongitude(pos.getLongitude());
            loc.setLatitude(pos.getLatitude());

            if (prevLoc != null)
                totalLength += loc.distanceTo(prevLoc);

            prevLoc = new Location(loc);
        }

        return totalLength;
    }

    /**
     * Rebuilds all highlight frames, but only when bounds, a path with positive length and a
     * picture are all present.
     */
    private void updateViews() {

        boolean showHighlightBar = true;
        if (mapBounds == null || displayedPath == null || displayedPathLength <= 0 || !eleView.hasPicture())
            showHighlightBar = false;


        if (showHighlightBar)
        {
            eleView.removeSubViews();
            int totalLength = displayedPathLength;
            Location prevLoc = null;
            float lengthSinceStart = 0;
            float lengthVisStart = -1;

            LatLng sw = new LatLng(mapBounds.getLatSouth(), mapBounds.getLonWest());
            LatLng ne = new LatLng(mapBounds.getLatNorth(), mapBounds.getLonEast());

            boolean prevVisible = false;

            for (ILatLng pos: displayedPath) {

                double lat = pos.getLatitude();
                double lon = pos.getLongitude();

                Location loc = new Location("");
                loc.setLatitude(lat);
                loc.setLongitude(lon);

                if (prevLoc != null)
                    lengthSinceStart += prevLoc.distanceTo(loc);

                prevLoc = loc;

                boolean visible = (lat >= sw.getLatitude() && lat <= ne.getLatitude()) && (lon >= sw.getLongitude() && lon <= ne.getLongitude());

                // A frame opens at the first point inside the inclusive bounds and closes at the
                // first point outside, so it includes the segment leading out. Example: on a 1000
                // m path with points at 0, 300, 600 and 1000 m, where only the middle two are
                // visible, the frame runs from 0.3 to 1.0.
                if (prevVisible != visible) {
                    if (visible) {
                        lengthVisStart = lengthSinceStart;
                    }
                    else {
                        // leaving the visible area; add a highlight frame
                        eleView.addHighlightFrame(lengthVisStart/totalLength, lengthSinceStart/totalLength);
                    }
                }

                prevVisible = visible;
            }

            if (prevVisible)
            {
                // path ends inside the visible area, so add the last frame as well
                eleView.addHighlightFrame(lengthVisStart/totalLength, 1);
            }

            // The GPS marker is added after the path frames.
            updateGPS();
        }
    }

    /**
     * Stores the device's position along the path in gpsAtLength. When that position lies near the
     * path, it adds a marker with end -1, which ElevationView draws as a one-pixel red frame.
     */
    private void updateGPS() {
        Location ownLoc = GPSData.getInstance(context).getLocation();

        double ownLength = getPositionOfPoint(ownLoc, displayedPath);
        gpsAtLength = ownLength;

        if (ownLength >= 0) {
            eleView.addHighlightFrame((float)(ownLength / displayedPathLength), -1);
        }
    }

    /**
     * Finds the segment whose line lies nearest to myPos, working in raw latitude and longitude
     * degrees. It returns the metres from the path start to the foot of the perpendicular on that
     * segment, or -1 when even the best fit is too far off.
     */
    public double getPositionOfPoint(Location myPos, ArrayList<ILatLng> points) {

        double minpos = 0;
        double runpos = 0;
        // With fewer than two points this keeps its start value, so the result is -1. The error is
        // in squared segment lengths, so the cut at 5 below rejects offsets beyond about 2.24
        // segment lengths.
        double minerr = Integer.MAX_VALUE;

        Location prevLoc = null;
        for (int i=0; i < points.size(); i++) {

            ILatLng pos = points.get(i);
            Location loc = new Location("");
            loc.setLatitude(pos.getLatitude());
            loc.setLongitude(pos.getLongitude());


            if (prevLoc != null) {

                double dx = loc.getLatitude() - prevLoc.getLatitude();
                double dy = loc.getLongitude() - prevLoc.getLongitude();

                double rx = myPos.getLatitude() - prevLoc.getLatitude();
                double ry = myPos.getLongitude() - prevLoc.getLongitude();

                double norm = dx*dx + dy*dy;
                // u is the projection of myPos onto the segment in segment lengths (0 at prevLoc,
                // 1 at loc), and v is the perpendicular offset in the same unit. Example: a
                // segment from (0,0) to (0,1) with myPos (0.5,0.5) gives u 0.5, v -0.5 and an
                // error of 0.25. A zero-length segment yields NaN, which never passes the
                // comparison below, so it is skipped.
                double u = (rx*dx + ry*dy) / norm;
                double v = (ry*dx - rx*dy) / norm;



                double err_u; // beyond endpoints? -> penalize error squared
                if (u < 0)
                    err_u = u*u;
                else if (u > 1)
                    err_u = (u-1)*(u-1);
                else
                    err_u = 0;

                double minthis = err_u + v*v;
                if (minthis < minerr) {
                    minerr = minthis;

                    Location perploc = new Location("");
                    perploc.setLatitude(prevLoc.getLatitude() + dx*u);
                    perploc.setLongitude(prevLoc.getLongitude() + dy*u);

                    // Metres from the segment start to the projected foot, negative when the foot
                    // lies before the start; this is added to the metres of the earlier segments.
                    double uadjust = perploc.distanceTo(prevLoc) * (u < 0 ? -1 : 1);
                    minpos = runpos + uadjust;
                }

                runpos += loc.distanceTo(prevLoc);
            }

            prevLoc = loc;
        }

        // if too far off, position is undefined!
        if (minerr > 5)
            minpos = -1;

        return minpos;
    }

}
