package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaroto.area.AREAMainActivity;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.AppConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.MapDefaults;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.activity.ResultActivity;
import de.selnora.android.activity.RoutingActivity;
import de.selnora.android.activity.RoutingDescriptionActivity;
import de.selnora.android.activity.ThemaActivity;
import de.selnora.android.activity.fragment.callbacks.MapCallback;
import de.selnora.android.activity.fragment.dialog.MapstyleDialogFragment;
import de.selnora.android.autocomplete.SearchCallback;
import de.selnora.android.autocomplete.SearchManager;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.geocoder.GeoCoderListener;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.geocoder.GeoCoderResult;
import de.selnora.android.listener.BalloonListener;
import de.selnora.android.listener.MapDownloadCallback;
import de.selnora.android.listener.MapStyleChangedListener;
import de.selnora.android.listener.OnOverlayLongPressListener;
import de.selnora.android.map.MapPin;
import de.selnora.android.map.MapPins;
import de.selnora.android.map.MapResources;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.elevation.ElevationManager;
import de.selnora.android.map.elevation.ElevationView;
import de.selnora.android.map.location.IOrientationConsumer;
import de.selnora.android.map.location.IOrientationProvider;
import de.selnora.android.map.location.LocationManager;
import de.selnora.android.map.overlay.BalloonOverlay;
import de.selnora.android.map.overlay.PinOverlay;
import de.selnora.android.map.overlay.RoutingOverlay;
import de.selnora.android.map.path.PathInformation;
import de.selnora.android.map.path.PathListener;
import de.selnora.android.map.path.PathManager;
import de.selnora.android.map.path.PathType;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.map.updater.IMapUpdaterParams;
import de.selnora.android.map.updater.MapUpdater;
import de.selnora.android.map.updater.MapUpdaterParams;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.merkliste.MerklistData;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.offlinemaps.MapDownloadManager;
import de.selnora.android.offlinemaps.TileCacheOpenHelper;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RoutingExecutor;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.EcException;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.CalculateRouteParams;
import de.selnora.android.service.params.GetPinDataNearCoordinateParams;
import de.selnora.android.service.params.GetPinsParams;
import de.selnora.android.service.params.IMapServiceParams;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen fragment that shows pins, paths, the route with its balloons, and the offline map
 * selection. It counts running updates in mUpdates to drive the progress indicator.
 */
public class MapBoxFragment extends Fragment implements MapStyleChangedListener, IOrientationConsumer, IWebServiceListener, MapListener, PathListener, GeoCoderListener, OnOverlayLongPressListener, RoutingExecutor.RoutingExecutorListener, View.OnTouchListener, MapDownloadCallback, SearchCallback, TileCacheOpenHelper.TileCacheOpenHelperCallback {

	private static final String LOG_TAG = "MapBoxFragment";

	/**
	 * This is the integer zoom part at the last pin fetch. onZoom compares against it.
	 */
	private int mTempZoom;
	/**
	 * MapBox MapView to bind Instance of MapBox to the Fragment
	 */
	public MapView mMapView;

	/**
	 * HashMap to hold all PathOverlays the Fragment Instance currently displays
	 */
	private HashMap<String, PathOverlay> mPathOverlays;
	private ItemizedIconOverlay mRoutingOverlay;
	private ItemizedIconOverlay mBalloonOverlay;

	/**
	 * Field to keep the Routing results while changing apps
	 */
	private RoutingRoute mRoute;

