/*
 * Keeps an in-memory list of every cached pin's location and proximity radius, and answers which
 * pins lie within their own radius of a location. init starts the Loader on a background thread,
 * which builds a fresh list from CachingManager, swaps it in and then calls the LoadFinish
 * callback on the main thread. Until that swap the list is empty, so pinDatasNear and
 * approachInformationNear return nothing. hasNewPoints compares two pin lists by hash link to
 * decide whether a result holds pins that were not seen before.
 */
package de.selnora.android.approach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import de.selnora.android.caching.CachingManager;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;

import java.util.ArrayList;

public class ApproachManager {

	/**
	 * Shared instance; getInstance keeps the context passed on the first call and ignores later
	 * ones.
	 */
	public static ApproachManager mManager;
	public Context mContext;
	/**
	 * Volatile because the Loader replaces the whole list from a background thread while Checker
	 * tasks read it from others.
	 */
	public volatile ArrayList<ApproachInformation> infos;
	public boolean allLoaded = false;

	public ApproachManager(final Context context) {
		super();
		this.mContext = context;
		this.infos = new ArrayList<ApproachInformation>();
	}

	public void init(final LoadFinish l) {
		new Loader(l).executeTask();
	}

	public static ApproachManager getInstance(final Context context) {
		if (mManager == null)
			mManager = new ApproachManager(context);
		return mManager;
	}

	/**
	 * Each nearby entry is turned back into its cached PinData by hash, and its distance in
	 * kilometres is copied onto that object.
	 */
	public ArrayList<PinData> pinDatasNear(final Location loc) {
		final ArrayList<PinData> datas = new ArrayList<PinData>();
		final ArrayList<ApproachInformation> approachInformationNear = this.approachInformationNear(loc);
		for (final ApproachInformation info : approachInformationNear) {
			final PinData data = CachingManager.getInstance(this.mContext).getPinDataFromCacheByHash(info.getHash());
			data.setDistance(info.getRealDistance());
			datas.add(data);
		}
		return datas;
	}

	/**
	 * distanceBetween writes metres into results[0], which is compared with the pin's radius in
	 * metres. Example: 850 m away with radius 1000 is included and gets realDistance 0.85. The
	 * matching entries are the shared objects from the list, so their realDistance is overwritten
	 * on each call.
	 */
	public ArrayList<ApproachInformation> approachInformationNear(final Location loc) {
		final ArrayList<ApproachInformation> infos = new ArrayList<ApproachInformation>();
		for (final ApproachInformation info : this.infos) {
			final float[] results = new float[1];
			Location.distanceBetween(info.getPoint().getLatitude(), info.getPoint().getLongitude(), loc.getLatitude(), loc.getLongitude(), results);
			if (results[0] <= info.getProximity()) {
				info.setRealDistance(results[0] / 1000.0f);
				infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * True when newPs is longer, or when some pin in newPs has a hash link absent from oldPs.
	 * Example: new [A, C], old [A, B] gives true because C is missing; an empty newPs gives false.
	 */
	public static boolean hasNewPoints(final ArrayList<PinData> newPs, final ArrayList<PinData> oldPs) {
		boolean areNewOnes = false;
		if (newPs.size() > oldPs.size())
			return true;
		else {
			for (final PinData newP : newPs) {
				boolean isSame = false;
				for (final PinData oldP : oldPs) {
					isSame = oldP.getHashLink().equals(newP.getHashLink());
					if (isSame)
						break;
				}
				// Once a missing pin has been found the flag stays true for the rest of the loop.
				if (!areNewOnes)
					if (!isSame)
						areNewOnes = true;
					else
						areNewOnes = false;
			}
		}

		return areNewOnes;
	}

	class Loader extends AsyncTask<Void, Void, Void> {

		private LoadFinish l;

		public Loader(final LoadFinish l) {
			this.l = l;
		}

		/**
		 * Above API level 10 the thread pool executor is used so loading runs alongside other
		 * AsyncTasks instead of queueing behind them.
		 */
		@SuppressLint("NewApi")
		public void executeTask(final Void... params) {
			if (Build.VERSION.SDK_INT > 10)
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				this.execute(params);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			// Filled aside and then swapped in, so a Checker on another thread sees the old list or
			// the whole new one.
			final ArrayList<ApproachInformation> infos = new ArrayList<ApproachInformation>();
			final PinDatas datas = CachingManager.getInstance(ApproachManager.this.mContext).getAllPinDatas(ApproachManager.this.mContext);
			for (final PinData data : datas.getPinDatas()) {
				infos.add(new ApproachInformation(data.getPinDataOptions().getProximityDistance(), data.getHashLink(), data.getLatitude(), data.getLongitude()));
			}
			ApproachManager.this.infos = infos;
			return null;
		}

		/**
		 * Runs on the main thread after the new list is in place, so the callback can start
		 * polling at once.
		 */
		@Override
		protected void onPostExecute(final Void result) {
			if (this.l != null)
				this.l.onFinishLoading();
		}
	}
}
