/*
 * Lets the user pick a map area over a MapView, shows a dialog with the tile count and estimated
 * size for a zoom range, and queues those tiles for MapDownloadService. The single instance from
 * get() needs init() with a root FrameLayout and a callback first; until then the show methods do
 * nothing. A finished selection hands its two corners to mSelectionListener, which builds the
 * dialog. The seek bar moves the upper zoom between mDefaultZoomLevel and mCurrentZoom, and the
 * finish button runs checkDependencies before DownloadStarter writes the tile queue and starts the
 * service.
 */
package de.selnora.android.offlinemaps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.MapDefaults;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingUtils;
import de.selnora.android.listener.MapDownloadCallback;
import de.selnora.android.listener.SelectionDoneListener;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.util.ArrayList;

public class MapDownloadManager {
	private static final String LOG_TAG = "MapDownloadManager";

	private FrameLayout	mRoot;
	
	/**
	 * Static, so it is shared by every instance; it keeps a second overlay from being added while
	 * one is on screen.
	 */
	private static boolean mIsSelectionShown = false;
	private MapDownloadCallback	mCallback;
	
	private boolean isActivated = false;
	private BoundingBox boxToDraw;
	
	/**
	 * Downloads cover every zoom from mDefaultZoomLevel up to mCurrentZoom, both inclusive.
	 */
	private int	mDefaultZoomLevel, mCurrentZoom = 0;
	
	private SelectionOverlayView mSelectionView;
	
	private MapDownloadView	mMapDownloadView;
	
	/**
	 * Set by the selection listener and read both by the tile count and by the queue built in
	 * DownloadStarter.
	 */
	private ILatLng startPoint, endPoint;
	
	/**
	 * Last value computed by updateInformations; checkDependencies tests it and it is passed to
	 * the service as the expected total.
	 */
	private int tileCount;
	
	/**
	 * Size of the active style's tile cache as reported by CachingManager, shown in the dialog and
	 * refreshed after a cache delete.
	 */
	private double cacheSize;
	
	public boolean isActivated() {
		return isActivated;
	}

	public void setBoxToDraw(BoundingBox boxToDraw) {
		this.boxToDraw = boxToDraw;
	}

	public BoundingBox getBoxToDraw() {
		return boxToDraw;
	}

	private static MapDownloadManager manager;
	
	/**
	 * Created on first call; every caller then shares the same corners, zoom range and views.
	 */
	public static MapDownloadManager get() {
		if(manager == null) manager = new MapDownloadManager();
		return manager;
	}
	public static boolean isSelectionShown() { return mIsSelectionShown; }
	
	public void init(FrameLayout v,MapDownloadCallback callback) {
		mRoot = v;
		mCallback = callback;
	}
	
	public void updateZoom(int initialZoom) {
		mDefaultZoomLevel = initialZoom;
	}
	
	/**
	 * The map's current zoom becomes the upper end of the range. Nothing happens when an overlay
	 * is already shown or init() has not set a root.
	 */
	public void showSelectionOverlay(MapView mapView) {
		if(!mIsSelectionShown && mRoot != null) {
			mCurrentZoom = (int) mapView.getZoomLevel();
			mSelectionView = new SelectionOverlayView(mapView.getContext(),mSelectionListener,mapView.getProjection());
			mRoot.addView(mSelectionView);
			mCallback.onSelectionShown();
			mIsSelectionShown = true;
		}
	}

	/**
	 * Same as showSelectionOverlay, except the overlay opens with a box already drawn from the
	 * given bounds; a null box does nothing.
	 */
	public void showSelectionBoxFromPoints(MapView mapView,BoundingBox box) {
		if(!mIsSelectionShown && box != null && mRoot != null) {
			mCurrentZoom = (int) mapView.getZoomLevel();
			mSelectionView = new SelectionOverlayView(mapView.getContext(),mSelectionListener,mapView.getProjection());
		
			PointF uL = new PointF();
			PointF bR = new PointF();
			// drawBoxFromPoints receives the south-east corner first and the north-west corner
			// second.
			LatLng upperLeft = new LatLng(box.getLatNorth(),box.getLonWest());
			LatLng bottomRight = new LatLng(box.getLatSouth(),box.getLonEast());
			// mapbox 0.7.x projects straight to pixels relative to the view, so the points need
			// no shift to be relative to the overlay's top-left corner.
			mapView.getProjection().toPixels(upperLeft, uL);
			mapView.getProjection().toPixels(bottomRight, bR);
			
			mSelectionView.drawBoxFromPoints(bR, uL);
			
			mRoot.addView(mSelectionView);
			mCallback.onSelectionShown();
			mIsSelectionShown = true;
		}
	}
	
	/**
	 * Removes the selection overlay first and then the download dialog.
	 */
	public void hideAll() {
		cancelSelectionOverlay();
		cancelDownloadDialog();
	}
	
