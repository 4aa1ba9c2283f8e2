package de.selnora.android.activity.fragment.callbacks;

/**
 * Told when the user has chosen a place and it has been saved to the route.
 */
public interface PlacesearchCallback {

	public void onPlaceSelected();

}
