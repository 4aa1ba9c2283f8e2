/*
 * Opens a photo pager at a given picture: the path array and start index from the intent go to the
 * pager fragment, which is not updated when no array is present.
 */
package de.selnora.android.activity;

import android.os.Bundle;

import de.selnora.android.R;
import de.selnora.android.activity.fragment.PhotoPagerFragment;

public class PhotoPagerActivity extends ActionBarActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pager);
		
		PhotoPagerFragment frag = (PhotoPagerFragment) getSupportFragmentManager().findFragmentById(R.id.pager_frag);
		String[] images = getIntent().getStringArrayExtra("photogallery_images");
		// Defaults to 0, the first image, when the extra is missing.
		int index = getIntent().getIntExtra("photoGalleryIndex", 0);
		
		if(images != null)
			frag.updateImages(images, index);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
}
