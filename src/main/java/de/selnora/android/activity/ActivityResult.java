package de.selnora.android.activity;

import android.app.Activity;
import android.content.Intent;

import de.selnora.android.AppConstants;
import de.selnora.android.qr.QRConnector;

/**
 * Handles activity results after they have been passed to the fragments. Only a successful QR
 * scan is acted on: its text goes to a QRConnector.
 */
public class ActivityResult {

	public static void executeResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == AppConstants.QR_CODE_REQUEST && resultCode == Activity.RESULT_OK
				&& data != null) {
			new QRConnector(activity, data.getStringExtra("SCAN_RESULT")).start();
		}
	}

}
