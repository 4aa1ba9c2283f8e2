package de.selnora.android.caching;

import android.content.Context;

import de.selnora.android.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Audio files kept in rootDir/audio.
 */
public class AudioCache {

	private static AudioCache instance;

	private File mDir;

	private AudioCache(File rootDir) {
		mDir = new File(rootDir, AppConstants.FOLDERNAMEAUDIO);
	}

	/**
	 * The first call fixes the directory.
	 */
	public static synchronized AudioCache getInstance(Context context, File rootDir) {
		if (instance == null) {
			instance = new AudioCache(rootDir);
		}
		return instance;
	}

	/**
	 * Writes to a temp file and renames it when complete, so a file under the name is never
	 * partial. On failure nothing is stored.
	 */
	public void saveToCache(InputStream stream, String name) {
		mDir.mkdirs();
		File temp = new File(mDir, name + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			IOUtils.copy(stream, out);
			out.close();
			out = null;
			if (!temp.renameTo(new File(mDir, name))) {
				temp.delete();
			}
		} catch (Exception e) {
			IOUtils.closeQuietly(out);
			temp.delete();
		}
	}

	/**
	 * The file for the name, whether it exists or not. Never null.
	 */
	public File getFileFromCache(String name) {
		return new File(mDir, name);
	}
}
