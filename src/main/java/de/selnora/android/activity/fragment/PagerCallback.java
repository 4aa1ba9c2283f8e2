package de.selnora.android.activity.fragment;

/**
 * Receives the page the details pager switched to.
 */
public interface PagerCallback {

	public void onPageSelected(int position);

}
