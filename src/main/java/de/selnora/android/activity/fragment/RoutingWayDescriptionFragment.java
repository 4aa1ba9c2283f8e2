/*
 * Shows the steps of one part of the stored route as a scrolling column of step views. The part is
 * chosen by the index given through setStepIndex, which must be called before onActivityCreated;
 * without a call the first part, index 0, is shown.
 */
package de.selnora.android.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.selnora.android.R;
import de.selnora.android.routing.RouteInformations;
import de.selnora.android.routing.RouteWayDescriptionView;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.Step;
import de.selnora.android.util.RoutingUtils;
import de.selnora.android.util.SettingUtils;

import java.util.List;

public class RoutingWayDescriptionFragment extends Fragment {
	private LinearLayout mWayDescriptionLayout;
	private RoutingRoute mRoute;
	/**
	 * Index into the list that RoutingUtils.getInformations builds; it must be below that list's
	 * size.
	 */
	private int mIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWayDescriptionLayout = (LinearLayout)inflater.inflate(R.layout.fragment_routingwaydescription, container, false);
		return mWayDescriptionLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRoute = SettingUtils.getRoutingResult(getActivity());
		List<RouteInformations> routeInformations = RoutingUtils.getInformations(mRoute);
		
		// The index selects one route part, and only that part's steps are shown.
		List<Step> steps = routeInformations.get(mIndex).getSteps();
		setTable(steps);
	}
	
	public void setStepIndex(int index) {
		mIndex = index;
	}
	
	public void setTable(List<Step> steps) {
		RouteWayDescriptionView rwdv;
		
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// An empty step list still adds an empty scroll view to the layout.
		if (steps.size() > 0) {
			for (int size = 0; size < steps.size(); size++) {
				rwdv = new RouteWayDescriptionView(getActivity());
				rwdv.setData(steps.get(size));
				layout.addView(rwdv);
			}
		}
		
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(layout);
		mWayDescriptionLayout.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
