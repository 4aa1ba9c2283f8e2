package de.selnora.android.net.gps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import de.selnora.android.R;
import de.selnora.android.util.Utils;

/**
 * Shows the location-services dialog once and the toast once, until resetAndCheck clears both
 * flags.
 */
public class GPSChecker {

	private static GPSChecker checker;
	private static Activity mActivity;
	private boolean messageLocationServices = false;
	private boolean toastShown = false;

	private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(myIntent);
		}
	};

	private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// gps nicht gefunden

			checkProviders();
		}
	};

	/**
	 * @param activity The Activity from which the check should be triggered
	 * @return Return the instance of GPSChecher
	 */
	public static GPSChecker getInstance(Activity activity) {
		// The activity is replaced on every call, so dialogs, toasts and the settings intent
		// target the latest caller.
		mActivity = activity;
		if (checker == null) {
			checker = new GPSChecker();
		}
		return checker;
	}

	/**
	 * Returns false only when this call showed the dialog or the toast. Once both were shown, it
	 * returns true even with providers off.
	 */
	public boolean checkProviders() {
		GPSData data = GPSData.getInstance(mActivity);
		boolean gpsLok = true;

		if (!data.isGPSEnabled() && !data.isNetworkSearchEnabled() && !messageLocationServices) {
			Utils.buildAlertMessage(mActivity, positiveListener, R.string.notice_title, negativeListener, R.string.enable_locationServices_dialog, R.string.btn_settings_yes, R.string.btn_settings_no, R.drawable.ic_dialog_alert_holo_light);
			messageLocationServices = true;
			gpsLok = false;
		} else if ((!data.isGPSEnabled() || !data.isNetworkSearchEnabled()) && messageLocationServices && !toastShown) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, R.string.gps_not_activatet, Toast.LENGTH_LONG).show();
				}
			});
			toastShown = true;
			gpsLok = false;
		}
		return gpsLok;
	}

	/**
	 * Reset need to set when Activity come back from Resume so that the User can disable/enable to check the state
	 * @return status of Providers
	 */
	public boolean resetAndCheck() {
		messageLocationServices = false;
		toastShown = false;
		return checkProviders();
	}
}
