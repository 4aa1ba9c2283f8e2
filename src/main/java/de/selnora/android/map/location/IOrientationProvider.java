package de.selnora.android.map.location;

/**
 * Pushes heading values to the consumers passed to startOrientationProvider.
 */
public interface IOrientationProvider {

	/**
	 * Starts the orientation provider.
	 */
	boolean startOrientationProvider(final IOrientationConsumer base);
	
	/**
	 * Stops the orientation provider it try to release the used resources.
	 */
	void stopOrientationProvider();
	
	
	/**
	 * with this method you can get the last know orientation
	 * @return	-float of the last orientation
	 */
	float getLastKnownOrientation();
	
}
