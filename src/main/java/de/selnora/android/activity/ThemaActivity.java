/*
 * Hosts the fragment with id thema_frag and sends both the hardware back key and the action bar
 * home button to that fragment's onBackPressed, so the fragment decides what going back means.
 * When the fragment reports through the callback that a pin filter was set, the activity closes.
 */
package de.selnora.android.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.ThemaFragment;
import de.selnora.android.activity.fragment.callbacks.ThemaCallback;

public class ThemaActivity extends ActionBarActivityBase implements ThemaCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be requested before setContentView, because Android rejects window features
		// added after content is set.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_thema);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		if (item.getItemId() == android.R.id.home) {
			ThemaFragment frag = (ThemaFragment) getSupportFragmentManager().findFragmentById(R.id.thema_frag);
			frag.onBackPressed();
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		ThemaFragment frag = (ThemaFragment) getSupportFragmentManager().findFragmentById(R.id.thema_frag);
		frag.onBackPressed();
	}

	@Override
	public void onPinFilterSet() {
		finish();
	}
}
