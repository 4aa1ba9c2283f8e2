/*
 * Shows the stored routing result as a scrolling column of tables: an overview table for the whole
 * route, then detail tables built from the route's information entries. The route is read from
 * settings once the activity exists, and the tables are added into the inflated layout. The
 * options menu adds all the route's pins to the Merkliste, opens the map showing the route, or
 * opens the routing screen.
 */
package de.selnora.android.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.selnora.android.R;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.RoutingActivity;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.routing.RouteDescriptionTableView;
import de.selnora.android.routing.RouteInformations;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.util.RoutingUtils;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;

public class RoutingDescriptionFragment extends Fragment {
	private RoutingRoute mRoute; 
	private LinearLayout mDescriptionLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		mDescriptionLayout = (LinearLayout)inflater.inflate(R.layout.fragment_routingdescription, parent, false);
		return mDescriptionLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The route is loaded here rather than in onCreate because setTables needs both the
		// activity and mDescriptionLayout, which onCreateView has already set by this point.
		mRoute = SettingUtils.getRoutingResult(getActivity());
		
		setTables();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated only when no visible items exist yet, so its entries are not added
		// a second time.
		if(!menu.hasVisibleItems()){
		    inflater.inflate(R.menu.activity_routingdescription, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The Merkliste action is handled fully here and returns true; the other actions fall
		// through to the superclass result.
		if (item.getItemId() == R.id.action_merkliste) {
			MerklistManager.getInstance(getActivity()).addAllInBackground(mRoute.getPinDatas());
			item.setIcon(R.drawable.action_bar_star);
		} else {
			if (item.getItemId() == R.id.action_map) {
				Intent intent = new Intent(getActivity(), MapActivity.class);
				// REORDER_TO_FRONT brings a running MapActivity forward instead of stacking a new
				// one, and the "showRoute" extra asks it to display the route.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("showRoute", true);
				startActivity(intent);			
			} else if (item.getItemId() == R.id.action_tourenplaner) {
				Intent intent = new Intent(getActivity(), RoutingActivity.class);
				startActivity(intent);
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void setTables() {
		RouteDescriptionTableView table;
		
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		table = new RouteDescriptionTableView(getActivity());
		table.setDataForOverview(mRoute);
		layout.addView(table);

		ArrayList<RouteInformations> routeInformations = RoutingUtils.getInformations(mRoute);
		// With several entries, each gets its own table: three entries give tables for indexes 0,
		// 1 and 2 after the overview, four tables in all. With one entry, a detail table is added
		// only if that entry has steps; otherwise just the overview shows.
		if (routeInformations.size() > 1) {	
			for (int size = 0; size < routeInformations.size(); size++) {
				table = new RouteDescriptionTableView(getActivity());
				table.setData(mRoute, size, true);
				layout.addView(table);
			}
		} else {
			if (routeInformations.get(0).getSteps().size() > 0) {
				table = new RouteDescriptionTableView(getActivity());
				table.setData(mRoute, 0, true);
				layout.addView(table);
			}
		}
		// A ScrollView holds a single direct child, which is why the tables are first gathered in
		// a vertical LinearLayout.
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(layout);
		mDescriptionLayout.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
