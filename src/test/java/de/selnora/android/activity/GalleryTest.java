/*
 * Robolectric tests of the photo gallery. One test waits until a grid thumbnail shows a real
 * photo, clicks it, and builds the pager from the recorded intent; that pager must open on the
 * same position, with the photo's title and image. The other test checks that the first setup has
 * copied every bundled thumbnail into the external cache at full length. Both tests lean on the
 * helper that drains the main looper before inspecting an image view, and on the shared polling
 * helper for background loading.
 */
package de.selnora.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.WithReplacementServers;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The photo gallery shows the bundled photos; a thumbnail opens that photo in the pager. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** True once the image view shows a photo (4:3), not the square loading image. */
	private static boolean showsAPhoto(ImageView image) {
		// Runs the queued main-thread tasks first, so that a bitmap handed over by the loader is
		// already set on the view when its drawable is read.
		ShadowLooper.idleMainLooper();
		// The 4:3 check cross-multiplies in integers. A 400×300 bitmap gives 1200 == 1200 and
		// counts as a photo; a square 100×100 placeholder gives 300 != 400 and does not.
		return image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() * 4;
	}

	@Test
	public void aThumbnailOpensItsPhotoWithTitle() throws Exception {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		GridView thumbs = (GridView) gallery.findViewById(R.id.gallery_frag);
		assertEquals(3, thumbs.getAdapter().getCount());
		// Child index 1 is the second of the three thumbnails, which matches the position clicked
		// below.
		ImageView second = (ImageView) thumbs.getChildAt(1);
		WithReplacementServers.waitFor(() -> showsAPhoto(second));

		// Robolectric only records the intent that the item click starts, so the next line builds
		// the pager activity from that intent.
		thumbs.performItemClick(second, 1, 1);
		PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager_frag);
		assertEquals(1, pages.getCurrentItem());
		View shown = null;
		// The pager also keeps neighbouring pages as children. The page on screen is the one whose
		// left edge equals the scroll offset: with item 1 current and page width w, the child at
		// left w is picked.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				shown = pages.getChildAt(i);
			}
		}
		assertEquals("Schloss Weikersheim", ((TextView) shown.findViewById(R.id.photo_title)).getText().toString().trim());
		ImageView photo = (ImageView) shown.findViewById(R.id.image);
		WithReplacementServers.waitFor(() -> showsAPhoto(photo));
	}

	@Test
	public void onTheFirstStartThePhotosAreInPlaceBeforeTheGridShowsThem() throws Exception {
		// The activity is built but not yet set up, so the asset manager can be locked before
		// onCreate runs.
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class);
		AssetManager assets = controller.get().getAssets();
		// the phone reads its assets slowly: nothing else gets at them until the grid is up
		synchronized (assets) {
			// Setup runs inside the block. Any other thread that synchronizes on the same asset
			// manager therefore waits until every copy below has been checked.
			controller.setup();
			for (String name : assets.list("PhotoGalleryThumbnails")) {
				File copy = new File(controller.get().getExternalCacheDir(), "PhotoGalleryThumbnails/" + name);
				// Each cached copy must be as long as the available byte count of its asset
				// stream, and the asset name is the failure message. A copy that does not exist
				// has length 0, so it fails too.
				assertEquals(name, assets.open("PhotoGalleryThumbnails/" + name).available(), copy.length());
			}
		}
	}
}
