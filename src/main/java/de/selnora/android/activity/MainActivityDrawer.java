/*
 * Main start screen that hosts navigation and, on larger layouts, a map fragment next to it. On
 * creation it starts data loading and the audio guide and approach services as config and settings
 * allow, and registers for GPS fixes. It then handles QR deep links and confirmation dialogs
 * requested by the launching intent. Opening AR is a chain: startAR sends the pin filter,
 * onWebServiceStart shows a progress dialog, and onWebServiceFinished for SETPINFILTER hides it,
 * requests pins near the current location and opens the AR activity. Navigation choices either
 * launch an activity (single pane) or swap the navigation fragment (dual pane).
 */
package de.selnora.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quaroto.area.AREAMainActivity;

import de.selnora.android.AppConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.fragment.MapBoxFragment;
import de.selnora.android.activity.fragment.NavigationFragment;
import de.selnora.android.activity.fragment.callbacks.NavigationCallback;
import de.selnora.android.approach.ApproachService;
import de.selnora.android.audio.AudioGuideManager;
import de.selnora.android.config.NavigationItem;
import de.selnora.android.init.InitializerManager;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.net.gps.GPSChecker;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.offlinemaps.MapDownloadService;
import de.selnora.android.qr.QRConnector;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPinDataNearCoordinateParams;
import de.selnora.android.service.params.SetPinFilterParams;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.Utils;

import java.util.EnumSet;

public class MainActivityDrawer extends ActionBarActivityBase implements NavigationCallback, GPSData.GPSLocationListener, IWebServiceListener {
	
	/**
	 * Ids passed to createListener; AlertDialogClickListener.onClick compares against them to
	 * decide which service to stop. The audio dialog uses -1, which matches neither, so its button
	 * only closes the dialog.
	 */
	public static final int ALERT_DIALOG_APPROACH = 0;
	public static final int ALERT_DIALOG_DOWNLOAD = 1;
	/**
	 * Dialog last shown by checkMessageToShow, kept so the next call can dismiss it before showing
	 * another.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Created by handleProgress(true) when a web service call starts and hidden by
	 * handleProgress(false) when it finishes.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Accuracy limit in metres for a fix to count as good enough; onGPSLocationChanged stops
	 * observing once a fresh fix is at or below it.
	 */
	private double ACCURACY = 30.0;
	/**
	 * True when the layout also contains the map fragment. It makes onNavigationItemSelected swap
	 * fragments instead of starting activities, and it skips the action bar title setup in
	 * onCreate.
	 */
	private boolean mDualFragments = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		// Initialisation runs only while events are not all loaded, so recreating the activity
		// after loading does not start it again.
		if(!EventLoadingStatus.getInstance().isAllLoaded())
			InitializerManager.getInstance(this).initialize();
		
		if(AppConfig.getInstance(this).isAudioPlaybackAllowed())
			startService(new Intent(this, AudioGuideManager.class));
		
		// The ApproachService.mRunning check keeps the service from being started a second time
		// when the activity is recreated.
		if(AppConfig.getInstance(this).isApproachAllowed() && SharedSettings.getInstance(this).isApproachActivated() && !ApproachService.mRunning)
			startService(new Intent(this, ApproachService.class));
	
		// The observer is added only when the GPS checker finds a usable provider. It is removed
		// in onPause or once onGPSLocationChanged gets a good fix.
		if(GPSChecker.getInstance(this).checkProviders())
			GPSData.getInstance(this).addLocationObserver(this, false);
		
