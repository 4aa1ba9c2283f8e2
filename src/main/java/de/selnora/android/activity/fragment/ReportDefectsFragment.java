/*
 * Collects a defect report from a topic spinner, a free-text message and the latest GPS position.
 * The host reads these through getTopic, getMessage and getLocation. The message and spinner
 * position survive recreation through the saved state, but the location does not. The location is
 * refreshed only while the fragment observes GPSData, from onResume until onPause.
 */
package de.selnora.android.activity.fragment;

import android.support.v7.app.ActionBar;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.net.gps.GPSData;

public class ReportDefectsFragment extends Fragment implements GPSData.GPSLocationListener {

	private static final String KEY_MESSAGE = "MESSAGE";
	private static final String KEY_SPINNER_POS = "SPINNER_POS";
	
	private EditText mEdMessage;
	private TextView mTxtPosition;
	private Spinner mSpinnerTopic;
	private Location mLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host to be an ActionBarActivity with a support action bar; any other host
		// fails this cast.
		ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
		ab.setTitle(R.string.reportDefects_title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_reportdefects, container, false);
		mTxtPosition = (TextView) layoutView.findViewById(R.id.txtReportDefectsPosition);
		mEdMessage = (EditText) layoutView.findViewById(R.id.edTxtReportDefectsMessage);
		mSpinnerTopic = (Spinner) layoutView.findViewById(R.id.spinnerReportDefectsTopic);
		return layoutView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is set before the saved selection is restored, so setSelection has items to
		// pick from.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.reportDefects_topcis));
		mSpinnerTopic.setAdapter(adapter);
		if(savedInstanceState != null){
			mEdMessage.setText(savedInstanceState.getString(KEY_MESSAGE));
			mSpinnerTopic.setSelection(savedInstanceState.getInt(KEY_SPINNER_POS));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so updates stop while the screen is not
		// in front.
		GPSData.getInstance(getActivity()).addLocationObserver(this, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		GPSData.getInstance(getActivity()).removeLocationObserver(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		out.putString(KEY_MESSAGE, mEdMessage.getText().toString());
		out.putInt(KEY_SPINNER_POS, mSpinnerTopic.getSelectedItemPosition());
	}
	
	@Override
	public void onGPSLocationChanged(Location loc) {
		mLocation = loc;
		// Each fix is stored, and its latitude, longitude and accuracy are formatted into the
		// position text.
		mTxtPosition.setText(getString(R.string.reportDefects_txt_position, loc.getLatitude(), loc.getLongitude(), loc.getAccuracy()));
	}
	
	public String getMessage() {
		return mEdMessage.getText().toString();
	}
	
	public Location getLocation() {
		// Before any fix arrives, this returns a new Location, whose latitude and longitude are 0.
		return (mLocation != null) ? mLocation : new Location("");
	}
	
	public String getTopic() {
		// Returns the text of the selected topic, not its position.
		return mSpinnerTopic.getSelectedItem().toString();
	}
}
