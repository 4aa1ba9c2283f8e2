package de.selnora.android;

/**
 * Per-app layout switches. Instances come from LayoutConfig.getInstance, which may load an
 * app-specific implementation.
 */
public interface ILayoutConfig {

	public boolean isMerklistActivated();
}
