package de.selnora.android.approach;

/**
 * Callback that ApproachManager's Loader calls on the main thread once the pin list has been
 * loaded.
 */
public interface LoadFinish {
	public abstract void onFinishLoading();
}
