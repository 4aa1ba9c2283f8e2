/*
 * A started service that downloads the tiles queued in settings into a per-style SQLite tile cache
 * and shows progress in a notification. onStartCommand reads the expected count, registers for
 * connectivity and event-loading callbacks and calls handleTask(true). Connectivity changes then
 * start or cancel the single MapDownloadTask through handleTask. The task drops each tile it
 * stores or finds cached from its copy of the queue, saves what is left when cancelled or when
 * tiles failed, and on completion calls finish(), which posts a final notification, unregisters
 * and stops the service.
 */
package de.selnora.android.offlinemaps;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MainActivityDrawer;
import de.selnora.android.listener.EventLoadingListener;
import de.selnora.android.listener.NetworkListener;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.MapConfig;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.EcException;
import de.selnora.android.util.MapUtils;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.IOUtils;

public class MapDownloadService extends Service implements NetworkListener, EventLoadingListener {
	private static final int NOTIFY_ID = 11;
	/**
	 * mCountWorked counts tiles stored or already cached. It is reset only in onStartCommand, so
	 * after a pause and restart the count carries on.
	 */
	private int	mCountAll, mCountWorked;
	// Set when a run went to the end with tiles it could not load; the finish notice then counts
	// the loaded ones.
	private boolean mTilesFailed;
	private NotificationCompat.Builder mBuilder;
	
	/**
	 * Static and public so MapDownloadManager can refuse a second download. It is true from the
	 * moment a task is requested until that task is cancelled.
	 */
	public static boolean mRunning = false;
	private MapDownloadTask task;
	public String mPurchaseID;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This one builder is reused and modified by every later notification update.
		mBuilder = createDefaultNotification();
		EventLoadingStatus.getInstance().addObserver(this);
		
		if (ConnectionManager.getInstance(getApplicationContext()).isConnected()) {

			// The service goes to the foreground only if a connection exists at start.
			startForeground(NOTIFY_ID, mBuilder.build());
		}

		// Defaults to 0 when the extra is missing, which makes the progress bar's maximum 0.
		mCountAll = intent.getIntExtra("map_download_tiles_count", 0);
		mCountWorked = 0;
		mPurchaseID = intent.getStringExtra("KompassPurchaseId");
		ConnectionManager.getInstance(getApplicationContext()).addObserver(this, getApplicationContext());

		// This start is refused while the map config is not initialised; onLoadComplete asks again
		// later.
		this.handleTask(true);
		
