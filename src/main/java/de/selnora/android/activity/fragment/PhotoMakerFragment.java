package de.selnora.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.selnora.android.R;
import de.selnora.android.activity.PhotoPagerActivity;
import de.selnora.android.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lets the user take or pick photos and shows them as thumbnails.
 */
public class PhotoMakerFragment extends Fragment implements View.OnClickListener {

	/** The key for the paths list. */
	private static final String KEY_PATHS = "PATHS";
	
	/** The key for the file the camera writes to. */
	private static final String KEY_TEMP_FILE = "TEMP_FILE";
	
	/** The maker holder. */
	private LinearLayout mLayoutPhotoHolder;
	
	/** The request code for the gallery intent. */
	private final int REQUEST_GALLERY = 0;
	
	/** The request code for camera intent. */
	private final int REQUEST_CAMERA = 1;
	
	/** The image view id. */
	private final int ID_BTN_PHOTO_ADD = 10;
 
	/** The image view id. */
	private final int ID_BTN_PHOTO = 11;
	
	/** The saved paths to images. */
	private ArrayList<String> mPathsToImages;
	
	/** The prefix for the image file. */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	
	/** The image suffix. */
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	/** The file where photo will be saved. */
	private File mTempFile;
	
	/** The listener for the dialog to choose photo source. */
	 private DialogInterface.OnClickListener mChooseListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// first item: camera, second item: gallery
			if(which == 0) {
				// getTempFile returns null when external storage is unmounted, so the check below
				// covers both a missing camera app and missing storage.
				mTempFile = getTempFile();		
				
				Intent fileIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				// On failure mTempFile is cleared so an earlier path is not mistaken for a new
				// capture.
				if (!Utils.canHandleIntent(fileIntent, getActivity()) || mTempFile == null) {
					Toast.makeText(getActivity(), R.string.photoMaker_no_camera, Toast.LENGTH_LONG).show();	
					mTempFile = null;
					return;
				} 
				
				// The camera app writes the full image to this file, so onActivityResult reads
				// mTempFile rather than the returned intent.
				fileIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
				// Started on the host activity with the request code unchanged, so this fragment's
				// onActivityResult only sees the result if the activity passes it on.
				getActivity().startActivityForResult(fileIntent, REQUEST_CAMERA);
			
			}
			else if (which == 1) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				getActivity().startActivityForResult(intent, REQUEST_GALLERY);
			}
		}
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			// Only the list is restored here; thumbnails are rebuilt in onActivityCreated, once
			// the holder view exists.
			mPathsToImages = savedInstanceState.getStringArrayList(KEY_PATHS);
			// The camera app may still be open while the app is ended, and writes to this file.
			mTempFile = (File) savedInstanceState.getSerializable(KEY_TEMP_FILE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_photo_maker, container, false);
		
		mLayoutPhotoHolder = (LinearLayout) layoutView.findViewById(R.id.photo_maker_holder);
		// The add button goes in first, so it is always child 0 of the holder and thumbnails start
		// at child 1.
		addImageAdd();
		return layoutView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty restored list starts a new list; otherwise every restored path gets a
		// thumbnail again.
		if(mPathsToImages != null && mPathsToImages.size() != 0) {
			for (String path : mPathsToImages) {
				addImage(new File(path));
			}
		} else {
			mPathsToImages = new ArrayList<>();
		}
	}
	
	@Override
	public void onClick(View v) {

		// All thumbnails share ID_BTN_PHOTO, so the clicked photo is found by its position in the
		// holder, not by its id.
		if(v.getId() == ID_BTN_PHOTO_ADD) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setItems(R.array.photoMaker_choose_source, mChooseListener);
			dialog.show();
			
		} else if (v.getId() == ID_BTN_PHOTO) {
			String[] images = new String[mPathsToImages.size()];
			for (int i = 0; i < images.length; i++) {
				images[i] = "file://"+mPathsToImages.get(i);
			}
			Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
			intent.putExtra("photogallery_images", images);
			// Minus one skips the add button at child 0: the first thumbnail is child 1, which
			// gives page index 0.
			intent.putExtra("photoGalleryIndex", mLayoutPhotoHolder.indexOfChild(v)-1);
			startActivity(intent);
			return;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results add nothing.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_GALLERY) {
				// If we returned from gallery, get the path from intent
				mTempFile = getRealPathFromURI(intent.getData(), getActivity());
				
			} else if (requestCode == REQUEST_CAMERA) {
				// If we returned from camera, add the photo to the media gallery
				galleryAddPic(mTempFile);
			}
			// Both branches leave the image in mTempFile; for the gallery, the picked file
			// replaces any earlier camera file. A file already shown is not added again.
			if (!mPathsToImages.contains(mTempFile.getAbsolutePath())) {
				addImage(mTempFile);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		// Read back in onCreate with getStringArrayList.
		out.putSerializable(KEY_PATHS, mPathsToImages);
		out.putSerializable(KEY_TEMP_FILE, mTempFile);
	}
	
	/**
	 * Returns the paths to the saved images.
	 * @return List with image paths.
	 */
	public ArrayList<String> getImagePaths() {
		// Returns the internal list itself, so changes made by the caller show up in this
		// fragment.
		return mPathsToImages;
	}
	
	/**
	 * Returns the real path of an URI.
	 * @param contentUri The URI for the query.
	 * @param context - The context
	 * @return The filepath.
	 */
	private File getRealPathFromURI(Uri contentUri, Context context) {
	    // The DATA column holds the file system path; only the first row of the query is used.
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    File file = new File(cursor.getString(column_index));
	    cursor.close();
	    return file;
	}
	
	/**
     * Asks the media scanner to add the photo to the media gallery.
     */
    private void galleryAddPic(File f) {
        // Asks the media scanner to index the new camera file so gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    getActivity().sendBroadcast(mediaScanIntent);
    }
	
	/**
	 * Adds a single image to the holder.
	 * @param path The path to the image.
	 */
	private void addImage(File path) {
		
		// Sizes are in dp and scaled to pixels; at density 2.0 the thumbnail is 200 px with a 20
		// px margin, and the cast truncates.
		float scaleFactor = getResources().getDisplayMetrics().density;
		
		int size = (int)(100 * scaleFactor);
		int margin = (int)(10 * scaleFactor);
		
		ImageView imgAdd = new ImageView(getActivity());
		imgAdd.setImageBitmap(Utils.scaleBmp(path.getAbsolutePath(), size, size));
		imgAdd.setBackgroundResource(R.drawable.photo_maker_border);
		imgAdd.setOnClickListener(this);
		imgAdd.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgAdd.setId(ID_BTN_PHOTO);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		
		mLayoutPhotoHolder.addView(imgAdd, params);
		// Each path is kept once, so restored files are not listed twice.
		if(!mPathsToImages.contains(path.getAbsolutePath())) {
			mPathsToImages.add(path.getAbsolutePath());
		}
	}
	
	/**
	 * Adds an image view to start taking photos.
	 */
	private void addImageAdd() {
		float scaleFactor = getResources().getDisplayMetrics().density;
		
		int size = (int)(100 * scaleFactor);
		int margin = (int)(10 * scaleFactor);
		
		ImageView imgAdd = new ImageView(getActivity());
		imgAdd.setImageResource(R.drawable.photo_maker_add);
		imgAdd.setBackgroundResource(R.drawable.photo_maker_border);
		imgAdd.setOnClickListener(this);
		imgAdd.setScaleType(ImageView.ScaleType.CENTER);
		imgAdd.setId(ID_BTN_PHOTO_ADD);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		
		mLayoutPhotoHolder.addView(imgAdd, params);
	}
 
	/**
	 * Returns the file to save the image to, named after the current time.
	 * @return The file, or null if external storage is unmounted.
	 */
	@SuppressLint("SimpleDateFormat")
	private File getTempFile() {
		// Only the unmounted state returns null; every other state goes on to build a file.
		String state = Environment.getExternalStorageState();
		File file = null;
		if (Environment.MEDIA_UNMOUNTED.equals(state)) {
		} else {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File dir = new File(path, getString(R.string.photoMaker_file_dir));
			dir.mkdirs();

			// The name is "IMG_" + yyyyMMdd_HHmmss + ".jpg", so two photos taken in the same
			// second get the same name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String fileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
			file = new File(dir.getAbsolutePath() + File.separator + fileName);
		}
		return file;
	}
}
