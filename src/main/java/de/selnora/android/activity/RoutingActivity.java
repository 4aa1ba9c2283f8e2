/*
 * Routing screen whose action bar offers a drop-down of routing types once the map config is
 * initialised, and plain mode until then. The list is set up in onCreate and again in
 * onConfigLoaded, so it appears even when the config loads later. Choosing an entry hands its
 * position to the routing fragment.
 */
package de.selnora.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Window;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.RoutingFragment;
import de.selnora.android.adapters.MapSpinnerAdapter;
import de.selnora.android.map.MapConfig;

public class RoutingActivity extends ActionBarActivityBase implements ActionBar.OnNavigationListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, as Android requires for window features.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.activity_routing);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setRoutingTypes();
	}
	
	@Override
	public void onConfigLoaded() {
		super.onConfigLoaded();
		// A config finishing after onCreate switches the action bar to list mode here.
		setRoutingTypes();
	}
	
	public void setRoutingTypes() {
		
		// List navigation for the routing types once the map config is initialized
		if(MapConfig.isInit()) {
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getSupportActionBar().setListNavigationCallbacks(new MapSpinnerAdapter(this), this);
		}
		else
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPos, long itemId) {
		
		RoutingFragment frag = (RoutingFragment) getSupportFragmentManager().findFragmentById(R.id.routing_frag);
		// itemPos is the position in the MapSpinnerAdapter list and selects the routing type in
		// the fragment.
		frag.updateRoutingType(itemPos);
		
		return true;
	}
}
