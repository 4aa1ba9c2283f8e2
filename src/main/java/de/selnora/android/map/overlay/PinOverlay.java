/*
 * Marker overlay for pins. During drawing, the base class sees no focused marker, while callers
 * still see the focus that was set. Before the base class draws each marker, its anchor is reset
 * to (0.5, 1.5), which replaces any anchor set elsewhere.
 */
package de.selnora.android.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.safecanvas.ISafeCanvas;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.List;

public class PinOverlay extends ItemizedIconOverlay
{
    // ===========================================================
    // Constructors
    // ===========================================================

    public PinOverlay(final Context pContext, final List<Marker> pList, final OnItemGestureListener<Marker> pOnItemGestureListener) {
        super(pContext, pList, pOnItemGestureListener);
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        final Marker item = getFocus();
        // The focus is cleared only around the base draw and is restored right after.
        setFocus(null);
        super.draw(canvas, mapView, shadow);
        setFocus(item);
    }

    @Override
    public void onDrawItem(ISafeCanvas canvas, Marker item, Projection projection, float aMapOrientation, RectF mapBounds, float mapScale) {
        // This runs for every item on every draw, so an anchor set on a marker elsewhere does not
        // last.
        item.setAnchor(new PointF(0.5F, 1.5F));
        super.onDrawItem(canvas, item, projection, aMapOrientation, mapBounds, mapScale);
    }
}
