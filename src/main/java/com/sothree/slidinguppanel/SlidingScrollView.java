/*
 * A ScrollView that records whether a vertical over-scroll has been clamped since the last scroll
 * change, and reports whether its only child is taller than its padded height. onOverScrolled
 * latches mClamped, onScrollChanged clears it along with the flag set by fling, and hasClamped
 * reads it back. Each constructor gives the view the same fixed id.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.sothree.slidinguppanel.library.R;

public class SlidingScrollView extends ScrollView {

	private boolean mClamped;
	
	private boolean mFling;


	public SlidingScrollView(Context context) {
		super(context);
		setId(R.string.scrollViewId);
	}

	public SlidingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setId(R.string.scrollViewId);
	}

	public SlidingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setId(R.string.scrollViewId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {

		// Once set, the flag stays true through further over-scrolls until onScrollChanged resets
		// it.
		if(!mClamped)
		mClamped = clampedY;

		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		mClamped = false;
		mFling = false;
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void fling(int velocityY) {
		mFling = true;

		super.fling(velocityY);
	}

	// true if an over-scroll was clamped vertically since the last scroll change
	public boolean hasClamped() {
		return mClamped;
	}

	public boolean hasScrollableContent() {

		boolean retVal = false;

		View childView = this.getChildAt(0);

		if (childView != null) {	

			int childViewHeight = childView.getHeight();			
			// The check uses the inner height: an 800 px view with 20 px top and bottom padding
			// has 760 px, so a 900 px child counts as scrollable; with no child the result is
			// false.
			int parentHeight = this.getHeight() - getPaddingTop() - getPaddingBottom();

			retVal = parentHeight < childViewHeight;
		}

		return retVal;
	}
}