		// Not restarted after being killed. Tiles that were not downloaded stay in the saved queue
		// when the task was cancelled or could not load them.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		finish();
	}
	
	@Override
	public void onConnectivityChanged(boolean connected, NetworkInfo networkInfo) {
		// Downloads pause when the Wi-Fi-only setting is on and the network is not Wi-Fi; for
		// example, the setting on plus a mobile connection gives handleTask(false).
		boolean pauseWifi = SharedSettings.getInstance(this.getApplicationContext()).getMapDownloadWifiPause()
				&& networkInfo.getType() != ConnectivityManager.TYPE_WIFI;
		
		handleTask( connected && !pauseWifi);
		
		// When not connected the bar is removed and a pause text shown; otherwise the start text
		// returns only if a task is running.
		if (!networkInfo.isConnectedOrConnecting()) {
			mBuilder.setContentText(this.getString(R.string.mapDownload_notif_cont_pause)).setProgress(0, 0, false);
			showNotification(mBuilder.build());
		} else if (mRunning) {
			mBuilder.setContentText(this.getString(R.string.mapDownload_notif_cont_start));
			showNotification(mBuilder.build());
		}
	}
	
	public void finish() {
		ConnectionManager.getInstance(getApplicationContext()).removeObserver(this,
				getApplicationContext());
		EventLoadingStatus.getInstance().removeObserver(this);
		
		// Finish Notification
		Intent notifIntent = new Intent(this, MainActivityDrawer.class);
		notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The finish text shows "loaded of total" only when the last run ended with failed tiles.
		mBuilder.setTicker(this.getString(R.string.mapDownload_notif_ticker_stop)).
			setContentText(mTilesFailed ? this.getString(R.string.mapDownload_notif_cont_count, mCountWorked, mCountAll)
					: this.getString(R.string.mapDownload_notif_cont_stop)).
			setAutoCancel(true).setProgress(0, 0, false).
			setSmallIcon(R.drawable.mapdownloadnotiffinish_small).
			setContentIntent(PendingIntent.getActivity(this.getApplicationContext(),
					0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT));

		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// This uses ID 12 rather than NOTIFY_ID, so stopForeground(true), which removes the
		// ongoing notification, leaves this finish notice on screen.
		mNotificationManager.notify(12, mBuilder.build());

		// Cancels the task if it is still running, before the service stops.
		this.handleTask(false);
		
		stopForeground(true);
		stopSelf();
	}
	
	public NotificationCompat.Builder createDefaultNotification()  {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext()).
				setSmallIcon(R.drawable.mapdownloadnotif_small).
				setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon)).
				setAutoCancel(false).
				setTicker(this.getString(R.string.mapDownload_notif_ticker_start)).
				setContentText(this.getString(R.string.mapDownload_notif_cont_start)).
				setContentTitle(this.getString(R.string.mapDownload_notif_cont_title));

		final Intent intent = getNotificationIntent();
		// Marks the launch as coming from the download notification; FLAG_CANCEL_CURRENT below
		// replaces any earlier pending intent with this one.
		intent.putExtra("map_download", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(),
				0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

		return builder;
	}
	
	public Intent getNotificationIntent() {
		return new Intent(this, MainActivityDrawer.class);
	}
	
	public void showNotification(Notification notification) {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * Cancel only a task that is running. Start only when the config is initialised and nothing is
	 * running, so repeated calls never create a second task. A cancelled task that still winds
	 * down starts the new one itself once it has saved the queue, so two never run at once.
	 */
	public void handleTask(boolean start) {
		if(task != null && !task.isCancelled() && mRunning && !start) {
			task.cancel(true);
			mRunning = false;
		}
		if(start && MapConfig.isInit() && !mRunning) {
			MapDownloadTask previous = task;
			task = new MapDownloadTask();
			// If the previous task has not finished (it is still winding down after a cancel), the
			// new task is left pending and the old task's onCancelled starts it.
			if(previous == null || previous.getStatus() == AsyncTask.Status.FINISHED)
				task.executeTask(SettingUtils
						.getMapDownloadQueue(this.getApplicationContext()));
			// Set even while the new task is only pending, so repeated start calls do not build
			// yet another task.
			mRunning = true;
		}
	}
	
	class MapDownloadTask extends AsyncTask<Collection<OfflineTileInfo>, Integer, Void> {
		/**
		 * mCountWorked at the last progress update, used to publish only every few tiles.
		 */
		private int workedTmp;
		/**
		 * Read when the task is built; handleTask builds one only after MapConfig.isInit() is
		 * true.
		 */
		private String baseUrl = MapConfig.getCurrentConfig().getTileServiceUrl();
		
		@SuppressLint("NewApi")
		public void executeTask(Collection<OfflineTileInfo>... params) {
			if (Build.VERSION.SDK_INT > 10) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				execute(params);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(!this.isCancelled()) {
				// API levels above 10 show a progress bar; older ones show the count as text.
				if (Build.VERSION.SDK_INT > 10) {
					mBuilder.setProgress(mCountAll, progress[0], false);
					mBuilder.setContentText(MapDownloadService.this.getString(R.string.mapDownload_notif_cont_start));
				} else {
					mBuilder.setContentText(getApplicationContext().getString(R.string.mapDownload_notif_cont_count, progress[0], mCountAll));
				}
				
				showNotification(mBuilder.build());
			}
		}

		@Override
		protected void onPreExecute() {
			if (Build.VERSION.SDK_INT > 10) {
				// Starts the bar at the carried-over count, so a restarted task continues from
				// where the last one stopped.
				mBuilder.setProgress(mCountAll, mCountWorked, false);
			} else {
				mBuilder.setContentText(MapDownloadService.this.getApplicationContext().getString(R.string.mapDownload_notif_cont_count, mCountWorked, mCountAll));
			}
			showNotification(mBuilder.build());
		}

		@Override
		protected Void doInBackground(Collection<OfflineTileInfo>... params) {
			// The loop walks params[0] while removing from this copy, so whatever is left in it at
			// the end is exactly the tiles not stored.
			ArrayList<OfflineTileInfo> tiles = new ArrayList<OfflineTileInfo>(params[0]);
			ArrayList<File> files = new ArrayList<File>();
			
			// The database is named from the first tile's style, so the queue must not be empty;
			// DownloadStarter gives every tile the same style.
			TileCacheOpenHelper tileCach = new TileCacheOpenHelper(getApplicationContext(),getDatabaseName(tiles.get(0)));
			
			for (OfflineTileInfo tile : params[0]) {
				// On cancel the remaining tiles are saved as the new queue before the loop stops.
				if(this.isCancelled()) {
					onDownloadCancelled(tiles);
					tileCach.close();
					break;
				}
				
				String[] columns = { "tile_data" };
				// The row is flipped from top-origin to bottom-origin numbering: at zoom 2, y 0
				// becomes 4 − 0 − 1 = 3, written as "3.0". The insert below writes the row the
				// same way, so lookups match.
				String[] values = { Integer.toString(tile.x), Double.toString(Math.pow(2, tile.zoom)-tile.y-1), Integer.toString(tile.zoom) };
				Cursor cur = tileCach.getWritableDatabase().query("tiles", columns, "tile_column=? and tile_row=? and zoom_level=?",values, null, null, null);
				
				// If no tile cached -> load
				if(cur.getCount() == 0) {
					InputStream inTile = null;
					try {
						String sourceString = MapUtils.getTileURLString(tile,baseUrl,MapDownloadService.this.getApplicationContext());
						inTile = new BufferedInputStream( new URL(sourceString).openStream());
						ContentValues cv = new ContentValues();
						cv.put("zoom_level", tile.zoom);
						cv.put("tile_column", tile.x);
						cv.put("tile_row", Double.toString(Math.pow(2, tile.zoom)-tile.y-1));
						
						cv.put("tile_data", IOUtils.toByteArray(inTile));
						tileCach.getWritableDatabase().insert("tiles", null, cv);
						
						tiles.remove(tile);
						// A tile is counted only after its insert; any failure is caught below and
						// leaves the tile in the list to be saved.
						mCountWorked++;
					} catch(Throwable e) {
						
					} finally { 
						IOUtils.closeQuietly(inTile);
					}
				} else {
					tiles.remove(tile);
					mCountWorked++;
				}

				// Each tile's cursor is closed before the next tile is looked up.
				if(!cur.isClosed()) cur.close();
				// Strictly more than 10: from 0, the first update goes out at 11 and the next at
				// 22.
				if(mCountWorked - workedTmp > 10) {
					this.publishProgress(mCountWorked);
					workedTmp = mCountWorked;
				}
			}

			// The queue is cleared only when the loop was not cancelled and every tile loaded; tiles
			// that failed stay in it.
			if(!this.isCancelled()) {
				publishProgress(mCountWorked);
				// The final update always publishes the true count; with failures left, the queue
				// keeps them and the finish notice shows the count.
				mTilesFailed = !tiles.isEmpty();
				if(mTilesFailed)
					onDownloadCancelled(tiles);
				else
					onDownloadFinish(files);
			}
			tileCach.close();
			return null;
		}

		@Override
		protected void onCancelled() {
			// A start asked for while this task wound down runs now, on the queue it has saved.
			if(task != this && !task.isCancelled() && task.getStatus() == AsyncTask.Status.PENDING)
				task.executeTask(SettingUtils.getMapDownloadQueue(getApplicationContext()));
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs only after a run that was not cancelled, so the service stops once the queue is
			// done or has been saved with its failed tiles.
			MapDownloadService.this.finish();
		}

	}
 
	public String getDatabaseName(OfflineTileInfo tile) {
		return Utils.StyleName(getApplicationContext(),tile.mapStyle);
	}

	public void onDownloadFinish(ArrayList<File> root) {
		// A null queue clears the saved download list.
		SettingUtils.setMapDownloadQueue(null, getApplicationContext());
	}
	
	public void onDownloadCancelled(ArrayList<OfflineTileInfo> notDownloaded) {
		SettingUtils.setMapDownloadQueue(notDownloaded, getApplicationContext());
	}

	@Override
	public void onLoadStart() {
	}

	@Override
	public void onEventFinished() {
	}

	@Override
	public void onLoadComplete() {
		// A start refused earlier because the config was not initialised is tried again here; a
		// running task makes this a no-op.
		this.handleTask(true);
	}

	@Override
	public void onLoadFailed(EcException ecex) {
	}

	@Override
	public void onConfigLoaded() {
	}
}