	/**
	 * Object to keep the IMapUpdater and update pins on Map while moving and
	 * fetching data from Server
	 */
	private IMapUpdaterParams mPinsUpdate = new IMapUpdaterParams() {
		@Override
		public void preExecute(Context ctx) {
			// Every preExecute increments mUpdates and exactly one of cancelled or postExecute
			// decrements it. If a pair is unbalanced, the progress indicator stays in the wrong
			// state.
			mUpdates++;
			handleProgressView();
			if (mPinOverlay != null) {
				mMapView.removeOverlay(mPinOverlay);
			}
		}

		@Override
		public void cancelled(Context ctx) {
			mUpdates--;
			handleProgressView();
		}

		@Override
		public void postExecute(MapUpdaterParams result, Context ctx) {
			mUpdates--;
			handleProgressView();

			if (mPinOverlay != null) {
				// The index is the number of path overlays plus one, so the pin overlay is
				// inserted right after the path overlays and one further overlay, not at the end
				// of the list.
				mMapView.getOverlayManager().add(mPathOverlays.size() + 1, mPinOverlay); // put
				// new
				// Overlay
				// on
				// top
				// of
				// other
				// overlays
			}
			mMapView.invalidate();
		}

		@Override
		public MapUpdaterParams execute(MapUpdaterParams pars, MapUpdater.MapUpdaterExecutor ex, Context ctx) {
			if (mPinOverlay != null) {
				MapPins pins = (MapPins) pars.getParam(MapPins.class);

				// add merklist pins if they should be shown
				if (MapDefaults.getInstance(ctx).showMerklistPinsAllways()
						|| MerklistManager.getInstance(ctx).showMerklist()) {
					MapPins ps = Utils.getMapPins(MerklistManager.getInstance(ctx)
							.getPinDatas().getPinDatas(), ctx);
					// pins is null when the web service delivered no MapPins. In that case the
					// merklist pins become the whole set; otherwise they are placed on top.
					if (pins == null) {
						pins = ps;
					} else {
						pins.addMapPinsOnTop(ps.getMapPins());
					}
				}
				if (!ex.isCancelled()) {
					// if we are offline get all pins from pinsTabelle
					if (!ConnectionManager.getInstance(ctx).isConnected()) {
						ArrayList<PinData> datas = new ArrayList<PinData>();
						// if "All" seleced take all categories
						if (!SettingUtils.getEnabledPinTypes(ctx).contains(MainCategories.All)) {
							ArrayList<HiddenSearch> searches = FilterManager.makeHiddenSearch(
									SharedSettings.getInstance(ctx).getPinFilter(),
									SettingUtils.getEnabledPinTypes(ctx), QueryType.CATEGORY);
							ArrayList<String> cats = new ArrayList<String>();
							for (HiddenSearch search : searches) {
								cats.add(search.getFilter());
							}
							datas.addAll(CachingManager.getInstance(ctx)
									.getPinDatasFromCache(cats).getPinDatas());

						} else {
							datas.addAll(CachingManager.getInstance(ctx).getAllPinDatas(ctx)
									.getPinDatas());
						}
						MapPins ps = Utils.getMapPins(datas, ctx);
						if (pins == null) {
							pins = ps;
						} else {
							pins.addMapPinsOnTop(ps.getMapPins());
						}
					}
					if (!ex.isCancelled()) {
						mPinOverlay.removeAllItems();
						for (MapPin pin : pins.getMapPins()) {
							if (ex.isCancelled()) {
								break;
							} else {
								// The pin count becomes the marker title and the hash key its
								// description. The tap listener looks merklist and cache entries
								// up by the related pin's hash key.
								Marker marker = new Marker(mMapView, String.valueOf(pin
										.getPinCount()), pin.getHashKey(),
										new LatLng(pin.getLocation().getLatitude(), pin
												.getLocation().getLongitude()));
								// A pin with a count above 1 is a cluster and gets the cluster
								// bitmap. A single pin gets the resized pin bitmap.
								Bitmap bitmap = pin.getPinCount() > 1 ? MapResources.getInstance(
										ctx).getClusterResource(pin) : MapResources.getInstance(ctx)
										.getResizedPin(pin);
								marker.setMarker(Utils.generateBitmapDrawable(ctx.getResources(),
										bitmap));
								marker.addTo(mMapView);
								// The tap listener casts this related object back to MapPin.
								marker.setRelatedObject(pin);
								mPinOverlay.addItem(marker);
							}
						}
					}
				}
			}
			return pars;
		}
	};

	/**
	 * Object to keep the IMapUpdater and update Paths on Map while moving the
	 * map
	 */
	public IMapUpdaterParams mPathUpdate = new IMapUpdaterParams() {
		@Override
		public void preExecute(Context ctx) {
			mUpdates++;
			handleProgressView();
			if (mPathOverlays != null) {
				// All path overlays are taken off the map before execute replaces entries in
				// mPathOverlays. postExecute adds the whole current set back.
				mMapView.getOverlayManager().removeAll(mPathOverlays.values());
			}
		}

		@Override
		public void postExecute(MapUpdaterParams result, Context ctx) {
			mUpdates--;
			handleProgressView();

			if (mPathOverlays != null) {
				// The live tracking overlay is taken out and added again after all other path
				// overlays, so it is always last in the overlay list and stays in the map for the
				// next update.
				PathOverlay liveTracking = mPathOverlays.remove(PathType.LiveTracking
						.getIdAsString());
				mMapView.getOverlayManager().addAll(mPathOverlays.values());
				if (liveTracking != null) {
					mMapView.getOverlayManager().add(liveTracking);
					mPathOverlays.put(PathType.LiveTracking.getIdAsString(), liveTracking);
				}
			}
			BoundingBox box = result.getParam(BoundingBox.class);
			// Zooming changes the visible box, so pins are fetched again for the new area.
			if (box != null && result.getParam(PathInformation.class).zoomToSpan) {
				mMapView.zoomToBoundingBox(box, true, false, true);
				updatePins();
			}
			mMapView.invalidate();
			// The elevation profile is updated for every path except live tracking.
			if (!result.getParam(PathInformation.class).id
					.equals(PathType.LiveTracking.getIdAsString())) {
				ElevationManager.getInstance(getActivity()).updateElevation(
						result.getParam(PathInformation.class).getPoints(),
						mMapView.getBoundingBox());
			}
		}

		@Override
		public MapUpdaterParams execute(MapUpdaterParams pars, MapUpdater.MapUpdaterExecutor ex, Context ctx) {
			if (mPathOverlays != null) {
				if (!ex.isCancelled()) {
					PathInformation info = pars.getParam(PathInformation.class);
					PathOverlay overlay = PathManager.get(ctx).genOverlay(info.getPoints(),
							info.type);
					String id;
					// Resist paths are keyed by their own id so several can be shown at once.
					// Every other type is keyed by its type id, so a new path of that type
					// replaces the previous one.
					if (info.type == PathType.Resist) {
						id = info.id;
					} else {
						id = info.type.getIdAsString();
					}
					mPathOverlays.put(id, overlay);
					if (!ex.isCancelled()) {
						ArrayList<LatLng> points = new ArrayList<LatLng>();
						for (ILatLng point : info.getPoints()) {
							// On cancel this returns without a BoundingBox param. postExecute then
							// finds no box and skips zooming to the span.
							if (ex.isCancelled()) {
								return pars;
							}
							points.add(new LatLng(point.getLatitude(), point.getLongitude()));
						}
						BoundingBox box = BoundingBox.fromLatLngs(points);
						pars = pars.setParam(BoundingBox.class, box);
					}
				}
			}
			return pars;
		}

		@Override
		public void cancelled(Context ctx) {
			mUpdates--;
			handleProgressView();
		}
	};

