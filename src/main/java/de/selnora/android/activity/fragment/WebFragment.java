/*
 * Shows a web page in a WebView, either the default detail page of a PinData passed in the
 * arguments under "result object" or a plain "url" argument. For a pin it also sets the current
 * tour string in SharedSettings, taken from a saved Merkliste entry with the same hash link or,
 * for tours, loaded through TourLoader. The pin's options menu opens the pin on the map, toggles
 * it on the Merkliste or switches between detail pages. The WebView runs JavaScript with an
 * interface exposed as "ecMapAndroid", and links are routed to the dialer, a mail chooser, an
 * external viewer or the defect-report activity. The host activity must implement WebCallback.
 */
package de.selnora.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.ReportDefectsActivity;
import de.selnora.android.activity.fragment.callbacks.WebCallback;
import de.selnora.android.details.PinDataPageItem;
import de.selnora.android.listener.ResponseTourStringListener;
import de.selnora.android.map.PinData;
import de.selnora.android.map.path.PathInformation;
import de.selnora.android.map.path.PathType;
import de.selnora.android.merkliste.MerklistData;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.service.EcWebJavaScriptInterface;
import de.selnora.android.service.TourLoader;
import de.selnora.android.util.Utils;

public class WebFragment extends Fragment implements ResponseTourStringListener {

	private String mUrl;
	
	private PinData mPinData;
	
	private WebView mWebView;
	/**
	 * This is true only between onCreateView and onDestroyView; loadUrl, initWebView and
	 * getWebView do nothing or return null outside that window.
	 */
	private boolean mIsWebViewAvailable;
	private WebCallback mCallback;
	
	/**
	 * It is set in initWebView, and onPageFinished loads its getJavascriptActions into the view
	 * after each page.
	 */
	private EcWebJavaScriptInterface mJSInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (WebCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement WebCallback");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			mPinData = (PinData) getArguments().getSerializable("result object");
			mUrl = getArguments().getString("url");
		}

		// Only pin pages contribute menu items; plain URL pages add none.
		setHasOptionsMenu(mPinData != null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onDestroyView keeps mWebView, so a view left from an earlier view lifecycle is destroyed
		// here before a new one is inflated.
		if (mWebView != null) {
			mWebView.destroy();
		}
		
		mWebView = (WebView) inflater.inflate(R.layout.fragment_web, null, false);
		mIsWebViewAvailable = true;
		
		return mWebView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The settings, script interface and clients must be set up before the first loadUrl so
		// the first page already gets them.
		initWebView();

		if (mPinData != null) {
			// A Merkliste entry with the same hash link already holds the tour string, so nothing
			// is loaded. Otherwise only tours are fetched, and the result arrives later in
			// onDownloadComplete while the page load below starts at once.
			final MerklistData data = MerklistManager.getInstance(getActivity()).getMerklistDataByHash(mPinData.getHashLink());
			if (data != null) {
				SharedSettings.getInstance(getActivity()).setCurrentTourString(data.getTourString());
			} else {
				if (Utils.isTour(mPinData)) {
					final TourLoader loader = new TourLoader(this, getActivity());
					loader.executeTask(new PathInformation(mPinData, mPinData.getLocalId(), null, PathType.Tour, false));
				}
			}
			loadUrl(mPinData.getPinDataOptions().getDefaultDetailPage().getUrl());
		} else if (!TextUtils.isEmpty(mUrl)) {
			loadUrl(mUrl);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// WebView.onPause and onResume exist from API level 11, which is why the check uses
		// SDK_INT greater than 10.
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.onPause();
		}
	}
	
