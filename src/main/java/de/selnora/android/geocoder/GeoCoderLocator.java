/*
 * Turns an address or a location into geocoding results on a background thread and hands them to a
 * listener on the main thread. doInBackground uses the platform Geocoder when one is present and
 * falls back to an HTTP request to the geocode JSON service. onPostExecute then rebuilds the
 * request's waypoint at the first result's coordinates. The listener, the pending result list and
 * the last point are static and shared by every instance, so creating an instance or calling
 * setListener replaces the listener for all running tasks. Results that arrive while no listener
 * is set are kept until setListener supplies one.
 */
package de.selnora.android.geocoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import de.selnora.android.R;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.util.JsonHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeoCoderLocator extends AsyncTask<GeoCoderParams, Void, List<GeoCoderResult>> {

    private static final String GEOCODER_URL = "%3$s/maps/api/geocode/json?%1$s&sensor=false&language=%2$s";

    private Context mContext;
    /**
     * Holds a copy of the results only when they arrived with no listener set; a delivery to a
     * listener clears it.
     */
    private static List<GeoCoderResult> mList;
    private static GeoCoderListener mListener;
    private static IWayPoint mPoint;
    private IWayPoint mTaskPoint;

    public GeoCoderLocator(GeoCoderListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    public static void setListener(GeoCoderListener listener) {
        mListener = listener;
        // Delivers pending results at once; the list is not cleared here, so each later call with
        // a listener delivers it again.
        if (mList != null && mListener != null) {
            mListener.onGeoCoded(mList, mPoint);
        }
    }

    @SuppressLint("NewApi")
    public void executeTask(GeoCoderParams... params) {
        // From API 11 on, the thread pool executor is used so that several lookups can run
        // concurrently.
        if (Build.VERSION.SDK_INT > 10) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

    @Override
    protected List<GeoCoderResult> doInBackground(GeoCoderParams... params) {
        // Only the first params element is used.
        mTaskPoint = params[0].getPoint();
        return Geocoder.isPresent() ? fromGeoCoder(params[0]) : fromGoogleGeoCoder(params[0]);
    }

    @Override
    protected void onPostExecute(List<GeoCoderResult> addresses) {
        // Each task keeps its own point; the shared one only holds the last result for setListener.
        mPoint = mTaskPoint;
        // Both lookup paths return a list and never null, so size() is safe here; the waypoint
        // keeps its title, category and id but takes the first result's coordinates.
        if (mPoint != null && addresses.size() > 0) {
            GeoCoderResult res = addresses.get(0);
            mPoint = new WayPoint(res.getLatitude(), res.getLongitude(), mPoint.getTitle(), mPoint.getCategory(), true, mPoint.getId());
            if (TextUtils.isEmpty(mPoint.getTitle())) {
                mPoint.setTitle(res.getFormattedString());
            }
        }
        // With a listener, the results are delivered and the pending list is dropped; without one,
        // they are kept for setListener.
        if (mListener != null) {
            mListener.onGeoCoded(addresses, mPoint);
            mList = null;
        } else {
            mList = new ArrayList<>(addresses);
        }
    }

    private List<GeoCoderResult> fromGeoCoder(GeoCoderParams params) {
        List<GeoCoderResult> list = new ArrayList<>();
        Geocoder gc = new Geocoder(mContext, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // A location takes precedence over an address, and each lookup asks for at most 10
            // results; exceptions leave the list empty, which triggers the web fallback.
            if (params.getLocation() != null) {
                addresses = gc.getFromLocation(params.getLocation().getLatitude(), params.getLocation().getLongitude(), 10);
            } else if (!TextUtils.isEmpty(params.getAddress())) {
                addresses = gc.getFromLocationName(params.getAddress(), 10);
            }
        } catch (Exception e) {
        }
        if (addresses != null) {
            for (Address a : addresses) {
                GeoCoderResult res = new GeoCoderResult();
                res.setFormattedAddress(formatAddress(a, mContext));
                res.setLatitude(a.getLatitude());
                res.setLongitude(a.getLongitude());
                list.add(res);
            }
        }
        // fall back to the web service if the platform geocoder found nothing
        return list.size() == 0 ? fromGoogleGeoCoder(params) : list;
    }

    private List<GeoCoderResult> fromGoogleGeoCoder(GeoCoderParams params) {
        List<GeoCoderResult> list = new ArrayList<>();
        try {
            // The host comes from the "app.hosts" system property, with the public maps host as
            // the default.
            URL url = new URL(String.format(GEOCODER_URL, params.getGoogleParams(), Locale.getDefault().getLanguage(),
                    System.getProperty("app.hosts", "http://maps.googleapis.com")));
            // Any network, JSON or missing-field error ends the loop and returns the results
            // collected so far.
            JSONObject obj = new JSONObject(IOUtils.toString(url));
            JSONArray results = obj.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                GeoCoderResult res = new GeoCoderResult();
                JSONObject a = results.getJSONObject(i);
                JsonHelper helper = new JsonHelper(a);
                String formatted = helper.getString("formatted_address");
                if (!TextUtils.isEmpty(formatted)) {
                    res.setFormattedAddress(formatted);
                }
                JSONObject geoObj = helper.getJSONObject("geometry");
                JSONObject locObj = geoObj.getJSONObject("location");
                helper.setJSONObject(locObj);
                res.setLatitude(helper.getDouble("lat"));
                res.setLongitude(helper.getDouble("lng"));
                // Results that GeoCoderResult reports as empty are skipped.
                if (!res.isEmpty()) {
                    list.add(res);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    private String formatAddress(Address as, Context context) {
        // A null address yields the no_title string resource.
        String formatted = context.getResources().getString(R.string.no_title);
        if (as != null) {
            formatted = "";
            // getMaxAddressLineIndex is -1 when there are no lines, which leaves an empty string;
            // the lines "Main St 1" and "Berlin" build "Main St 1, Berlin, ", which is trimmed to
            // "Main St 1, Berlin".
            for (int i = 0; i <= as.getMaxAddressLineIndex(); i++) {
                formatted += as.getAddressLine(i) + ", ";
            }
            // strip the trailing separator
            if (formatted.length() >= 2) {
                formatted = formatted.substring(0, formatted.length() - 2);
            }
        }
        return formatted;
    }
}
