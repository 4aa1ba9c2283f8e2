/*
 * Keeps one shared manager that hands image loading to Universal Image Loader and reads audio, pin
 * images and pin JSON bundled in the app's assets. Image lookups first try a drawable bundled with
 * the app, named from the pin prefix and a hash of the URL, before the loader is asked. Pin data
 * is found through CachingUtils in a language folder, falling back to the default language, and
 * page results are merged by createPinDatas. Tile caches are SQLite databases, one per map style,
 * which can be emptied or measured.
 */
package de.selnora.android.caching;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.selnora.android.AppConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.R;
import de.selnora.android.listener.ImageLoadListener;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.offlinemaps.TileCacheOpenHelper;
import de.selnora.android.util.ResponseUtils;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Klasse fuer Image Caching
 */
public class CachingManager {

	/**
	 * Kept from the first caller of getInstance; used for resources, assets, AppConfig and the
	 * tile databases.
	 */
	private Context mContext;

	/**
	 * Lazily created by getInstance and then reused, so later calls return this instance whatever
	 * context they pass.
	 */
	private static CachingManager manager;

	/* pfad der never clear bilder */
	private File rootDir;

	/**
	 * Shared builder for pin images. Each Pin call sets its category's fail and empty images on it
	 * before build(), so the builder keeps the last category's settings until the next call
	 * overwrites them.
	 */
	private DisplayImageOptions.Builder mPinOptions;
	private DisplayImageOptions.Builder mImageOptions;

