package de.selnora.android.activity;

import android.content.Intent;
import android.os.Bundle;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.GalleryFragment;
import de.selnora.android.activity.fragment.callbacks.GalleryCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class GalleryActivity extends ActionBarActivityBase implements GalleryCallback {

    /**
     * Asset folder names, also used as the cache subfolder names.
     */
    private static final String ASSETS_PHOTO_GALLERY_THUMBNAILS = "PhotoGalleryThumbnails";
    private static final String ASSETS_PHOTO_GALLERY_IMAGES = "PhotoGallery";
    private String[] mImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gallery);
        GalleryFragment frag =
                (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.gallery_frag);
        frag.updateThumbs(getThumbs());
        mImages = getImagesPages();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onItemClick(final int index) {
        Intent intent = new Intent(this, PhotoPagerActivity.class);
        intent.putExtra("photogallery_images", mImages);
        intent.putExtra("photoGalleryIndex", index);
        startActivity(intent);
    }

    private String[] getThumbs() {
        File destination = new File(getExternalCacheDir().getAbsolutePath() + "/"
                + ASSETS_PHOTO_GALLERY_THUMBNAILS);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        String[] files = null;
        String dir = ASSETS_PHOTO_GALLERY_THUMBNAILS + "-" + Locale.getDefault().getLanguage();
        try {
            files = getAssets().
                    list(dir);
            if (files == null || files.length == 0) {
                // dir changes together with the listing so copyToSD opens files from the folder
                // that was actually listed.
                dir = ASSETS_PHOTO_GALLERY_THUMBNAILS;
                files = getAssets().list(ASSETS_PHOTO_GALLERY_THUMBNAILS);
            }
            copyToSD(files, destination, dir);
            for (int i = 0; i < files.length; i++) {
                files[i] = "file://" + destination.getAbsolutePath() + "/" + files[i];
            }
        } catch (IOException e) {
            files = new String[0];
        }
        return files;
    }

    /**
     * Same steps as getThumbs, for the full-size images under PhotoGallery.
     */
    private String[] getImagesPages() {
        File destination = new File(getExternalCacheDir().getAbsolutePath() + "/"
                + ASSETS_PHOTO_GALLERY_IMAGES);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        String[] files = null;
        String dir = ASSETS_PHOTO_GALLERY_IMAGES + "-" + Locale.getDefault().getLanguage();
        try {
            files = getAssets()
                    .list(dir);
            if (files == null || files.length == 0) {
                dir = ASSETS_PHOTO_GALLERY_IMAGES;
                files = getAssets().list(ASSETS_PHOTO_GALLERY_IMAGES);
            }
            copyToSD(files, destination, dir);
            for (int i = 0; i < files.length; i++) {
                files[i] = "file://" + destination.getAbsolutePath() + "/" + files[i];
            }
        } catch (IOException e) {
            files = new String[0];
        }
        return files;
    }

    /**
     * Copies on the calling thread, so the files are in place before the caller hands their URLs
     * out. The names are cloned first because the caller rewrites its array into file URLs right
     * after this call. Files already present are skipped, so copies persist across launches; a
     * copy that fails is removed, so the next launch tries it again.
     */
    private void copyToSD(final String[] assets, final File dest, final String dir) {
        final String[] cAssets = assets.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String thumb : cAssets) {
                    InputStream input = null;
                    FileOutputStream output = null;
                    File file = new File(dest.getAbsoluteFile() + "/" + thumb);
                    try {
                        if (!file.exists()) {
                            input = getAssets().open(dir + "/" + thumb);
                            output = new FileOutputStream(file);
                            IOUtils.copy(input, output);
                            input.close();
                            output.flush();
                            output.close();
                        }
                    } catch (Exception e) {
                        IOUtils.closeQuietly(input);
                        IOUtils.closeQuietly(output);
                        // output is set only once the target file is opened for writing, so a
                        // failure while opening the asset leaves no file to delete.
                        if (output != null) {
                            file.delete();
                        }
                    }
                }
            }
        }).run();
    }

}
