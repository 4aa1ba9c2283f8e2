/*
 * Shows the detail pages of one PinData, read from the hosting activity's intent extra "result
 * object", as swipeable WebFragment pages in a ViewPager. It also offers action-bar actions that
 * open the map, toggle the pin in the Merkliste, or append the pin to the routing route. The
 * activity must implement PagerCallback, which receives each page selection. onActivityCreated
 * wires the pager only when a PinData was passed. It then sets the current tour string in
 * SharedSettings, either from a stored Merkliste entry or, for a tour without one, from a
 * TourLoader download that reports back through onDownloadComplete.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.selnora.android.LayoutConfig;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.RoutingActivity;
import de.selnora.android.listener.ResponseTourStringListener;
import de.selnora.android.map.PinData;
import de.selnora.android.map.path.PathInformation;
import de.selnora.android.map.path.PathType;
import de.selnora.android.merkliste.MerklistData;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.service.TourLoader;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

public class DetailsPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, ResponseTourStringListener {

	private ViewPager mPager;
	/**
	 * Set once in onCreate and read by the adapter and menu handlers; it is null when the intent
	 * has no "result object" extra, and then onActivityCreated leaves the pager without an
	 * adapter.
	 */
	public PinData mPinData;

	private PagerCallback mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with the activity's name, so a host without PagerCallback
			// fails at attach time and not at the first page change.
			mCallback = (PagerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PagerCallback");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data comes from the activity's intent, not from fragment arguments, so this fragment
		// only works in an activity started with that extra.
		mPinData = (PinData) getActivity().getIntent().getSerializableExtra("result object");
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root view is itself the ViewPager, which this cast relies on.
		mPager = (ViewPager) inflater.inflate(R.layout.fragment_details_pager, container, false);
		return mPager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mPinData != null) {
			mPager.setAdapter(createPagerAdapter());
			mPager.setOnPageChangeListener(this);
			// A saved Merkliste entry, found by the pin's hash link, already carries the tour
			// string, so only tours without such an entry are downloaded.
			MerklistData data = MerklistManager.getInstance(getActivity()).getMerklistDataByHash(mPinData.getHashLink());
			if (data != null) {
				SharedSettings.getInstance(getActivity()).setCurrentTourString(data.getTourString());
			} else if (Utils.isTour(mPinData)) {
				new TourLoader(this, getActivity()).executeTask(new PathInformation(mPinData, mPinData.getLocalId(), null, PathType.Tour, false));
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflation runs only into a menu that shows no items yet, so the details actions are not
		// added a second time to a menu that is already filled.
		if (!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_details, menu);
			MenuItem item = menu.findItem(R.id.action_merkliste);
			if (item != null) {
				// The filled star marks a pin that is already in the Merkliste; the item's icon is
				// set before it may be removed below.
				item.setIcon(MerklistManager.getInstance(getActivity()).isAlreadyAdded(mPinData) ? 
						R.drawable.action_bar_star : R.drawable.action_bar_star_empty);
			}
			if (!LayoutConfig.getInstance(getActivity()).isMerklistActivated()) {
				menu.removeItem(R.id.action_merkliste);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the three handled ids, so the event is consumed; any other id is passed to the
		// superclass.
		boolean intern = false;
		if (item.getItemId() == R.id.action_map) {
			Bundle extras = new Bundle();
			extras.putBoolean("from details", true);
			extras.putDouble("latitude", mPinData.getLatitude());
			extras.putDouble("longitude", mPinData.getLongitude());
			extras.putString("contentId", mPinData.getContentId());
			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtras(extras);
			// REORDER_TO_FRONT brings an existing MapActivity forward instead of stacking a new
			// one; the extras carry the pin's coordinates, content id and a flag naming this
			// screen as the caller.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			intern = true;
		} else if (item.getItemId() == R.id.action_merkliste) {
			MerklistManager man = MerklistManager.getInstance(getActivity());
			if (man.isAlreadyAdded(mPinData)) {
				man.removeData(mPinData);
				item.setIcon(R.drawable.action_bar_star_empty);
				Toast.makeText(getActivity(), R.string.merklist_toast_removed, Toast.LENGTH_SHORT).show();
			} else {
				// Removal runs at once, but adding runs in the background, so the icon and toast
				// change before the add has finished.
				man.addDataInBackground(mPinData);
				item.setIcon(R.drawable.action_bar_star);
				Toast.makeText(getActivity(), R.string.merklist_toast_added, Toast.LENGTH_SHORT).show();
			}
			intern = true;
		} else if (item.getItemId() == R.id.action_tourenplaner) {
			// The stored route is read, the pin is appended as its last waypoint and the route is
			// written back before RoutingActivity starts, so that screen reads the route with the
			// pin; the description joins city and category, e.g. "Bonn" and "Museum" give "Bonn,
			// Museum".
			RoutingRoute route = SettingUtils.getRoutingResult(getActivity());
			route.getWayPoints().add(new WayPoint(mPinData.getLatitude(), mPinData.getLongitude(),
					mPinData.getTitle(), mPinData.getCity()+", "+mPinData.getCategory(), mPinData.isGeoCoded(), mPinData.getId()));
			SettingUtils.setRoutingResult(route, getActivity());
			Intent intent = new Intent(getActivity(), RoutingActivity.class);
			startActivity(intent);
			intern = true;
		} else {
			intern = super.onOptionsItemSelected(item);
		}
		return intern;
	}
	
	public FragmentPagerAdapter createPagerAdapter() {
		// The pages are child fragments, so the activity's findFragmentById(details_pager_frag) finds
		// this fragment and not the last page added to the pager, which carries the same id.
		return new DetailsFragmentPagerAdapter(getChildFragmentManager());
	}
	
	/**
	 * The count, titles and URLs are read from getDetailPages(false) on every call; page i gets a
	 * new WebFragment whose "url" argument is the i-th page's URL, and getItem runs only for pages
	 * the adapter has not created yet.
	 */
	public class DetailsFragmentPagerAdapter extends FragmentPagerAdapter {

		public DetailsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			android.support.v4.app.Fragment frag = new WebFragment(); 
			Bundle args = new Bundle();
			args.putString("url", 
					mPinData.getPinDataOptions().getDetailPages(false).get(position).getUrl());
			frag.setArguments(args);
			return frag;
		}

		@Override
		public int getCount() {
			return mPinData.getPinDataOptions().getDetailPages(false).size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mPinData.getPinDataOptions().getDetailPages(false).get(position).getTitle();
		}
	}
	
	public void dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			// FragmentPagerAdapter tags each page "android:switcher:<viewId>:<position>", so the
			// current page is looked up by building that tag, e.g. "android:switcher:<pager id>:0"
			// for the first page.
			android.support.v4.app.Fragment frag = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());
			// Touch events are forwarded only while the first page is shown and is a WebFragment.
			if (mPager.getCurrentItem() == 0 && frag != null && frag instanceof WebFragment) {
				((WebFragment) frag).dispatchTouchEvent(ev);
			}
		}
	}
	
	public boolean shouldStartIntent(Intent intent, String url) {
		return false;
	}

	@Override
	public void onTourNotExist() {
	}

	@Override
	public void onDownloadComplete(PathInformation info) {
		// The downloaded tour string arrives in info.path.
		SharedSettings.getInstance(getActivity()).setCurrentTourString(info.path);
	}

	public void onTabSelected(int position) {
		// Calls made before the view exists are ignored.
		if (mPager != null) {
			mPager.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Passes the selected position on to the activity through PagerCallback.
		mCallback.onPageSelected(pos);
	}
}
