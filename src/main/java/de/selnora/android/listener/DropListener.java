package de.selnora.android.listener;

/**
 * Told by DragListView while a row is dragged and when it is dropped.
 */
public interface DropListener {

	/**
	 * The dragged row was released.
	 */
	public void onDrop(int from, int to);

	/**
	 * The dragged row crossed another row; the item moves at once. Returns its new position.
	 */
	public int onMove(int from, int to);
}
