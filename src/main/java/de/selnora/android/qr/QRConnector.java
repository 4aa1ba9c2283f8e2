/*
 * Turns a scanned QR code into an in-app pin or a browser link. The one-argument constructor only
 * launches the scanner, while the two-argument one parses the scanned text into scannedUrl for
 * start() to resolve. Shortened links are first expanded by a JSON request, and its reply in
 * onWebServiceFinished sets longUrl. The pin is then fetched by a hash taken from the link.
 * handleResult then opens the pin's details, opens the link itself in a browser, or shows a
 * nothing-found toast.
 */
package de.selnora.android.qr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import de.selnora.android.AppConstants;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.map.PinData;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetJsonFromUrlParams;
import de.selnora.android.service.params.GetPinDataByHashLinkParams;
import de.selnora.android.util.HiddenSearch;
import de.selnora.android.util.JsonHelper;
import de.selnora.android.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;

import org.json.JSONObject;

public class QRConnector implements IWebServiceListener {

	/**
	 * Null when the scanned text is not a usable link; start() then shows the nothing-found toast.
	 */
	private URL scannedUrl = null;
	/**
	 * Link that carries the e=, h= and t= query parameters read by getHashLink, getExperience and
	 * getThema; it is set in start() for go.mapservice.example hosts or from the longUrl field of
	 * a JSON reply.
	 */
	private URL longUrl = null;
	private Activity activity = null;
	private int mTrials;
	
	public QRConnector(Activity activity) {
		this.activity = activity;
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_FORMATS", "QR_CODE");
		// Limiting the intent to this app's package means a scanner activity must be declared in
		// this app; with none, startActivityForResult throws ActivityNotFoundException.
		intent.setPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The scan result comes back to the activity's onActivityResult with request code
		// QR_CODE_REQUEST, so the handler there must check for the same code.
		activity.startActivityForResult(intent, AppConstants.QR_CODE_REQUEST);
	}
	
	public QRConnector(Activity activity, String url) {
		this.activity = activity;
		if(url.contains("ec-") && url.contains("?")) {
			scannedUrl = ConvertToEcMapsURL(url);
		}
		else if(url.contains("http://")) {
			scannedUrl = generateURL(url);
		}
		
	}
	
	public void start() {
		
		if(scannedUrl != null) {
			if(scannedUrl.getHost().contains("go.mapservice.example")) {
				longUrl = scannedUrl;
			}
			// Short urls are resolved first, the lookup continues in onWebServiceFinished
			if(scannedUrl.getHost().contains("goo.gl")) {
				// All three shortener requests read the app.hosts system property for their base,
				// so setting it sends each of them to that same host.
				new WebServiceExecutor<JSONObject>(new GetJsonFromUrlParams(System.getProperty("app.hosts", "https://www.googleapis.com") + "/urlshortener/v1/url?shortUrl=" + scannedUrl), this, activity).executeTask();
				return;
			}
			else if(scannedUrl.getHost().contains("s.mapservice.example")) {
				new WebServiceExecutor<JSONObject>(new GetJsonFromUrlParams(System.getProperty("app.hosts", "http://s.mapservice.example") + "/api/url?shortUrl=" + scannedUrl), this, activity).executeTask();
				return;
			}
			else if(scannedUrl.getHost().contains("s.linkshort.example")) {
				new WebServiceExecutor<JSONObject>(new GetJsonFromUrlParams(System.getProperty("app.hosts", "http://s.linkshort.example") + "/api/url?shortUrl=" + scannedUrl), this, activity).executeTask();
				return;
			}
			
		}
		else {
			// Scanned text that is no link leaves scannedUrl null: nothing to look up.
			handleResult(null);
			return;
		}
		
		
		// The hash comes from a detail path first, otherwise from the h= parameter of longUrl.
		String hashLink = getHashLinkFromPagesUrl(scannedUrl.toString());
		if(Utils.isEmpty(hashLink)) {
			hashLink = getHashLink();
		}
		
		final WebServiceExecutor<PinData> executor = new WebServiceExecutor<PinData>(new GetPinDataByHashLinkParams(hashLink), this, activity);
		executor.executeTask();
	}
	
	private URL ConvertToEcMapsURL(String url) {
		
		URL longUrl = null;
		
		if(url.contains("go.mapservice.example")) {
			longUrl = generateURL(url);
		}
		else if(url.contains("ec-")) {
			// Rewrite the long parameter names to their short forms
			String tmp = url.substring(url.indexOf("?"));
			tmp = tmp.replace("experience=", "e=").replace("hashlink=", "h=").replace("thema=", "t=");
			String urlString = "http://go.mapservice.example/" + tmp;
			longUrl = generateURL(urlString);
		}
		
		
		return longUrl;
	}
	
