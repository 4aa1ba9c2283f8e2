/*
 * Runs map update jobs one at a time as AsyncTasks, each under a string key. One HashMap holds the
 * running executor under "RUNNING_" plus its key, and pending executors under their plain key.
 * schedule starts a job at once only when that map is empty. Each finished or cancelled job
 * removes its running entry and starts one pending job.
 */
package de.selnora.android.map.updater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public class MapUpdater {

	private static MapUpdater mUpdater;
	private Context mContext;
	private HashMap<String, MapUpdaterExecutor> mExecutors;
	private String keyRun = "RUNNING_";

	public MapUpdater(Context ctx) {
		mExecutors = new HashMap<String, MapUpdaterExecutor>();
		mContext = ctx;
	}

	/**
	 * Scheduling again under a key that is still pending replaces the earlier job. With singleRun,
	 * a running job with that key is also cancelled.
	 */
	public void schedule(IMapUpdaterParams up, String key, MapUpdaterParams par, boolean singleRun) {
		MapUpdaterExecutor ex = new MapUpdaterExecutor(up, par, key);
		if(mExecutors.size() == 0)
			ex.executeTask();
		else {
			mExecutors.put(key, ex);
			if(singleRun && mExecutors.containsKey(keyRun+key))
				mExecutors.get(keyRun+key).cancel(true);
		}
	}

	/**
	 * Lazily created singleton: the context from the first call is kept, and contexts passed later
	 * are ignored.
	 */
	public static MapUpdater get(Context ctx) {
		if(mUpdater == null)
			mUpdater = new MapUpdater(ctx);
		return mUpdater;
	}


	public class MapUpdaterExecutor extends AsyncTask<Void, Void, Void> {


		private IMapUpdaterParams mParams;
		private String mKey;
		private MapUpdaterParams mUpdateParams;

		public MapUpdaterExecutor(IMapUpdaterParams par, MapUpdaterParams uPars, String key) {
			mParams = par;
			mKey = key;
			this.mUpdateParams = uPars;
		}

		public String getKey() {
			return mKey;
		}

		@SuppressLint("NewApi")
		public void executeTask(Void... params) {
			if (Build.VERSION.SDK_INT > 10) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				execute(params);
			}
		}

		@Override
		public void onPreExecute() {
			// AsyncTask calls onPreExecute on the calling thread before the background work
			// starts. The job is therefore registered as running by the time schedule returns, so
			// the next schedule call sees a non-empty map and queues.
			mExecutors.put(keyRun+mKey, this);
			if(mParams != null)
				mParams.preExecute(mContext);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any Throwable is swallowed, so postExecute still runs, with the params unchanged.
			try {
				if(mParams != null)
					mUpdateParams = mParams.execute(mUpdateParams, this, mContext);
			}
			catch(Throwable t) {}
			return null;
		}

		@Override
		public void onCancelled() {
			if(mParams != null)
				mParams.cancelled(mContext);
			startNext();
		}

		@Override
		public void onPostExecute(Void result) {

			if(mParams != null)
				mParams.postExecute(mUpdateParams, mContext);
			startNext();

		}

		private void startNext() {
			mExecutors.remove(keyRun+mKey);
			if(mExecutors.size() > 0) {
				// HashMap iteration order, not scheduling order, decides which pending job runs
				// next.
				MapUpdaterExecutor ex = mExecutors.values().iterator().next();
				mExecutors.remove(ex.getKey());
				ex.executeTask();
			}
		}

	}
}
