package de.selnora.android.activity.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import de.selnora.android.AppConfig;
import de.selnora.android.ApplicationForReporter;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.approach.ApproachService;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.service.ConnectionManager;
import de.selnora.android.service.EcException;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.SetPinFilterParams;
import de.selnora.android.util.Utils;

import java.io.IOException;
import java.util.Locale;

public class ImprintFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IWebServiceListener {

	private WebView mWebView;
	private ProgressDialog mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_imprint, container, false);
		mWebView = (WebView) view.findViewById(R.id.wbvDefault);
		view.findViewById(R.id.btnClearImage).setOnClickListener(this);
		view.findViewById(R.id.btnReset).setOnClickListener(this);
		ToggleButton btnApproach = (ToggleButton) view.findViewById(R.id.btnApproach);
		ToggleButton btnAnalytics = (ToggleButton) view.findViewById(R.id.btnGoogleAnalytics);
		// only show approach toggle if allowed by the app config
		if (AppConfig.getInstance(getActivity()).isApproachAllowed()) {
			view.findViewById(R.id.impressumApproachHolder).setVisibility(View.VISIBLE);
			// The checked state is set before the listener is attached, so this initial value does
			// not trigger onCheckedChanged and start or stop the service.
			btnApproach.setChecked(ApproachService.mRunning);
			btnApproach.setOnCheckedChangeListener(this);
		}
		// only show analytics toggle if Google Analytics is configured
		if (ApplicationForReporter.isGoogleAnalatycsConfigured()) {
			view.findViewById(R.id.impressumGoogleAnalyticsHolder).setVisibility(View.VISIBLE);
			// The toggle shows the inverse of the stored opt-out flag, so checked means analytics
			// is allowed; here too the listener is attached after the state is set.
			btnAnalytics.setChecked(!SharedSettings.getInstance(getActivity()).getGoogleAnalyticsOptAut());
			btnAnalytics.setOnCheckedChangeListener(this);
		}
		return view;
	}

	public void load(String url) {
		if (!ConnectionManager.getInstance(getActivity()).isConnected()) {
			try {
				String[] list = getActivity().getAssets().list("html-" + Locale.getDefault().getLanguage());
				if (list.length > 0 && AppConfig.getInstance(getActivity()).isMehrsprachig()) {
					url = "file:///android_asset/html-" + Locale.getDefault().getLanguage() + "/copyright.html";
				} else {
					url = "file:///android_asset/html/copyright.html";
				}
			} catch (IOException e) {
				url = "file:///android_asset/html/copyright.html";
			}
		}
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnReset) {
			SharedSettings.getInstance(getActivity()).resetToDefaults();
			MapStyles.reset();
			// The pin filter is read after resetToDefaults, so the default filter is the one sent
			// to the server.
			new WebServiceExecutor<>(new SetPinFilterParams(SharedSettings.getInstance(getActivity()).getPinFilter()), this, getActivity()).executeTask();
		} else if (v.getId() == R.id.btnClearImage) {
			// Cache clearing runs off the UI thread and gives no completion feedback.
			new Thread(new Runnable() {
				@Override
				public void run() {
					CachingManager.getInstance(getActivity()).clearAllCache();
				}
			}).start();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.btnApproach) {
			// The service is started or stopped according to its running flag, not isChecked;
			// isChecked is then stored as the preference.
			if (ApproachService.mRunning) {
				getActivity().stopService(new Intent(getActivity(), ApproachService.class));
			} else {
				getActivity().startService(new Intent(getActivity(), ApproachService.class));
			}
			SharedSettings.getInstance(getActivity()).setApproachActivated(isChecked);
		} else if (buttonView.getId() == R.id.btnGoogleAnalytics) {
			// Stored inverted: checked means no opt-out.
			SharedSettings.getInstance(getActivity()).setGoogleAnalyticsOptAut(!isChecked);
		}
	}

	@Override
	public void onWebServiceStart(ServiceCommand command) {
		// The dialog is created once and reused on later calls.
		if (mProgress == null) {
			mProgress = new ProgressDialog(getActivity());
			mProgress.setCancelable(false);
			mProgress.setMessage(getString(R.string.progress_resetToDefault));
		}
		mProgress.show();
	}

	@Override
	public <T> void onWebServiceFinished(T pResponse, ServiceCommand command, Throwable error) {
		// Relies on onWebServiceStart having created the dialog.
		mProgress.dismiss();
		// after the pin filter was reset, bring the map back to front; a failed reset is shown
		if (error != null) {
			Utils.makeToastFromEcEx(getActivity(), new EcException(error)).show();
		} else if (command == ServiceCommand.SETPINFILTER) {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

}
