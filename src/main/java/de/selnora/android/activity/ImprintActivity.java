/*
 * Web-content screen that picks a URL from its extras and loads it into the layout's
 * ImprintFragment.
 */
package de.selnora.android.activity;

import android.os.Bundle;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.ImprintFragment;
import de.selnora.android.config.NavigationConfig;
import de.selnora.android.config.NavigationItem;

public class ImprintActivity extends ActionBarActivityBase{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imprint);
		final Bundle extras = getIntent().getExtras();
		if( extras != null )
		{
			// Tried in order: the url extra, then intent_string_extra, then the URL of the
			// navigation item for CATEGORY_ID; load may get null if none resolves, and with no
			// extras at all nothing is loaded.
			String url = extras.getString( "url" );
			if( url == null )
			{
				url = extras.getString( "intent_string_extra" );
			}
			if( url == null )
			{
				final int categoryId = extras.getInt(
						"CATEGORY_ID", -1 );
				NavigationItem navItem = NavigationConfig.getInstance( this ).
						getNavigationItem( categoryId );
				if (navItem != null) {
				    url = navItem.getUrl();
				}
			}
			ImprintFragment frag = (ImprintFragment) getSupportFragmentManager().
					findFragmentById(R.id.imprint_frag);
			frag.load( url );
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
