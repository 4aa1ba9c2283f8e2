package de.selnora.android.caching;

/**
 * The names are the asset folder names below PinDatas_&lt;lang&gt;.
 */
public enum CachingTypes {
	Image, Pin, Audio, PinData
}
