/*
 * Contact screen that resolves a phone number, either the call_contact_number extra or else the
 * URL of the navigation item for CATEGORY_ID, and hands it to the ContactFragment from the layout,
 * which gets null when neither yields one.
 */
package de.selnora.android.activity;

import android.os.Bundle;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.ContactFragment;
import de.selnora.android.config.NavigationConfig;
import de.selnora.android.config.NavigationItem;

public class ContactActivity extends ActionBarActivityBase {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		ContactFragment frag = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.contact_frag);	
		
		String tel = getIntent().getStringExtra("call_contact_number");
		if (tel == null) {
			final int categoryId = getIntent().getIntExtra("CATEGORY_ID",
					-1);
			NavigationItem navItem = NavigationConfig.getInstance(this).getNavigationItem(categoryId);
			if (navItem != null) {
				tel = navItem.getUrl();
			}
		}
		
		frag.setTel(tel);
		
	}
	
}
