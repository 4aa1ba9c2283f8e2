/*
 * Shows a list of pins (PinData) that is either fetched page by page from a web service or taken
 * from the Merkliste kept by MerklistManager. A normal search runs in a fixed order: updateList
 * resets the adapter and the scroll page, and updateSettings builds the filters and sends a
 * SETPINFILTER request. Its reply in onWebServiceFinished makes setPinDatas request a page of
 * GETPINDATANEAREX, and updateView adds the rows it returns. The EndlessScrollListener asks for
 * later pages through onScrollUpdate. mExecutor, mMapPin, mShowMapBound and the scroll listener's
 * page are shared by all these steps, and the AREA store is refilled from the adapter whenever the
 * list is replaced. In Merkliste mode, rows are removed by swipe-to-dismiss on API 11 and up, or
 * otherwise by a long-click action mode.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quaroto.area.AREAMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import de.selnora.android.AppConfig;
import de.selnora.android.AppConstants;
import de.selnora.android.IMapDefaults;
import de.selnora.android.LayoutConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.MapDefaults;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.fragment.callbacks.ResultCallback;
import de.selnora.android.adapters.ResultPageAdapter;
import de.selnora.android.config.NavigationConfig;
import de.selnora.android.config.NavigationItem;
import de.selnora.android.listener.EndlessScrollListener;
import de.selnora.android.listener.MerklistDataChangedListener;
import de.selnora.android.map.MapPin;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataNearCoordinateParams;
import de.selnora.android.service.params.SetPinFilterParams;
import de.selnora.android.util.AREAConnector;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.SortSettings;
import de.selnora.android.util.Utils;
import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The host activity must implement ResultCallback; onAttach enforces this by failing on the cast.
 * The fragment then listens to list clicks, scroll paging, web service replies, Merkliste changes
 * and swipe dismissals.
 */
public class ResultFragment extends Fragment implements AdapterView.OnItemClickListener, EndlessScrollListener.EndlessCallback, IWebServiceListener, MerklistDataChangedListener, EnhancedListView.OnDismissCallback, AdapterView.OnItemLongClickListener {
	
	/**
	 * Passed as the first argument to the EndlessScrollListener created in onCreateView.
	 */
	public static final int VISIBLE_BEFORE_LOADING = 2;
	
	/**
	 * Set in onAttach. It receives row clicks whenever no action mode is active.
	 */
	private ResultCallback mCallback;
	private EndlessScrollListener mScrollListener;
	/**
	 * Holds only the most recent request: filter and page requests both overwrite it, so onPause
	 * and updateList can abort only the latest one.
	 */
	private WebServiceExecutor<?> mExecutor;
	
	/**
	 * mShowMapBound and mMapPin are stored by updateList, so that sort changes and scroll paging
	 * query the same search area as the first request.
	 */
	private boolean mShowMapBound;
	private MapPin mMapPin;
	public EnhancedListView mGridView;
	private View mNothingFound;
	
	/**
	 * Adapter positions, not pins. The list is created anew on each long-click that starts the
	 * action mode and stays null until the first one.
	 */
	private ArrayList<Integer> mSelectedIndexes;
	/**
	 * Non-null only while the action mode is active; onItemClick uses it to choose between
	 * toggling a selection and opening a pin.
	 */
	private ActionMode mActionMode;
	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the menu inflated in onCreateActionMode
			// needs no update.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the selected flags so rows draw unselected again, and nulls mActionMode so
			// the next long-click can start a new action mode.
			final ResultPageAdapter ad = (ResultPageAdapter) mGridView.getAdapter();
			for (Integer i: mSelectedIndexes) {
				((PinData)ad.getItem(i)).setSelected(false);
			}
			ad.notifyDataSetChanged();
			mActionMode = null;
            
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			 final MenuInflater inflater = mode.getMenuInflater();
	            inflater.inflate(R.menu.context_menu_merklist, menu);
	        return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Removes each selected pin from the Merkliste and then reloads the list from the
			// manager. The indexes are cleared before finish() because finish() runs
			// onDestroyActionMode, which would otherwise look up old positions in the refreshed
			// list.
			if (item.getItemId() == R.id.action_delete) {
				final ResultPageAdapter ad = (ResultPageAdapter) mGridView.getAdapter();
				for (Integer i: mSelectedIndexes) {
					MerklistManager.getInstance(getActivity()).removeData((PinData)ad.getItem(i));
				}
				onDataChanged(MerklistManager.getInstance(getActivity()).getPinDatas());
				mSelectedIndexes.clear();
				mode.finish();
				return true;
			}
			
