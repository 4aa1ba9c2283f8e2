package de.selnora.android.map.updater;

import android.content.Context;

/**
 * One kind of map update, run by MapUpdater. Every preExecute is followed by exactly one of
 * cancelled or postExecute.
 */
public interface IMapUpdaterParams {

	/**
	 * Runs on the UI thread before execute.
	 */
	public void preExecute(Context ctx);

	/**
	 * Runs on a worker thread. It should stop early once ex.isCancelled() is true. The returned
	 * params reach postExecute.
	 */
	public MapUpdaterParams execute(MapUpdaterParams pars, MapUpdater.MapUpdaterExecutor ex, Context ctx);

	/**
	 * Runs on the UI thread with the params execute returned.
	 */
	public void postExecute(MapUpdaterParams result, Context ctx);

	/**
	 * Runs on the UI thread instead of postExecute when the task was cancelled.
	 */
	public void cancelled(Context ctx);
}