	@Override
	public void onResume() {
		if (Build.VERSION.SDK_INT > 10) {
			mWebView.onResume();
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Only the flag is cleared here; the WebView itself is destroyed in onDestroy or replaced
		// in the next onCreateView.
		mIsWebViewAvailable = false;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items are inflated only when the menu has no visible items, so they are not added twice;
		// the star icon reflects whether the pin is already on the Merkliste.
		if (!menu.hasVisibleItems()) {
			inflater.inflate(R.menu.activity_details, menu);
			
			final MenuItem item = menu.findItem(R.id.action_merkliste);
			if (item != null) {
				item.setIcon(MerklistManager.getInstance(getActivity()).isAlreadyAdded(mPinData) ? R.drawable.action_bar_star : R.drawable.action_bar_star_empty);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the map centred on the pin. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
		// MapActivity to the front instead of starting a new one.
		if (item.getItemId() == R.id.action_map) {
			Bundle b = new Bundle();
			b.putBoolean("from details", true);
			b.putDouble("latitude", mPinData.getLatitude());
			b.putDouble("longitude", mPinData.getLongitude());
			b.putString("contentId", mPinData.getContentId());
			
			Intent i = new Intent(getActivity(), MapActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtras(b);
			
			startActivity(i);
			
		} else if (item.getItemId() == R.id.action_merkliste) {
			final MerklistManager man = MerklistManager.getInstance(getActivity());
			// Removal happens immediately, while adding goes through addDataInBackground; in both
			// cases the icon and toast change at once.
			if (man.isAlreadyAdded(mPinData)) {
				man.removeData(mPinData);
				item.setIcon(R.drawable.action_bar_star_empty);
				Toast.makeText(getActivity(), R.string.merklist_toast_removed, Toast.LENGTH_SHORT).show();
			} else {
				man.addDataInBackground(mPinData);
				item.setIcon(R.drawable.action_bar_star);		
				Toast.makeText(getActivity(), R.string.merklist_toast_added, Toast.LENGTH_SHORT).show();
			}
		} else {
			// detail page menu items use the page's hash code as their id
			for (PinDataPageItem page : mPinData.getPinDataOptions().getDetailPages(true)) {
				// The first detail page whose hash code equals the item id is loaded; ids matching
				// no page fall through to the superclass.
				if (item.getItemId() == page.hashCode()) {
					loadUrl(page.getUrl());
					return true;
				}
			}
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	
	public boolean shouldStartIntent(Intent intent, String scheme) {
		// This always returns false.
		return false;
	}
	
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	/**
	 * Nothing is done, so the current tour string is left as it was.
	 */
	@Override
	public void onTourNotExist() {
		
	}

	@Override
	public void onDownloadComplete(final PathInformation infos) {
		// This can arrive after the page has loaded, since the tour load runs alongside the page
		// load.
		SharedSettings.getInstance(getActivity()).setCurrentTourString(infos.path);
	}

	public WebView getWebView() {
		// Returns null once the view is gone, so callers cannot reach a destroyed WebView.
		return mIsWebViewAvailable ? mWebView : null;
	}

	public void loadUrl(String url) {
		if (mIsWebViewAvailable) {
			if (url.toLowerCase().startsWith("embedded:///")) {
				url = "file:///android_asset/" + url.replace("embedded:///", "");
			}
			mWebView.loadUrl(url);
		}
	}
	
	/**
	 * Called by EcWebViewClient after its own scheme checks, and returns true when the URL was
	 * handled here. URLs containing "launchMaengelmeldung" open ReportDefectsActivity. A link
	 * whose host differs from the current page's host opens outside the WebView. If the view has
	 * no URL yet, String.valueOf yields "null", which has no host, so any link with a host opens
	 * outside.
	 */
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean result = false;
		
		if (url != null && url.contains("launchMaengelmeldung")) {
			Intent intent = new Intent(getActivity(), ReportDefectsActivity.class);
			
			startActivity(intent);
			
			result = true;
		} else if (url != null && Uri.parse(url).getHost() != null
				&& !Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
			// A link to another site opens in the browser, so only the app's own pages reach the
			// script interface and the activity callback.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			
			result = true;
		}
		
		return result;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Page scripts reach the registered interface as the global object "ecMapAndroid"; DOM
		// storage is enabled alongside JavaScript.
		if (mIsWebViewAvailable) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			
			// The interface receives mCallback, which gives page scripts a path to the host
			// activity.
			mJSInterface = EcWebJavaScriptInterface.newInstance(getActivity(), mCallback);
			mWebView.addJavascriptInterface(mJSInterface, "ecMapAndroid");
			
			mWebView.setWebChromeClient(new EcWebChromeClient());
			mWebView.setWebViewClient(new EcWebViewClient());
			
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	}
	
	class EcWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			final ActionBarActivity activity = (ActionBarActivity) getActivity();
			if (activity != null) {
				// WebView progress runs 0 to 100 while the support progress bar runs 0 to 10000,
				// so 50 becomes 5000.
				activity.setSupportProgress(progress * 100);
			}
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("MyApplication", consoleMessage.message() + " -- From line "
					+ consoleMessage.lineNumber() + " of "
					+ consoleMessage.sourceId());
			
			// Returning true marks the console message as handled.
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
			// The dialog cannot be cancelled, so OK is the only way out, and it confirms the
			// JsResult; returning true tells the WebView the alert is handled here.
			new AlertDialog.Builder(WebFragment.this.getActivity())
			    .setTitle("Alert")
			    .setMessage(message)
			    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	result.confirm();
			        }
			    })
			    .setCancelable(false)
			    .create().show();

			return true;
		}
	}
	
	class EcWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The WebView's own error description is shown as a toast.
			Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Starts as true, so tel, mailto and youtube links are consumed by the app. Anything
			// else goes to the fragment's rule and then falls back to the default WebViewClient
			// result.
			boolean result = true;
			
			if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
				// A device without a dialer makes startActivity throw, which shows an alert
				// instead.
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL);
			        intent.setData(Uri.parse(url));
			        
			        startActivity(intent);
			    } catch (Exception e) {
			    	Utils.showAlertMessage(getActivity(), R.string.callContact_NoTelephonFunction, R.string.notice_title, android.R.drawable.ic_dialog_info);
			    }
			} else if (url.toLowerCase().startsWith("mailto")) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
				emailIntent.setType("text/html");
				// setType clears the data set by the constructor, so the URI is applied again;
				// setData in turn clears the type, leaving only the mailto URI.
				emailIntent.setData(Uri.parse(url));
				
				try {
					startActivity(Intent.createChooser(emailIntent, "E-Mail senden..."));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Keinen E-Mail Client gefunden", Toast.LENGTH_SHORT).show();
				}
			} else if (!TextUtils.isEmpty(url) && url.contains("youtube")) {
				final Uri pathUri = Uri.parse(url);
				// Any URL containing "youtube" is handed to whatever app handles ACTION_VIEW for
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW, pathUri);
				
		        startActivity(intent);
			} else if (!WebFragment.this.shouldOverrideUrlLoading(view, url)) {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
				
			// Runs after every finished page, including pages reached through links, so the
			// interface's script actions are applied to each of them.
			view.loadUrl(mJSInterface.getJavascriptActions());
		}
	}

}
