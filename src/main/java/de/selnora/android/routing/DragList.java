/*
 * Connects a DragListView to a DragListAdapter over a list of way points. The constructor installs
 * the adapter and registers this object as the adapter's data-set observer and as the view's drop
 * and drag listener. Adapter changes therefore reach the DragListListener, and drops and moves are
 * handled by the adapter. The point list lives in the adapter, and getPoints returns that list.
 */
package de.selnora.android.routing;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.selnora.android.R;
import de.selnora.android.adapters.DragListAdapter;
import de.selnora.android.listener.DragListener;
import de.selnora.android.listener.DropListener;

import java.util.ArrayList;

public class DragList extends DataSetObserver implements DropListener, DragListener{
	
	
	public interface DragListListener {
		public void onChanged();
	}
	
	private DragListView draglist;
	private DragListListener mListener;
	View tempItemView;

	public DragList(final ArrayList<IWayPoint> points, DragListListener l, DragListView draglist) {
		this.draglist = draglist;
		this.draglist.setAdapter(new DragListAdapter(draglist.getContext(), points));
		((DragListAdapter)this.draglist.getAdapter()).registerDataSetObserver(this);
		this.draglist.setDropListener(this);
		this.draglist.setDragListener(this);
		this.mListener = l;
	}
	
	public void clear() {
		((DragListAdapter)draglist.getAdapter()).updatePoints(new ArrayList<IWayPoint>());
	}
	
	public void update(ArrayList<IWayPoint> points) {
		((DragListAdapter)draglist.getAdapter()).updatePoints(points);
	}
	
	/**
	 * Changes the adapter's own list in place, so the notify call is what lets the view and
	 * onChanged see the new point.
	 */
	public void add(IWayPoint point) {
		getPoints().add(point);
		((DragListAdapter)draglist.getAdapter()).notifyDataSetChanged();
	}
	
	public ArrayList<IWayPoint> getPoints() {
		return ((DragListAdapter)draglist.getAdapter()).getWayPoints();
	}
	
	@Override
	public void onChanged() {
		if(mListener != null) {
			mListener.onChanged();
		}
	}

	@Override
	public void onDrop(int from, int to) {
		DragListAdapter adapter = (DragListAdapter) draglist.getAdapter();
		adapter.onDrop(from, to);
	}

	@Override
	public void onDrag(int x, int y, ListView listView) {
		
	}

	@Override
	public int onMove(int from, int to) {
		return ((DragListAdapter)draglist.getAdapter()).onMove(from, to);
	}
	
	public void onStartDrag(View itemView) {
		tempItemView = itemView;
	}

	/**
	 * Relies on onStartDrag having stored tempItemView; both views and the item's grabber icon are
	 * made visible again.
	 */
	public void onStopDrag(View itemView) {
		if (itemView!= null) {
			itemView.setVisibility(View.VISIBLE);
			tempItemView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView)itemView.findViewById(R.id.grabber);
			if (iv != null)
				iv.setVisibility(View.VISIBLE);
		}
	}
	
}
