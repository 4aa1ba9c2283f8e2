/*
 * Shows one navigation level for the category id from the launching intent, handing that id and
 * the current connectivity to the navigation fragment. Choosing an item starts that item's
 * activity with its id. The map action opens MapActivity carrying the current id and this class
 * name.
 */
package de.selnora.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.NavigationFragment;
import de.selnora.android.activity.fragment.callbacks.NavigationCallback;
import de.selnora.android.config.NavigationItem;
import de.selnora.android.service.ConnectionManager;

public class NavigationActivity extends ActionBarActivityBase implements NavigationCallback {

	/**
	 * Category shown here. It stays 0 when the intent has no extras or no CATEGORY_ID, and it is
	 * forwarded to the map.
	 */
	private int mNavigationId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_navigation);		
		
		final Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mNavigationId = extras.getInt("CATEGORY_ID");
			final NavigationFragment frag = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_frag);
			// The fragment comes from the layout and is told the connection state and the category
			// to list.
			frag.updateContent(ConnectionManager.getInstance(this).isConnected(), mNavigationId);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_navigation, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = true;
		
		final Intent i = new Intent();
		i.putExtra("CATEGORY_ID", mNavigationId);
		i.putExtra("previous_activity", getIntent().getComponent().getClassName());
		
		if(R.id.action_map == item.getItemId()) {
			i.setClass(this, MapActivity.class);
			// REORDER_TO_FRONT reuses an existing map screen; the extras still carry this category
			// and caller.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
		else
			ret = super.onOptionsItemSelected(item);
		
		return ret;
	}
	
	@Override
	public void onNavigationItemSelected(final NavigationItem item) {
		
		final Bundle args = new Bundle();
		args.putInt("CATEGORY_ID", item.getId());
		
		final Intent i = new Intent();
		i.setClassName(this, item.getActivityInfo().name);
		// Only CATEGORY_ID is passed here; the main screen also sends previous_activity and treats
		// AR targets specially.
		i.putExtras(args);
		startActivity(i);
	}
}
