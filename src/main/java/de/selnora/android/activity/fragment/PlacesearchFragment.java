/*
 * Lets the user search places by text, lists the geocoder results, marks one result on a map, and
 * appends a tapped result as a waypoint to the stored route. The host activity must implement
 * PlacesearchCallback, which is checked in onAttach; it is notified after a place has been added.
 * Submitting a query starts a GeoCoderLocator task behind a non-cancelable progress dialog.
 * Results arrive in onGeoCoded, which fills the list and marks the first result. The fragment
 * registers itself as the static locator listener in onResume and clears that registration in
 * onPause. The map style is reapplied whenever an offline tile load is reported.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.MapDefaults;
import de.selnora.android.R;
import de.selnora.android.activity.fragment.callbacks.PlacesearchCallback;
import de.selnora.android.adapters.PlaceListAdapter;
import de.selnora.android.geocoder.GeoCoderListener;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.geocoder.GeoCoderResult;
import de.selnora.android.map.MapResources;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.offlinemaps.TileCacheOpenHelper;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.List;

public class PlacesearchFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener, GeoCoderListener, AdapterView.OnItemClickListener, TileCacheOpenHelper.TileCacheOpenHelperCallback {

	private ListView mListView;
	private MapView mMapView;
	private SearchView mSearchView;
	/**
	 * Created on the first search and reused afterwards, so the message set on that first call
	 * stays.
	 */
	private ProgressDialog mProgress;
	private TextView mTextNoResult;
	
	/** The marker overlay for the positions. */
	private ItemizedIconOverlay mOverlay;
	
	/** Callback for saving the selection. */
	private PlacesearchCallback mCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the search action can be added.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the callback fails at attach time, with a message
			// naming the activity.
			mCallback = (PlacesearchCallback)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PlacesearchCallback");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_placesearch, container, false);
		mListView = (ListView)layoutView.findViewById(R.id.listViewPlaces);
		mTextNoResult = (TextView)layoutView.findViewById(R.id.txtPlaceSearchNoResult);
		mMapView = (MapView) layoutView.findViewById(R.id.mapBox);
		return layoutView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list starts empty and is filled later by updateListView.
		mListView.setAdapter(new PlaceListAdapter(getActivity(), new ArrayList<GeoCoderResult>(), this));
		mListView.setOnItemClickListener(this);
		
		// set map style
		MapResources.getInstance(getActivity()).setMapStyle(MapStyles.get(getActivity()).getActivateStyle(), mMapView, this);
		
		// The map starts at the configured default center, zoomed out to the map's minimum level.
		mMapView.setCenter(new LatLng(MapDefaults.getInstance(getActivity()).getDefaultCenterLatitude(), MapDefaults.getInstance(getActivity()).getDefaultCenterLongitude()));
		mMapView.setZoom(mMapView.getMinZoomLevel());
		
		// add marker overlay
		mOverlay = new ItemizedIconOverlay(getActivity(), new ArrayList<Marker>(), null);
		// One overlay holds the place marker, and showOnMap replaces its contents on every call.
		mMapView.getOverlayManager().add(mOverlay);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears the static listener while paused; onResume sets it again.
		GeoCoderLocator.setListener(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GeoCoderLocator.setListener(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search action is inflated only when the menu has no visible items yet. It is then
		// expanded at once.
		if(!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_placesearch, menu);
			MenuItem menuItem = menu.findItem(R.id.action_search);
			mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
			mSearchView.setOnQueryTextListener(this);
			MenuItemCompat.expandActionView(menuItem);
		}	
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnImgMarker) {
			// getPositionForView finds the row that contains the tapped button, so one listener
			// serves every row.
			int position = mListView.getPositionForView(v);
			GeoCoderResult localResult = (GeoCoderResult)mListView.getAdapter().getItem(position);
			showOnMap(localResult);
		}
	}
	
	/**
	 * Shows the given result on maps.
	 * @param result - GeoCoderResult.
	 */
	private void showOnMap(GeoCoderResult result) {
		LatLng point = new LatLng(result.getLatitude(), result.getLongitude());
		// The marker has an empty title and uses the formatted address as its description.
		Marker marker = new Marker(mMapView, "", result.getFormattedString(), point);
		marker.setMarker(getResources().getDrawable(R.drawable.marker_place));
		marker.addTo(mMapView);
		// Earlier items are removed first, so only the latest place stays marked.
		mOverlay.removeAllItems();
		mOverlay.addItem(marker);
		// Sets a fixed zoom of 10, then animates to the point.
		mMapView.setZoom(10.0f);
		mMapView.getController().animateTo(point);
	}
	
	/**
	 * Updates the list view.
	 * @param result - List with geocoder results.
	 */
	private void updateListView(List<GeoCoderResult> result) {
		PlaceListAdapter adapter = (PlaceListAdapter) mListView.getAdapter();
		adapter.ClearAndSetList(result);
		// After the list is replaced, a non-empty result marks its first entry on the map. An
		// empty result shows the no-result text instead.
		if(adapter.getCount() > 0) {
			mTextNoResult.setVisibility(View.GONE);
			showOnMap(result.get(0));
		} else {
			mTextNoResult.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows a progress while geocoding.
	 * @param msg - Message to display
	 */
	private void showProgressDialog(String msg) {
		if(mProgress == null) {
			mProgress = new ProgressDialog(getActivity());
			mProgress.setMessage(msg);
			mProgress.setCancelable(false);
		}
		mProgress.show();
	}
	
	/**
	 * Dismisses the progress dialog.
	 */
	private void dissmissProgressDialog() {
		if(mProgress != null) {
			mProgress.dismiss();
		}
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning true consumes each keystroke; a search starts only on submit.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mSearchView.clearFocus();
		showProgressDialog(getResources().getString(R.string.loading));
		GeoCoderLocator locator = new GeoCoderLocator(this, this.getActivity());
		// A new locator is created for each query. The progress dialog stays up until onGeoCoded
		// dismisses it.
		locator.executeTask(new GeoCoderParams(query, null));
		return true;
	}
	
	@Override
	public void onGeoCoded(List<GeoCoderResult> address, IWayPoint startPoint) {
		dissmissProgressDialog();
		updateListView(address);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GeoCoderResult ret = (GeoCoderResult)mListView.getAdapter().getItem(position);

		// Reads the stored route, appends the place as its last waypoint and writes the route
		// back.
		RoutingRoute oldRoute = SettingUtils.getRoutingResult(getActivity());
		
		IWayPoint point = new WayPoint(ret.getLatitude(), ret.getLongitude(), ret.getFormattedString(), getResources().getString(R.string.place), true, 0);
		oldRoute.getWayPoints().add(point);
		
		SettingUtils.setRoutingResult(oldRoute, getActivity());
		
		// Called after the route is saved, so the host sees the new waypoint.
		mCallback.onPlaceSelected();
	}
	
	@Override
	public void onOfflineTileLoaded() {
		// Reapplies the active style so newly cached offline tiles are used.
		MapResources.getInstance(getActivity()).setMapStyle(MapStyles.get(getActivity()).getActivateStyle(), mMapView, this);
	}
}
