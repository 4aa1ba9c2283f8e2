/*
 * Defines the per-build settings that AppConfig.getInstance supplies. getImageResizeUrl returns a
 * URL prefix that still needs the image address appended. getGoogleTrackingID decides whether
 * analytics starts at all.
 */
package de.selnora.android;

public interface IAppConfig {
	
	public boolean isRoutingAllowed();
	
	public boolean isAudioPlaybackAllowed();
	
	public boolean isAutoPlayWithHeadphones();	
	
	public boolean isMehrsprachig();
	
	public String[] getLanguages();
	
	public String getDefaultLanguage();
	
	public String getAppId();
	
	public String getFilePath();
	
	public String getServerVersion();
	
	public String getServiceUrl();
	
	public String getImageResizeUrl(int width, int height);
	
	public boolean showSortSpinner();
	
	public String getPinPräfix();
		
	public boolean isElevationViewAllowed();
	
	public boolean isApproachAllowed();
	
	public String getGoogleTrackingID();
	
	public String getPackageName();
	
}
