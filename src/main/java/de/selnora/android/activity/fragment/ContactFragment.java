/*
 * Displays the device's latitude, longitude, accuracy and a reverse-geocoded address. When the
 * button is pressed, it places a phone call to the number the host set through setTel. The
 * fragment registers as a location observer once its activity exists and unregisters in onDestroy.
 * Each location update reruns setViews, which fills only views not marked GONE and starts a
 * geocoding task. The first result of that task lands in the position view through onGeoCoded.
 */
package de.selnora.android.activity.fragment;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.geocoder.GeoCoderListener;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.geocoder.GeoCoderResult;
import de.selnora.android.net.gps.GPSChecker;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.Utils;

import java.util.List;

public class ContactFragment extends Fragment implements View.OnClickListener, GPSData.GPSLocationListener,
		GeoCoderListener {

	private TextView mTxtLat;
	private TextView mTxtLng;
	private TextView mTxtAcu;
	private TextView mTxtPos;
	private String mTel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contact, container, false);

		mTxtLat = (TextView) v.findViewById(R.id.txtCallContactLatitude);
		mTxtLng = (TextView) v.findViewById(R.id.txtCallContactLongitude);
		mTxtAcu = (TextView) v.findViewById(R.id.txtCallContactAccuracy);
		mTxtPos = (TextView) v.findViewById(R.id.txtCallContactPosition);
		Button btnCall = (Button) v.findViewById(R.id.btnCallContact);
		btnCall.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean enabled = GPSChecker
				.getInstance(getActivity())
				.resetAndCheck();

		// Registered whether or not GPS is enabled, so later fixes still fill the views through
		// onGPSLocationChanged, until onDestroy.
		GPSData.getInstance(getActivity()).addLocationObserver(this, false);
		if (enabled) {
			setViews();
		}
	}

	/**
	 * Does nothing until a location is known. Setting a field to GONE in the layout switches it
	 * off, and hiding the position view also skips the geocoder request.
	 */
	public void setViews() {
		Location loc = GPSData.getInstance(getActivity()).getLocation();
		if (mTxtLat.getVisibility() != View.GONE && loc != null)
			mTxtLat.setText(getResources().getString(R.string.callContact_Latitude, loc.getLatitude()));
		if (mTxtLng.getVisibility() != View.GONE && loc != null)
			mTxtLng.setText(getResources().getString(R.string.callContact_Longitude, loc.getLongitude()));
		if (mTxtAcu.getVisibility() != View.GONE && loc != null)
			mTxtAcu.setText(getResources().getString(R.string.callContact_Accuracy, loc.getAccuracy()));
		if (mTxtPos.getVisibility() != View.GONE && loc != null)
			new GeoCoderLocator(this, getActivity()).executeTask(new GeoCoderParams(loc, null));
	}

	public void setTel(String tel) {
		mTel = tel;
	}

	@Override
	public void onClick(View v) {
		// An empty or null number makes the button do nothing. The stored string is parsed as a
		// complete URI, so it is expected to carry its scheme, as in tel:012345.
		if (!TextUtils.isEmpty(mTel)) {
			try {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(mTel));
				startActivity(intent);
			} catch (Exception e) {
				Utils.showAlertMessage(getActivity(), R.string.callContact_NoTelephonFunction, R.string.notice_title,
						R.drawable.ic_dialog_alert_holo_light);
			}
		}
	}

	@Override
	public void onGeoCoded(List<GeoCoderResult> foundAddresses, IWayPoint wp) {
		// With an empty result list the position shows a dash; with several results, only the
		// first is used.
		String address = foundAddresses.size() > 0 ? foundAddresses.get(0).getFormattedString() : "-";
		mTxtPos.setText(getResources().getString(R.string.callContact_Position, address));
	}

	@Override
	public void onGPSLocationChanged(Location location) {
		setViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GPSData.getInstance(getActivity()).removeLocationObserver(this);
	}
}
