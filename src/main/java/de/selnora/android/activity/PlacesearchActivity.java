/*
 * Hosts the place search layout and closes itself as soon as its fragment reports through the
 * callback that a place was chosen.
 */
package de.selnora.android.activity;

import android.os.Bundle;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.callbacks.PlacesearchCallback;

public class PlacesearchActivity extends ActionBarActivityBase implements PlacesearchCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_placesearch);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onPlaceSelected() {
		finish();
	}
}
