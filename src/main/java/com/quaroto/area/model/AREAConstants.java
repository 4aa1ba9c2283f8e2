package com.quaroto.area.model;

/**
 * Numbers shared by the AR controller and views.
 */
public class AREAConstants {

	/**
	 * Radius in metres until one has been saved.
	 */
	public static final double kStdDistance = 5000;

	/**
	 * Field of view in degrees, horizontally and vertically alike.
	 */
	public static final double kLocationViewDegrees = 60;

	/**
	 * Side in px of the square the visible locations are projected into; kPixelPerDegree always
	 * equals kLocationViewSize / kLocationViewDegrees. Change both through setLocationViewSize.
	 */
	public static double kLocationViewSize = 720;
	public static double kPixelPerDegree = kLocationViewSize / kLocationViewDegrees;

	public static void setLocationViewSize(double size) {
		kLocationViewSize = size;
		kPixelPerDegree = size / kLocationViewDegrees;
	}
}
