package de.selnora.android.routing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.selnora.android.R;
import de.selnora.android.listener.DragListener;
import de.selnora.android.listener.DropListener;

/**
 * A ListView whose rows can be reordered by dragging their R.id.grabber view. The item moves in
 * the adapter (DropListener.onMove) each time the finger crosses into another row, so the list
 * always shows the order a drop would give.
 */
public class DragListView extends ListView {

	private DropListener mDropListener;
	private DragListener mDragListener;
	/** Position where the drag started; INVALID_POSITION while no drag runs. */
	private int mFromPosition = INVALID_POSITION;
	/** Current position of the dragged item. */
	private int mDragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View row = getChildAt(position - getFirstVisiblePosition());
			if (position != INVALID_POSITION && isOnGrabber(row, ev)) {
				mFromPosition = position;
				mDragPosition = position;
				mDragListener.onStartDrag(row);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFromPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragListener.onDrag(x, y, this);
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && position != mDragPosition) {
				mDragPosition = mDropListener.onMove(mDragPosition, position);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mFromPosition;
			mFromPosition = INVALID_POSITION;
			mDragListener.onStopDrag(getChildAt(mDragPosition - getFirstVisiblePosition()));
			mDropListener.onDrop(from, mDragPosition);
			break;
		}
		return true;
	}

	private static boolean isOnGrabber(View row, MotionEvent ev) {
		View grabber = row.findViewById(R.id.grabber);
		int[] location = new int[2];
		grabber.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		return x >= location[0] && x < location[0] + grabber.getWidth()
				&& y >= location[1] && y < location[1] + grabber.getHeight();
	}

}
