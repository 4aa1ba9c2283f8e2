/*
 * Reports a missing tour or a downloaded tour's PathInformation.
 */
package de.selnora.android.listener;

import de.selnora.android.map.path.PathInformation;

public interface ResponseTourStringListener {
	public void onTourNotExist();

	public void onDownloadComplete(PathInformation path);
}
