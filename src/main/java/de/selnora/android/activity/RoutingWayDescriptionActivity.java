/*
 * Inflates the step description layout and, when the intent has extras, tells its fragment which
 * routing step to show.
 */
package de.selnora.android.activity;

import android.os.Bundle;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.RoutingWayDescriptionFragment;

public class RoutingWayDescriptionActivity extends ActionBarActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_routingwaydescription);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			RoutingWayDescriptionFragment frag = (RoutingWayDescriptionFragment) getSupportFragmentManager().findFragmentById(R.id.routingwaydescription_frag);
			// getInt returns 0 when routingInformationIndex is missing, so the first step is
			// shown.
			frag.setStepIndex(extras.getInt("routingInformationIndex"));
		}
	}
}
