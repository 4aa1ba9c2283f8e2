/*
 * Callback for heading updates; OrientationProvider passes degrees, and 0 on stop.
 */
package de.selnora.android.map.location;

public interface IOrientationConsumer {

	void onOrientationChanged(float rotateDegree, IOrientationProvider provider);

}
