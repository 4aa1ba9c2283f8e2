/*
 * Shared lifecycle behavior for the app's action-bar screens: Google Analytics screen reporting
 * when it is configured, a process-wide count of started activities, and connectivity and
 * event-loading observers held only while the screen is resumed. Results of launched activities go
 * first to every attached fragment and then to ActivityResult. Loading callbacks are empty here
 * for subclasses to override, while connectivity changes show an offline notice or rerun
 * initialization and always refresh the options menu.
 */
package de.selnora.android.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import de.selnora.android.ApplicationForReporter;
import de.selnora.android.R;
import de.selnora.android.init.InitializerManager;
import de.selnora.android.listener.EventLoadingListener;
import de.selnora.android.listener.NetworkListener;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.EcException;

import java.util.List;

/**
 * Base class for all ActionBarActivity's in this App.
 */
public class ActionBarActivityBase extends ActionBarActivity implements EventLoadingListener,
        NetworkListener {

    /**
     * Starts true, so a first connectivity callback that reports a network does not rerun
     * initialization; only a change from offline to online does.
     */
    private boolean wasConnected = true;

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (ApplicationForReporter.isGoogleAnalatycsConfigured()) {
            // The screen name is the concrete subclass, e.g. DetailsActivity, not this base class.
            ApplicationForReporter.getGaTracker().set("&cd", getClass().getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ApplicationForReporter.isGoogleAnalatycsConfigured()) {
            ApplicationForReporter.getGaTracker().send(MapBuilder.createAppView().build());
        }
        // Paired with the decrement in onStop, so the count equals the activities of this base
        // that are between onStart and onStop.
        ApplicationForReporter.setActiveActivities(ApplicationForReporter.getActiveActivities() + 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removed in onPause with the same arguments, so a paused screen receives no callbacks.
        ConnectionManager.getInstance(this).addObserver(this, this);
        EventLoadingStatus.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectionManager.getInstance(this).removeObserver(this, this);
        EventLoadingStatus.getInstance().removeObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationForReporter.setActiveActivities(ApplicationForReporter.getActiveActivities() - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // getFragments can return null and may hold null entries, hence both checks.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment frag : frags) {
                if (frag != null) {
                    frag.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
        ActivityResult.executeResult(this, requestCode, resultCode, intent);
    }

    /**
     * No-op defaults, so subclasses override only the loading events they need.
     */
    @Override
    public void onLoadStart() {
    }

    @Override
    public void onEventFinished() {
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onConfigLoaded() {
    }

    @Override
    public void onLoadFailed(EcException ecex) {
    }

    @Override
    public void onConnectivityChanged(boolean isNetworkAvailable, NetworkInfo currentNetwork) {
        // The toast needs the manager's last connectivity to be false as well; e.g. false arriving
        // after wasConnected became false initializes nothing, and a later true then runs
        // InitializerManager once.
        if (!isNetworkAvailable && ConnectionManager.getInstance(this).getLastConnectivity() == isNetworkAvailable) {
            Toast.makeText(this, R.string.app_offline, Toast.LENGTH_SHORT).show();
        } else if (!wasConnected && isNetworkAvailable) {
            InitializerManager.getInstance(this).initialize();
        }
        wasConnected = isNetworkAvailable;
        // Rebuilds the options menu so its items can reflect the new network state.
        supportInvalidateOptionsMenu();
    }
}