	/**
	 * Object to keep the IMapUpdater and update Route on Map while moving and
	 * clicking on points on map
	 */
	private IMapUpdaterParams mRouteUpdate = new IMapUpdaterParams() {
		@Override
		public void preExecute(Context ctx) {
			mUpdates++;
			handleProgressView();
			if (mRoutingOverlay != null) {
				mMapView.removeOverlay(mRoutingOverlay);
			}
			if (mRoutingOverlay != null) {
				mMapView.removeOverlay(mBalloonOverlay);
			}
		}

		@Override
		public void postExecute(MapUpdaterParams result, Context ctx) {
			mUpdates--;
			handleProgressView();
			if (mRoutingOverlay != null && mBalloonOverlay != null) {
				int size = mMapView.getOverlays().size();
				// Both overlays are inserted at the same index, so the balloon overlay pushes the
				// routing overlay one place up. With 3 overlays already present, the routing
				// overlay goes to index 3, then the balloon overlay takes index 3 and the routing
				// overlay moves to index 4, ending last in the list.
				mMapView.getOverlayManager().add(size, mRoutingOverlay);
				mMapView.getOverlayManager().add(size, mBalloonOverlay);
				mMapView.invalidate();
			}
			// The "showRoute" extra asks to zoom to the route once. It is removed from the intent
			// so later route updates do not zoom again.
			boolean zoomToSpan = getExtras().getBoolean("showRoute");
			if (zoomToSpan) {
				ElevationManager.getInstance(ctx).getView().showCompleteView(false);
				mCallBack.removeExtraFromIntent("showRoute");
			}
			// A route path needs at least two waypoints. With fewer, only the waypoint markers are
			// shown.
			if (mRoute.getWayPoints().size() > 1) {
				MapUpdater.get(ctx).schedule(
						mPathUpdate,
						UPDATE_ROUTE_PATH,
						new MapUpdaterParams().setParam(PathInformation.class, new PathInformation(
								"", mRoute.getPoints(), PathType.Routing, zoomToSpan)), false);
			} else {
				// the route to the deleted waypoints goes, with its line
				mRoute.getPoints().clear();
				mMapView.getOverlayManager().remove(mPathOverlays.remove(PathType.Routing.getIdAsString()));
				mMapView.invalidate();
			}
		}

		@Override
		public MapUpdaterParams execute(MapUpdaterParams pars, MapUpdater.MapUpdaterExecutor ex, Context ctx) {
			if (mRoutingOverlay != null && mBalloonOverlay != null) {
				if (!ex.isCancelled()) {
					mRoutingOverlay.removeAllItems();
					mBalloonOverlay.removeAllItems();

					for (int i = 0; i < mRoute.getWayPoints().size(); i++) {
						if (ex.isCancelled()) {
							break;
						}
						((RoutingOverlay) mRoutingOverlay).addPoint(
								mRoute.getWayPoints().get(i), (char) (i + 65), mMapView);
						// The balloon overlay gets the same marker object as the routing overlay
						// at index i. The two overlays therefore hold the same items in waypoint
						// order.
						mBalloonOverlay.addItem(mRoutingOverlay.getItem(i));
					}
				}
			}
			return pars;
		}

		@Override
		public void cancelled(Context ctx) {
			mUpdates--;
			handleProgressView();
		}
	};