	/**
	 * The flag is cleared even without a root, so a later show call is not blocked.
	 */
	public void cancelSelectionOverlay() {
		if(mRoot != null) {
			mRoot.removeView(mSelectionView);
			mCallback.onSelectionHide();
		}
		mIsSelectionShown = false;
	}
	
	/**
	 * The fade_out animation is attached before the view is removed; nothing happens if the dialog
	 * was never built.
	 */
	public void cancelDownloadDialog() {
		if(mRoot != null && mMapDownloadView != null) {
			Animation anim = AnimationUtils.loadAnimation(mRoot.getContext(),android.R.anim.fade_out);
			mMapDownloadView.setAnimation(anim);
			mRoot.removeView(mMapDownloadView);
			mCallback.onSelectionHide();
		}
	}
	
	private SelectionDoneListener mSelectionListener = new SelectionDoneListener() {
		
		@Override
		public void onSelectionFinish(ILatLng startPoint,ILatLng endPoint) {
			// Both corners must be stored before updateInformations runs, because the tile count
			// is taken from them.
			MapDownloadManager.this.startPoint = startPoint;
			MapDownloadManager.this.endPoint = endPoint;
				
			Animation anim = AnimationUtils.loadAnimation(mRoot.getContext(), android.R.anim.fade_in);
			// The fade starts when the dialog is first drawn, not when it is created.
			anim.setStartTime(Animation.START_ON_FIRST_FRAME);
			mMapDownloadView = new MapDownloadView(mRoot.getContext(), mOnButtonClickListener, mOnSeekBarChangeListener,mOnCheckedChanged);
			mMapDownloadView.setAnimation(anim);
			// The cache size is read before updateInformations so the dialog shows it from its
			// first frame.
			cacheSize = CachingManager.getInstance(mRoot.getContext()).getTileCacheSize(MapStyles.get(mRoot.getContext()).getActivateStyle());
			updateInformations();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
			// The dialog is anchored to the bottom edge at full width.
			mRoot.addView(mMapDownloadView,params);
		}

		@Override
		public void onSelectionFinish(float x, float y, float width, float height) {

		}
	};
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The choice is saved in settings, where MapDownloadService reads it on each
			// connectivity change to pause off Wi-Fi.
			SharedSettings.getInstance(buttonView.getContext()).setMapDownloadWifiPause(isChecked);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The bar may not go below the lowest zoom. With a lowest zoom of 12, dragging to 9
			// sets mCurrentZoom to 12 and moves the bar back to 12.
			if(progress < mDefaultZoomLevel) {
				mCurrentZoom = mDefaultZoomLevel;
				// This re-enters onProgressChanged with progress equal to mDefaultZoomLevel, which
				// takes the else branch, so the recursion stops after one step.
				seekBar.setProgress(mCurrentZoom);
			} else {
				mCurrentZoom = progress;
			}
			updateInformations();
		}
	};
	
	/**
	 * Recomputes the tile count for the current zoom range and corners, and pushes count, range,
	 * size estimate and cache size to the dialog when it exists.
	 */
	public void updateInformations() {
		int startZoom = mDefaultZoomLevel;
		int endZoom = mCurrentZoom;
		tileCount = MapUtils.calcMapTilesCount(startZoom,endZoom,startPoint,endPoint,mRoot.getContext());
		
		double tileSize = 35;
		// The estimate treats each tile as 35 units and divides by 1024; checkDependencies
		// compares the same figure with free megabytes. For example, 1000 tiles give 35000 / 1024
		// ≈ 34.18 before Utils.roundDouble.
		double size = Utils.roundDouble(( (tileCount * tileSize ) / 1024d),100);
		if(mMapDownloadView != null) {
			mMapDownloadView.setInformations(tileCount,startZoom,endZoom,size,mCurrentZoom,cacheSize);
		}
	}
	
	private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnCancelMapDownload) {
				MapDownloadManager.this.cancelDownloadDialog();
				MapDownloadManager.this.cancelSelectionOverlay();
			} else if(v.getId() == R.id.btnFinishMapDownload) {
				// Both views are removed before the checks run, so a failure alert appears over
				// the bare map.
				MapDownloadManager.this.cancelDownloadDialog();
				MapDownloadManager.this.cancelSelectionOverlay();
				if(checkDependencies()) {
					// The queue is built off the UI thread.
					new DownloadStarter().executeTask();
				}
				
			} else if(v.getId() == R.id.btnDeleteCacheMapDownload) {
				// Only the active style's cache is deleted; the size is then read again so the
				// dialog shows the new figure.
				MapStyle mapstyle = MapStyles.get(v.getContext()).getActivateStyle();
				
				ArrayList<MapStyle> styles = new ArrayList<MapStyle>();
				styles.add(mapstyle);
				
				CachingManager.getInstance(mRoot.getContext()).deleteTileCache(styles);
				cacheSize = CachingManager.getInstance(v.getContext()).getTileCacheSize(mapstyle);
				MapDownloadManager.this.updateInformations();
			}
		}
	};
	
	/**
	 * Runs three checks in order: no download running, the tile count below the limit, and enough
	 * free external storage. Once one fails, canContinue stays false, so the later checks are
	 * skipped and the alert shows only the first failure with its format arguments.
	 */
	private boolean checkDependencies() {
		boolean canContinue = false;
		int errorResId = 0;
		Object[] objects = null;
		
		double maxTiles = MapDefaults.getInstance(mRoot.getContext()).getMapDownloadMaxTiles();
		
		// is the service running ?
		if(MapDownloadService.mRunning) {
			errorResId = R.string.mapDownload_dialog_downloadAlreadyRunning;
		} else canContinue = true;
		
		// The comparison is strict, so a count equal to the limit is refused; with a limit of
		// 20000, exactly 20000 tiles fail.
		if(canContinue && tileCount < maxTiles) {
			canContinue = true;
		} else if(canContinue) {
			canContinue = false;
			errorResId = R.string.mapDownload_dialog_maxTilesReached;
			objects = new Object[] { String.valueOf(maxTiles) };
		}
		
		float mbAvailable = CachingUtils.megabytesAvailable(Environment.getExternalStorageDirectory());
		// Uses the same 35-per-tile estimate as updateInformations, in megabytes, to match
		// megabytesAvailable.
		double mbRequired = (Utils.roundDouble( tileCount * 35.0 / 1024d,100));
		
		// enough free-space ?
		if(canContinue && mbAvailable >= mbRequired) {
			canContinue = true;
		} else if(canContinue) {
			canContinue = false;
			errorResId = R.string.mapDownload_dialog_notEnoughSpace;
			objects = new Object[] { String.valueOf(mbRequired), String.valueOf(mbAvailable) };
		}
		
		if(!canContinue) {
			Utils.showAlertMessage(mRoot.getContext(), errorResId, R.string.mapDownload_dialog_title, R.drawable.ic_dialog_alert_holo_light, objects);
		}
		
		return canContinue;
	}
	
	private String canStartDownload() {
		if(MapDownloadService.mRunning) {
			return mRoot.getResources().getString(R.string.mapDownload_dialog_downloadAlreadyRunning);
		} else if(tileCount > MapDefaults.getInstance(mRoot.getContext()).getMapDownloadMaxTiles()) {
			return mRoot.getResources().getString(R.string.mapDownload_dialog_maxTilesReached,MapDefaults.getInstance(mRoot.getContext()).getMapDownloadMaxTiles());
		} else return null;
	}
	
	class DownloadStarter extends AsyncTask<Void, Void, Void> {
		@SuppressLint("NewApi")
		public void executeTask(Void... params) {
			if (Build.VERSION.SDK_INT > 10) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				execute(params);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The old queue is cleared before the new one is built.
			SharedSettings.getInstance(mRoot.getContext()).setMapDownloadQueue(null);
			
			MapStyle style = MapStyles.get(mRoot.getContext()).getActivateStyle();
			
			ArrayList<OfflineTileInfo> downloadList = new ArrayList<OfflineTileInfo>();
			for (int i = mDefaultZoomLevel; i <= mCurrentZoom; i++) {
				// The box is rebuilt from the two corners so that north/west and south/east are
				// known whichever way the selection was dragged.
				BoundingBox box = MapUtils.boxFromPoints(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());
				OfflineTileInfo upperLeft = MapUtils.getMapTileFromCoordinates(box.getLatNorth(), box.getLonWest(), i,style);
				OfflineTileInfo bottomRight = MapUtils.getMapTileFromCoordinates(box.getLatSouth(), box.getLonEast(), i,style);
				
				// Tile ranges are inclusive on both axes. If at one zoom the corners fall on tiles
				// (2200,1340) and (2202,1341), this adds 3 × 2 = 6 tiles.
				for (int x = upperLeft.x; x <= bottomRight.x; x++) {
				for (int y = upperLeft.y; y <= bottomRight.y; y++) {
					downloadList.add(new OfflineTileInfo(x,y,i,style));
				}
				}
			}
			
			// The queue is saved before the service starts, because the service reads it from
			// settings.
			SettingUtils.setMapDownloadQueue(downloadList, mRoot.getContext());
			// Start Service
			final Intent intent = new Intent(mRoot.getContext(),MapDownloadService.class);
			// The count sent is the dialog's tileCount from MapUtils, not the size of
			// downloadList.
			intent.putExtra("map_download_tiles_count", tileCount);
			mRoot.getContext().startService(intent);
			
			return null;
		}
		
	}
}
