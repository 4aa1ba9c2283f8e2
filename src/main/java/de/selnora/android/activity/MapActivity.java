package de.selnora.android.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.MapBoxFragment;
import de.selnora.android.activity.fragment.callbacks.MapCallback;
import de.selnora.android.config.ActivityActionConfig;

/**
 * Hosts the {@link MapBoxFragment} and hands it the window focus, back key, loading and
 * connectivity events. Its action bar also carries the actions of R.xml.actions_config.
 */
public class MapActivity extends ActionBarActivityBase implements MapCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT > 10)
			supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		else
			supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_map);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private MapBoxFragment getMapFragment() {
		return (MapBoxFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Every caller brings the map to front, so its extras arrive here; the fragment reads them
		// through getIntent() when the window gets the focus.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void removeExtraFromIntent(String action) {
		getIntent().removeExtra(action);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		getMapFragment().onWindowsFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		if(!getMapFragment().onBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onConfigLoaded() {
		getMapFragment().onConfigLoaded();
	}

	@Override
	public void onLoadComplete() {
		getMapFragment().updatePins();
	}

	@Override
	public void onConnectivityChanged(boolean isConnected, NetworkInfo currentNetwork) {
		super.onConnectivityChanged(isConnected, currentNetwork);
		getMapFragment().onConnectivityChanged(isConnected);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ActivityActionConfig.prepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActivityActionConfig.executeAction(this, item.getItemId()) != null || super.onOptionsItemSelected(item);
	}
}
