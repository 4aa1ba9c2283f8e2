/*
 * Keeps the saved-pin list as a map from each pin's hash link to its MerklistData, loaded from
 * settings when the single shared instance is first built. Adding puts entries into the map, then
 * starts a background task that caches images and icons and starts audio downloads and tour
 * loading; tour results are written back into the stored entry through a listener. Each add and
 * remove calls notifyObservers, which persists the map values and hands a newly built PinDatas to
 * every registered listener. The isImageNeeded and getNeeded methods derive cache file names from
 * the stored pins.
 */
package de.selnora.android.merkliste;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.selnora.android.LayoutConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.audio.AudioDownloader;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.caching.CachingUtils;
import de.selnora.android.listener.MerklistDataChangedListener;
import de.selnora.android.listener.ResponseTourStringListener;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.path.PathInformation;
import de.selnora.android.map.path.PathType;
import de.selnora.android.service.TourLoader;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MerklistManager {

	private static MerklistManager manager;
	private HashMap<String, MerklistData> wishList;
	private ArrayList<MerklistDataChangedListener> observers;
	private boolean isMerklistActivated;
	private Context mContext;

	public MerklistManager(Context context) {
		wishList = SettingUtils.getMerklistData(context);
		observers = new ArrayList<MerklistDataChangedListener>();
		isMerklistActivated = LayoutConfig.getInstance(context).isMerklistActivated();
		mContext = context;
	}

	/**
	 * Only the context of the first call is used; later calls return the same instance and ignore
	 * their argument.
	 */
	public static MerklistManager getInstance(Context context) {
		if (manager == null) {
			manager = new MerklistManager(context);
		}
		return manager;
	}

	public boolean showMerklist() {
		return SettingUtils.getEnabledPinTypes(mContext).contains(MainCategories.Merkliste);
	}

	/**
	 * Walks the map's values in the map's own iteration order and returns the entry at that
	 * position, or null when position is negative or past the end.
	 */
	public MerklistData getMerklistDataAt(int position) {
		int counter = 0;

		Iterator<MerklistData> iterator = wishList.values().iterator();
		while (iterator.hasNext()) {
			MerklistData data = iterator.next();
			if (counter == position) {
				return data;
			}
			counter++;
		}

		return null;
	}

	public MerklistData getMerklistDataByHash(String hash) {
		return hash != null ? wishList.get(hash) : null;
	}

	/**
	 * An already present hash link keeps its stored entry, but the background caching still runs
	 * for the passed pin and observers are notified either way.
	 */
	public void addDataInBackground(PinData pinData) {
		if (!wishList.containsKey(pinData.getHashLink())) {
			wishList.put(pinData.getHashLink(), new MerklistData(pinData));
		}

		// The task gets a new MerklistData wrapping the same pin, not the stored entry, so a tour
		// result reaches the map only through mTourStringListener.
		Executor service = new Executor();
		service.executeTask(new MerklistData(pinData));

		notifyObservers();
	}

	/**
	 * Duplicates keep the first stored entry, yet every list element, duplicates included, goes to
	 * one background task; two pins sharing a hash link add one entry but are cached twice.
	 */
	public void addAllInBackground(List<PinData> data) {
		for (PinData pinData : data) {
			if (!wishList.containsKey(pinData.getHashLink())) {
				wishList.put(pinData.getHashLink(), new MerklistData(pinData));
			}
		}
		MerklistData[] mDatas = new MerklistData[data.size()];
		for (int i = 0; i < data.size(); i++) {
			mDatas[i] = new MerklistData(data.get(i));
		}
		Executor service = new Executor();
		service.executeTask(mDatas);

		notifyObservers();
	}

	public void removeData(PinData data) {
		wishList.remove(data.getHashLink());
		notifyObservers();
	}

	public void removeDataByHash(String hashKey) {
		wishList.remove(hashKey);
		notifyObservers();
	}

	public void removeAll() {
		wishList.clear();
		notifyObservers();
	}

	public boolean isAlreadyAdded(MerklistData data) {
		return wishList.containsKey(data.getPinData().getHashLink());
	}

	public boolean isAlreadyAdded(PinData data) {
		return wishList.containsKey(data.getHashLink());
	}

	public boolean isAlreadyAdded(String hashKey) {
		return wishList.containsKey(hashKey);
	}

	/**
	 * Receives results of the TourLoader tasks started in Executor; a tour that does not exist is
	 * ignored.
	 */
	private ResponseTourStringListener mTourStringListener = new ResponseTourStringListener() {
		
		@Override
		public void onTourNotExist() {
		}

		@Override
		public void onDownloadComplete(PathInformation information) {
			// The entry is found by hash link, so the stored item, not the task's own object,
			// receives the downloaded path. An entry removed meanwhile stays removed.
			MerklistData data = wishList.get(information.data.getHashLink());
			if (data != null) {
				data.setTourString(information.path);
				wishList.put(information.data.getHashLink(), data);
			}
		}
	};
	
	public boolean isMerklistActivated() {
		return isMerklistActivated;
	}

	/**
	 * Removing and then putting makes the passed object replace the stored one under its hash
	 * link; nothing is persisted and no observer is told until the next notifyObservers call.
	 */
	public void update(MerklistData data) {
		wishList.remove(data.getPinData().getHashLink());
		wishList.put(data.getPinData().getHashLink(), data);
	}

	/**
	 * For Image, a filename matches when it equals the hash of a stored pin's thumb URL, or the
	 * hash of its full URL with "_detail" appended; for Pin it must be one of the hashed category
	 * icons; null or any other type gives false.
	 */
	public boolean isImageNeeded(String filename, CachingTypes type) {
		if (type != null) {
			if (type == CachingTypes.Image) {
				Iterator<MerklistData> iterator = wishList.values().iterator();
				while (iterator.hasNext()) {
					MerklistData data = iterator.next();
					PinData pinData = data.getPinData();
					if (type == CachingTypes.Image) {
						if (CachingUtils.generateHash(pinData.getThumbUrl(mContext)).equals(filename) || (CachingUtils.generateHash(pinData.getUrl(mContext)) + "_detail").equals(filename)) {
							return true;
						}
					}
				}
			} else if (type == CachingTypes.Pin) {
				ArrayList<String> icons = getNeededIcons();
				if (icons.contains(filename)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hashes each stored pin's category image and keeps each hash once, so pins sharing an icon
	 * yield one name.
	 */
	public ArrayList<String> getNeededIcons() {
		ArrayList<String> needed = new ArrayList<String>();
		for (MerklistData listData : wishList.values()) {
			String filename = CachingUtils.generateHash(listData.getPinData().getCategoryImage());
			if (!needed.contains(filename)) {
				needed.add(filename);
			}
		}

		return needed;
	}

	/**
	 * Unlike the check in isImageNeeded, the full-URL hash here carries no "_detail" suffix.
	 */
	public ArrayList<String> getNeededImages() {
		ArrayList<String> needed = new ArrayList<String>();
		for (MerklistData listData : wishList.values()) {
			String url = CachingUtils.generateHash(listData.getPinData().getUrl(mContext));
			String thumb = CachingUtils.generateHash(listData.getPinData().getThumbUrl(mContext));
			if (!needed.contains(url)) {
				needed.add(url);
			}
			if (!needed.contains(thumb)) {
				needed.add(thumb);
			}
		}

		return needed;
	}
	
	/**
	 * Icons come first, then images; the two lists are not deduplicated against each other.
	 */
	public ArrayList<String> getNeededSources() {
		ArrayList<String> s = new ArrayList<String>();
		s.addAll(getNeededIcons());
		s.addAll(getNeededImages());
		
		return s;
	}
	
	/**
	 * Builds a new list on every call, so each caller gets its own list of the current pins.
	 */
	public PinDatas getPinDatas() {
		ArrayList<PinData> data = new ArrayList<PinData>();
		for (MerklistData listData : wishList.values()) {
			data.add(listData.getPinData());
		}
		return new PinDatas(data.size(), 0, data);
	}

	/**
	 * Returns the map's live values view, which reflects later adds and removes.
	 */
	public Collection<MerklistData> getMerklistData() {
		return wishList.values();
	}

	/**
	 * Duplicate registrations are ignored, so each listener is called once per notification.
	 */
	public void addObserver(MerklistDataChangedListener listener) {
		if (!observers.contains(listener)) {
			observers.add(listener);
		}
	}

	public void removeObserver(MerklistDataChangedListener listener) {
		if (observers.contains(listener)) {
			observers.remove(listener);
		}
	}

	public void notifyObserver(MerklistDataChangedListener o) {
		o.onDataChanged(getPinDatas());
	}

	/**
	 * Saves the full set of entries on every change before calling each listener.
	 */
	public void notifyObservers() {
		//speicher nur merklist daten und nicht die PinDatas (welche auseinandergenommen werden)
		SettingUtils.setMerklistData(wishList.values(), mContext);
		for (MerklistDataChangedListener o : observers) {
			notifyObserver(o);
		}
	}

	@SuppressLint("NewApi")
	class Executor extends AsyncTask<MerklistData, Void, Void> {

		/**
		 * Above SDK level 10 the task runs on the thread pool executor; otherwise plain execute is
		 * used.
		 */
		public void executeTask(MerklistData... datas) {
			if (Build.VERSION.SDK_INT > 10) {
				executeOnExecutor(THREAD_POOL_EXECUTOR, datas);
			} else {
				execute(datas);
			}
		}

		/**
		 * Per pin it synchronously caches the full image, thumbnail and category icon, starts an
		 * audio download when an audio guide exists, and for tours starts a TourLoader whose
		 * result arrives in mTourStringListener.
		 */
		@Override
		protected Void doInBackground(MerklistData... params) {

			for (MerklistData data : params) {

				CachingManager.getInstance(mContext).addToCacheSync(data.getPinData().getUrl(mContext), CachingTypes.Image, data.getPinData().getMainCategory());
				CachingManager.getInstance(mContext).addToCacheSync(data.getPinData().getThumbUrl(mContext), CachingTypes.Image, data.getPinData().getMainCategory());
				CachingManager.getInstance(mContext).addToCacheSync(data.getPinData().getCategoryImage(), CachingTypes.Pin, data.getPinData().getMainCategory());

				if (data.getPinData().getAudioGuide() != null) {
					new AudioDownloader(mContext).executeTask(data.getPinData().getAudioGuide().getUrl(), CachingUtils.generateHash(data.getPinData().getAudioGuide().getUrl()));
				}
				
				// Sets the tour string only on the task's own object, which is not the entry held
				// in the map.
				data.setTourString(data.getPinData().getPolygon());
				
				if (Utils.isTour(data.getPinData())) {
					new TourLoader(mTourStringListener, mContext).executeTask(new PathInformation(data.getPinData(), data.getPinData().getLocalId(), null, PathType.Tour, false));
				}

			}

			return null;
		}
	}

}
