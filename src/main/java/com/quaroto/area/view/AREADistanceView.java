package com.quaroto.area.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.quaroto.area.model.AREAConstants;

/**
 * Fixed 110 x 25 dp label that draws the distance as whole meters in a bordered rounded box.
 */
public class AREADistanceView extends View {
	
	// width and height of the drawing field
	private int width;
	private int height;
	private int strokeWidth;
	
	// rectangle to draw the filled stroked rect 
	private RectF textField;
	private Paint textFieldFill;
	private Paint textFieldStroke;
	
	private int cornerRadius;
	
	private int screenDpi;
	
	// the distance value shown in meters
	private float distance;
	
	// draw the distance text
	private int textWidth;
	private Paint text;
	
	private Context context;
	
	public AREADistanceView(Context context) {
		this(context, (float) AREAConstants.kStdDistance);
	}
	
	public AREADistanceView(Context context, float distance) {
		super(context);
		this.context = context;
		this.distance = distance;
		init();
	}
	
	private void init() {
		
		// get the screen dpi for the conversion
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenDpi = metrics.densityDpi;
		
		// set the width and the height of the drawing size in dp
		width = dpToPixel(110);
		height = dpToPixel(25);
		strokeWidth = dpToPixel(1);
		
		// set the layout params of the view container
		this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		
		// init the text paint object for the distance
		text = new Paint();
		text.setFlags(Paint.ANTI_ALIAS_FLAG);
		text.setTypeface(Typeface.DEFAULT);
		text.setTextSize(dpToPixel(16));
		// Also recomputed in setDistance, since the text changes with the value. The cast drops
		// the fraction, so 12.9 shows as "12 m".
		textWidth = pixelToDp((int) text.measureText(((int)distance) + " m"));
		
		// init the text field
		textFieldFill = new Paint();
		textFieldFill.setFlags(Paint.ANTI_ALIAS_FLAG);
		textFieldFill.setColor(Color.argb(255, 249, 196, 49));
		
		// init the text stroke ( border color )
		textFieldStroke = new Paint();
		textFieldStroke.setStyle(Paint.Style.STROKE);
		textFieldStroke.setStrokeWidth(strokeWidth);
		textFieldStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
		textFieldStroke.setColor(Color.argb(255, 25, 25, 25));
		
		// Inset 1 dp vertically so the 1 dp stroke, centred on the rect edge, is not clipped at
		// the view bounds.
		textField = new RectF( dpToPixel(15), dpToPixel(1), width - dpToPixel(15), height-dpToPixel(1));
		
		cornerRadius = dpToPixel(5);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawRoundRect(textField, cornerRadius, cornerRadius, textFieldFill);
		// Drawn after the fill so the border stays on top.
		canvas.drawRoundRect(textField, cornerRadius, cornerRadius, textFieldStroke);
		canvas.drawText(((int)distance) + " m", (int) (((width - dpToPixel(30))/2.0) - textWidth/2.0), dpToPixel(18), text);
	}
	
	// method to convert dp values to pixel values
	private int dpToPixel( int dp ) {
		// dp * dpi / 160, rounded, so 110 dp at 320 dpi gives 220 px. Adding 0.5 rounds only
		// non-negative values.
		return (int) ((dp * (screenDpi/ 160f)) + 0.5);
	}
	
	// method to convert pixel to dp values
	private  int pixelToDp( int pixel ) {
		return (int) ((pixel / (screenDpi/ 160f)) + 0.5);
	}
	
	public void setDistance( float distance ) {
		this.distance = distance;
		textWidth = pixelToDp((int) text.measureText(((int)distance) + " m"));
		
		// invalidate to redraw the view
		invalidate();
	}
	
	
	
}
