/*
 * Callback that receives a PathInformation after its points were reduced.
 */
package de.selnora.android.map.path;

public interface ReducedListener {
	void onPointsReduced(PathInformation info);
}
