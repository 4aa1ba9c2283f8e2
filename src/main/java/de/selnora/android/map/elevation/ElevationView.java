/*
 * Hosts an inflated layout holding an elevation-profile image in a horizontal scroll area, which
 * the user pulls down or pushes up by dragging a grabber. Frames placed by fractions of the path
 * length are laid over the image. The loader drives it: setPicture supplies the image and makes
 * the view visible, removeSubViews clears old frames, addHighlightFrame adds grey stretches or a
 * red one-pixel marker, and updateGPS scrolls. Showing the view needs a picture, and
 * blockViewState can freeze its visibility.
 */
package de.selnora.android.map.elevation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.selnora.android.R;

public class ElevationView extends ViewGroup
{
    // id of highlight views added behind the graph
    private static final Integer HIGHLIGHT_VIEW_ID = 10;

    private View contentLayout = null;
    /**
     * True while the profile is pulled open with the grabber.
     */
    private boolean isShown = false;
    private boolean hasPicture = false;
    private boolean blockViewState = false;
    private boolean mShowHighlightFrameBehind = false;

    /**
     * Resting offset of the scroll area: 0 when closed, picHeight when open.
     */
    private int yOffset;
    /**
     * Raw screen Y from which a drag is measured.
     */
    private int yTouch;
    /**
     * Bitmap height scaled to the display density; this is the distance the scroll area slides.
     */
    private int picHeight;
    /**
     * Added to the top margin in pullView, shifting both the open and the closed positions.
     */
    private int mFixOffset;

    public boolean getIsShown()
    {
        return isShown;
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    public ElevationView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    public ElevationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initiate();
    }

    /**
     * Ignored while blocked; even when asked to show, the view stays GONE until a picture has been
     * set.
     */
    public void showCompleteView(boolean visible) {
        if (blockViewState) return;
        setVisibility((visible && hasPicture) ? VISIBLE : GONE);
    }
    /**
     * The order matters because showCompleteView does nothing while the flag is on: when blocking,
     * visibility is applied before the flag is set, and when unblocking, the flag is cleared
     * first.
     */
    public void blockViewState(boolean block, boolean visible) {
        if (block) {
            showCompleteView(visible);
            blockViewState = block;
        }
        else {
            blockViewState = block;
            showCompleteView(visible);
        }
    }

    // Initiate the first view
    public void initiate() {
        // With a null root the inflated view's layout_ attributes are not applied; onMeasure and
        // onLayout size it instead. The scroll area stays hidden until a picture arrives.
        contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.map_evilation_view, null);
        contentLayout.findViewById(R.id.scrollEvilation).setVisibility(GONE);

