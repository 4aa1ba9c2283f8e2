/*
 * Shows a grid of thumbnail images whose URLs are supplied through updateThumbs. Each image is
 * loaded with Universal Image Loader using memory and disk caching and a loading placeholder, and
 * the tapped position is reported to the activity's GalleryCallback. The grid stays empty until
 * updateThumbs is called, and that call must come after onCreateView because it reaches the grid's
 * adapter.
 */
package de.selnora.android.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.callbacks.GalleryCallback;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView mGridView;
	/**
	 * Starts as an empty array, so getCount returns 0 before the first update.
	 */
	private String[] mThumbs = new String[0];
	private GalleryCallback mCallBack;
	private DisplayImageOptions mOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (GalleryCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onItemSelected");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGridView = (GridView) inflater.inflate(R.layout.fragment_gallery, null, false);
			mGridView.setAdapter(new ImageAdapter());
			mGridView.setOnItemClickListener(this);
			// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory for each
			// decoded thumbnail.
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.loading)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			return mGridView;
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The grid position equals the index into the current thumbnail array.
		mCallBack.onItemClick(index);
	}

	public void updateThumbs(String[] thumbs) {
		// The array is held by reference, and notifyDataSetChanged makes the grid redraw with the
		// new count and URLs.
		mThumbs = thumbs;
		((ImageAdapter) mGridView.getAdapter()).notifyDataSetChanged();
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThumbs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled views are reused, and displayImage rebinds the recycled view to the URL for
			// this position.
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater(new Bundle()).inflate(R.layout.fragment_gallery_item, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}
			ImageLoader.getInstance().displayImage(mThumbs[position], imageView, mOptions);
			return imageView;
		}
	}
}
