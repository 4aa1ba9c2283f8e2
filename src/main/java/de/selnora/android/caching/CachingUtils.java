/*
 * Static helpers for the caching code: writing and reading bitmaps and streams in a given
 * directory, copying streams into temporary files, hashing URLs into positive number strings,
 * walking directories to delete or measure them, reading free space, and finding files or all pin
 * JSON in the app's assets by language. Asset lookups build folders named "PinDatas_" plus a
 * language and match file names without their extension. Most methods swallow I/O errors and
 * return null, an empty result or nothing instead of throwing.
 */
package de.selnora.android.caching;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import de.selnora.android.AppConfig;
import de.selnora.android.map.PinDatas;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.util.ResponseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class CachingUtils {

	/**
	 * Writes the bitmap as PNG, which is lossless, so the quality value 90 has no effect; a file
	 * that cannot be opened is ignored, and the output is closed in every case.
	 */
	public static void saveToInternalStorage(String filename, Bitmap bitmapImage, File file,
			Context mContext) {
		FileOutputStream fos = null;
		try {
			File mypath = new File(file, filename);

			fos = new FileOutputStream(mypath);
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
		} catch (FileNotFoundException e) {

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns no more data; errors are ignored
	 * and the input stream is left open for the caller.
	 */
	public static void saveToInternalStorage(String filename, InputStream stream, File file,
			Context mContext) {
		FileOutputStream fos = null;
		try {
			File mypath = new File(file, filename);

			fos = new FileOutputStream(mypath);

			byte[] buf = new byte[1024];
			int len;
			while ((len = stream.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}

		} catch (FileNotFoundException e) {

		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void saveToInternalStorage(String filename, Drawable drawable, File file, Context mContext) {

		// Only works for a BitmapDrawable; any other drawable type throws ClassCastException.
		Bitmap bitmapImage = ((BitmapDrawable) drawable).getBitmap();
		saveToInternalStorage(filename, bitmapImage, file, mContext);
	}

	/**
	 * Returns null when the file is missing or unreadable; getBitmapFromStream closes the stream.
	 */
	public static Bitmap getBitmapFromInternalStorage(String filename, File file, Context mContext) {

		Bitmap b = null;
		FileInputStream fis = null;
		try {
			File mypath = new File(file, filename);
			fis = new FileInputStream(mypath);
			b = getBitmapFromStream(fis);

		} catch (Exception e) {
			return null;
		}
		return b;
	}

	/**
	 * decode stream to bitmap
	 * 
	 * @param stream
	 * @return
	 */
	public static Bitmap getBitmapFromStream(final InputStream stream) {
		Bitmap b = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Lets the system free the pixel memory under pressure and decode it again when
			// needed.
			option.inPurgeable = true;
			b = BitmapFactory.decodeStream(stream, null, option);
			if (stream != null) {
				stream.close();
			}
		} catch (Throwable pass) {
			b = null;
		}
		return b;
	}

	/**
	 * wandelt stream zu File
	 * 
	 * @param stream
	 * @return
	 */
	public static File getFileFromStream(final InputStream stream) {
		File tempFile = null;
		try {
			// Created in the default temp directory and deleted when the VM exits; the input
			// stream is not closed here, and any failure gives null.
			tempFile = File.createTempFile("stream2file", ".tmp");

			tempFile.deleteOnExit();

			FileOutputStream out = new FileOutputStream(tempFile);
			try {
				IOUtils.copy(stream, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return null;
		}

		return tempFile;
	}

	/**
	 * Returns "" for a null or empty URL. Non-positive hash codes become "1" plus their absolute
	 * value so the result has no minus sign, e.g. -5 gives "15" and 0 gives "10"; "a" (hash 97)
	 * gives "97".
	 */
	public static String generateHash(String imageUrl) {
		String result = "";

		if (TextUtils.isEmpty(imageUrl)) {
			return result;
		}
		// Hash
		int hash = imageUrl.hashCode();
		// muss ein positiver Wert sein
		if (Math.signum(hash) != 1) {
			result = "1" + String.valueOf(Math.abs(hash));
		} else {
			result = String.valueOf(hash);
		}

		return result;
	}

	/**
	 * loescht alle Cache Dateien
	 * @param file
	 */
	public static void deleteAllDirectories(File file, Context context) {
		// Children are deleted first so each directory is empty by the time it is deleted itself.
		if (file.isDirectory()) {
			for (File dir : file.listFiles()) {
				deleteAllDirectories(dir, context);
			}
		}
		file.delete();
	}

	/**
	 * loescht alle CAche Dateien ausser die mit hash der Merkliste
	 * @param file
	 */
	public static void deleteCache(File file, CachingTypes type, Context context) {
		if (file.isDirectory()) {
			for (File dir : file.listFiles()) {
				deleteCache(dir, type, context);
			}
		}

		// hash dateinamen for Bild
		if (MerklistManager.getInstance(context).isImageNeeded(generateHash(file.getPath()), type) == false) {
			file.delete();
		}
	}

	/**
	 * groeße eines Ordners
	 * @param folder
	 * @return
	 */
	public static long getDirSize(File folder) {
		// Adds up the lengths of all files below the folder plus the folder's own length; a
		// missing path gives 0.
		long foldersize = 0;

		if (folder.exists()) {
			if (folder.isDirectory()) {
				for (File file : folder.listFiles()) {
					foldersize += getDirSize(file);
				}
			}

			foldersize += folder.length();
		}
		return foldersize;
	}

	/**
	 * Megabyte free at the given path
	 * @param path
	 * @return
	 */
	@SuppressLint("NewApi")
	public static float megabytesAvailable(File path) {
		StatFs stat = new StatFs(path.getPath());
		long bytesAvailable;
		// API 18 and later have long getters; older ones return int, so both are cast to long
		// before multiplying, e.g. 4096 bytes × 262144 blocks = 1073741824 bytes, which is 1024
		// MB.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		} else {
			bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		}
		return bytesAvailable / 1048576f;
	}

	/**
	 * gibt einen Stream aus den assets zurück
	 * @param assetName
	 * @param type
	 * @return
	 */
	public static InputStream getFromAssets(final String assetName, final CachingTypes type, final Context context) {
		String imageUrl = assetName;
		try {
			// Names are compared URL-encoded, e.g. "pin 1" becomes "pin+1" and matches the asset
			// "pin+1.png"; if encoding fails the raw name is used.
			imageUrl = URLEncoder.encode(imageUrl, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		String language = AppConfig.getInstance(context).getDefaultLanguage();
		// für meherer sprachen
		for (String l : AppConfig.getInstance(context).getLanguages()) {
			if (Locale.getDefault().toString().replace("_", "-").contains(l)) {
				language = l;
			}
		}
		String folder;
		try {
			// PinData files lie directly in the language folder; other types lie in a subfolder
			// named after the type, e.g. "PinDatas_de/Audio".
			if (type.equals(CachingTypes.PinData)) {
				folder = "PinDatas_" + language;
			} else {

				folder = "PinDatas_" + language + "/" + type.name();
			}
			AssetManager am = context.getAssets();

			// aus assets holen
			for (String file : am.list(folder)) {
				// Drops the extension from the last dot on, or compares the whole name when there
				// is no dot.
				int lastIndexOf = file.contains(".") ? file.lastIndexOf(".") : file.length();
				String name = file.substring(0, lastIndexOf);

				if (name.equals(imageUrl)) {
					return context.getAssets().open(folder + "/" + file);
				}
			}

			// ansonsten aus der Standardsprache
			language = AppConfig.getInstance(context).getDefaultLanguage();
			if (type.equals(CachingTypes.PinData)) {
				folder = "PinDatas_" + language;
			} else {

				folder = "PinDatas_" + language + "/" + type.name();
			}
			am = context.getAssets();

			for (String file : am.list(folder)) {
				int lastIndexOf = file.contains(".") ? file.lastIndexOf(".") : file.length();
				String name = file.substring(0, lastIndexOf);

				if (name.equals(imageUrl)) {
					return context.getAssets().open(folder + "/" + file);
				}
			}

		} catch (IOException e) {
		}

		// Reached when neither language has a matching file or listing the assets fails.
		return null;
	}

	public static ArrayList<PinDatas> getAllFromCache(final String folder,
			final AtomicBoolean fileFound, final Context context) {
		// aus assets holen
		ArrayList<PinDatas> fullPinDatas = new ArrayList<PinDatas>();
		try {
			// A missing folder lists as an empty array, which leaves the result empty and
			// fileFound false.
			String[] files = context.getAssets().list(folder);
			for (String file : files) {

				// Only .json files are parsed; other files still count towards fileFound.
				if (!file.endsWith(".json")) {
					continue;
				}

				final InputStream fromAssets = context.getAssets().open(folder + "/" + file);

				String result = IOUtils.toString(fromAssets);
				fromAssets.close();

				JSONObject json;

				json = new JSONObject(result);

				fullPinDatas.add(ResponseUtils.getPinDatasFromJson(json));

			}

			if (files.length == 0) {
				fileFound.set(false);
			} else {
				fileFound.set(true);
			}

		} catch (Exception e) {
			// On any read or parse error the pages parsed so far are returned and fileFound is
			// left unchanged.
			return fullPinDatas;
		}

		return fullPinDatas;
	}
}
