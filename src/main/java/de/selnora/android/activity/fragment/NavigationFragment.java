/*
 * Shows a list of NavigationItems from NavigationConfig, either the root list or the list for the
 * category passed as the "CATEGORY_ID" argument. Taps are forwarded to the activity's
 * NavigationCallback. updateContent swaps the adapter's items between the full list when online
 * and the offline subset otherwise, for the same kind of category selection.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.callbacks.NavigationCallback;
import de.selnora.android.adapters.MenuListAdapter;
import de.selnora.android.config.NavigationConfig;
import de.selnora.android.config.NavigationItem;

import java.util.ArrayList;

public class NavigationFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private NavigationCallback mCallBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (NavigationCallback) activity;
		} catch (ClassCastException e) {
			// A host that does not implement NavigationCallback fails at attach time.
			throw new ClassCastException(activity.toString() + " must implement onNavigationItemSelected");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("NavigationFragment", "onCreateView");
		// 0 means no category; a missing argument also gives 0, since Bundle.getInt defaults to 0,
		// so the root list is shown.
		int categoryId = 0;
		if (getArguments() != null) {
			categoryId = getArguments().getInt("CATEGORY_ID");
		}
		NavigationConfig navConfig = NavigationConfig.getInstance(getActivity());
		ArrayList<NavigationItem> list = null;
		if (categoryId != 0) {
			list = navConfig.getRootList(navConfig.getNavigationItem(categoryId));
		} else {
			list = navConfig.getRootList();
		}
		mListView = (ListView) inflater.inflate(R.layout.fragment_navigation, null);
		mListView
				.setAdapter(new MenuListAdapter(getActivity(), list, new int[] { R.id.IconView_item, R.id.TextView_item }, R.layout.item));
		mListView.setOnItemClickListener(this);
		return mListView;
	}

	public void updateContent(boolean isOnline, int categoryId) {
		// Must be called after onCreateView, since it reads the adapter from the list view.
		MenuListAdapter adapter = ((MenuListAdapter) mListView.getAdapter());
		NavigationConfig navConfig = NavigationConfig.getInstance(getActivity());
		ArrayList<NavigationItem> list = null;
		// E.g. offline with categoryId 5 uses the offline items of item 5, while online with 0
		// uses the full root list.
		if (!isOnline) {
			if (categoryId != 0) {
				list = navConfig.getOfflineItems(navConfig.getNavigationItem(categoryId));
			} else {
				list = navConfig.getRootOfflineItems();
			}
			if (adapter != null) {
				adapter.setItems(list);
			}
		} else {
			if (categoryId != 0) {
				list = navConfig.getRootList(navConfig.getNavigationItem(categoryId));
			} else {
				list = navConfig.getRootList();
			}
			if (adapter != null) {
				adapter.setItems(list);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter, so after updateContent the position refers to the
		// list currently shown.
		NavigationItem selectedItem = ((MenuListAdapter) mListView.getAdapter()).getItem(position);
		mCallBack.onNavigationItemSelected(selectedItem);
	}

}
