/*
 * Draws a rectangle the user drags over the map and reports its corners to a
 * SelectionDoneListener. A press sets the start corner, and each move sets the end corner and
 * redraws. On release the corners are sent once in screen pixels and once as map positions through
 * the Projection, and further selection is then locked. drawBoxFromPoints sets the box from code
 * instead and reports only pixel corners.
 */
package de.selnora.android.offlinemaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.views.util.Projection;

import de.selnora.android.R;
import de.selnora.android.listener.SelectionDoneListener;

/**
 * Class used to display the selection on the real map
 */
public class SelectionOverlayView extends FrameLayout{

	/**
	 * Corners in view pixels; onDraw draws no box while either end coordinate is zero or less.
	 */
	private float startX = 0, startY = 0, endX = 0, endY = 0;
	private Context mContext;
	private SelectionDoneListener mListener;
	private Paint paint;
	private Path path;
	private Rect parent;
	private Projection mProjection;
	private TextView infoText;
	/**
	 * Cleared after the first finished selection, after which touches are still consumed but
	 * ignored.
	 */
	private boolean selectionAllowed = true;
	
	public SelectionOverlayView(Context context) {
		super(context);
	}
	
	public SelectionOverlayView(Context context,SelectionDoneListener listener, Projection proj) {
		super(context);
		mContext = context;
		mListener = listener;
		mProjection = proj;
		
		addViews();

		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void drawBoxFromPoints(PointF start, PointF end){
		removeView(infoText);
		startX = start.x;
		startY = start.y;
		endX = end.x;
		endY = end.y;
		invalidate();
		selectionAllowed = false;
		mListener.onSelectionFinish(startX, startY, endX, endY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(endX>0 && endY>0){

			// Builds the box relative to the start corner and moves a negative width or height to
			// the left or top side, so addRect gets left <= right and top <= bottom. For example,
			// start (100,200) and end (40,260) give (-60,0,0,60), which is offset to
			// (40,200,100,260).
			float l = 0, t = 0, r = endX-startX, b = endY-startY;
			if(r<0){
				l = r;
				r = 0;
			}
			if(b<0){
				t = b;
				b = 0;
			}
		    
			path.reset();
			path.addRect(l, t, r, b, Path.Direction.CW);
			path.offset(startX, startY);
					
			canvas.drawPath(path, paint);
			// Excluding the box from the clip keeps the color fill below outside the outline, and
			// the REPLACE clip afterwards resets the clip to the whole canvas.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			
		}
		canvas.drawColor(getResources().getColor(R.color.transparent));
		if(parent==null){
			setParentRect(canvas);
		}

		canvas.clipRect(parent, Region.Op.REPLACE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if(selectionAllowed){
			switch(event.getAction()){
		      	case MotionEvent.ACTION_DOWN:
		      		if(infoText.isShown()){
		      			removeView(infoText);
		      		}
		      		startX = event.getX();
		      		startY = event.getY();
		      		break;
		      	case MotionEvent.ACTION_MOVE:
		      		endX = event.getX();
		      		endY = event.getY();
		      		invalidate();
		      		break;
		      	case MotionEvent.ACTION_UP:
		      		// A tap without a drag has no end corner yet: nothing is chosen and the
		      		// selection stays open.
		      		if(endX == 0 && endY == 0)
		      			break;
		      		if(mListener!=null){
			      		mListener.onSelectionFinish(startX, startY, endX, endY);
			      		// Pixel corners go first, then the same corners converted to map
			      		// coordinates.
			      		mListener.onSelectionFinish(mProjection.fromPixels(startX, startY), mProjection.fromPixels(endX, endY));
		      		}
		      		selectionAllowed = false;
		      		break;
			}
		}
		// Every touch is consumed, even after selection is locked, so the map underneath never
		// receives it.
		return true;
	}
	
	private void setParentRect(Canvas canvas){
		parent = new Rect(0 ,0, canvas.getWidth(), canvas.getHeight());
	}
	
	private void addViews(){
		setInfoText();
		setDefaults();
	}
	
	private void setInfoText(){
		infoText = new TextView(mContext);
		infoText.setText(R.string.drag_to_choose);
		infoText.setTextColor(getResources().getColor(R.color.white));
		infoText.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		infoText.setPadding(10, 10, 10, 10);
		infoText.setGravity(Gravity.CENTER);
		infoText.setBackgroundColor(getResources().getColor(R.color.dark_transparent_gray));
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(50, 0, 50, 0);
		
		addView(infoText,params);
	}
	
	private void setDefaults(){
		paint = new Paint();
		paint.setColor(mContext.getResources().getColor(R.color.green));
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		
		path = new Path();
	}
}
