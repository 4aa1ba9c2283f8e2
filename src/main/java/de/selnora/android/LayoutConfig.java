package de.selnora.android;

import android.content.Context;

/**
 * Default layout switches. getInstance may replace this class with a same-named class from the app
 * package, which need only implement ILayoutConfig.
 */
public class LayoutConfig implements ILayoutConfig {

	private static ILayoutConfig layoutConfig = null;


	/**
	 * Built once and then kept in a static field, so the context only matters on the first call.
	 */
	public static ILayoutConfig getInstance(Context context) {
		if (layoutConfig == null) {
			layoutConfig = new AppClassLoader<ILayoutConfig>(context, LayoutConfig.class).createInstance();
		}

		return layoutConfig;
	}


	@Override
	public boolean isMerklistActivated() {
		return false;
	}
}
