/*
 * Sets up process-wide services when the application starts: onCreate configures the shared image
 * loader and then analytics, before any activity runs. Analytics state lives in static fields that
 * the static getters expose to the rest of the app. Analytics is enabled only when AppConfig
 * supplies a tracking ID; otherwise the analytics instance and tracker stay null.
 * setActiveActivities stores a count kept by callers and closes the tracker once that count is set
 * to zero.
 */
package de.selnora.android;

import android.app.Application;
import android.text.TextUtils;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ApplicationForReporter extends Application {

	private static final int GA_DISPATCH_PERIOD = 30;
	private static final boolean GA_IS_DRY_RUN = false;
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	/**
	 * Holds only the value callers last passed in; this class never increments or decrements it
	 * itself.
	 */
	private static int mActiveActivities;
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	private static String mTrackingID;
	private static boolean mIsGoogleAnalyticsActive;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
		initGoogleAnalytics();
	}

	public static int getActiveActivities() {
		return mActiveActivities;
	}

	public static void setActiveActivities(int activeActivities) {
		mActiveActivities = activeActivities;
		// The configured check comes first, so mGa is never touched while it is still null because
		// no tracking ID was set.
		if (mActiveActivities == 0 && isGoogleAnalatycsConfigured()) {
			mGa.closeTracker(mTrackingID);
		}
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	public static boolean isGoogleAnalatycsConfigured() {
		return mIsGoogleAnalyticsActive;
	}

	@SuppressWarnings("deprecation")
	private void initImageLoader() {
		// These options apply to every display call that passes no options of its own, caching
		// images in memory and on disk; WeakMemoryCache holds bitmaps through weak references, so
		// the garbage collector can reclaim them under memory pressure.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.writeDebugLogs()
				.build();
		// ImageLoader is a singleton that must be initialised before its first use, which running
		// it in onCreate ensures.
		ImageLoader.getInstance().init(config);
	}
	
	

	private void initGoogleAnalytics() {
		// This call also creates and caches the AppConfig singleton.
		mTrackingID = AppConfig.getInstance(this).getGoogleTrackingID();
		if (!TextUtils.isEmpty(mTrackingID)) {
			mIsGoogleAnalyticsActive = true;
			// initialisiere Google Tracker
			mGa = GoogleAnalytics.getInstance(this);
			mTracker = mGa.getTracker(mTrackingID);
			// Developer Schlüssel zuweisen, damit die Adresse anonymisiert
			// wird
			mTracker.set("&aip", "true");
			/** Legt fest, wie oft der Dispatcher gestartet werden soll. **/
			GAServiceManager.getInstance().setLocalDispatchPeriod(
					GA_DISPATCH_PERIOD);
			/** Dry Run: bei true werden keine Daten gesendet. **/
			mGa.setDryRun(GA_IS_DRY_RUN);
			/** Log Level setzen. Optional. **/
			mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
			/** prüfen, ob überhaupt getrackt werden darf **/
			mGa.setAppOptOut(SharedSettings.getInstance(this)
					.getGoogleAnalyticsOptAut());

		}
		else {
			// mGa and mTracker stay null on this path, so getGaInstance and getGaTracker return
			// null; callers check isGoogleAnalatycsConfigured first.
			mIsGoogleAnalyticsActive = false;
		}
	}
}
