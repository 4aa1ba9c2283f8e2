/*
 * Edits the waypoints of a route and starts its calculation. onResume reads the stored route,
 * wraps its waypoints in a DragList and registers this fragment for routing, geocoding and
 * event-loading callbacks; onPause writes the list back to settings and removes those
 * registrations. Waypoints come from place search, the map, or a GPS fix; a GPS waypoint is added
 * at once and later given an address by the geocoder, matched by its id. Both calculate buttons
 * run a RoutingExecutor, and when it finishes the button pressed last decides whether the
 * description screen or the map opens.
 */
package de.selnora.android.activity.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.PlacesearchActivity;
import de.selnora.android.activity.RoutingDescriptionActivity;
import de.selnora.android.activity.fragment.dialog.InfoDialogFragment;
import de.selnora.android.geocoder.GeoCoderListener;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.geocoder.GeoCoderResult;
import de.selnora.android.listener.EventLoadingListener;
import de.selnora.android.listener.LocationListener;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.MapConfig;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.RoutingTypes;
import de.selnora.android.net.gps.GPSChecker;
import de.selnora.android.net.gps.GPSFinder;
import de.selnora.android.routing.DragList;
import de.selnora.android.routing.DragListView;
import de.selnora.android.routing.IAddWayPointAction;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RoutingExecutor;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.EcException;
import de.selnora.android.service.params.CalculateRouteParams;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoutingFragment extends Fragment implements View.OnClickListener, LocationListener, DragList.DragListListener, GeoCoderListener, RoutingExecutor.RoutingExecutorListener, EventLoadingListener{
	
	/**
	 * Bundle key under which mGPSSearch survives recreation, so onResume can restart a search that
	 * was running.
	 */
	private final String KEY_GPS_SEARCHING = "key_gps_searching";
	private DragList mList;
	private DragListView mListView; 
	private Button mButtonCalcMap;
	private Button mButtonCalcList;
	private TextView mTextInfo;

	/**
	 * True from choosing the GPS waypoint option until onFinish reports a fix or an error.
	 */
	private boolean mGPSSearch;
	private RoutingRoute mRoute;
	/**
	 * Id of the last clicked view; onRoutingFinished reads it to choose the next screen.
	 */
	private int mPressedBtn;
	/**
	 * Loaded in onActivityCreated; while it is null the waypoint chooser does not open. Its first
	 * three entries title the three actions in showKindOfWayPointDialog, in the same order.
	 */
	private String[] mItemsDialog = null;
	/**
	 * Created on the first routing start and reused for later calculations.
	 */
	private ProgressDialog mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			mGPSSearch = savedInstanceState.getBoolean(KEY_GPS_SEARCHING);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_routing, container, false);

		mButtonCalcMap = (Button)view.findViewById(R.id.btnCalculateRouteMap);
		mButtonCalcList = (Button)view.findViewById(R.id.btnCalculateRouteList);
		mTextInfo = (TextView)view.findViewById(R.id.txtRoutingListInfoText);
		
		view.findViewById(R.id.btnResetRoute).setOnClickListener(this);
		mListView = (DragListView)view.findViewById(android.R.id.list);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mItemsDialog = getResources().getStringArray(R.array.items_waypoint_dialog);
		
		mButtonCalcList.setOnClickListener(this);
		mButtonCalcMap.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The DragList may have reordered or removed points, so they are copied into the route
		// before it is saved; otherwise the edits would be lost on the next resume.
		mRoute.setWayPoints(mList.getPoints());
		SettingUtils.setRoutingResult(mRoute, getActivity());
		EventLoadingStatus.getInstance().removeObserver(this);
		// remove listener for routing results
		RoutingExecutor.setListener(null);
		// GPS search stops while paused; onResume restarts it only if mGPSSearch is still set and
		// providers are available.
		GPSFinder.get(getActivity()).stopSearching();
		
		GeoCoderLocator.setListener(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new DragList is built on every resume over the route just read, and onChanged then
		// sets the buttons and hint text for it.
		mRoute = SettingUtils.getRoutingResult(getActivity());
		mList = new DragList(mRoute.getWayPoints(), this ,mListView);
		onChanged();
		RoutingExecutor.setListener(this);
		GeoCoderLocator.setListener(this);
		EventLoadingStatus.getInstance().addObserver(this);
		if (GPSChecker.getInstance(getActivity()).checkProviders() && mGPSSearch) {
			GPSFinder.get(getActivity()).setLocationListener(this);
			GPSFinder.get(getActivity()).startSearching(getActivity());
		}
	}
	
	@Override
	public void onDestroy() {
		// The result of a calculation still running no longer reaches this screen, so its
		// dialog is closed here.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_routing, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Only the add action is handled here; other items go to the superclass.
		if (item.getItemId() == R.id.action_add) {
			showKindOfWayPointDialog();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_GPS_SEARCHING, mGPSSearch);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
		// Both calculate buttons start routing the same way; they differ only in where
		// onRoutingFinished navigates, which depends on mPressedBtn.
		if (v.getId() == R.id.btnCalculateRouteMap) {
			startRouting();
		} else if (v.getId() == R.id.btnCalculateRouteList) {
			startRouting();
		} else if (v.getId() == R.id.btnResetRoute) {
			showAlertMessage();
		}

		// Recorded for every click, including the reset button, whose id leads to no navigation
		// after routing.
		mPressedBtn = v.getId();
	}
	
	private void showKindOfWayPointDialog() {
		if (mItemsDialog != null) {
			// The dialog passes the tapped row index, which picks from this list, so the actions
			// must stay in the order of mItemsDialog.
			final ArrayList<IAddWayPointAction> list = new ArrayList<IAddWayPointAction>() ;
			list.add(new IAddWayPointAction() {
				@Override
				public String getTitle() {
					return mItemsDialog[0];
				}
				
				@Override
				public void onClick() {
					Intent intent = new Intent(getActivity(), PlacesearchActivity.class);
					startActivity(intent);
				}
			});
			list.add(new IAddWayPointAction() {
				@Override
				public String getTitle() {
					return mItemsDialog[1];
				}
				
				@Override
				public void onClick() {
					// The flag is set before the search starts so a recreation during the search
					// resumes it.
					mGPSSearch = true;
					GPSFinder.get(getActivity()).setLocationListener(RoutingFragment.this);
					GPSFinder.get(getActivity()).startSearching(getActivity());
				}
			});
			list.add(new IAddWayPointAction() {
				@Override
				public String getTitle() {
					return mItemsDialog[2];
				}
				
				@Override
				public void onClick() {
					Intent intent = new Intent(getActivity(), MapActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.title_waypoint_dialog).setItems(mItemsDialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					list.get(which).onClick();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onFinish(String error, Location location) {
		// Cleared on every finish, with or without an error, so a later resume does not search
		// again.
		mGPSSearch = false;
		if (!TextUtils.isEmpty(error)) {
			InfoDialogFragment fragment = new InfoDialogFragment();
			fragment.setInfoText(error);
			fragment.show(getActivity().getSupportFragmentManager(), "");
		}
		
		if (location != null) {
			// The waypoint is built from the fix, with the accuracy formatted into the coordinate
			// string and location.hashCode() as its id; onGeoCoded later finds the point by that
			// id.
			IWayPoint waypoint = new WayPoint(location.getLatitude(), location.getLongitude(), "", 
					String.format(getResources().getString(R.string.coordinate), location.getAccuracy()),
					false, location.hashCode());
			mList.add(waypoint);
			// The route is updated before geocoding starts because onGeoCoded searches mRoute's
			// waypoints, not the DragList.
			mRoute.setWayPoints(mList.getPoints());
			new GeoCoderLocator(this, getActivity()).executeTask(new GeoCoderParams(location, waypoint));
		}
	}

	@Override
	public void onChanged() {
		// The hint text shows only for an empty list; INVISIBLE keeps its space in the layout.
		handleButtons(mList.getPoints());
		
		if (mList.getPoints().size() == 0 && mTextInfo != null)
			mTextInfo.setVisibility(View.VISIBLE);
		else if (mTextInfo != null)
			mTextInfo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * position indexes the enabled routing types only, so it must come from a list built from that
	 * same set.
	 */
	public void updateRoutingType(int position) {
		RoutingTypes types = MapConfig.getCurrentConfig().getRoutingTypes().getEnabledRoutingTypes();
		mRoute.setProvider(types.get(position).getId());
		mRoute.setMessageShown(false);
	}
	
	private void startRouting() {
		// Points are written into the route first so the request uses the current order from the
		// list.
		mRoute.setWayPoints(mList.getPoints());
		CalculateRouteParams params = new CalculateRouteParams(mRoute.getProvider(), mRoute.getWayPoints());
		new RoutingExecutor<PinDatas>(params, mRoute, getActivity()).execute();
	}
	
	private void showAlertMessage() {
		// Only the positive button clears the list; the negative one just closes the dialog.
		Utils.getAlertBuilder(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					mList.clear();
				}
			}
		}, R.string.routing_dialog_clear_title, R.string.alert_delete_route, R.string.yes,
				R.string.no, R.drawable.ic_dialog_alert_holo_light).create().show();

	}

	private void handleButtons(ArrayList<IWayPoint> points) {
		// Both buttons turn on only with at least two waypoints, a connection and an initialised
		// map config; a single waypoint, say, leaves them disabled.
		if (points.size() > 1 && ConnectionManager.getInstance(getActivity()).isConnected() && MapConfig.isInit()) { 
			if (ConnectionManager.getInstance(getActivity()).isConnected() && MapConfig.isInit()) {
				mButtonCalcList.setEnabled(true);
				mButtonCalcMap.setEnabled(true);
			}
		} else {
			mButtonCalcList.setEnabled(false);
			mButtonCalcMap.setEnabled(false);
		}
	}

	/**
	 * Of the event-loading callbacks, only onConfigLoaded acts; these four are left empty.
	 */
	@Override
	public void onLoadStart() {
	}

	@Override
	public void onLoadFailed(EcException ecex) {
	}

	@Override
	public void onLoadComplete() {
	}

	@Override
	public void onEventFinished() {
	}

	@Override
	public void onGeoCoded(List<GeoCoderResult> results, IWayPoint waypoint) {
		IWayPoint point = null;
		// Every waypoint is checked and the last one with a matching id wins; if the point was
		// removed meanwhile, point stays null.
		for (IWayPoint pin : mRoute.getWayPoints()) {
			if (pin.getId() == waypoint.getId()) {
				point = pin;
			}
		}
		
		if (point != null && results.size() > 0) {
			
			// Only the first geocoder result is used as the title.
			point.setTitle(results.get(0).getFormattedString());
		}
		
		//set flag we have now address and GPS Position
		if (point != null) {
			point.setGeoCoded(true);
		}
		// The list view is refreshed from the route in every case, even when no point matched.
		mList.update(mRoute.getWayPoints());
	}

	@Override
	public void onRoutingStart() {
		// The dialog is not cancelable, so it stays until onRoutingFinished dismisses it.
		if (mProgress == null) {
			mProgress = new ProgressDialog(getActivity());
			mProgress.setCancelable(false);
			mProgress.setMessage(getResources().getString(R.string.calculating_route)); 
		}
		mProgress.show();
	}

	@Override
	public void onRoutingFinished(Throwable error) {
		if (mProgress != null)
			mProgress.dismiss();
		if (error != null) {
			// The failure is wrapped in an EcException for the alert; no navigation follows.
			Utils.showAlertMessage(getActivity(), new EcException(error));
		} else {
			// The result is read back from settings and replaces mRoute.
			mRoute = SettingUtils.getRoutingResult(getActivity());
			
			// A reset click as the last press matches neither branch, so the user stays on this
			// screen.
			if (mPressedBtn == R.id.btnCalculateRouteList) {
				Intent intent = new Intent(getActivity(), RoutingDescriptionActivity.class);
				startActivity(intent);
			} else if (mPressedBtn == R.id.btnCalculateRouteMap){
				Intent intent = new Intent(getActivity(), MapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("showRoute", true);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onConfigLoaded() {
		// Once the config has loaded, MapConfig.isInit may now hold, so the buttons are checked
		// again.
		handleButtons(mRoute.getWayPoints());
	}
}