		MapBoxFragment frag = (MapBoxFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
		// Only the dual-pane layout contains map_frag, so a found fragment marks that mode.
		if(frag != null)
			mDualFragments = true;
		
		if(!mDualFragments) {
			// An empty app_title string hides the title instead of showing a blank one.
			if(TextUtils.isEmpty(getString(R.string.app_title)))
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			else
				getSupportActionBar().setTitle(R.string.app_title);
			
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
		// Both calls read the launching intent; onNewIntent repeats them after setIntent so they
		// see the new one.
		handleIntent(getIntent());
		checkMessageToShow();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first because checkMessageToShow reads getIntent() rather than the
		// parameter.
		setIntent(intent);
		handleIntent(intent);
		checkMessageToShow();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		GPSData.getInstance(this).removeLocationObserver(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// If the menu already has visible items it is kept as is, so repeated calls do not inflate
		// the items a second time.
		if(menu.hasVisibleItems())
			return true;
		else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_main, menu);
			
			// Minimum API 14 for AR feature
			if(Build.VERSION.SDK_INT < 14)
				menu.removeItem(R.id.action_ar);
			
			// Without a connection, QR, AR and the tour planner are removed. Removing action_ar
			// again after the API check does no harm, because Menu.removeItem does nothing for an
			// id that is not present.
			if(!ConnectionManager.getInstance(this).isConnected()) {
				menu.removeItem(R.id.action_qr);
				menu.removeItem(R.id.action_ar);
				menu.removeItem(R.id.action_tourenplaner);
			}
			
			return super.onCreateOptionsMenu(menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		if(R.id.action_map == item.getItemId()) {
			Intent i = new Intent(this, MapActivity.class);
			// REORDER_TO_FRONT brings an existing MapActivity forward instead of stacking a new
			// instance.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
		else if(R.id.action_qr == item.getItemId())
			new QRConnector(this);
		else if(R.id.action_ar == item.getItemId())
			startAR();
		else if(R.id.action_tourenplaner == item.getItemId()) {
			Intent i = new Intent(this, RoutingActivity.class);
			startActivity(i);
		}
		// Merklist
		else if(R.id.action_merkliste == item.getItemId()) {
			FilterManager manager = FilterManager.get(getApplicationContext());		
			// Sets a filter with empty search text and only the Merkliste category, applied by
			// setFilter before ResultActivity opens, so the result list shows the saved items.
			manager.addFilter("", EnumSet.of(MainCategories.Merkliste), QueryType.DEFAULT);		
			manager.setFilter();
			
			Intent i = new Intent(getApplicationContext(), ResultActivity.class);
			startActivity(i);
		}
		else
			ret = super.onOptionsItemSelected(item);
		
		return ret;
	}
	
	@Override
	public void onConnectivityChanged(final boolean isConnected, final NetworkInfo currentNetwork) {
		super.onConnectivityChanged(isConnected, currentNetwork);
		// navigation_frag is only found in layouts that include it; when present it is refreshed
		// with the new state and category id 0.
		final NavigationFragment frag = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_frag);
		if(frag != null)
			frag.updateContent(isConnected, 0);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After Back pops the last fragment the home icon is hidden again, undoing the
		// setDisplayShowHomeEnabled(true) from onNavigationItemSelected.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0)
			getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	public void handleIntent(Intent intent) {
		
		// Only data URIs whose scheme contains "ec-" are passed, with the full data string, to
		// QRConnector; a scheme such as "http" is ignored.
		if(intent.getData() != null && !TextUtils.isEmpty(intent.getData().getScheme()) && intent.getData().getScheme().contains("ec-"))
			new QRConnector(this, intent.getDataString()).start();
	}
	
	@Override
	public void onWebServiceStart(ServiceCommand cmd) {
		handleProgress(true);
	}

	@Override
	public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t) {
		// The progress dialog is hidden for every command, whether or not t reports a failure.
		handleProgress(false);
		
		// Only the SETPINFILTER reply sent by startAR continues to AR. The follow-up pin request
		// near the current location passes null for the second argument, where startAR passes
		// this, so it shows no progress dialog.
		if(cmd == ServiceCommand.SETPINFILTER) {
			new WebServiceExecutor<>(new GetPinDataNearCoordinateParams(GPSData.getInstance(this).getLocation(), this), null, this).executeTask();
			
			Intent i = new Intent(this, AREAMainActivity.class);
			// Falls back to the package name from AppConfig when the context reports an empty one.
			i.putExtra("tag_package_name", TextUtils.isEmpty(getApplicationContext().getPackageName()) ? 
					AppConfig.getInstance(this).getPackageName() : getApplicationContext().getPackageName());
			i.putExtra("KEY_IS_NEW_API", false);
			startActivity(i);
		}
	}
	
	@Override
	public void onNavigationItemSelected(NavigationItem item) {
		
		final Bundle args = new Bundle();
		// CATEGORY_ID and the calling class name go to the target either as intent extras or as
		// fragment arguments.
		args.putInt("CATEGORY_ID", item.getId());
		args.putString("previous_activity", getIntent().getComponent().getClassName());
		
		if(!mDualFragments) {
			final Intent i = new Intent();
			i.setClassName(this, item.getActivityInfo().name);
			
			// Targets inside com.quaroto.area go through startAR, so the pin filter is sent before
			// AR opens.
			if(item.getActivityInfo().name.contains("com.quaroto.area"))
				startAR();
			else {
				// Only non-AR targets get the arguments; the AR path rebuilds its launch intent in
				// onWebServiceFinished.
				i.putExtras(args);
				startActivity(i);
			}
		}
		else {
			Fragment frag = item.getFragment();
			// Arguments must be set before the transaction commits the fragment. Adding the
			// replacement to the back stack under the item label lets Back return to the previous
			// navigation level.
			frag.setArguments(args);
			
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.navigation_frag, frag)
					.addToBackStack(item.getLabel())
					.commit();
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}	
	}
	
	private void startAR() {
		// Sets a hidden search with empty text over all categories as the current filter. It then
		// sends the stored pin filter with this as listener, so onWebServiceStart and
		// onWebServiceFinished drive the progress dialog and the AR launch.
		FilterManager.get(this).addFilter(new HiddenSearch("", EnumSet.of(MainCategories.All), QueryType.DEFAULT));	
		FilterManager.get(this).setFilter();
		new WebServiceExecutor<>(new SetPinFilterParams(SharedSettings.getInstance(this).getPinFilter()), this, this).executeTask();
	}
	
	private void handleProgress(boolean state) {
		// true shows a non-cancelable, indeterminate dialog with an empty title; false hides the
		// dialog created by the earlier true call.
		if(state)
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.ar_dialog_loading), true, false);
		else
			mProgressDialog.hide();
	}
	
	private void checkMessageToShow() {
		
		AlertDialog.Builder builder = null;		
		
		// A download question wins over an approach question. Each is built only when its extra is
		// set and its service still reports running.
		if(getIntent().getBooleanExtra("map_download", false) && MapDownloadService.mRunning)
			builder = Utils.getAlertBuilder(this, createListener(ALERT_DIALOG_DOWNLOAD), R.string.mapDownload_dialog_title, R.string.mapDownload_dialog_cancelDownload, R.string.yes, R.string.no, R.drawable.ic_dialog_alert_holo_light);
		else if(getIntent().getBooleanExtra("approach_service", false) && ApproachService.mRunning)
			builder = Utils.getAlertBuilder(this, createListener(ALERT_DIALOG_APPROACH), R.string.approach_dialog_title, R.string.approach_dialog_cont, R.string.yes, R.string.no, R.drawable.ic_dialog_alert_holo_light);
		
		// The audio guide notice is shown once: only if audio is allowed, the notice has text, it
		// has not been shown before and auto-play with headphones is on. The flag is stored right
		// away, and this builder replaces any built above.
		if(AppConfig.getInstance(this).isAudioPlaybackAllowed() && SharedSettings.getInstance(this).isAudioAlertShown() == false && !TextUtils.isEmpty(getString(R.string.audio_guide_dialog_cont))) {
			if(AppConfig.getInstance(this).isAutoPlayWithHeadphones()) {
				builder = Utils.getAlertBuilder(this, createListener(-1), R.string.audio_guide_dialog_title, R.string.audio_guide_dialog_cont, R.string.ok, 0, R.drawable.ic_dialog_alert_holo_light);
				SharedSettings.getInstance(this).setAudioAlertShown(true);
			}
		}
		
		// Nur einmal anzeigen
		if(mAlertDialog != null)
			mAlertDialog.dismiss();
		
		if(builder != null) {
			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
		
		// Both extras are removed so that a later call on the same intent does not raise the
		// dialog again.
		getIntent().removeExtra("approach_service");
		getIntent().removeExtra("map_download");
	}
	
	
	/**
	 * Returns the EC AlertDialogClickListener
	 * @return AlertDialogClickListener
	 */
	public AlertDialogClickListener createListener(int id) {
		return new AlertDialogClickListener(id);
	}

	
	/**
	 * Class for Handling Click Events in AlertDialog
	 * @see AlertDialog
	 */
	public class AlertDialogClickListener implements DialogInterface.OnClickListener {
		/**
		 * Compared in onClick with ALERT_DIALOG_APPROACH or ALERT_DIALOG_DOWNLOAD.
		 */
		public int id;
		
		public AlertDialogClickListener(int id) {
			this.id = id;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int button) {
			// Only the positive button acts. For approach, the setting is also stored as off, so
			// the check in onCreate will not restart the service.
			if(button == DialogInterface.BUTTON_POSITIVE) {
				
				if(id == ALERT_DIALOG_APPROACH) {
					stopService(new Intent(getApplicationContext(), ApproachService.class));
					SharedSettings.getInstance(getApplicationContext()).setApproachActivated(false);
				}
				else if(id == ALERT_DIALOG_DOWNLOAD)
					stopService(new Intent(getApplicationContext(), MapDownloadService.class));
			}
		}
	}

	@Override
	public void onGPSLocationChanged(Location location) {
		
		// Example: a fix with 20 m accuracy that is 2 minutes old stops the updates. A 50 m fix,
		// or one older than 300000 ms (5 minutes), keeps the observer registered.
		if(location.getAccuracy() <= ACCURACY) {
			if(System.currentTimeMillis() - location.getTime() < 60 * 1000 * 5)
				GPSData.getInstance(this).removeLocationObserver(this);
		}
	}
}
