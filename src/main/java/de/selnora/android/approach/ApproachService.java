/*
 * Background service that, while location is available and airplane mode is off, polls the last
 * known location every five seconds and posts a notification listing pins within their approach
 * radius. onStartCommand subscribes to GPSData and loads the pins through ApproachManager;
 * onFinishLoading then starts a scheduled executor whose ticks each launch a Checker task unless
 * one is still running. Provider and airplane-mode callbacks go through handleSensorChanges, which
 * starts or stops polling, foreground mode and the CPU wake lock together and keeps the static
 * mRunning flag in step. Checker compares each result with the pins last notified and posts a new
 * notification only when pins appeared or left.
 */
package de.selnora.android.approach;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.selnora.android.AppConfig;
import de.selnora.android.R;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.activity.ResultActivity;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ApproachService extends Service implements LoadFinish, GPSData.GPSLocationListener, GPSData.GPSProviderListener, GPSData.AirPlaneModeListener {

	/**
	 * Static so other code can see whether polling is active; handleSensorChanges starts a stopped
	 * service only while this is false.
	 */
	public static boolean mRunning = false;

	/**
	 * Shared by the foreground notification and the result notification, so each result replaces
	 * the ongoing one and vice versa.
	 */
	private static final int NOTIFY_ID = 10;
	/**
	 * Milliseconds between poll ticks.
	 */
	private static final int UPDATE_INTERVALL = 5000;

	private ScheduledExecutorService mExecutor;

	/**
	 * Written by Checker on a background thread and read in its onPostExecute on the main thread.
	 */
	private boolean hasNewPoints;
	/**
	 * Pins shown in the last notification; each new Checker result is compared against it, and a
	 * restart resets it to empty.
	 */
	private ArrayList<PinData> currentData;
	private boolean airPlaneMode;

	private Location currentLocation;

	/**
	 * Set in doInBackground and cleared in onPostExecute, so ticks that arrive during a check are
	 * skipped.
	 */
	private boolean isChecking;
	private PowerManager.WakeLock mCPUWakeLock;

	@Override
	public void onCreate() {
		this.isChecking = false;
		// Assumed running here; the else branch below resets it to false through
		// handleSensorChanges.
		mRunning = true;
		this.airPlaneMode = Utils.isAirplaneModeOn(this);
		this.currentData = new ArrayList<PinData>();
		// Created even when not starting, so handleService can always call shutdownNow on an
		// existing executor.
		this.mExecutor = Executors.newScheduledThreadPool(1);
		if (GPSData.getInstance(this).isLocationActivated() && !this.airPlaneMode) {
			this.startForeground(NOTIFY_ID, this.createDefaultNotification().build());

			// Wakelock to prevent sleep while running
			final PowerManager mgr = (PowerManager)this.getSystemService(POWER_SERVICE);
			this.mCPUWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
			this.mCPUWakeLock.acquire();
		} else {
			// Leaves the service stopped with mRunning false, so a later provider or airplane-mode
			// change can start it.
			this.handleSensorChanges(false);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		GPSData.getInstance(this.getApplicationContext()).addLocationObserver(this, false);
		GPSData.getInstance(this.getApplicationContext()).addProviderObserver(this);
		GPSData.getInstance(this.getApplicationContext()).addAirplaneObserver(this);
		// Polling begins once the pin list has loaded, via onFinishLoading, if the service runs.
		// START_STICKY asks the system to recreate the service after it has been killed.
		ApproachManager.getInstance(this.getApplicationContext()).init(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		this.release();
	}

	@Override
	public void onFinishLoading() {
		// Polling starts only in the running state; otherwise handleSensorChanges starts it later.
		if (mRunning)
			this.handleService(false);
	}

	@Override
	public void onGPSLocationChanged(final Location location) {
		// Only stored; the next poll tick hands the latest value to a Checker.
		this.currentLocation = location;
	}

	@Override
	public void onProviderChanged(final String provider, final boolean enabled) {
		this.handleSensorChanges(GPSData.getInstance(this).isLocationActivated());
	}

	@Override
	public void onAirPlaneMode(final boolean active) {
		this.airPlaneMode = active;
		// Turning airplane mode on stops polling; turning it off attempts a start, still subject
		// to the checks in handleSensorChanges.
		this.handleSensorChanges(!active);
	}

	/**
	 * Starts only when AppConfig allows approach alerts, the flag is true, the service is not
	 * running and airplane mode is off; stops when the flag is false or airplane mode is on. A
	 * true flag while already running, or while AppConfig disallows it, changes nothing.
	 */
	public void handleSensorChanges(final boolean gpsAndNetwork) {
		if (AppConfig.getInstance(this).isApproachAllowed() && gpsAndNetwork && !mRunning && !this.airPlaneMode) {
			this.handleService(false);
			this.startForeground(NOTIFY_ID, this.createDefaultNotification().build());
			// The CPU wake lock let go on stopping is taken again.
			if (this.mCPUWakeLock != null && !this.mCPUWakeLock.isHeld())
				this.mCPUWakeLock.acquire();
			mRunning = true;
		} else if (!gpsAndNetwork || this.airPlaneMode) {
			this.handleService(true);
			this.stopForeground(true);
			if (this.mCPUWakeLock != null && this.mCPUWakeLock.isHeld())
				this.mCPUWakeLock.release();
			mRunning = false;
		}
	}

	/**
	 * The old executor is always shut down first, so at most one schedule is ever polling. On
	 * restart currentData is emptied so the first result counts as new, and currentLocation gets a
	 * blank Location so ticks before the first GPS update never hand a null to Checker.
	 */
	public void handleService(final boolean shutdown) {
		this.mExecutor.shutdownNow();
		if (!shutdown) {
			this.currentData = new ArrayList<PinData>();
			this.currentLocation = new Location("");
			this.mExecutor = Executors.newScheduledThreadPool(1);
			// The first tick runs immediately, then every UPDATE_INTERVALL milliseconds.
			this.mExecutor.scheduleAtFixedRate(new Runnable() {

				@Override
				public void run() {
					if (!ApproachService.this.isChecking)
						new Checker().executeTask(ApproachService.this.currentLocation);
				}
			}, 0, UPDATE_INTERVALL, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Several pins open ResultActivity with the whole list, a single pin opens DetailsActivity,
	 * and an empty list falls back to the default notification, which happens once every pin has
	 * left range.
	 */
	public void showNotification(final ArrayList<PinData> datas) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
		if (datas.size() > 0) {
			final Intent notifyIntent = new Intent();
			final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
			if (datas.size() > 1) {
				stackBuilder.addParentStack(ResultActivity.class);
				notifyIntent.setClass(this.getApplicationContext(), ResultActivity.class);
				notifyIntent.putExtra("mappindatas_cluster_resource", new PinDatas(datas.size(), 0, datas));
				notifyIntent.putExtra("result_page_title", this.getString(R.string.approach_service_resultpage_title));
			} else if (datas.size() == 1) {
				stackBuilder.addParentStack(DetailsActivity.class);
				notifyIntent.setClass(this.getApplicationContext(), DetailsActivity.class);
				notifyIntent.putExtra("result object", datas.get(0));
			}
			stackBuilder.addNextIntent(notifyIntent);
			final PendingIntent pendIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendIntent);
			builder.setTicker(this.getString(R.string.approach_service_ticker));
			// Only new pins wake the screen, for up to 10 seconds, and use all default alerts.
			if (this.hasNewPoints) {
				final PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
				final boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					// The timeout makes the screen wake lock release itself after 10 seconds.
					final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
					wl.acquire(10000);
				}
				builder.setDefaults(Notification.DEFAULT_ALL);
			}

			builder.setPriority(Notification.PRIORITY_HIGH);
			String content;
			// The wording is picked by count, with the count passed as a format argument.
			if (datas.size() > 1)
				content = this.getString(R.string.approach_service_content_big_many, datas.size());
			else
				content = this.getString(R.string.approach_service_content_big_one, datas.size());
			builder.setContentTitle(this.getString(R.string.app_name));
			builder.setContentText(content);
			final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			style.setBigContentTitle(this.getString(R.string.app_name));
			style.setSummaryText(content);
			for (final PinData data : datas) {
				style.addLine(data.getTitle() + " (" + Utils.formatDistance(this.getApplicationContext(), data.getDistance()) + ")");
			}
			builder.setStyle(style);
		} else
			builder = this.createDefaultNotification();

		builder.setSmallIcon(R.drawable.approachservicenotif_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
		builder.setAutoCancel(true);
		final NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	public void cancelNotification() {
		((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
	}

	/**
	 * Opens MainActivityDrawer with the approach_service extra; FLAG_ACTIVITY_SINGLE_TOP reuses
	 * the activity if it is already on top.
	 */
	public NotificationCompat.Builder createDefaultNotification() {
		final Intent intent = new Intent(this, MainActivityDrawer.class);
		intent.putExtra("approach_service", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext()).setSmallIcon(R.drawable.approachservicenotif_small).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
				.setTicker(this.getString(R.string.approach_service_ticker_foreground)).setAutoCancel(true).setContentTitle(this.getString(R.string.approach_service_ticker_foreground))
				.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		return builder;
	}

	/**
	 * Unsubscribes from GPSData first so no callback can restart polling, then stops polling and
	 * foreground mode and calls stopSelf.
	 */
	public void release() {
		GPSData.getInstance(this).removeLocationObserver(this);
		GPSData.getInstance(this).removeProviderObserver(this);
		GPSData.getInstance(this).removeAirplaneObserver(this);
		this.handleSensorChanges(false);
		// The CPU wake lock exists only if onCreate started foreground mode, and is held only while
		// running.
		if (this.mCPUWakeLock != null && this.mCPUWakeLock.isHeld())
			this.mCPUWakeLock.release();
		this.stopSelf();
	}

	class Checker extends AsyncTask<Location, Void, ArrayList<PinData>> {

		public Checker() {}

		@SuppressLint("NewApi")
		public void executeTask(final Location... params) {
			if (Build.VERSION.SDK_INT > 10)
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				this.execute(params);
		}

		@Override
		protected ArrayList<PinData> doInBackground(final Location... params) {
			ApproachService.this.isChecking = true;
			// With no location the result is empty and marked as not new.
			if (params[0] != null) {
				final Location loc = params[0];
				final ArrayList<PinData> datas = ApproachManager.getInstance(ApproachService.this.getApplicationContext()).pinDatasNear(loc);
				// Compares with the pins last notified, not the previous poll, so a pin that stays
				// in range is not announced twice.
				ApproachService.this.hasNewPoints = ApproachManager.hasNewPoints(datas, ApproachService.this.currentData);
				return datas;
			} else {
				ApproachService.this.hasNewPoints = false;
				return new ArrayList<PinData>();
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<PinData> datas) {
			ApproachService.this.isChecking = false;
			// Notifies when pins appeared or the count dropped. Example: current [A, B], result
			// [A] shows A alone; result [A, C] counts as new because C was unseen. Skipped after
			// shutdown so a stopped service posts nothing and keeps currentData unchanged.
			if (ApproachService.this.hasNewPoints || datas.size() < ApproachService.this.currentData.size())
				if (!ApproachService.this.mExecutor.isShutdown()) {
					ApproachService.this.showNotification(datas);
					ApproachService.this.currentData = new ArrayList<PinData>(datas);
				}
		}
	}
}
