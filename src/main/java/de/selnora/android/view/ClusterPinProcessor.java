/*
 * Draws map pin bitmaps with a count or a letter on top, sharing one instance and a cache of
 * rendered pins. newInstance creates that instance through AppClassLoader on the first call, and
 * reset drops it so the next call builds a fresh one. getPin keys its cache by category and count
 * for single pins, or by count alone otherwise, and decodes and draws only when no live bitmap is
 * cached. getRoutingMarker draws a character on the routing marker without caching. Text sizes
 * scale with display density.
 */
package de.selnora.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import de.selnora.android.AppClassLoader;
import de.selnora.android.R;
import de.selnora.android.map.MapPin;
import de.selnora.android.util.Utils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ClusterPinProcessor {

    private static ClusterPinProcessor mProcessor;
    /**
     * Values are SoftReferences, so the garbage collector may clear bitmaps under memory pressure;
     * getPin then redraws them.
     */
    private HashMap<String,SoftReference<Bitmap>> mScaled;

    /**
     * Screen density; text sizes are multiplied by it, so the pin text size of 8 becomes 16 px at
     * density 2.
     */
    protected float mFactor;
    protected Context mContext;

    protected ClusterPinProcessor(Context context) {
        this.mFactor = context.getResources().getDisplayMetrics().density;
        this.mContext = context;
        mScaled = new HashMap<String,SoftReference<Bitmap>>();

    }

    public static void reset() {
        mProcessor = null;
    }

    public static ClusterPinProcessor newInstance(Context context) {

        // The context only matters on the first call; later calls return the existing instance
        // even if given another context.
        if (mProcessor == null)
            mProcessor = new AppClassLoader<ClusterPinProcessor>(context, ClusterPinProcessor.class, Context.class).createInstance(context);

        return mProcessor;

    }

    public Bitmap getPin(MapPin pin) {

        // For a single pin of category X with count 1 the key is "X;1", while a cluster of 12 gets
        // "12".
        String key = "";

        if (pin.isSinglePin()) {

            key+=pin.getMainCategory().name()+";"+pin.getPinCount();
        }
        else
            key+=pin.getPinCount();

        // Redraws when the key is absent, maps to null, or its bitmap was cleared.
        if (!mScaled.containsKey(key) || mScaled.get(key) == null || mScaled.get(key).get() == null) {
            int rId = -1;

            if (pin.isSinglePin())
                rId = pin.getMainCategory().getClusterResId();
            else
                rId = R.drawable.ec_pin_pin0;

            // Falls back to the default pin when the category reports -1.
            rId = rId != -1 ? rId : R.drawable.ec_pin_pin0;

            // Decoded resources are immutable and a Canvas needs a mutable bitmap, so the bitmap
            // is converted first.
            Bitmap pinBmp = Utils.convertToMutable(BitmapFactory.decodeResource(mContext.getResources(), rId));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(8 * mFactor);
            paint.setShadowLayer(1, 1, 1, mContext.getResources().getColor(R.color.black));
            Rect rctTxt = new Rect();
            paint.getTextBounds(String.valueOf(pin.getPinCount()), 0, String.valueOf(pin.getPinCount()).length(), rctTxt);
            Canvas canvas = new Canvas(pinBmp);
            canvas.drawText(String.valueOf(pin.getPinCount()), getXPosPinText(pinBmp.getWidth(), rctTxt), getYPosPinText(pinBmp.getHeight(),rctTxt), paint);

            mScaled.put(key, new SoftReference<Bitmap>(pinBmp));
        }

        return mScaled.get(key).get();
    }

    /**
     * Decodes and draws a new bitmap on every call; nothing is cached.
     */
    public Bitmap getRoutingMarker(char chara) {
        Bitmap pinBmp = Utils.convertToMutable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.routing_marker));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(25 * mFactor);
        paint.setShadowLayer(1, 1, 1, mContext.getResources().getColor(R.color.black));
        String character = String.valueOf(chara);
        Rect rctTxt = new Rect();
        paint.getTextBounds(character, 0, character.length(), rctTxt);
        Canvas canvas = new Canvas(pinBmp);
        canvas.drawText(String.valueOf(chara), getXPosRouteMarker(pinBmp.getWidth(), rctTxt), getYPosRouteMarker(pinBmp.getHeight(), rctTxt), paint);

        return pinBmp;
    }

    public int getXPosRouteMarker(int wBmp, Rect rctTxt) {
        // Uses half of the text bounds' right edge as half the text width: a 40 px bitmap with
        // right at 10 gives x = 15.
        return (wBmp / 2) - (rctTxt.right /2);
    }

    public int getYPosRouteMarker(int hBmp, Rect rctTxt) {
        // Text bounds' top is negative above the baseline, so subtracting half of it moves the
        // baseline down: height 60 and top -18 give 30 + 9 = 39, which centres the text
        // vertically.
        return (hBmp / 2) - (rctTxt.top /2);
    }

    public int getXPosPinText(int wBmp, Rect rctTxt) {
        return (wBmp / 2) - (rctTxt.right /2);
    }

    public int getYPosPinText(int hBmp, Rect rctTxt) {
        // The baseline sits at the vertical middle, so the count is drawn above the centre.
        return (hBmp/2);
    }

}