        showCompleteView(false);
        addView(contentLayout);
    }

    public void setFixOffset(int fixOffset)
    {
        mFixOffset = fixOffset;
    }

    public void setShowHighlightFrameBehind(boolean showBehind) {
        mShowHighlightFrameBehind = showBehind;
    }

    public void setPicture(final Bitmap bitmap) {
        if (bitmap != null)
        {
            // pullView and the drag handler later use this as the full slide distance.
            picHeight = bitmap.getScaledHeight(getResources().getDisplayMetrics());

            ImageView img = (ImageView)contentLayout.findViewById(R.id.imgEvilation);
            img.setImageBitmap(bitmap);

            contentLayout.findViewById(R.id.imgEvilationGrabber).setOnTouchListener(mTouchListener);
            // Re-applies the current open or closed offset and reveals the scroll area.
            pullView(yOffset).setVisibility(VISIBLE);

            hasPicture = true;
            showCompleteView(true);
        }
    }

    public void removeSubViews() {
        FrameLayout scrollFrame = (FrameLayout)contentLayout.findViewById(R.id.scrollFrame);
        // In behind mode only views carrying HIGHLIGHT_VIEW_ID are removed; otherwise every child
        // after the first is removed and index 0 is kept.
        if (mShowHighlightFrameBehind) {
            // iterate backwards so removals do not skip children
            for (int i = scrollFrame.getChildCount() - 1; i >= 0; i--) {
                View view = scrollFrame.getChildAt(i);
                if (view.getId() == HIGHLIGHT_VIEW_ID)
                    scrollFrame.removeViewAt(i);
            }
        } else {
            scrollFrame.removeViews(1, scrollFrame.getChildCount() - 1);
        }
    }

    public void addHighlightFrame(float pathStart, float pathEnd) {

        // positions as fractions of the path length
        Rect temp = getHighlightFrame(pathStart, pathEnd);

        View view = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(temp.right, temp.bottom);
        params.leftMargin = temp.left;
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.transparent_gray));

        // An end of -1 marks a single position, drawn red and one pixel wide.
        if (pathEnd == -1)
            view.setBackgroundColor(getResources().getColor(R.color.red));

        FrameLayout scrollFrame = (FrameLayout)contentLayout.findViewById(R.id.scrollFrame);
        // In behind mode the frame goes to index 0, under the existing children, and gets the id
        // that removeSubViews looks for.
        if (mShowHighlightFrameBehind) {
            view.setId(HIGHLIGHT_VIEW_ID);
            scrollFrame.addView(view, 0);
        } else {
            scrollFrame.addView(view);
        }
    }

    /**
     * Maps path fractions to pixels across the image width minus its left margin. Example: an
     * image width of 500 and a left margin of 20 px give a graph of 480, so fractions 0.25 and 0.5
     * give left 140, end 260 and width 120. The height is the image height minus the bottom
     * margin.
     */
    private Rect getHighlightFrame(float pathStart, float pathEnd) {

        float imgMarginLeft = getContext().getResources().getInteger(R.integer.elevation_view_highlight_margin_left) * getContext().getResources().getDisplayMetrics().density;
        float imgMarginBottom = getContext().getResources().getInteger(R.integer.elevation_view_highlight_margin_bottom) * getContext().getResources().getDisplayMetrics().density;

        ImageView imgEvelation = (ImageView)contentLayout.findViewById(R.id.imgEvilation);
        float graphLength = imgEvelation.getDrawable().getIntrinsicWidth() - imgMarginLeft; // margin left
        float leftMargin = imgMarginLeft + (graphLength * pathStart);
        float endMargin = imgMarginLeft + (graphLength * pathEnd);

        if (pathEnd == -1) {
            endMargin = leftMargin + 1;
        }

        int newFrameWidth = (int)(endMargin - leftMargin);
        // right holds the frame width, bottom the frame height
        return new Rect((int)leftMargin, 0, newFrameWidth, (int)(imgEvelation.getDrawable().getIntrinsicHeight() - imgMarginBottom));
    }

    public void updateGPS(float posStart, float posEnd) {
        Rect scrollTarget = getHighlightFrame(posStart, posEnd);
        ImageView imgEvelation = (ImageView)contentLayout.findViewById(R.id.imgEvilation);
        // the frame width, which the frame's right holds, is used to calculate the new scroll
        // position
        int sTWidth = Math.abs(scrollTarget.right);
        int imageWidth = imgEvelation.getDrawable().getIntrinsicWidth();

        // The x target is half the image width shifted by half the frame width, and it is kept at
        // 0 or more.
        Point targetPoint;
        if (sTWidth > imageWidth)
            targetPoint = new Point((imageWidth / 2) + (sTWidth / 2),0);
        else
            targetPoint = new Point((imageWidth / 2) - (sTWidth / 2),0);

        if (targetPoint.x < 0)
            targetPoint.x = 0;

        HorizontalScrollView hSView = (HorizontalScrollView)findViewById(R.id.scrollEvilation);
        hSView.scrollTo(targetPoint.x, targetPoint.y);
    }

    /**
     * Moves the scroll area with the finger between closed and open; leaving that range, or
     * releasing, snaps it to one end.
     */
    private OnTouchListener mTouchListener = new OnTouchListener()
    {
        int offset  = 0, tempY = 0;

        // Handle the position if it should move up/down and if it already has.
        private void handleMove() {
            // A drag upward from the reference point closes the area, and any other drag snaps it
            // open. yTouch is reset so the next drag starts from the new resting place.
            if (offset < 0) {
                yOffset = 0;
                yTouch = tempY;
                isShown = false;
                pullView(0);
            } else {
                yOffset = picHeight;
                yTouch = tempY + picHeight;
                isShown = true;
                pullView(yOffset);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            final int y = (int)event.getRawY();

            // Computed before the switch, so on ACTION_DOWN it uses the old reference and is then
            // unused.
            offset = y - yTouch;
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                // When touched; remember initial position
                case MotionEvent.ACTION_DOWN:
                    yTouch = y;
                    tempY = y;
                    break;
                // When released; call the handleMove method to determine which way it should go
                case MotionEvent.ACTION_UP:
                    handleMove();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When moved; make sure we don't move out of our boundaries and then move
                    if (offset + yOffset > picHeight || offset + yOffset < 0)
                        handleMove();
                    else
                        pullView(offset + yOffset);
                    break;
            }

            return true;
        }
    };
    /**
     * The top margin is mFixOffset + offset - picHeight. With picHeight 200 and no fix offset, 0
     * gives -200 (hidden above) and 200 gives 0 (fully shown).
     */
    private View pullView(int offset) {
        final View view = contentLayout.findViewById(R.id.scrollEvilation);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        par.setMargins(0, (mFixOffset + offset) - picHeight, 0, 0);
        view.setLayoutParams(par);
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // children share the width equally and use the full height, in this view's own
        // coordinates
        final int childWidth = (r - l) / getChildCount();

        for(int i = 0; i < getChildCount(); i++){
            final View v = getChildAt(i);
            v.layout(i * childWidth, 0, (i + 1) * childWidth, b - t);
        }
    }

    /**
     * Each child is measured at an exact equal share of the width and the full height; the single
     * content layout from initiate gets the whole size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / getChildCount(),
                MeasureSpec.EXACTLY);
        final int childHeight =  MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.EXACTLY);

        //Measure each child!
        for(int i = 0; i < getChildCount(); i++){
            final View v = getChildAt(i);
            v.measure(childWidth, childHeight);
        }
    }
}
