package de.selnora.android.routing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.selnora.android.R;

/**
 * A map balloon with a title, a category line and a loading spinner. Its width is capped by
 * LimitLinearLayout.
 */
public class BalloonOverlayView extends FrameLayout {

    private LinearLayout layout;
    private TextView title;
    private TextView snippet;
    private ProgressBar mPrgBarLoading;

    /**
     * Create a new BalloonOverlayView.
     *
     * @param context the activity context.
     * @param balloonBottomOffset the bottom offset of the views
     *  {@link LinearLayout}} with respect to the views {@link FrameLayout}.
     *  Allows to offset the views {@link LinearLayout} with respect to an
     *  anchor point.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);

        // Padding is in raw pixels. The bottom padding lifts the balloon above its anchor point.
        setPadding(10, 0, 10, balloonBottomOffset);
        layout = new LimitLinearLayout(context);
        setupView(context, layout);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;

        addView(layout, params);
    }

    /**
     * This constructor builds no content, so layout and the text views stay null.
     */
    public BalloonOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setupView(Context context, final ViewGroup parent) {

        // Setup the balloon view here
        // Also see R.layout.balloon_overlay for currently available Views

        LayoutInflater  layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a parent attaches the layout to it and returns the parent, so the lookups
        // below search inside it.
        View inflatedView =	layoutInflater.inflate(R.layout.balloon_overlay, parent);
        title = (TextView)inflatedView.findViewById(R.id.balloon_item_title);
        snippet = (TextView) inflatedView.findViewById(R.id.balloon_item_snippet);
        mPrgBarLoading = (ProgressBar) inflatedView.findViewById(R.id.prgBarBalloon);
    }

    /**
     * Sets the view data from a given way point.
     *
     * @param data The way point containing the relevant view data (title and category).
     */
    public void setData(IWayPoint data) {

        // A null point leaves the balloon unchanged. The fallback branch in setBalloonData is
        // never reached from here.
        if (data != null) {
            layout.setVisibility(View.VISIBLE);
            setBalloonData(data, layout);
        }
    }


    /**
     * Sets the view data from a given way point.
     *
     * @param data The way point containing the relevant view data (title and category).
     */
    protected void setBalloonData(IWayPoint data, ViewGroup parent) {

        if(data != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(data.getTitle());

            snippet.setVisibility(View.VISIBLE);
            snippet.setText(data.getCategory());

            // The spinner shows only while the point is not geocoded.
            mPrgBarLoading.setVisibility(data.isGeoCoded() ? View.GONE : View.VISIBLE);
        } else {

            title.setVisibility(View.VISIBLE);
            title.setText(R.string.no_informations);

            snippet.setText("");
            snippet.setVisibility(android.view.View.GONE);
            mPrgBarLoading.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Caps the balloon's width at 220dp.
     */
    private class LimitLinearLayout extends LinearLayout {


        private static final int MAX_WIDTH_DP = 220;
        /**
         * Density is read once, when the layout is created.
         */
        final float SCALE = getContext().getResources().getDisplayMetrics().density;

        public LimitLinearLayout(Context context) {
            super(context);
        }

        public LimitLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            final int mode = MeasureSpec.getMode(widthMeasureSpec);
            final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Converts dp to pixels and rounds. At density 2.0 the cap is 440px; at 1.5 it is
            // 330px.
            final int maxWidth = (int) (MAX_WIDTH_DP * SCALE + 0.5f);

            final int result = Math.min(measureWidth, maxWidth);

            // Keeps the parent's mode and can only lower the size, never raise it.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(result, mode);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
