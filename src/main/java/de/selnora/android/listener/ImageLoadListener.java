package de.selnora.android.listener;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Listener for the image loader. The failure images come from the display options, so it only
 * logs failures.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

	private static final String LOG_TAG = "ImageLoadListener";

	public ImageLoadListener(Context context) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.w(LOG_TAG, "Loading " + imageUri + " failed: " + failReason.getType(), failReason.getCause());
	}
}