	public CachingManager(Context context) {
		this.mContext = context;
		rootDir = mContext.getFilesDir();
		// Decodes pin bitmaps as if made for the default density (160 dpi) and scales them to the
		// device's density.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

		mPinOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.decodingOptions(opt).showImageOnFail(R.drawable.ec_pin_pin0);

		// Builder for photos: a loading placeholder while fetching and default_photo for both
		// failures and empty URIs.
		mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.default_photo)
				.showImageForEmptyUri(R.drawable.default_photo);
	}

	/**
	 * Returns the single instance, building it on the first call with that call's context.
	 */
	public static CachingManager getInstance(final Context context) {
		if (manager == null) {
			manager = new CachingManager(context);
		}
		return manager;
	}

	/**
	 * Only Audio is stored; every other type is ignored.
	 */
	public void addAudio(InputStream stream, String name, CachingTypes type) {
		if (type == CachingTypes.Audio) {
			AudioCache.getInstance(mContext, rootDir).saveToCache(stream, name);
		}
	}

	/**
	 * gibt eine Referenz auf eine File aus dem cache zurück
	 * @param imgUrl
	 * @param cachetype
	 * @return
	 */
	public File getFileFromCache(String imgUrl, CachingTypes cachetype) {
		// Audio is taken from AudioCache or, if missing there, copied from assets into a temporary
		// file; PinData always comes from assets; any other type returns null.
		File file = null;

		if (cachetype == CachingTypes.Audio) {
			file = AudioCache.getInstance(mContext, rootDir).getFileFromCache(imgUrl);
			if (file == null || file.exists() == false) {
				InputStream stream = getFromAssets(imgUrl, cachetype);
				if (stream != null) {
					file = CachingUtils.getFileFromStream(stream);
				}
			}
		} else if (cachetype == CachingTypes.PinData) {
			InputStream stream = getFromAssets(imgUrl, cachetype);
			file = CachingUtils.getFileFromStream(stream);
		}

		return file;
	}

	/**
	 * gibt eine Referenz auf ein Bitmap im Cache zurück
	 * @param imgUrl
	 * @param cachetype
	 * @return
	 */
	public Bitmap getBitmapFromCache(String imgUrl, CachingTypes cachetype) {
		// Decodes the matching asset for this type; the result is null when decoding fails.
		InputStream stream = getFromAssets(imgUrl, cachetype);

		return CachingUtils.getBitmapFromStream(stream);
	}

	/**
	 * Löscht den gesammten Cache
	 */
	public void clearAllCache() {
		// Empties the loader's memory and disk caches, then the tile database of every map style.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		deleteTileCache(MapStyles.get(mContext).getStyles());

	}

	/**
	 * Methode für das Löschen des Tile cache
	 * @param styles
	 */
	public void deleteTileCache(List<MapStyle> styles) {
		for (MapStyle mapStyle : styles) {
			TileCacheOpenHelper helper = new TileCacheOpenHelper(mContext, Utils.StyleName(mContext,
					mapStyle));
			// The where clause "1" matches every row, so every tile is removed while the table
			// remains; the helper is closed each time so no database is left open.
			helper.getWritableDatabase().delete("tiles", "1", null);
			helper.close();
		}
	}

	/**
	 * Bilder zum ImageCache hinzufuegen
	 * @param imageUrl
	 */
	public void addToCache(final String imageUrl, CachingTypes type, final MainCategories cat) {
		// Starts an asynchronous load with no listener, only to fill the loader's caches; Pin uses
		// the category's drawable as fail image.
		if (type == CachingTypes.Image) {
			ImageLoader.getInstance().loadImage(imageUrl, mImageOptions.build(), null);
		} else if (type == CachingTypes.Pin) {
			ImageLoader.getInstance().loadImage(imageUrl,
					mPinOptions.showImageOnFail(cat.getResId()).build(), null);
		} else {
			ImageLoader.getInstance().loadImage(imageUrl, null);
		}
	}

	/**
	 * Bilder zum ImageCache hinzufuegen
	 * @param imageUrl
	 */
	public void addToCacheSync(final String imageUrl, CachingTypes type, final MainCategories cat) {
		// Same choices as addToCache, but each load blocks the calling thread until the image is
		// fetched.
		if (type == CachingTypes.Image) {
			ImageLoader.getInstance().loadImageSync(imageUrl, mImageOptions.build());
		} else if (type == CachingTypes.Pin) {
			ImageLoader.getInstance().loadImageSync(imageUrl,
					mPinOptions.showImageOnFail(cat.getResId()).build());
		} else {
			ImageLoader.getInstance().loadImageSync(imageUrl);
		}
	}

	/**
	 * 
	 * fügt Bild View hinzu
	 * 
	 * @param container
	 * @param imageUrl
	 * @param isOnMerklist ob Bild für Merkliste
	 */
	public void setImgForView(final ImageView container, final String imageUrl,
			CachingTypes type, boolean isOnMerklist, boolean addLoadingListener, MainCategories cat) {

		// A bundled drawable can replace the download: its name is the pin prefix plus the URL
		// hash, e.g. prefix "pin_" and hash "97" look up drawable "pin_97", or "pin_97_merkliste"
		// for the watch list.
		String hash = AppConfig.getInstance(mContext).getPinPräfix() + CachingUtils.generateHash(imageUrl);

		if (isOnMerklist) {
			hash += "_merkliste";
		}

		// A result of -1 means no bundled drawable of that name was found.
		int id = Utils.getResId(hash, mContext, R.drawable.class);
		if (id != -1) {
			container.setImageResource(id);
		} else if (isOnMerklist && cat != null) {
			container.setImageResource(cat.getMerklistResId());
		} else if (type == CachingTypes.Image) {
			// aus dem imagecache laden
			ImageLoader.getInstance().displayImage(imageUrl, container, mImageOptions.build(),
					new ImageLoadListener(mContext));
		} else if (type == CachingTypes.Pin) {
			// Pins fall back to the category's own drawable, or its watch-list drawable, both when
			// the URL is empty and when loading fails.
			ImageLoader.getInstance().displayImage(imageUrl,
					container,
					isOnMerklist ? mPinOptions.showImageForEmptyUri(cat.getMerklistResId())
							.showImageOnFail(cat.getMerklistResId()).build()
							: mPinOptions.showImageForEmptyUri(cat.getResId())
									.showImageOnFail(cat.getResId()).build(), new ImageLoadListener(mContext));
		} else {
			ImageLoader.getInstance().displayImage(imageUrl, container, new ImageLoadListener(mContext));
		}
	}

	/**
	 * Picks the image in the same order as setImgForView, but returns a Bitmap and loads
	 * synchronously, so it must not run on the UI thread.
	 */
	public Bitmap getBitmap(final String imageUrl, CachingTypes type,
			boolean isOnMerklist, MainCategories cat) {

		String hash = AppConfig.getInstance(mContext).getPinPräfix() + CachingUtils.generateHash(imageUrl);

		if (isOnMerklist) {
			hash += "_merkliste";
		}

		int id = Utils.getResId(hash, mContext, R.drawable.class);
		Bitmap icon = null;
		if (id != -1) {
			icon = BitmapFactory.decodeResource(mContext.getResources(), id);
		} else if (isOnMerklist && cat != null) {
			icon = BitmapFactory.decodeResource(mContext.getResources(), cat.getMerklistResId());
		} else if (type == CachingTypes.Image) {
			// aus dem imagecache laden
			icon = ImageLoader.getInstance().loadImageSync(imageUrl, mImageOptions.build());
		} else if (type == CachingTypes.Pin) {
			icon = ImageLoader.getInstance().loadImageSync(imageUrl,
					isOnMerklist ? mPinOptions.showImageForEmptyUri(cat.getMerklistResId())
							.showImageOnFail(cat.getMerklistResId()).build()
							: mPinOptions.showImageForEmptyUri(cat.getResId())
									.showImageOnFail(cat.getResId()).build());
		} else {
			icon = ImageLoader.getInstance().loadImageSync(imageUrl);
		}

		return icon;

	}

	/**
	 * gibt die größe des tile caches zurück
	 * @param style
	 * @return
	 */
	public double getTileCacheSize(MapStyle style) {
		// Opens the style's tile database only to learn its file path, then closes it before
		// measuring the file.
		TileCacheOpenHelper helper = new TileCacheOpenHelper(mContext, Utils.StyleName(mContext, style));
		SQLiteDatabase db = helper.getWritableDatabase();
		File dbFile = new File(db.getPath());
		helper.close();

		// Turns bytes into mebibytes and passes the value with 2 to Utils.round, e.g. 3145728
		// bytes gives 3.0.
		return Utils.round(dbFile.length() / 1048576.0, 2);
	}

	/**
	 * Both branches call CachingUtils.getFromAssets with the same arguments; null means no asset
	 * matched.
	 */
	public InputStream getFromAssets(String imageUrl, CachingTypes type) {
		Set<MainCategories> mainCategories = SettingUtils.getEnabledPinTypes(mContext);
		InputStream stream = null;
		if (mainCategories.size() > 0) {
			stream = CachingUtils.getFromAssets(imageUrl, type, mContext);
		} else {
			stream = CachingUtils.getFromAssets(imageUrl, type, mContext);
		}
		return stream;
	}

	/**
	 * holt alle pins aus den assets
	 * @return PinDatas mit allen PinDatens
	 */
	public PinDatas getAllPinDatas(Context context) {

		// Starts with the default language; each configured language whose code occurs in the
		// device locale replaces it, so the last match wins, e.g. locale de_DE becomes "de-DE" and
		// picks "de".
		String language = AppConfig.getInstance(context).getDefaultLanguage();
		// für meherer sprachen
		for (String l : AppConfig.getInstance(context).getLanguages()) {
			if (Locale.getDefault().toString().replace("_", "-").contains(l)) {
				language = l;
			}
		}
		String folder = "PinDatas_" + language;

		// Set by getAllFromCache only when the folder could be listed without error.
		AtomicBoolean fileFound = new AtomicBoolean(false);
		ArrayList<PinDatas> fullPinDatashilfe = CachingUtils.getAllFromCache(folder, fileFound, context);
		// Retries the default-language folder only when nothing was parsed and the chosen folder
		// listed no files.
		if (fullPinDatashilfe.size() == 0 && !(fileFound.get())) {
			fullPinDatashilfe = CachingUtils.getAllFromCache("PinDatas_"
					+ AppConfig.getInstance(context).getDefaultLanguage(), fileFound, context);
		}

		return createPinDatas(fullPinDatashilfe);
	}

	/**
	 * hilfsfunktion für die erstellung der PinDatens aus dem Cache aus den gespeicherten PinDatas im assets gibt generiert aus den PinDatas und fügt sie activity-
	 * spzeifischen pindatas hinzu
	 * @param details
	 */
	public PinDatas getPinDatasFromCache(ArrayList<String> details) {

		// Each detail name is read as a PinData asset; a detail that is missing, unreadable or not
		// valid JSON is skipped and does not stop the rest.
		ArrayList<PinDatas> fullPinDatashilfe = new ArrayList<PinDatas>();
		if (details != null) {
			for (String detail : details) {
				try {
					final InputStream fromAssets = getFromAssets(detail, CachingTypes.PinData);
					// Removes every "NaN" so that JSONObject can parse the text.
					String result = IOUtils.toString(fromAssets).replace("NaN", ""); // invalid
					fromAssets.close();
					// Form
					// wird
					// korrigiert

					JSONObject json = new JSONObject(result);

					fullPinDatashilfe.add(ResponseUtils.getPinDatasFromJson(json));

				} catch (Exception e) {
					continue;
				}
			}
		}

		return createPinDatas(fullPinDatashilfe);
	}

	/**
	 * returns PinData haches standartnäßig nach Hashs
	 * 
	 * @param dataHash
	 * @return
	 */
	public PinData getPinDataFromCacheByHash(final String dataHash) {

		PinData currentData = null;
		// Loads and parses all pin JSON from assets on each call, then looks the hash up in the
		// merged result; returns null when no pin data exists.
		PinDatas fullPinDatas = getAllPinDatas(mContext);
		if (currentData == null && fullPinDatas.getPinDatas().size() > 0) {
			currentData = fullPinDatas.getPinDataByHash(dataHash);
		}
		return currentData;
	}

	/**
	 * Merges pages into one PinDatas by adding counts and page counts and joining the pin lists,
	 * e.g. pages with counts 10 and 5 and one page each give count 15 and page count 2.
	 */
	public PinDatas createPinDatas(final ArrayList<PinDatas> fullPinDatashilfe) {
		int pageCount = 0;
		int count = 0;
		ArrayList<PinData> pinDatas = new ArrayList<PinData>();
		for (PinDatas p : fullPinDatashilfe) {
			pageCount += p.getPageCount();
			count += p.getCount();
			pinDatas.addAll(p.getPinDatas());
		}

		return new PinDatas(count, pageCount, pinDatas);
	}

}
