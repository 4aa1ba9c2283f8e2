/*
 * Callback that receives a PathInformation once its points are ready.
 */
package de.selnora.android.map.path;

public interface PathListener {
	void OnPathOverlaysGen(PathInformation info);
}
