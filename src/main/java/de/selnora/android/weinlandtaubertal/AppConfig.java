/*
 * Supplies this app's fixed settings through IAppConfig: identifiers, file path, server version,
 * feature flags and a single German language. Only the two URL methods compute anything; both read
 * the system property app.hosts and fall back to their own default host when it is unset.
 */
package de.selnora.android.weinlandtaubertal;

import de.selnora.android.IAppConfig;

public class AppConfig implements IAppConfig {


	@Override
	public String getAppId() {
		return "weinlandtaubertal";
	}

	@Override
	public String getFilePath() {
		return "/weinlandtaubertal";
	}
	@Override
	public String getServerVersion() {
		return "V4";
	}

	@Override
	public String getServiceUrl() {
		// Because app.hosts is shared with getImageResizeUrl, setting it points both the service
		// and the image URLs at the same host.
		return System.getProperty("app.hosts", "http://mapservice.example") + "/MapMobileService.asmx";
	}

	@Override
	public String getImageResizeUrl(int width, int height) {
		// A width or height of zero or less is left out. For example, width 200 and height 0 give
		// "&width=200", so the result ends "mode=crop&width=200&url=".
		String param_size = (width > 0 ? "&width=" + width : "")
				+ (height > 0 ? "&height=" + height : "");

		// The string ends with an empty url parameter, so whatever the caller appends becomes its
		// value.
		return System.getProperty("app.hosts", "http://img.mapservice.example") + "/remote/.jpg?scale=both&mode=crop"
				+ param_size + "&url=";
	}

	@Override
	public boolean isRoutingAllowed() {
		return true;
	}

	@Override
	public boolean showSortSpinner() {
		return true;
	}

	@Override
	public String getPinPräfix() {
		return "ec_pin_";
	}

	@Override
	public boolean isElevationViewAllowed() {
		return true;
	}

	@Override
	public boolean isMehrsprachig() {
		return false;
	}

	@Override
	public boolean isAudioPlaybackAllowed() {
		return true;
	}

	@Override
	public boolean isAutoPlayWithHeadphones() {
		return false;
	}

	@Override
	public boolean isApproachAllowed() {
		return true;
	}

	@Override
	public String[] getLanguages() {
		// Builds a new one-element array on each call, matching getDefaultLanguage.
		return new String[]{"de"};
	}

	@Override
	public String getDefaultLanguage() {
		return "de";
	}

	@Override
	public String getGoogleTrackingID() {
		return "UA-XXXXXXXX-X";
	}

	@Override
	public String getPackageName() {
		return "de.selnora.android.weinlandtaubertal";
	}
}
