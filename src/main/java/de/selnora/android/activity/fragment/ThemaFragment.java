/*
 * Shows the map's theme filters as an expandable list of groups and items and lets the user check
 * them. On back press it turns the selection into HiddenSearch entries and sends the resulting pin
 * filter to a web service. onActivityCreated builds the adapter from the MapFilterManager filters
 * and restores the checked state from the hidden searches saved in settings. The click handlers
 * change the MapFilter objects themselves and then hand the filter list back to the adapter. The
 * host activity must implement ThemaCallback, whose onPinFilterSet runs when the SETPINFILTER call
 * finishes.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import de.selnora.android.MainCategories;
import de.selnora.android.MapFilterManager;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.fragment.callbacks.ThemaCallback;
import de.selnora.android.adapters.ThemaPageAdapter;
import de.selnora.android.listener.OnChkClickedListener;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.map.themafilter.MapFilter;
import de.selnora.android.map.themafilter.MapFilterItem;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.SetPinFilterParams;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;

public class ThemaFragment extends Fragment implements OnChkClickedListener, ExpandableListView.OnChildClickListener, IWebServiceListener {

	private ThemaCallback mCallback;
	
	private ExpandableListView mListView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Casting at attach time fails early, so the service callback can later call mCallback
			// without a check.
			mCallback = (ThemaCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onPinFilterSet");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_thema, container, false);
		
		// The layout's root is itself the ExpandableListView, so the inflated view is cast
		// directly; any other root type would throw ClassCastException here.
		mListView = (ExpandableListView) v;
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter, the click handlers and onBackPressed all read filters through
		// MapFilterManager.getInstance, so they rely on seeing the same filter state.
		final ArrayList<MapFilter> filters = MapFilterManager.getInstance(getActivity(), Locale.getDefault()).getFilters();

		ThemaPageAdapter adapter = new ThemaPageAdapter(filters, this, getActivity());
		mListView.setAdapter(adapter);
		
		// Passing null removes the list's default expand arrow from group rows.
		mListView.setGroupIndicator(null);
		mListView.setClickable(true);
		mListView.setOnChildClickListener(this);

		// The checked state is restored from the hidden searches stored in settings after the
		// adapter is set.
		setChecked(SettingUtils.getHiddenSearch(getActivity()));
	}
	
	/**
	 * Turns the selection into filters. If every filter is activated, it adds one All search. If
	 * nothing is selected, it adds one None search. Otherwise it adds one CATEGORY search per
	 * selected item, built from the item's filter string and main category, so two selected items
	 * in one group give two searches.
	 */
	public void onBackPressed() {
		MapFilterManager mng = MapFilterManager.getInstance(getActivity(), Locale.getDefault());
		FilterManager manager = FilterManager.get(getActivity());
		
		if (mng.allActivated()) {
			manager.addFilter(new HiddenSearch("", EnumSet.of(MainCategories.All), QueryType.DEFAULT));
		} else {
			ArrayList<MapFilter> filters = mng.getSelectedFilters();
			if (filters.size() == 0) {
				manager.addFilter(new HiddenSearch("", EnumSet.of(MainCategories.None), QueryType.DEFAULT));
			} else {
				for (MapFilter mapFilter : filters) {
					for (MapFilterItem i : mapFilter.getSelectedItems()) {
						manager.addFilter(new HiddenSearch(i.getFilter(), EnumSet.of(i.getMainCategory()), QueryType.CATEGORY));
					}
				}
			}
			
		}
		// This runs before the request is built; the request's parameter is read from
		// SharedSettings.getPinFilter at that moment.
		manager.setFilter();
		
		// The fragment is the listener, so onWebServiceStart shows the progress indicator and
		// onWebServiceFinished notifies the host.
		new WebServiceExecutor<>(new SetPinFilterParams(SharedSettings.getInstance(getActivity()).getPinFilter()), this, getActivity()).executeTask();
	}
	
	/**
	 * Clears every filter, then walks the searches. All checks everything and continues. None
	 * stops, keeping whatever earlier entries set. An unknown group is skipped. An empty filter
	 * string checks all items of its group and stops processing the remaining searches. Otherwise
	 * the first item whose filter equals the search's is checked, and the group is set checked or
	 * unchecked from that single match, overwriting what an earlier search set for the same group.
	 */
	private void setChecked(ArrayList<HiddenSearch> search) {
		MapFilterManager mng = MapFilterManager.getInstance(getActivity(), Locale.getDefault());
		mng.setFiltersChecked(false);
		
		for (HiddenSearch hs : search) {
			if (hs.getMainCategories().contains(MainCategories.All)) {
				mng.setFiltersChecked(true);
				continue;
			}
			
			if (hs.getMainCategories().contains(MainCategories.None)) {
				return;
			}
			
			MapFilter f = mng.getMapFilter(hs.getMainCategories());
			if (f == null) {
				continue;
			}
			boolean isOneActivated = false;

			if (TextUtils.isEmpty(hs.getFilter())) {
				f.setAllItemsChecked(true);
				return;
			}
			
			for (MapFilterItem item : f.getItems()) {
				if (hs.getFilter().equals(item.getFilter())) {
					item.setChecked(true);
					isOneActivated = true;
					break;
				}
			}
			
			f.setChecked(isOneActivated);
		}
	}
	
	/**
	 * Title rows are ignored, so a group counts as checked only if at least one real item is
	 * checked.
	 */
	private boolean oneItemCheck(MapFilter f) {
		for (MapFilterItem item : f.getItems()) {
			if (item.isChecked() && !item.isTitle()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int grpPos,
			int chPos, long id) {
		MapFilter filter = MapFilterManager.getInstance(getActivity(), Locale.getDefault()).getMapFilter(grpPos);
			
		// Taps on title rows change nothing. Any other tap toggles the item, and the group's check
		// mark then follows whether any non-title item is still checked.
		if (!filter.getItem(chPos).isTitle()) {
			filter.getItem(chPos).setChecked(!filter.getItem(chPos).isChecked());
			filter.setChecked(oneItemCheck(filter));
			ThemaPageAdapter adapter = (ThemaPageAdapter) mListView.getExpandableListAdapter();
			
			if (adapter != null) {
				ArrayList<MapFilter> filters = MapFilterManager.getInstance(getActivity(), Locale.getDefault()).getFilters();
				adapter.updateItemsNotify(filters);
			}
			
		}
		
		// Returning false reports the click as not handled by this listener.
		return false;
	}

	@Override
	public void onGroupClick(int groupPosition, int childPosition, boolean isChecked, CompoundButton buttonView) {
		// A child position of -1 marks the group's own checkbox: the group is toggled and every
		// item, title rows included, is set to match. For other positions the model is left
		// unchanged and only the adapter is refreshed.
		if (childPosition == -1) {
			MapFilter f = MapFilterManager.getInstance(getActivity(), Locale.getDefault()).getMapFilter(groupPosition);
			f.setChecked(!f.isChecked());
			for (MapFilterItem i : f.getItems()) {
				i.setChecked(f.isChecked());
			}
		}
		
		ThemaPageAdapter adapter = (ThemaPageAdapter) mListView.getExpandableListAdapter();
		
		if (adapter != null) {
			ArrayList<MapFilter> filters = MapFilterManager.getInstance(getActivity(), Locale.getDefault()).getFilters();
			adapter.updateItemsNotify(filters);
		}
	}

	
	/**
	 * The host must be an ActionBarActivity, or this cast throws.
	 */
	@Override
	public void onWebServiceStart(ServiceCommand cmd) {
		((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	public <T> void onWebServiceFinished(final T result, final ServiceCommand cmd, final Throwable t) {
		// The progress indicator is hidden only while the fragment is visible.
		if (isVisible()) {
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
		
		// onPinFilterSet is called for SETPINFILTER whether or not t reports a failure.
		if (cmd == ServiceCommand.SETPINFILTER) {
			mCallback.onPinFilterSet();
		}
	}
	
}
