package de.selnora.android.listener;

import android.view.View;
import android.widget.ListView;

/**
 * Told by DragListView about a drag: onStartDrag with the row, onDrag while it moves, onStopDrag
 * on release (before DropListener.onDrop).
 */
public interface DragListener {

	public void onStartDrag(View itemView);

	public void onDrag(int x, int y, ListView listView);

	public void onStopDrag(View itemView);
}
