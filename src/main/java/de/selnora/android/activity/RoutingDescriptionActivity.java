/*
 * Only inflates the routing description layout; it reads no intent data and has no menu.
 */
package de.selnora.android.activity;

import android.os.Bundle;

import de.selnora.android.R;

public class RoutingDescriptionActivity extends ActionBarActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_routingdescription);
	}
}
