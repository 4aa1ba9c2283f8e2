/*
 * List screen for search or cluster results. updateFragment reads the cluster pin, pin data,
 * map-bounds flag, filter title, category id and optional page title from the intent and passes
 * them to the result fragment. It runs on creation and again when the fragment reports loading
 * done. On resume the list is replaced by the saved pins whenever MerklistManager says to show
 * them. Tapping an item opens DetailsActivity.
 */
package de.selnora.android.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import de.selnora.android.AppConstants;
import de.selnora.android.R;
import de.selnora.android.activity.fragment.ResultFragment;
import de.selnora.android.activity.fragment.callbacks.ResultCallback;
import de.selnora.android.map.MapPin;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.merkliste.MerklistManager;

public class ResultActivity extends ActionBarActivityBase implements ResultCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView. Above API 10 the determinate
		// progress feature is used, otherwise the indeterminate one.
		if(Build.VERSION.SDK_INT > 10)
			supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		else
			supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.activity_result);
		
		
		updateFragment();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	@Override
	public void onItemClick(PinData result) {
		Intent i = new Intent(this, DetailsActivity.class);
		// CLEAR_TOP reuses a DetailsActivity already in the task and closes the activities above
		// it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("result object", result);
		startActivity(i);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// The intent is replaced first so a later updateFragment, triggered through
		// onLoadComplete, reads the new extras.
		setIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// When the Merkliste should be shown, its pins overwrite whatever list updateFragment set
		// from the intent.
		if(MerklistManager.getInstance(this).showMerklist()) {
			ResultFragment frag = (ResultFragment) getSupportFragmentManager().findFragmentById(R.id.result_frag);
			frag.updateList(MerklistManager.getInstance(this).getPinDatas());
		}
	}
	
	@Override
	public void onLoadComplete() {
		// Called by the fragment once loading is done, and re-reads the intent to refresh the
		// list.
		updateFragment();
	}
	
	@Override
	public void onConnectivityChanged(final boolean isConnected, final NetworkInfo currentNetwork) {
		super.onConnectivityChanged(isConnected, currentNetwork);
		
		final ResultFragment frag = (ResultFragment) getSupportFragmentManager().findFragmentById(R.id.result_frag);
		frag.onConnectivityChanged(isConnected);
	}
	
	/**
	 * Updates the result fragment's list from the intent extras
	 */
	private void updateFragment() {
		
		ResultFragment frag = (ResultFragment) getSupportFragmentManager().findFragmentById(R.id.result_frag);
		
		MapPin cluster = (MapPin) getIntent().getSerializableExtra("mappin_cluster_resource");
		PinDatas resources = (PinDatas) getIntent().getSerializableExtra("mappindatas_cluster_resource");
		boolean showMapBound = getIntent().getBooleanExtra("result_page_show_map_bounding", false);
		String title = getIntent().getStringExtra("categoryFilter");
		// -1 when the intent carries no category id.
		int fragmentId = getIntent().getIntExtra("CATEGORY_ID", -1);
		String pageTitle = getIntent().getStringExtra(AppConstants.RESULT_PAGE_TITLE);
		// The action bar title changes only for a non-empty page title; otherwise the default
		// stays.
		if (!TextUtils.isEmpty(pageTitle)) {
			getSupportActionBar().setTitle(pageTitle);
		}
		
		frag.updateList(cluster, showMapBound, title, fragmentId, resources);
	}
}
