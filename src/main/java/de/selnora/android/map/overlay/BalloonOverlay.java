/*
 * Marker overlay whose focused marker shows one info balloon, anchored with its bottom centre on
 * the marker. Taps on the balloon, the close button and the trash button go to BalloonListener or
 * clear the focus. draw decides on each pass whether the balloon is shown or hidden, so focus
 * changes only take effect on the next draw. Showing a balloon hides the balloons of every other
 * BalloonOverlay on the map.
 */
package de.selnora.android.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.ItemizedOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.views.MapView;

import de.selnora.android.R;
import de.selnora.android.listener.BalloonListener;
import de.selnora.android.routing.BalloonOverlayView;
import de.selnora.android.routing.IWayPoint;

import java.util.List;

public class BalloonOverlay extends ItemizedIconOverlay implements View.OnClickListener, View.OnTouchListener, ItemizedOverlay.OnFocusChangeListener {
	private BalloonOverlayView mBalloonView;
	private BalloonListener mBalloonListener = null;
	private MapView mMapView;
	
	private float mStartX;
	private float mStartY;

	public BalloonOverlay(MapView mapV, List<Marker> pList, BalloonListener l) {
		super(mapV.getContext(), pList, null);
		setOnFocusChangeListener(this);
		mBalloonListener = l;
		mMapView = mapV;
	}

	public boolean onBalloonTap(final int index, final Marker item) {
		if(mBalloonListener != null)
			mBalloonListener.OnTap(index, item);
		return true;
	}
	
	// ballon listener
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgViewTrash) {
			if(mBalloonListener != null) {
				// The index is read before the focus is cleared, because afterwards getFocus
				// returns null and indexOf would give -1.
				final int index = mItemList.indexOf(getFocus());
				setFocus(null);
				mBalloonListener.OnDelete(index);
			}
			
		} else if (v.getId() == R.id.balloon_close) {
        	// The balloon disappears on the next draw, which finds no focus.
        	setFocus(null);
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The background to highlight lives in the parent of the touched view, not in the view
		// itself.
		View l = ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
        Drawable d = l.getBackground();
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] states = {android.R.attr.state_pressed};
            if (d.setState(states)) {
                d.invalidateSelf();
                
            }
            mStartX = event.getX();
            mStartY = event.getY();
            // Consuming the down event is what lets this view receive the matching up event.
            consumed = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            int newStates[] = {};
            if (d.setState(newStates)) {
                d.invalidateSelf();
            }
            // call balloon tap, if the finger was not moved while the click
            if(Math.abs( (mStartX - event.getX())) < 40 && Math.abs( (mStartY - event.getY())) < 40)
            	onBalloonTap(mItemList.indexOf(getFocus()), getFocus());
            consumed = true;
        }
        return consumed;
	}

	/**
	 * Called from draw only while a marker has focus. The first call inflates the view, wires its
	 * listeners and adds it to the map; later calls reuse it and only move it to the new marker
	 * position.
	 */
	private boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled;
		if (mBalloonView == null) {
			mBalloonView = new BalloonOverlayView(mMapView.getContext(), 0);
			mBalloonView.findViewById(R.id.balloon_inner_layout).setOnTouchListener(this);
			mBalloonView.findViewById(R.id.balloon_close).setOnClickListener(this);
			mBalloonView.findViewById(R.id.imgViewTrash).setOnClickListener(this);
			isRecycled = false;
		} else {
			isRecycled = true;
		}

		hideOtherBalloons(mMapView.getOverlays());
		
		if(getFocus() != null)
			mBalloonView.setData((IWayPoint)getFocus().getRelatedObject());

		LatLng point = getFocus().getPoint();
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER, 0, 0);
		if (isRecycled) {
			mBalloonView.setLayoutParams(params);
		} else {
			mMapView.addView(mBalloonView, params);
		}
		mBalloonView.setVisibility(View.VISIBLE);
		return isRecycled;
	}

	
	public void hideBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
		}
	}

	public void hideOtherBalloons(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			// Only other BalloonOverlay instances are hidden; this overlay's own balloon is left
			// alone.
			if (overlay instanceof BalloonOverlay && overlay != this) {
				((BalloonOverlay) overlay).hideBalloon();
			}
		}
	}

	public void hideAllBalloons() {
		hideOtherBalloons(mMapView.getOverlays());
		hideBalloon();
	}

	/**
	 * Replaces the first marker whose waypoint id matches and refreshes the balloon's data. Every
	 * marker in the list must carry an IWayPoint.
	 */
	public void updateItem(IWayPoint point) {
		for (Marker item : mItemList) {
			IWayPoint itemPoint = (IWayPoint) item.getRelatedObject();

			if (itemPoint.getId() == point.getId()) {
				item.setRelatedObject(point);
				if (mBalloonView != null) {
					mBalloonView.setData(point);
				}
				break;
			}
		}
	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		Marker item = getFocus();
		// The focus is cleared only while the base class draws and is restored right after, so
		// callers still see the focused marker.
		setFocus(null);
		super.draw(c, mapView, shadow);
		setFocus(item);
		if (null == getFocus()) {
			hideBalloon();
		} else {
			createAndDisplayBalloonOverlay();
		}
	}

	@Override
	public void onFocusChanged(ItemizedOverlay overlay, Marker newFocus) {
		// A new non-null focus gets its balloon on the next draw instead.
		if(newFocus == null) {
			hideBalloon();
		}
	}
}
