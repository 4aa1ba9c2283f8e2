/*
 * Overlay of route waypoints, each shown as a marker with an icon picked by a character. A long
 * press on a marker focuses it; later move events drag it, and lifting the finger reports the
 * marker and its index to the gesture listener. A long press that hits no marker goes to
 * OnOverlayLongPressListener, but only if the finger stayed within 10 px. onTouchEvent always
 * returns false, so the map keeps handling the same touches.
 */
package de.selnora.android.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;
import com.mapbox.mapboxsdk.views.util.Projection;

import de.selnora.android.listener.OnOverlayLongPressListener;
import de.selnora.android.map.MapResources;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoutingOverlay extends ItemizedIconOverlay {
	private boolean mPointWasLongPressed = false;
	private boolean mOverlayMoved = false;
	private OnOverlayLongPressListener mOnOverlayLongPressListener = null;
	private float mXPoint;
	private float mYPoint;

	public RoutingOverlay(Context pContext, List<Marker> pList, final OnItemGestureListener<Marker> pOnItemGestureListener, OnOverlayLongPressListener overlayListener) {
		super(pContext, pList, pOnItemGestureListener);
		mOnOverlayLongPressListener = overlayListener;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new touch resets the moved flag and records the start point that the 10 px
				// test in the move case compares against.
				mOverlayMoved = false;
				mXPoint = event.getX();
				mYPoint = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if(mPointWasLongPressed) {
					// The drop of a dragged marker is reported as a long press, with the marker's
					// final position already set.
					mOnItemGestureListener.onItemLongPress(mItemList.indexOf(getFocus()), getFocus());
				}
				mPointWasLongPressed = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(mPointWasLongPressed) {
					movePoint(getFocus(), mapView, event);
				}
				
				// if the finger was moved while the long click time, the overlay was moved
				if(Math.abs( (event.getX() - mXPoint)) > 10 || Math.abs( (event.getY() - mYPoint)) > 10)
					mOverlayMoved = true;
				
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onLongPressHelper(final int index, final Marker item) {
		// Setting this flag is what turns later move events into dragging this marker.
		mPointWasLongPressed = true;
		setFocus(item);
		return true;
	}
	
	@Override
	public boolean onLongPress(MotionEvent eV, MapView mV) {
		boolean handled = true;

		// When super returns false, no marker took the press.
		if (!(super.onLongPress(eV, mV))) {
			// call the on overlay long press listener if the overlay was not moved
			if (!mOverlayMoved)
				mOnOverlayLongPressListener.onOverlayLongPress(eV.getX(), eV.getY());
			else
				handled = false;
		}
		return handled;
	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		Marker item = getFocus();
		setFocus(null);
		super.draw(c, mapView, shadow);
		setFocus(item);
	}

	@Override
	public void onDrawItem(ISafeCanvas canvas, Marker item,
			Projection projection, float aMapOrientation, RectF mapBounds,
			float mapScale) {
		// only sets the anchor, the item itself is not drawn here
		item.setAnchor(new PointF(0.0f, 0.0f));
	}

	
	protected boolean movePoint(Marker item, MapView mapView, MotionEvent event) {
		// With the (0,0) anchor set in onDrawItem, subtracting the marker size puts its
		// bottom-right corner under the finger: finger at (300,400) with a 40x60 marker places the
		// point at pixel (260,340).
		int x = (int) item.getWidth();
		int y = (int) item.getHeight();

	    ILatLng mGPoint = mapView.getProjection().fromPixels( ((int) event.getX()) - x, ((int) event.getY()) - y);
	     item.setPoint(new LatLng(mGPoint.getLatitude(), mGPoint.getLongitude()));
	     mapView.invalidate();
		return true;
	}
	
	public BoundingBox getBoundingBox() {
		return BoundingBox.fromLatLngs(getPoints());
	}

	/**
	 * A new list in mItemList order, one point per marker.
	 */
	public ArrayList<LatLng> getPoints() {
		ArrayList<LatLng> points = new ArrayList<LatLng>();

		for (Marker item : mItemList) {
			points.add(item.getPoint());
		}
		return points;
	}

	public void addPoint(IWayPoint point, char charac, MapView mV) {
		// For example, title Station, category Food and not geocoded give "Station;Food;false";
		// the marker's title is the waypoint id.
		String description = point.getTitle() + ";" + point.getCategory() + ";"
				+ point.isGeoCoded();
		LatLng pos = new LatLng(point.getLatitude(),point.getLongitude());
		Marker marker = new Marker(mV, String.valueOf(point.getId()),
				description, pos);
		marker.setRelatedObject(point);
		marker.setMarker(Utils.generateBitmapDrawable(mV.getResources(),MapResources.getInstance(mV.getContext()).getRoutingMarker(charac)));
		marker.addTo(mV);
		addItem(marker);
	}
}
