package de.selnora.android.routing;

/**
 * One entry of the "add waypoint" dialog.
 */
public interface IAddWayPointAction {

	public String getTitle();

	public void onClick();
}
