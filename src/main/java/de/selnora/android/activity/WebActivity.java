/*
 * Shows a web page in the fragment with id navigation_frag and picks the address from the
 * launching intent's extras. A nonzero CATEGORY_ID is looked up in the navigation configuration;
 * otherwise a non-empty url extra is loaded directly. Back steps through the web view's history
 * before leaving the activity. Every touch event is passed to the fragment before normal dispatch.
 * The map menu action opens MapActivity with the current category id and this activity's class
 * name.
 */
package de.selnora.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.WebFragment;
import de.selnora.android.activity.fragment.callbacks.WebCallback;
import de.selnora.android.config.NavigationConfig;

public class WebActivity extends ActionBarActivityBase implements WebCallback {

	private int mNavigationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_web);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing, so 0 means "no category" and the url extra
			// is used instead.
			mNavigationId = extras.getInt("CATEGORY_ID");
			String sUrl = extras.getString("url");
			if (mNavigationId != 0) {
				String url = NavigationConfig.getInstance(this)
						.getNavigationItem(mNavigationId).getUrl();
				updateWebView(url);
			} else {
				if (!TextUtils.isEmpty(sUrl))
					updateWebView(sUrl);
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// This replaces the stored intent so later getIntent calls, such as the class name sent to
		// the map, see the newest intent. onCreate does not run again for a reused instance, so no
		// page is loaded here.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		WebFragment frag = (WebFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_frag);
		if (frag.getWebView().canGoBack()) {
			frag.getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.activity_web, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent();
		i.putExtra("CATEGORY_ID", mNavigationId);
		i.putExtra("previous_activity", getIntent().getComponent()
				.getClassName());
		boolean retVal = true;
		if (item.getItemId() == R.id.action_map) {
			i.setClass(this, MapActivity.class);
			// REORDER_TO_FRONT brings an existing MapActivity instance forward instead of stacking
			// a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		WebFragment frag = (WebFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_frag);
		frag.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void updateWebView(String url) {
		WebFragment frag = (WebFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_frag);
		frag.loadUrl(url);
	}

	@Override
	public void shouldStartIntent(Intent intent, String url) {
		WebFragment frag = (WebFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_frag);
		// The fragment gets the first chance to handle the link. The intent is started here only
		// when the fragment returns false.
		if (!frag.shouldStartIntent(intent, url)) {
			startActivity(intent);
		}
	}
}
