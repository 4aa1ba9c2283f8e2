/*
 * Hooks app-specific placement of route markers and pin text into the base cluster pin processor.
 * Each override passes its arguments straight to the base class, so positions match the base
 * behaviour.
 */
package de.selnora.android.weinlandtaubertal.view;

import android.content.Context;
import android.graphics.Rect;

public class ClusterPinProcessor extends de.selnora.android.view.ClusterPinProcessor {

    public ClusterPinProcessor(Context ctx) {
        super(ctx);
    }

    /**
     * Receives the bitmap width and the text bounds. Change the result here to shift the route
     * marker horizontally for this app.
     */
    @Override
    public int getXPosRouteMarker(int wBmp, Rect rctTxt) {
        return super.getXPosRouteMarker(wBmp, rctTxt);
    }

    @Override
    public int getYPosRouteMarker(int hBmp, Rect rctTxt) {
        return super.getYPosRouteMarker(hBmp, rctTxt);
    }

    @Override
    public int getXPosPinText(int wBmp, Rect rctTxt) {
        return super.getXPosPinText(wBmp, rctTxt);
    }

    @Override
    public int getYPosPinText(int hBmp, Rect rctTxt) {
        return super.getYPosPinText(hBmp, rctTxt);
    }

}