			return false;
		}
	};
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (ResultCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onItemSelected");
        }
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View resultLayout = inflater.inflate(R.layout.fragment_result, container, false);
		
		// Layout des EnhancedListViews übernehmen
		mGridView = (EnhancedListView) resultLayout.findViewById(R.id.resultPageGridView);
		// Eigenen Adapter erzeugen
		mGridView.setAdapter(createAdapter());
		// Listener der Liste bekanntmachen
		mGridView.setOnItemClickListener(this);
		// Setzen des Listeners für EndlessScrolling
		mScrollListener = new EndlessScrollListener(VISIBLE_BEFORE_LOADING, this,getActivity());
		// Setzen des Performance-Scrolllisteners
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, mScrollListener));
		
		mNothingFound = resultLayout.findViewById(R.id.ResultPageNothingFoundHolder);
		
		return resultLayout;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Only the Merkliste allows removing rows. On API 11 and up a swipe removes a row and
		// offers undo; below that, a long-click starts the multi-select action mode, so only one
		// of the two is ever set up.
		if (MerklistManager.getInstance(getActivity()).showMerklist()) {
			((TextView) mNothingFound.findViewById(R.id.txtResultPageNothingFound)).setText(R.string.no_items_in_list_title);
			((TextView) mNothingFound.findViewById(R.id.txtResultPageNothingFoundMsg)).setText(R.string.no_items_in_list_desc);
			
			if (Build.VERSION.SDK_INT >= 11) {
				mGridView.setDismissCallback(this);
				mGridView.enableSwipeToDismiss();
				mGridView.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP);
				mGridView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
			
			} else {
				mGridView.setOnItemLongClickListener(this);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stops a request that is still running, so that its reply does not reach a paused
		// fragment. The observer removed here is added again in onResume.
		if (mExecutor != null && !mExecutor.isCancelled()) {
			mExecutor.abort();
		}
		MerklistManager.getInstance(getActivity()).removeObserver(this);
	}
	
	@Override
	public void onStop() {
		if (mGridView != null) {
			// Commits pending swipe dismissals before stopping. Through Undoable.discard this
			// removes those pins from the Merkliste for good.
			mGridView.discardUndo();
		}
		
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The empty-state texts are set again on every resume. Outside the Merkliste, an empty or
		// missing message extra in the intent falls back to the default detail string.
		MerklistManager.getInstance(getActivity()).addObserver(this);
		
		if (MerklistManager.getInstance(getActivity()).showMerklist()) {
			((TextView) mNothingFound.findViewById(R.id.txtResultPageNothingFound)).setText(R.string.no_items_in_list_title);
			((TextView) mNothingFound.findViewById(R.id.txtResultPageNothingFoundMsg)).setText(R.string.no_items_in_list_desc);
		} else {
			((TextView) mNothingFound.findViewById(R.id.txtResultPageNothingFound)).setText(R.string.no_result);
			final String message = getActivity().getIntent().getStringExtra(AppConstants.RESULT_PAGE_MESSAGE_NOTHING);
			((TextView) mNothingFound.findViewById(R.id.txtResultPageNothingFoundMsg)).setText(TextUtils.isEmpty(message) ? getString(R.string.resultPage_nothingFound_detail) : message);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Inflates only into an empty menu, so the items are not added twice if the menu already
		// holds visible items.
		if (!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_result, menu);
			inflater.inflate(R.menu.activity_result_sort, menu);
			
			// The event sort entries stay only when Event is the single enabled pin type. For
			// example, {Event} keeps them, while {Event, another} or a set without Event removes
			// any of them that SortSettings offers.
			if (!SettingUtils.getEnabledPinTypes(getActivity()).contains(MainCategories.Event) ||
				SettingUtils.getEnabledPinTypes(getActivity()).size() > 1) {
				
				if (SortSettings.getInstance(getActivity()).hasSort("start asc")) {
					menu.findItem(R.id.action_sort).getSubMenu().removeItem(R.id.action_startasc);
				}
				if (SortSettings.getInstance(getActivity()).hasSort("start asc, distance asc")) {
					menu.findItem(R.id.action_sort).getSubMenu().removeItem(R.id.action_startascdistanceasc);
				}
				if (SortSettings.getInstance(getActivity()).hasSort("unrolled_start asc")) {
					menu.findItem(R.id.action_sort).getSubMenu().removeItem(R.id.action_unrolled_startasc);
				}
			}
			
			// The AR entry is removed below API 14.
			if (Build.VERSION.SDK_INT < 14) {
				menu.removeItem(R.id.action_ar);
			}
			
			// With no sort items at all, the whole sort submenu is dropped.
			if (SortSettings.getInstance(getActivity()).getItems().size() == 0) {
				menu.removeItem(R.id.action_sort);
			}
			
			if (!LayoutConfig.getInstance(getActivity()).isMerklistActivated()) {
				menu.removeItem(R.id.action_merkliste);
			}
			
			// Bei Merkliste
			if (MerklistManager.getInstance(getActivity()).showMerklist()) {
				menu.removeItem(R.id.action_merkliste);
				menu.removeItem(R.id.action_sort);
				
			} else {
				menu.removeItem(R.id.action_delete);
			}
			
			// When offline, "add all" and sorting are hidden, because both depend on server data.
			// The size check skips a sort entry that was already removed above for having no
			// items.
			if (!ConnectionManager.getInstance(getActivity()).isConnected()) {
				menu.removeItem(R.id.action_merkliste);
				if (SortSettings.getInstance(getActivity()).getItems().size() > 0) {
					menu.removeItem(R.id.action_sort);
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// True is returned only for the map and Merkliste actions. Every other item, including the
		// handled sort, delete and AR actions, returns the superclass result.
		boolean returner = true;
		
        if (item.getItemId() == R.id.action_map) {
        	final Intent intent = new Intent(getActivity(), MapActivity.class);
        	// Passes the Merkliste flag on to the map. REORDER_TO_FRONT brings an existing
        	// MapActivity forward instead of stacking a new one.
        	intent.putExtra("merkliste", MerklistManager.getInstance(getActivity()).showMerklist());
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intent);
	        
		} else  if (item.getItemId() == R.id.action_merkliste) {
			// Adds only the rows loaded so far, as a copy made by getPinDatas.
			MerklistManager.getInstance(getActivity()).addAllInBackground(getPinDatas());
	        Toast.makeText(getActivity(), R.string.merklist_toast_all_added, Toast.LENGTH_SHORT).show();
	        
		} else {
			// A sort applies only if SortSettings offers it and the matching menu id was clicked.
			// A click on an id whose sort is not offered falls through to the later checks.
			if (SortSettings.getInstance(getActivity()).hasSort("distance asc") && item.getItemId() == R.id.action_distanceasc) {
				setSort("distance asc");
				
			} else if (SortSettings.getInstance(getActivity()).hasSort("distancerelevance asc") && item.getItemId() == R.id.action_distancerelevanceasc) {
				setSort("distancerelevance asc");
				
			} else if (SortSettings.getInstance(getActivity()).hasSort("start asc") && item.getItemId() == R.id.action_startasc) {
				setSort("start asc");
				
			} else if (SortSettings.getInstance(getActivity()).hasSort("title asc") && item.getItemId() == R.id.action_titleasc) {
				setSort("title asc");
				
			} else if (SortSettings.getInstance(getActivity()).hasSort("start asc, distance asc") && item.getItemId() == R.id.action_startascdistanceasc) {
				setSort("start asc, distance asc");
			} else if (SortSettings.getInstance(getActivity()).hasSort("unrolled_start asc") && item.getItemId() == R.id.action_unrolled_startasc) {
				setSort("unrolled_start asc");
			}
			else if(item.getItemId() == R.id.action_delete){
				// Asks for confirmation; only the positive button clears the Merkliste.
				Utils.getAlertBuilder(getActivity(), new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							MerklistManager.getInstance(getActivity()).removeAll();
							// Null is the same value updateList and setSort pass to the adapter to
							// reset the list.
							onDataChanged(null);
						}
					}
				}, R.string.notice_title, R.string.alert_delete_wishlist, R.string.yes, R.string.no, R.drawable.ic_dialog_alert_holo_light).create().show();
			}
			else if(item.getItemId() == R.id.action_ar){
		    	// The package name falls back to the one in AppConfig when the activity reports an
		    	// empty one.
		    	final Intent intent = new Intent(getActivity(), AREAMainActivity.class );
		    	// Intent mit AR-Details füllen
		    	intent.putExtra("tag_package_name", TextUtils.isEmpty(getActivity().getPackageName()) ? AppConfig.getInstance(getActivity()).getPackageName() : getActivity().getPackageName());
		    	intent.putExtra("KEY_IS_NEW_API", false);
				// start Main Activity
				startActivity(intent); 
			}
			returner = super.onOptionsItemSelected(item);
		}
		
		return returner;
	}
	
	@SuppressWarnings("rawtypes")
	protected BaseAdapter createAdapter() {
		// Starts with an empty PinDatas; rows arrive later through updateView or onDataChanged.
		return new ResultPageAdapter(getActivity(), new PinDatas(0,0, new ArrayList<PinData>()));
	}
	
	/**
	 * When the connection drops during a search, this stops the progress indicator and shows the
	 * empty state if nothing has loaded. The Merkliste is local, so it is left alone.
	 */
	public void onConnectivityChanged(final boolean isConnected) {
		if (!MerklistManager.getInstance(getActivity()).showMerklist()) {
			if (!isConnected) {
				handleViews(false);
			}
		}
	}
	
	/**
	 * Three cases: given datas are shown directly with no request; a null datas in the Merkliste
	 * resets the list, sends the filter request, and shows the manager's pins; a null datas
	 * otherwise resets the list and sends the filter request, whose reply loads page 0. In the
	 * Merkliste case onWebServiceFinished ignores the filter reply.
	 */
	public void updateList(final MapPin mapPin, final boolean showMapBound, final String filter, final int navId, final PinDatas datas) {
		mMapPin = mapPin;
		mShowMapBound = showMapBound;
		
		// Hauptlogik nur wenn keine vorgebenen Daten
		if (datas == null) {
			// The filter's reply loads the scroll listener's page and appends it, so a request still
			// running is dropped and the list starts again from page 0, as after a sort, instead of
			// adding the rows a second time.
			if (mExecutor != null) {
				mExecutor.abort();
			}
			((ResultPageAdapter) mGridView.getAdapter()).updateDatas(null, true);
			AREAConnector.clearAll();
			mScrollListener.setCurrentPage(0, 0);
			// 1. Settings gültig setzen
			updateSettings(mapPin, showMapBound, filter, navId);
		}
		
		// 2. Punkte laden
		// Wenn die Daten bereits vorliegen
		if (datas != null) {
			updateList(datas);
		} 
		// in der Merkliste
		else if (MerklistManager.getInstance(getActivity()).showMerklist()) {
			final PinDatas merkDatas = MerklistManager.getInstance(getActivity()).getPinDatas();
			updateList(merkDatas);
		}
	}
	
	/**
	 * Adds the pins to the AREA store, then replaces the adapter contents through onDataChanged.
	 */
	public void updateList(final PinDatas datas) {
		
		// AREA Store updaten
		AREAConnector.addAllToAREAStore(datas.getPinDatas(), true);
		
		// Ansicht auffüllen
		onDataChanged(datas);
	}
	
	/**
	 * Stores the chosen sort and resets the list and page. It then requests page 0 directly,
	 * because the filter on the server is already set.
	 */
	private void setSort(final String sort) {
		SortSettings.getInstance(getActivity()).setSelectedItem(sort);
		
		// Liste zurücksetzen
        ((ResultPageAdapter) mGridView.getAdapter()).updateDatas(null, true);
        mScrollListener.setCurrentPage(0, 0);
        
        setPinDatas(mMapPin, mShowMapBound, 0);
	}
	
	private ArrayList<PinData> getPinDatas() {
		// Returns a copy, so callers such as addAllInBackground can use it while the adapter
		// changes.
		return new ArrayList<PinData>(((ResultPageAdapter) mGridView.getAdapter()).getItems().getPinDatas());
	}
	
	/**
	 * Filters are rebuilt only for a free search, with no pin and no map bound. For a pin or map
	 * area the current pin filter is sent unchanged. Either way a SETPINFILTER request is sent,
	 * and its reply starts the page loading.
	 */
	private void updateSettings(final MapPin mapPin, final boolean showMapBound, String filter, final int navId) {
		final SharedSettings settings = SharedSettings.getInstance(getActivity());
		// Wenn keine Map-Bound gesetzt und kein MapPin vorhanden, dann muss neu gesucht werden
		if ((mapPin == null) && !showMapBound) {
			final FilterManager manager = FilterManager.get(getActivity());
			Set<MainCategories> cat = null;
			// Wenn es eine Navigation gibt, dann wird diese beachtet
			if (filter == null) {
				// With no explicit filter, the navigation item supplies the filter and the pin
				// types. If that item has no filter, an empty search over All is added first, and
				// because the filter stays empty, the empty-filter branch below adds a second
				// search.
				final NavigationItem navItem = NavigationConfig.getInstance(getActivity()).getNavigationItem(navId);
				if (navItem != null) {
					filter = navItem.getFilter();
					if (filter == null) {
						settings.setSearch("");
						manager.addFilter(new HiddenSearch("", EnumSet.of(MainCategories.All), QueryType.DEFAULT));
					}
					
					cat = navItem.getEnabledPinTypes();
				}
			}
			
			// The search text is cleared whichever filter path follows.
			settings.setSearch("");
			// Wenn kein Filter aktiviert ist
			if (TextUtils.isEmpty(filter)) {
				HiddenSearch search = null;
				// Wenn es eine gespeicherte Filterkategorie aus der Navigation gibt
				if (cat != null && cat.size() > 0) {
					search = new HiddenSearch("", cat, QueryType.DEFAULT);
					
				// Wenn nicht gibt es die globale Filterung
				} else {
					search = new HiddenSearch("", SettingUtils.getEnabledPinTypes(getActivity()), QueryType.DEFAULT);
				}
				
				manager.addFilter(search);
			
			}
			// Filter ist aktiviert
			else {
				// An explicit filter uses the navigation's pin types, or the globally enabled
				// types when none came from navigation.
				if (cat  == null) {
					cat = SettingUtils.getEnabledPinTypes(getActivity());
				}
				
				manager.addAllFilter(FilterManager.makeHiddenSearch(filter, cat));
			}
			
			// Setzen der Filter
			manager.setFilter();
		}
		
		// Webservice ausführen
		mExecutor = new WebServiceExecutor<>(new SetPinFilterParams(settings.getPinFilter()), this, getActivity());
		mExecutor.executeTask();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setPinDatas(final MapPin mapPin, final boolean showMapBound, final int page) {
		// Modelldaten laden
		final Location location = GPSData.getInstance(getActivity()).getLocation();
		final IMapDefaults defaults = MapDefaults.getInstance(getActivity());
		final double lat = location != null ? location.getLatitude() : defaults.getDefaultCenterLatitude();
		final double lng = location != null ? location.getLongitude() : defaults.getDefaultCenterLongitude();
		final ArrayList<String> ignoreList = Utils.getIgnoreList(getActivity());
		final SortSettings.SortItem sortItem = SortSettings.getInstance(getActivity()).getSelectedItem();
		
		final GetPinDataNearCoordinateParams params;
		// Wenn kein Suchbereich gesetzt, dann werden die Standardwerte zur Orientierung geholt
		if (mapPin == null && !showMapBound) {
			// With no pin and no map bound, the default area from MapUtils is searched. Otherwise
			// the pin's coordinates are used, or the stored map bounding when only showMapBound is
			// set.
			params = new GetPinDataNearCoordinateParams(MapUtils.getDefaultLatLng(getActivity()), lat, lng, page, 15, ignoreList, sortItem.getQuery(), sortItem.getSort());
		
		} else {
			// Wenn ein Pin gesetzt ist, kommen diese Daten direkt vom Pin
			final List points = mapPin != null ? mapPin.getMapLatLong() : (showMapBound ? SettingUtils.getMapBounding(getActivity()) : new ArrayList());
			
			params = new GetPinDataNearCoordinateParams(points, lat, lng, page, 15, ignoreList, sortItem.getQuery(), sortItem.getSort());
		}
		
		mExecutor = new WebServiceExecutor<>(params, this, getActivity());
		mExecutor.executeTask();
	}
	
	/**
	 * API 11 and up use the determinate-style progress bar switched to indeterminate, while older
	 * versions use the indeterminate spinner. While loading with no rows, both views keep their
	 * current visibility, so the empty message does not flash before results arrive.
	 */
	private void handleViews(final boolean showProgressbar) {
		final ActionBarActivity actionBar = ((ActionBarActivity)getActivity());
		
		if(Build.VERSION.SDK_INT > 10){
			actionBar.setSupportProgressBarVisibility(showProgressbar);
			actionBar.setSupportProgressBarIndeterminate(showProgressbar);
		}else{
			actionBar.setSupportProgressBarIndeterminateVisibility(showProgressbar);
		}
		
		// View Logik
		final PinDatas items = ((ResultPageAdapter) mGridView.getAdapter()).getItems();
		if (items.size() > 0 ) {
			mNothingFound.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else if (!showProgressbar) {
			mNothingFound.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
	}
	
	private void updateView(final PinDatas result) {
		// Replies that arrive while the fragment is not visible are dropped, and the progress
		// indicator is not updated for them either.
		if (ResultFragment.this.isVisible()) {
			final ResultPageAdapter adapter = (ResultPageAdapter) mGridView.getAdapter();
			
			// Daten in Liste laden
			if (result != null) {
				// The false flag, unlike the true used for resets, adds the page to the rows
				// already shown.
				adapter.updateDatas(result, false);			
				// The toast reports how many rows the adapter now holds next to the count carried
				// by the result.
				Toast.makeText(getActivity(), getString(R.string.toast_result, adapter.getCount(), result.getCount()), Toast.LENGTH_SHORT).show();
			}
			
			handleViews(false);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
		final ResultPageAdapter ad = (ResultPageAdapter) mGridView.getAdapter();
		// In action mode a click toggles the row. remove(Integer.valueOf(pos)) removes the value;
		// remove(pos) with an int would remove the element at that index instead.
		if (mActionMode != null) {
			
			if (mSelectedIndexes.contains(pos)) {
				mSelectedIndexes.remove(Integer.valueOf(pos));
				((PinData)ad.getItem(pos)).setSelected(false);
				
			} else {
				mSelectedIndexes.add(Integer.valueOf(pos));
				((PinData)ad.getItem(pos)).setSelected(true);
			}
			
			mActionMode.setTitle(mSelectedIndexes.size() + " ausgewählt");
			ad.notifyDataSetChanged();
			
		} else {
			mCallback.onItemClick((PinData)ad.getItem(pos));
		}
	}

	@Override
	public void onScrollUpdate(final int curPage) {
		// Requests the page the scroll listener reached, for the same area as the first request.
		setPinDatas(mMapPin, mShowMapBound, curPage);
	}

	@Override
	public void onWebServiceStart(final ServiceCommand cmd) {
		handleViews(true);
	}

	@Override
	public <T> void onWebServiceFinished(final T result, final ServiceCommand cmd, final Throwable t) {
		// A SETPINFILTER reply starts loading the current page, except in the Merkliste, whose
		// data is local. A GETPINDATANEAREX reply adds its page. After a failure, the scroll
		// listener is reset to page 0 with the current row count.
		if (cmd == ServiceCommand.SETPINFILTER && !MerklistManager.getInstance(getActivity()).showMerklist()) {
			setPinDatas(mMapPin, mShowMapBound, mScrollListener.getCurrentPage());
		} else if (cmd == ServiceCommand.GETPINDATANEAREX) {
			updateView((PinDatas) result);
		
			if (t != null) {
				mScrollListener.setCurrentPage(0, mGridView.getAdapter().getCount());
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataChanged(final PinDatas pinDatas) {
		// Also called by MerklistManager as an observer. It replaces the whole list, where null
		// resets it, and then rebuilds the AREA store from what the adapter now holds.
		final ResultPageAdapter adapter = (ResultPageAdapter) mGridView.getAdapter();
		adapter.updateDatas(pinDatas, true);
		
		// AREA Store updaten: it holds this list's places alone
		AREAConnector.clearAll();
		AREAConnector.addAllToAREAStore(getPinDatas(), true);
		
		handleViews(false);
	}

	@Override
	public EnhancedListView.Undoable onDismiss(final EnhancedListView listView, final int position) {
		final ResultPageAdapter adapter = (ResultPageAdapter) mGridView.getAdapter();
		
		final PinData item = (PinData) adapter.getItem(position);
		adapter.remove(position);
		
		handleViews(false);
		
		return new EnhancedListView.Undoable() {
						
			@Override
			public void undo() {
				final ResultPageAdapter adapter = (ResultPageAdapter) mGridView.getAdapter();
				adapter.insert(item, position);
				
				handleViews(false);
			}
			
			@Override
			public void discard() {
				MerklistManager.getInstance(getActivity()).removeData(item);
				
				handleViews(false);
			}
		};
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A long-click during an active action mode is not consumed. Otherwise it starts the
		// action mode with this row as the only selection, so the title shows a count of 1.
		if (mActionMode != null) {
			return false;
		}
		
		mSelectedIndexes = new ArrayList<Integer>();
		mActionMode = ((ActionBarActivity)getActivity()).startSupportActionMode(mActionModeCallback);
		 
		final ResultPageAdapter ad = (ResultPageAdapter) mGridView.getAdapter();
		((PinData)ad.getItem(position)).setSelected(true);
		mSelectedIndexes.add(position);
		mActionMode.setTitle(mSelectedIndexes.size() + " ausgewählt");
		ad.notifyDataSetChanged();
		
		return true;
	}

}
