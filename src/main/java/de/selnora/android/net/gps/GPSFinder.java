/*
 * Runs a one-shot position search behind a progress dialog: it checks location settings through
 * GPSChecker, then subscribes to GPSData with zero interval and distance. The search ends on the
 * first fix more accurate than 15 metres or after 10 seconds, whichever comes first. Either way
 * stopSearching removes the subscription and restores the 2000 ms interval before the listener set
 * by setLocationListener is called.
 */
package de.selnora.android.net.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import de.selnora.android.R;
import de.selnora.android.listener.LocationListener;

public class GPSFinder {

	protected static final int WAIT_FOR_GPS = 10000;
	protected static final float ACCURACY = 15;
	private static GPSFinder mFinder;
	private Handler mHandler = new Handler();
	private Context mContext;
	private ProgressDialog mProgress;
	private Location mLocation;
	private LocationListener mLocationListener;

	private GPSData.GPSLocationListener onGPSLocationChanged = new GPSData.GPSLocationListener() {
		
		@Override
		public void onGPSLocationChanged(Location location) {
			mLocation = location;
			
			// A fix that is too coarse is still kept in mLocation, so a timeout reports it instead
			// of the last known GPS fix.
			if (location.getAccuracy() < ACCURACY) {
				stopSearching();
				if (mLocationListener != null) {
					mLocationListener.onFinish(null, location);
				}
			}
		}
	};
	
	public GPSFinder(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Only the first context is kept; stopSearching later uses it to reach GPSData.
	 */
	public static GPSFinder get(Context ctx) {
		if (mFinder == null) {
			mFinder = new GPSFinder(ctx);
		}
		return mFinder;
	}

	public void startSearching(Activity ac) {
		mLocation = null;
		GPSChecker checker = GPSChecker.getInstance(ac);
		if (checker.resetAndCheck()) {
			findPosition(ac);
		}
	}
	
	public void findPosition(Activity ac) {
		showProgressDialog(ac.getResources().getString(R.string.searching_gps), ac);
		
		GPSData.FIELD_MIN_DISTANCE = 0;
		// Set before adding the observer because the values are read when updates are requested;
		// if GPSData already runs for another observer, they are not applied, since updateTimes is
		// false.
		GPSData.FIELD_MIN_TIME = 0;
		GPSData.getInstance(ac).addLocationObserver(onGPSLocationChanged, false);
		
		mHandler.postDelayed(mForceGPSEnd, WAIT_FOR_GPS);
	}	
	
	public void stopSearching() {
		mHandler.removeCallbacks(mForceGPSEnd);
		dissmissProgressDialog();
			
		GPSData.getInstance(mContext).removeLocationObserver(onGPSLocationChanged);
		GPSData.FIELD_MIN_DISTANCE = 0;
		GPSData.FIELD_MIN_TIME = 2000;
	}
	
	/**
	 * With no fix seen, reports the last known GPS fix with one of two messages depending on
	 * whether it exists; otherwise reports the latest, possibly coarse, fix with no message.
	 */
	private Runnable mForceGPSEnd = new Runnable() {
		
		@Override
		public void run() {
			stopSearching();
			if (mLocation == null && mLocationListener != null) {
				Location lastKnown = GPSData.getInstance(mContext).getGPSLocation();
				mLocationListener.onFinish(mContext.getString(lastKnown != null ? R.string.force_gps_end_noLocation : R.string.postion_not_found), lastKnown);
			} else if (mLocationListener != null){
				mLocationListener.onFinish(null, mLocation);
			}
		}
	};
	
	public void setLocationListener(LocationListener listener) {
		mLocationListener = listener;
	}
	
	private void showProgressDialog(String msg, Activity ac) {
		mProgress = new ProgressDialog(ac);
		mProgress.setMessage(msg);
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	private void dissmissProgressDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