	public URL generateURL(String url) {

		URL tmp = null;

		try {
			tmp = new URL(url);
		} catch (MalformedURLException e) {
			tmp = null;
		}
		return tmp;

	}
	
	/**
	 * Takes the first query parameter that contains the key anywhere and drops its first two
	 * characters, which fits two-character keys: query "e=3&h=ab" with key "h=" yields "ab".
	 * Returns null if the url or its query is null or nothing matches.
	 */
	private String extractFromUrl(URL url, String contains) {
		String result = null;
		if(url != null && url.getQuery() != null) {
			String[] parameters = url.getQuery().split("&");
			for(String parameter : parameters) {
				if(parameter.contains(contains)) {
					result = parameter.substring(2);
					break;

				}
			}
		}
		
		return result;
	}
	
	
	private void startDetailsActivity(PinData pinData) {
		
		// Set filter
		FilterManager.get(activity).addFilter(new HiddenSearch("", EnumSet.of(pinData.getMainCategory()), QueryType.DEFAULT));
		FilterManager.get(activity).setFilter();
		
        if(pinData != null) {
			// Start Details activity
			Intent detailsIntent = new Intent(activity, DetailsActivity.class);
			detailsIntent.putExtra("result object", pinData);
			detailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(detailsIntent);
			
		}        
	}
	
	private void handleResult(PinData pinData) {
		if (pinData != null) {
			Toast.makeText(activity,
				R.string.something_found,
				Toast.LENGTH_LONG).show();
			startDetailsActivity(pinData);
		} 
		else if (scannedUrl != null && !TextUtils.isEmpty(scannedUrl.toString())) {
			Toast.makeText(
				activity,
				activity.getString(R.string.forwarding_to_url,
						scannedUrl.toString()), Toast.LENGTH_LONG)
					.show();
			Intent browserIntent = new Intent(
				Intent.ACTION_VIEW);
			browserIntent.setData(Uri
				.parse(scannedUrl.toString()));
			activity.startActivity(browserIntent);
		} 
		else {
			Toast.makeText(activity,
				R.string.nothing_found,
				Toast.LENGTH_LONG)
				.show();
		}

	}
	

	// *************************** GETTER *************************** //
	public URL getLongUrl() {
		return longUrl;
	}
	
	public String getHashLinkFromPagesUrl(String url) {
		String hashLink = "";
		if (!Utils.isEmpty(url)) {
			try {
				hashLink = url.substring(
						url.indexOf("detail/")).split("/")[2];
			} catch (Exception e) {
			}
		}

		return hashLink;
	}

	public String getHashLink() {
		return extractFromUrl(getLongUrl(), "h=");
	}

	public String getExperience() {
		return extractFromUrl(getLongUrl(), "e=");
	}

	public String getThema() {
		return extractFromUrl(getLongUrl(), "t=");
	}


	@Override
	public void onWebServiceStart(ServiceCommand command) {
		
		if(command == ServiceCommand.GETPINDATABYHASH) {
			Toast.makeText(activity, R.string.qr_toast_search_for_content, Toast.LENGTH_SHORT).show(); 
		}
	}

	@Override
	public <T> void onWebServiceFinished(T data, ServiceCommand command, Throwable exception) {
		if(command == ServiceCommand.GETPINDATABYHASH) {
			
			PinData pinData = null;
			
			// mTrials starts at 0 and is never reset, so an empty result is retried at most four
			// times per instance. Each retry passes 1000L to executeTask and uses getHashLink()
			// only. After the last retry, handleResult(null) falls back to the browser or the
			// toast.
			if (data == null && mTrials < 4) {
				mTrials++;
				final WebServiceExecutor<PinData> executor = new WebServiceExecutor<PinData>(new GetPinDataByHashLinkParams(getHashLink()), this, activity);
				executor.executeTask(1000L);
			} else {
				if(data != null) {
					pinData = (PinData) data;
				}
				
				handleResult(pinData);
			}
		}
		
		if(command == ServiceCommand.GETRESPONSEASJSON) {
			JsonHelper helper = new JsonHelper((JSONObject) data);
			longUrl = generateURL(helper.getString("longUrl"));
			// Without a long url the short link itself is handled as an unknown url.
			if(longUrl == null) {
				handleResult(null);
				return;
			}
			// From here the lookup runs as in start(), now on the expanded link.
			String hashLink = getHashLinkFromPagesUrl(longUrl.toString());
			if(Utils.isEmpty(hashLink)) {
				hashLink = getHashLink();
			}
			final WebServiceExecutor<PinData> executor = new WebServiceExecutor<PinData>(new GetPinDataByHashLinkParams(hashLink), this, activity);
			executor.executeTask();
		}
	}
	
}