	/**
	 * Reference to the clicklisteners of pinOverlay
	 */
	private ItemizedIconOverlay.OnItemGestureListener<Marker> mPinGesture = new ItemizedIconOverlay.OnItemGestureListener<Marker>() {
		@Override
		public boolean onItemSingleTapUp(final int index, Marker item) {
			// The related object was set to the MapPin when the marker was built in mPinsUpdate.
			MapPin pin = (MapPin) item.getRelatedObject();

			MerklistData data = null;
			// get merklistdata
			if (MapDefaults.getInstance(getActivity()).showMerklistPinsAllways()
					|| MerklistManager.getInstance(getActivity()).showMerklist()) {
				data = MerklistManager.getInstance(getActivity()).getMerklistDataByHash(
						pin.getHashKey());

			}
			// open details activity or resultactivity depending on pincount
			if (data != null) {
				Intent intent = getDetailsIntent();
				intent.putExtra("result object", data.getPinData());
				intent.putExtra("show_merklistdata_details", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				if (pin.getPinCount() == 1) {
					if (ConnectionManager.getInstance(getActivity()).isConnected()) {
						// if online spawn webservice
						GetPinDataNearCoordinateParams params = new GetPinDataNearCoordinateParams(
								pin.getMapLatLong(), pin.getLocation().getLatitude(), pin
										.getLocation().getLongitude(), 0, 1,
								SharedSettings.getInstance(getActivity()).getIgnoreList(), "", "");
						new WebServiceExecutor<PinDatas>(params,
								MapBoxFragment.this, getActivity()).executeTask();
					} else {
						// get pindata of the single pin from cache and start
						// DetailsActivity
						PinData pData = CachingManager.getInstance(getActivity())
								.getPinDataFromCacheByHash(pin.getHashKey());
						if (pData != null) {
							Intent intent = getDetailsIntent();
							intent.putExtra("result object", pData);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(getActivity(), ResultActivity.class);
					intent.putExtra("mappin_cluster_resource", pin);
					intent.putExtra("result_page_title", "");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public boolean onItemLongPress(int index, Marker item) {
			return false;
		}
	};

	/**
	 * Reference to the clicklisteners of routingOverlay
	 */
	public ItemizedIconOverlay.OnItemGestureListener<Marker> mRouteGesture = new ItemizedIconOverlay.OnItemGestureListener<Marker>() {

		@Override
		public boolean onItemSingleTapUp(int index, Marker item) {
			boolean handled = false;
			if (mBalloonOverlay != null) {
				mBalloonOverlay.setFocus(item);
				mMapView.getController().animateTo(item.getPoint());
				handled = true;
			}
			return handled;
		}

		@Override
		public boolean onItemLongPress(int index, Marker item) {
			// The marker index equals the waypoint index because markers are added in waypoint
			// order, so the dragged marker maps straight to its waypoint.
			IWayPoint oldP = mRoute.getWayPoints().get(index);
			oldP.setLatitude(item.getPoint().getLatitude());
			oldP.setLongitude(item.getPoint().getLongitude());
			oldP.setCategory(getResources().getString(R.string.point_from_map));
			// The moved point loses its geocoded state until the new geocoder result arrives in
			// onGeoCoded.
			oldP.setGeoCoded(false);
			new GeoCoderLocator(MapBoxFragment.this, getActivity()).executeTask(new GeoCoderParams(
					oldP.getLatitude(), oldP.getLongitude(), oldP));
			// With two or more waypoints the route is recalculated. Otherwise only the markers are
			// redrawn.
			if (mRoute.getWayPoints().size() > 1) {
				IMapServiceParams<PinDatas> params = new CalculateRouteParams(
						mRoute.getProvider(), mRoute.getWayPoints());
				new RoutingExecutor<PinDatas>(params, mRoute, getActivity())
						.execute();
			} else {
				new MapUpdater(getActivity()).schedule(mRouteUpdate, UPDATE_ROUTE,
						new MapUpdaterParams(), false);
			}
			return true;
		}
	};

	/**
	 * Reference to the Balloonlistener of the baloon Overlay
	 */
	public BalloonListener mBalloonListener = new BalloonListener() {

		@Override
		public void OnTap(int index, Marker item) {
			if (mRoute.getPoints().size() > 0) {
				Intent intent = new Intent(getActivity(), RoutingDescriptionActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void OnDelete(int index) {
			// The index is checked before removal, so a stale index only leads to a redraw.
			if (mRoute.getWayPoints().size() > index) {
				mRoute.getWayPoints().remove(index);
			}
			if (mRoute.getWayPoints().size() > 1) {
				IMapServiceParams<PinDatas> params = new CalculateRouteParams(
						mRoute.getProvider(), mRoute.getWayPoints());
				new RoutingExecutor<PinDatas>(params, mRoute, getActivity())
						.execute();
			} else {
				MapUpdater.get(getActivity()).schedule(mRouteUpdate, UPDATE_ROUTE,
						new MapUpdaterParams(), false);
			}
		}

	};

	// static keys to handle updates for pin routing and path
	public static final String UPDATE_PINS = "pin";
	/**
	 * These keys identify updates in MapUpdater. Path updates from OnPathOverlaysGen use the path
	 * id as key instead.
	 */
	public static final String UPDATE_ROUTE = "route";
	public static final String UPDATE_ROUTE_PATH = "routePath";

	/**
	 * counter which shows how much updater are running
	 */
	public int mUpdates;

	/**
	 * {@link ProgressDialog} get shown while calculating route
	 */
	private ProgressDialog mProgress;

	/**
	 * Reference to the Clicklisteners from the view
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// show dialog to select the map style
			if (v.getId() == R.id.btnMapStyle) {
				Bundle bundle = new Bundle();
				bundle.putDouble("key_zoom", mMapView.getZoomLevel());
				bundle.putParcelable("key_latlng", mMapView.getCenter());
				MapstyleDialogFragment frag = new MapstyleDialogFragment();
				frag.setArguments(bundle);
				frag.show(getFragmentManager(), "");
				// change gps type
			} else if (v.getId() == R.id.btnGPS) {
				LocationManager.get().nextType(mMapView);
				LocationManager.get().updateView((ImageView) v);
				// start Activity to select Themes
			} else if (v.getId() == R.id.btnThemeFilter) {
				startActivity(new Intent(getActivity(), ThemaActivity.class));
            } else if (v.getId() == R.id.btnDownloadMap) {
                MapDownloadManager.get().showSelectionOverlay(mMapView);
            }
		}
	};

	/**
	 * Reference to the Callback interface to the Activity
	 */
	private MapCallback mCallBack;

	/**
	 * Reference to the Overlay which draw the pins
	 */
	private ItemizedIconOverlay mPinOverlay;

	/**
	 * HELPER method to get the extras from the intent or generate a new
	 * bundle if the intent has no extras
	 *
	 * @return a new Bundle or the Extra Bundle
	 */
	private Bundle getExtras() {
		// Never returns null. Without extras an empty Bundle is returned, so boolean lookups yield
		// false.
		Bundle tmp = getActivity().getIntent().getExtras();
		if (tmp == null) {
			tmp = new Bundle();
		}
		return tmp;
	}

	/**
	 * Override this to set the Fragment to has OptionsMenu to inflate later
	 * with the ActionBar
	 *
	 * @see Fragment#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Cast the {@link Activity} to the {@link MapCallback}
	 *
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(Activity ac) {
		super.onAttach(ac);
		try {
			mCallBack = (MapCallback) ac;
		} catch (ClassCastException e) {
			// The hosting activity must implement MapCallback. The fragment calls it to remove
			// consumed intent extras.
			throw new ClassCastException(ac.toString() + " must implement MapCallback");
		}
	}

	/**
	 * Bind all Variables like MapView and ImageButtons
	 *
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mapbox, container, false);
		mMapView = (MapView) view.findViewById(R.id.mapBox);

        mMapView.addListener(this);

		view.findViewById(R.id.btnMapStyle).setOnClickListener(mBtnClickListener);
		view.findViewById(R.id.btnGPS).setOnClickListener(mBtnClickListener);
		view.findViewById(R.id.btnThemeFilter).setOnClickListener(mBtnClickListener);
        view.findViewById(R.id.btnDownloadMap).setOnClickListener(mBtnClickListener);

        //set inital height of the elevation view
		int acHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height);
		ElevationManager.getInstance(getActivity()).init(
				(ElevationView) view.findViewById(R.id.evilationView), acHeight);
		LocationManager.get().updateView((ImageView) view.findViewById(R.id.btnGPS));

        //set map download selector
        MapDownloadManager.get().init((FrameLayout) view.findViewById(R.id.map_framelayout), this);

		return view;
	}

	/**
	 * Binds all views when {@link Activity} is created
	 *
	 * @see Fragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MapResources.getInstance(getActivity()).setMapStyle(
				MapStyles.get(getActivity()).getActivateStyle(), mMapView, this);

		// The stored string has the form "lat;lon;zoom", as written in onPause. For example,
		// "48.1;11.5;14.0" gives zoom 14.0 and center (48.1, 11.5). Both methods must keep this
		// order.
		String[] centerZoom = SharedSettings.getInstance(getActivity()).getMapCenterZoom()
				.split(";");
		mMapView.setZoom(Float.valueOf(centerZoom[2]));
		mMapView.setCenter(new LatLng(Double.valueOf(centerZoom[0]), Double.valueOf(centerZoom[1])));

        //set listener for elevation update
		mMapView.setOnTouchListener(this);
		mTempZoom = (int) mMapView.getZoomLevel();

		mPathOverlays = new HashMap<String, PathOverlay>();

		mPinOverlay = new PinOverlay(getActivity(), new ArrayList<Marker>(), mPinGesture);

		// create only if isRoutingAllowed is true
		if (AppConfig.getInstance(getActivity()).isRoutingAllowed()) {
			mRoutingOverlay = new RoutingOverlay(getActivity(), new ArrayList<Marker>(),
					mRouteGesture, this);
			mBalloonOverlay = new BalloonOverlay(mMapView, new ArrayList<Marker>(),
					mBalloonListener);
		}
		// init LocationManager
		LocationManager.get().init(this);

		// init standard paths to download
		PathManager.get(getActivity()).downloadPaths(
				MapDefaults.getInstance(getActivity()).getTourStringIDs(), this, PathType.Resist);
	}

	/**
	 * Here we notice when an {@link Activity} is fully loaded and called it the
	 * first time
	 *
	 * @param hasFocus
	 */
	public void onWindowsFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// get information if back from details
			if (getExtras().getBoolean("from details")) {
				// For contentId "4" a tour path is downloaded. Any other content centers the map
				// on the passed coordinates at maximum zoom.
				if ("4".equals(getExtras().getString("contentId"))) {
					PathManager.get(getActivity()).downloadPath(null, this, PathType.Tour, true);
				} else {
					Double latitude = Utils.roundDouble(
							getExtras().getDouble("latitude"), 10000);
					Double longitude = Utils.roundDouble(
							getExtras().getDouble("longitude"), 10000);
					mMapView.setZoom(mMapView.getMaxZoomLevel());
					mMapView.setCenter(new LatLng(latitude, longitude));
				}
				// The extras are removed after use so that the next focus gain does not apply them
				// again.
				mCallBack.removeExtraFromIntent("longitude");
				mCallBack.removeExtraFromIntent("latitude");
				mCallBack.removeExtraFromIntent("contentId");
				mCallBack.removeExtraFromIntent("from details");
			}

			// zoom to the merklist pins if requested
			if (getExtras().getBoolean("merkliste")) {
				BoundingBox box = Utils.boxFromPinDatas(MerklistManager.getInstance(getActivity())
						.getPinDatas().getPinDatas());
				if (box != null) {
					mMapView.zoomToBoundingBox(box);
				}

				mCallBack.removeExtraFromIntent("merkliste");
			}

            //get information to display offline selection
            if(getExtras().getBoolean("show_selection_for_list")) {
                BoundingBox box = MapDownloadManager.get().getBoxToDraw();
                mMapView.zoomToBoundingBox(box);

                MapDownloadManager.get().showSelectionBoxFromPoints(mMapView, box);

                mCallBack.removeExtraFromIntent("show_selection_for_list");
            }
			// update pins
			updatePins();

			if (MapStyles.get(getActivity()).hasStyleChanged()) {
				MapResources.getInstance(getActivity()).setMapStyle(
						MapStyles.get(getActivity()).getActivateStyle(), mMapView, this);
			}
		}
	}

	/**
	 * When creating an {@link OptionsMenu} view we inflate it and bind it
	 * correctly to {@link ActionBar}
	 *
	 * @see Fragment#onCreateOptionsMenu(Menu, MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is only inflated when it has no visible items yet, so repeated calls do not add
		// duplicate entries.
		if (!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_map, menu);
			MenuItem search = menu.findItem(R.id.action_search);
			if (ConnectionManager.getInstance(getActivity()).isConnected()) {
				if (search != null) {
					SearchManager.getInstance().init(search, this);
				}
			} else {
				// if offline, remove items which are not needed while offline
				// usage
				menu.removeItem(R.id.action_search);
				menu.removeItem(R.id.action_list);
				menu.removeItem(R.id.action_tourenplaner);
			}
		}
	}

	/**
	 * {@link Fragment} using callbacks to the underlying {@link Activity} for
	 * handling the ActionBar actions if need so we also need to tell the system
	 * that we are done
	 *
	 * @see android.app.Activity#onOptionsItemSelected(MenuItem)
	 * @see Fragment#onOptionsItemSelected(MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.action_tourenplaner) {
			Intent intent = new Intent(getActivity(), RoutingActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_list) {
			Intent intent = new Intent(getActivity(), ResultActivity.class);
			intent.putExtra("result_page_show_map_bounding", true);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_ar) {
			// This request has no listener, so its result is not handled here. The AR activity
			// starts right after.
			new WebServiceExecutor<PinDatas>(
					new GetPinDataNearCoordinateParams(GPSData.getInstance(getActivity())
							.getLocation(), getActivity()), null, getActivity()).executeTask();
			Intent intent = new Intent(getActivity(), AREAMainActivity.class);
			// The activity package name is used when it is not empty. Otherwise the configured one
			// is used.
			intent.putExtra("tag_package_name", TextUtils.isEmpty(getActivity()
					.getPackageName()) ? AppConfig.getInstance(getActivity()).getPackageName()
					: getActivity().getPackageName());
			intent.putExtra("KEY_IS_NEW_API", false);
			startActivity(intent);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves Settings made in {@link MapBox} section like center and zoom level
	 * of the map
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Saved as "lat;lon;zoom", the format onActivityCreated parses.
		String centerZoom = mMapView.getCenter().getLatitude() + ";"
				+ mMapView.getCenter().getLongitude() + ";" + mMapView.getZoomLevel();
		SharedSettings.getInstance(getActivity()).setMapCenterZoom(centerZoom);
		SettingUtils.setMapBoundingBoxPoints(mMapView.getBoundingBox(), getActivity());
        if(MapDownloadManager.isSelectionShown())
            MapDownloadManager.get().hideAll();
		// The routing listener is cleared while paused and set again in onResume. The route is
		// persisted here and read back there.
		RoutingExecutor.setListener(null);
		LocationManager.get().stopEverything(mMapView);
		SettingUtils.setRoutingResult(mRoute, getActivity());
		if (ElevationManager.getInstance(getActivity()).getLoader() != null)
			GPSData.getInstance(getActivity()).removeLocationObserver(ElevationManager.getInstance(getActivity()).getLoader().mLocationListener);
	}

	/**
	 * Restores the location type and the routing result and schedules a route
	 * update
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocationManager.get().changeType(LocationManager.get().getCurType(), mMapView);
		// mRoute must be restored before the route update is scheduled, because mRouteUpdate reads
		// it.
		mRoute = SettingUtils.getRoutingResult(getActivity());

		RoutingExecutor.setListener(this);
		MapUpdater.get(getActivity()).schedule(mRouteUpdate, UPDATE_ROUTE, new MapUpdaterParams(),
				false);
        MapDownloadManager.get().updateZoom((int) mMapView.getZoomLevel());
		// The elevation profile's position marker follows the GPS fix while the map is shown.
		if (ElevationManager.getInstance(getActivity()).getLoader() != null)
			GPSData.getInstance(getActivity()).addLocationObserver(ElevationManager.getInstance(getActivity()).getLoader().mLocationListener, false);
	}

	/**
	 * Implement event which take place when backbutton is clicked
	 *
	 * @return true if handled
	 */
	public boolean onBackPressed() {
		boolean handled = false;
        // Back is only consumed while the offline selection is shown.
        if(MapDownloadManager.isSelectionShown()) {
            MapDownloadManager.get().hideAll();
            handled = true;
        }
		return handled;
	}

	/**
	 * Applies the active {@link MapStyle} when the configuration is loaded
	 */
	public void onConfigLoaded() {
		MapResources.getInstance(getActivity()).setMapStyle(
				MapStyles.get(getActivity()).getActivateStyle(), mMapView, this);

	}

	/**
	 * Handles {@link ConnectionManager} connectivity change events
	 */
	public void onConnectivityChanged(boolean connected) {
		// Map style and pins are only refreshed when the new state matches the last known
		// connectivity.
		if (connected == ConnectionManager.getInstance(getActivity()).getLastConnectivity()) {
			if (mMapView != null) {
                MapResources.getInstance(getActivity()).setMapStyle( null, mMapView, this);
			}
			updatePins();
		}
        // The download button is shown only when online and offline maps are activated.
        getActivity().findViewById(R.id.btnDownloadMap).setVisibility(connected && MapDefaults.getInstance(getActivity()).isOfflineMapsActivated() ? View.VISIBLE : View.GONE);

	}

	/**
	 * Called when {@link MapStyle} was changed
	 *
	 * @see MapStyleChangedListener
	 */
	@Override
	public void onMapStyleChanged(MapStyle style) {
		MapResources.getInstance(getActivity()).setMapStyle(style, mMapView, this);
	}

	/**
	 * Call set orientation of map
	 *
	 * @see IOrientationConsumer
	 */
	@Override
	public void onOrientationChanged(float orientation, IOrientationProvider source) {
		// The orientation is negated so the map turns against the device heading.
		mMapView.setMapOrientation(-orientation);
	}

	/**
	 * Let the {@link MapUpdater} execute a new Pin fetch
	 */
	public void updatePins() {
		if (mMapView.getBoundingBox() != null) {
			// The padded box is stored in settings. onScroll later measures movement against this
			// stored box, not the visible one.
			BoundingBox box = MapUtils.addSpace(mMapView.getBoundingBox(), getActivity());
			SettingUtils.setMapBoundingBoxPoints(box, getActivity());
			ArrayList<ILatLng> ps = new ArrayList<ILatLng>();
			// Only two corners are sent: north-west first, then south-east.
			ps.add(new LatLng(box.getLatNorth(), box.getLonWest()));
			ps.add(new LatLng(box.getLatSouth(), box.getLonEast()));
			IMapServiceParams<MapPins> params = new GetPinsParams(ps,
					Utils.getIgnoreList(getActivity()),
					Math.round(mMapView.getZoomLevel()) - 1, box.getCenter().getLatitude(), box
							.getCenter().getLongitude());
			new WebServiceExecutor<MapPins>(params, this, getActivity())
					.executeTask();
		}
	}

	/**
	 * Count up server requests to be able to show connection info via
	 * {@link SupportProgressBar}
	 *
	 * @see IWebServiceListener
	 */
	@Override
	public void onWebServiceStart(ServiceCommand cmd) {
		mUpdates++;
		handleProgressView();
	}

	/**
	 * If server returns positively the correct pins scheudle {@link MapUpdater}
	 * or if {@link PinData} was dwonloaded for {@link ResultActivity} than show
	 * this result in DetailsActivity
	 *
	 * @see IWebServiceListener
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
		mUpdates--;
		handleProgressView();
		if (cmd == ServiceCommand.GETPINS) {
			MapUpdaterParams params = new MapUpdaterParams();
			params.setParam(MapPins.class, (MapPins) result);
			MapUpdater.get(getActivity()).schedule(mPinsUpdate, UPDATE_PINS, params, true);
		} else if (cmd == ServiceCommand.GETPINDATANEAREX) {
			// The first returned entry is opened in DetailsActivity. An empty reply opens nothing.
			if (result != null && !((PinDatas) result).getPinDatas().isEmpty()) {
				PinDatas datas = (PinDatas) result;
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("result object", datas.getPinDatas().get(0));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * with this helper method we show or hide the progress indicator depending
	 * on the number of running updates
	 */
	public void handleProgressView() {
		if (isVisible()) {
			ActionBarActivity ac = (ActionBarActivity) getActivity();
			// Any running update keeps the indicator on. It is only touched while the fragment is
			// visible.
			boolean show = mUpdates > 0;
			// Above API level 10 the progress bar is shown and set indeterminate. Below that, only
			// the indeterminate indicator is used.
			if (Build.VERSION.SDK_INT > 10) {
				ac.setSupportProgressBarVisibility(show);
				ac.setSupportProgressBarIndeterminate(show);
			} else {
				ac.setSupportProgressBarIndeterminateVisibility(show);
			}
		}
	}

	/**
	 * Fetch new pins when the user scrolled the map far enough
	 *
	 * @see MapListener
	 */
	@Override
	public void onScroll(ScrollEvent event) {
		BoundingBox bbox = SettingUtils.getBoundingBox(getActivity());
		BoundingBox mbox = mMapView.getBoundingBox();
		if (bbox != null && mbox != null) {
			// only check distance when box from settings exists
			if (MapUtils.distanceTo(bbox.getCenter(), mbox.getCenter()) > (MapUtils.distanceTo(
					new LatLng(bbox.getLatNorth(), bbox.getLonWest()), new LatLng(
							bbox.getLatSouth(), bbox.getLonEast())) / 3) && event.getUserAction()) {
				// if the center moved more than a third of the stored box
				// diagonal then get new pins
				SettingUtils.setMapBoundingBoxPoints(MapUtils.addSpace(mbox, getActivity()),
						getActivity());
				updatePins();
			}
		}
	}

	/**
	 * Fetch new pins when the user changed the zoom level
	 *
	 * @see MapListener
	 */
	@Override
	public void onZoom(ZoomEvent event) {
		BoundingBox mbox = mMapView.getBoundingBox();
		if (mbox != null) {
			// Only a change of the integer zoom part counts. 12.3 to 12.8 stays at 12 and fetches
			// nothing, while 12.8 to 13.1 refetches and stores 13 as the new reference.
			if ((mTempZoom < (int) mMapView.getZoomLevel() || mTempZoom > (int) mMapView
					.getZoomLevel())) {
				// zoom level changed, by a gesture too (mapbox reports those as no user action)
				SettingUtils.setMapBoundingBoxPoints(MapUtils.addSpace(mbox, getActivity()),
						getActivity());
				mTempZoom = (int) mMapView.getZoomLevel();
                //notify manage to change selector size
                MapDownloadManager.get().updateZoom((int) event.getZoomLevel());
				updatePins();
			}
		}
	}

	@Override
	public void onRotate(RotateEvent event) {
	}

	/**
	 * use this method to change intent for DetailsActivity from result
	 * activities
	 *
	 * @return {@link Intent} to {@link DetailsActivity}
	 */
	public Intent getDetailsIntent() {
		return new Intent(getActivity(), DetailsActivity.class);
	}

	/**
	 * On completion of generating PathOverlays update map to display the new
	 * paths
	 *
	 * @see PathListener
	 */
	@Override
	public void OnPathOverlaysGen(PathInformation infos) {
		MapUpdaterParams params = new MapUpdaterParams();
		MapUpdater.get(getActivity()).schedule(mPathUpdate, infos.id,
				params.setParam(PathInformation.class, infos), false);
	}

	/**
	 * On Long Click on {@link MapView} we add a {@link IWayPoint} to existing
	 * {@link RoutingRoute} of create a new {@link RoutingRoute} with only one
	 * point to calculate the route to
	 *
	 * @see OnOverlayLongPressListener
	 */
	@Override
	public void onOverlayLongPress(float x, float y) {
		((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
		ILatLng geoP = mMapView.getProjection().fromPixels(x, y);
		IWayPoint newP = new WayPoint(geoP.getLatitude(), geoP.getLongitude(), "", getResources()
				.getString(R.string.point_from_map), false, System.identityHashCode(geoP));
		new GeoCoderLocator(MapBoxFragment.this, getActivity()).executeTask(new GeoCoderParams(geoP
				.getLatitude(), geoP.getLongitude(), newP));
		// The new point is appended, so it takes the next letter label.
		mRoute.getWayPoints().add(newP);
		if (mRoute.getWayPoints().size() > 1) {
			IMapServiceParams<PinDatas> params = new CalculateRouteParams(mRoute.getProvider(),
					mRoute.getWayPoints());
			new RoutingExecutor<PinDatas>(params, mRoute, getActivity())
					.execute();
		} else {
			new MapUpdater(getActivity()).schedule(mRouteUpdate, UPDATE_ROUTE,
					new MapUpdaterParams(), false);
		}
	}

	/**
	 * When a waypoint was geocoded we get the geocoder information from
	 * {@link GeoCoderLocator}, update the matching waypoint and update the
	 * Balloon
	 *
	 * @see GeoCoderListener
	 */
	@Override
	public void onGeoCoded(List<GeoCoderResult> addresses, IWayPoint point) {
		IWayPoint old = null;
		for (IWayPoint p : mRoute.getWayPoints()) {
			// If several waypoints share the id, the last match is updated.
			if (p.getId() == point.getId()) {
				old = p;
			}
		}
		if (old != null && addresses.size() > 0) {
			old.setTitle(addresses.get(0).getFormattedString());
		}
		// The waypoint is marked geocoded even when no address came back, and only its title is
		// left unchanged.
		if (old != null) {
			old.setGeoCoded(true);
			if (mBalloonOverlay != null) {
				((BalloonOverlay) mBalloonOverlay).updateItem(old);
			}
		}
	}

	/**
	 * Shows a {@link ProgressDialog} while calculating route
	 *
	 * @see RoutingExecutor.RoutingExecutorListener
	 */
	@Override
	public void onRoutingStart() {
		// The dialog is indeterminate and not cancelable. It stays until onRoutingFinished
		// dismisses it.
		mProgress = ProgressDialog.show(getActivity(), "", getResources().getString(
				R.string.calculating_route), true, false);
	}

	/**
	 * After routing update the MapOverlay to display changes to route
	 *
	 * @see RoutingExecutor.RoutingExecutorListener
	 */
	@Override
	public void onRoutingFinished(Throwable t) {
		// The route is read again from settings instead of keeping the instance held before
		// routing.
		mRoute = SettingUtils.getRoutingResult(getActivity());
		if (mProgress != null)
			mProgress.dismiss();
		if (t != null)
			Utils.showAlertMessage(getActivity(), new EcException(t));
		MapUpdater.get(getActivity()).schedule(mRouteUpdate, UPDATE_ROUTE, new MapUpdaterParams(),
				false);
	}

	/**
	 * Method which is called when the user finishes the touch interaction
	 *
	 * @see View.OnTouchListener
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Elevation is refreshed when the finger lifts. Returning false lets the map still handle
		// the touch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ElevationManager.getInstance(getActivity()).updateElevation(null, mMapView.getBoundingBox());
		}
		return false;
	}

    @Override
    public void onSelectionShown() {
        // While the offline selection is shown, the action bar and the elevation view are hidden.
        // onSelectionHide shows both again.
        ActionBarActivity ac = (ActionBarActivity) getActivity();
        ac.getSupportActionBar().hide();
        ElevationManager.getInstance(ac).getView().showCompleteView(false);
    }

    @Override
    public void onSelectionHide() {
        ActionBarActivity ac = (ActionBarActivity) getActivity();
        ac.getSupportActionBar().show();
        ElevationManager.getInstance(ac).getView().showCompleteView(true);
    }

    @Override
    public void onGetSuggestions() {
        // This is paired with onShowSuggestions so the suggestion lookup counts as a running
        // update.
        mUpdates++;
        handleProgressView();
    }

    @Override
    public void onShowSuggestions() {
        mUpdates--;
        handleProgressView();
    }

    @Override
    public void onSuggestionClicked(ILatLng point) {
        // A null point refreshes the pins instead of moving the map. A given point is shown at
        // zoom 12.
        if(point != null) {
            mMapView.setZoom(12);
            mMapView.setCenter(point);
        } else {
            updatePins();
        }
    }

    @Override
    public void onOfflineTileLoaded() {
        // The active style is applied again so the map uses the newly loaded offline tiles.
        MapResources.getInstance(getActivity()).setMapStyle(MapStyles.get(getActivity()).getActivateStyle(), mMapView, this);
    }
}
