/*
 * Supplies this build's fixed settings through IAppConfig. getInstance builds one instance on its
 * first call and caches it in a static field, so the Context of later calls is ignored.
 * AppClassLoader first tries a class of the same name under the app's package name and falls back
 * to AppConfig itself, so a build can override these values by shipping such a class.
 */
package de.selnora.android;

import android.content.Context;

public class AppConfig implements IAppConfig {

	private static IAppConfig appConfig = null;
	
	
	public static IAppConfig getInstance(Context context) {
		if (appConfig == null) {
			appConfig = new AppClassLoader<AppConfig>(context, AppConfig.class).createInstance();
		}

		return appConfig;
	}


	@Override
	public String getAppId() {
		return "selnora";
	}



	@Override
	public String getFilePath() {
		return "/selnora";
	}


	/**
	 * Matches AppConstants.SERVER_VERSION4, so comparisons against that constant hold for this
	 * default.
	 */
	@Override
	public String getServerVersion() {
		
		return "V4";
	}


	@Override
	public String getServiceUrl() {

		return "http://maps2.mediaservice.example/MapMobileService.asmx";

	}
	/**
	 * Each size is added only when positive: width 200 and height 0 give just "&width=200". The
	 * result always ends in "&url=", ready for an image address to be appended.
	 */
	@Override
	public String getImageResizeUrl(int width, int height) {
		
		String widthParam = (width > 0) ?  "&width="+width : ""; 
		String heightParam = (height > 0) ?  "&height="+height : ""; 
		
		return "http://img.mapsvc.example/remote/.jpg?scale=both&mode=crop"+ widthParam + heightParam + "&url=";
	}


	@Override
	public boolean isRoutingAllowed() {

		return false;
	}


	@Override
	public boolean showSortSpinner() {
		return false;
	}


	@Override
	public String getPinPräfix() {
		return "ec_pin_";
	}


	@Override
	public boolean isElevationViewAllowed() {
		return false;
	}


	@Override
	public boolean isMehrsprachig() {
		return false;
	}


	@Override
	public boolean isAudioPlaybackAllowed() {
		return false;
	}


	@Override
	public boolean isAutoPlayWithHeadphones() {
		return false;
	}


	@Override
	public boolean isApproachAllowed() {
		return false;
	}


	@Override
	public String[] getLanguages() {
		return new String[0];
	}


	@Override
	public String getDefaultLanguage() {
		return "";
	}


	/**
	 * ApplicationForReporter switches analytics on only when this returns a non-empty ID.
	 */
	@Override
	public String getGoogleTrackingID() {
		return "";
	}


	@Override
	public String getPackageName() {
		return "de.selnora.android";
	}

	
}
