package de.selnora.android.activity.fragment.callbacks;

/**
 * Receives the index of the gallery thumbnail the user tapped.
 */
public interface GalleryCallback {

	public void onItemClick(int index);

}
