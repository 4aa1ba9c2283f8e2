/*
 * A ViewPager that passes paging gestures on only when the touch went down within 30 dp of its
 * left or right edge. Both touch hooks share mSwipeAllowed: ACTION_DOWN sets it from the touch x,
 * later events reach the ViewPager only while it is true, and ACTION_UP always reaches it and
 * clears the flag.
 */
package de.selnora.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Edge width in dp; at density 2 it becomes 60 px, so on a 1080 px wide pager a down at x ≤ 60
     * or x ≥ 1020 allows swiping.
     */
    private final int EDGE_WIDTH = 30;
    private boolean mSwipeAllowed;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Stays false when swiping is not allowed, so the pager neither intercepts nor consumes
        // the event.
        boolean result = false;

        float factor = getContext().getResources().getDisplayMetrics().density;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // swiping is only allowed when the touch starts near the left or right edge
                if (event.getX() > (EDGE_WIDTH * factor) && event.getX() < (getWidth() - (EDGE_WIDTH * factor)))
                    mSwipeAllowed = false;
                else
                    mSwipeAllowed = true;

                break;

            case MotionEvent.ACTION_UP:

                // Clearing here means the next gesture must again start near an edge; the up event
                // still goes to the pager so it can finish a drag.
                mSwipeAllowed = false;

                return super.onInterceptTouchEvent(event);

        }

        if (mSwipeAllowed)
            result = super.onInterceptTouchEvent(event);

        return result;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;

        float factor = getContext().getResources().getDisplayMetrics().density;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Repeats the edge check for down events delivered straight to this view rather
                // than through interception.
                if (event.getX() > (EDGE_WIDTH * factor) && event.getX() < (getWidth() - (EDGE_WIDTH * factor)))
                    mSwipeAllowed = false;
                else
                    mSwipeAllowed = true;

                break;

            case MotionEvent.ACTION_UP:

                mSwipeAllowed = false;

                return super.onTouchEvent(event);

        }

        if (mSwipeAllowed)
            result = super.onTouchEvent(event);

        return result;
    }
}
