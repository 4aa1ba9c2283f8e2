/*
 * Shows the device's GPS position (latitude, longitude, accuracy and a geocoded address) and a
 * button that places a phone call. The layout is inflated once and wrapped in a ScrollView;
 * setViews refills it at creation and on each GPS update and starts a reverse geocode whose result
 * arrives in onGeoCoded. The number comes from the call_contact_number extra or, when that is
 * absent, from the URL of the navigation item for CATEGORY_ID, looked up on the first click. GPS
 * updates are observed from onCreate and onResume until onPause.
 */
package de.selnora.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.config.NavigationConfig;
import de.selnora.android.config.NavigationItem;
import de.selnora.android.geocoder.GeoCoderListener;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.geocoder.GeoCoderResult;
import de.selnora.android.net.gps.GPSChecker;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.Utils;

import java.util.List;

public class CallContactActivity extends Activity implements GPSData.GPSLocationListener, GeoCoderListener {

    /**
     * Null only before onCreate inflates it, which setViews checks.
     */
    private LinearLayout mLayout;
    /**
     * Call URI string; read from the extra in onCreate and, if still null, resolved by the click
     * listener.
     */
    private String tel;

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Looked up at click time; if no navigation item matches, tel stays null and startCall
            // does nothing, so the next click tries again.
            if (tel == null) {
                final int categoryId = CallContactActivity.this.getIntent().getIntExtra(
                        "CATEGORY_ID", -1);
                NavigationItem navItem = NavigationConfig.getInstance(CallContactActivity.this).getNavigationItem(categoryId);
                if (navItem != null) {
                    tel = navItem.getUrl();
                }
            }
            startCall(tel);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the first setViews, which reads the last known location.
        GPSChecker.getInstance(this).resetAndCheck();
        GPSData.getInstance(this).addLocationObserver(this, false);
        mLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.call_contact, null);
        setViews();
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(mLayout);
        setContentView(scroll);
        tel = getIntent().getStringExtra("call_contact_number");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added again after onPause removed it; adding twice is ignored.
        GPSData.getInstance(this).addLocationObserver(this, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        GPSData.getInstance(this).removeLocationObserver(this);
    }

    /**
     * Does nothing until a location is known; then each view is filled only if it is not GONE, so
     * a layout can hide any part. The click listener is attached only here, so the button does
     * nothing before the first fix, and every call with a location starts a new geocode.
     */
    private void setViews() {
        if (mLayout != null) {
            Location location = GPSData.getInstance(this).getLocation();
            if (location != null) {
                if (mLayout.findViewById(R.id.txtCallContactLatitude).getVisibility() != View.GONE) {
                    TextView txt = Utils.findAndCastView(mLayout, TextView.class, R.id.txtCallContactLatitude);
                    txt.setText(getResources().getString(R.string.callContact_Latitude,
                            location.getLatitude()));
                }
                if (mLayout.findViewById(R.id.txtCallContactLongitude).getVisibility() != View.GONE) {
                    TextView txt = Utils.findAndCastView(mLayout, TextView.class, R.id.txtCallContactLongitude);
                    txt.setText(getResources().getString(R.string.callContact_Longitude,
                            location.getLongitude()));
                }
                if (mLayout.findViewById(R.id.txtCallContactAccuracy).getVisibility() != View.GONE) {
                    TextView txt = Utils.findAndCastView(mLayout, TextView.class, R.id.txtCallContactAccuracy);
                    txt.setText(getResources().getString(R.string.callContact_Accuracy,
                            location.getAccuracy()));
                }
                if (mLayout.findViewById(R.id.btnCallContact).getVisibility() != View.GONE) {
                    mLayout.findViewById(R.id.btnCallContact).setOnClickListener(mClickListener);
                }
                if (mLayout.findViewById(R.id.txtCallContactPosition).getVisibility() != View.GONE) {
                    new GeoCoderLocator(this, this).executeTask(new GeoCoderParams(location, null));
                }
            }
        }
    }

    @Override
    public void onGPSLocationChanged(final Location location) {
        setViews();
    }

    private void startCall(String string) {
        // The string is parsed as the whole URI, so it must already carry its scheme, such as
        // tel:.
        if (string != null && !TextUtils.isEmpty(string)) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(string));
                startActivity(intent);
            } catch (Exception e) {
                // Any failure to start the call, e.g. no app handling ACTION_CALL, shows an alert
                // instead of ending the activity.
                Utils.showAlertMessage(this, R.string.callContact_NoTelephonFunction,
                        R.string.notice_title, R.drawable.ic_dialog_alert_holo_light);
            }
        }
    }

    @Override
    public void onGeoCoded(List<GeoCoderResult> addresses, IWayPoint point) {
        TextView text = Utils.findAndCastView(mLayout, TextView.class, R.id.txtCallContactPosition);
        // Only the first result is shown; an empty list shows "-".
        String address = addresses.size() > 0 ? addresses.get(0).getFormattedString() : "-";
        text.setText(getResources().getString(R.string.callContact_Position, address));
    }
}
