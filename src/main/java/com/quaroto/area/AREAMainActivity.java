package com.quaroto.area;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaroto.area.controller.AREALocationController;
import com.quaroto.area.controller.AREALocationListener;
import com.quaroto.area.model.AREAConstants;
import com.quaroto.area.model.AREAGeoLocation;
import com.quaroto.area.model.AREAStore;
import com.quaroto.area.view.AREADistanceView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview with a distance and title marker for each store location inside the radius,
 * placed where AREALocationController projects it. Tapping a marker opens the pin's details.
 * Portrait only (set in the manifest), as AREASensorController assumes.
 */
public class AREAMainActivity extends Activity implements AREALocationListener, SurfaceHolder.Callback {

	private static final String TAG = "AREAMainActivity";

	private AREALocationController controller;
	private Camera camera;
	// set while the preview surface exists
	private SurfaceHolder holder;

	private FrameLayout overlay;
	private int markerWidth;
	// keyed by the object, since a refilled store reuses the indices for other pins
	private Map<AREAGeoLocation, View> markers = new HashMap<AREAGeoLocation, View>();

	// The store may fill after the activity opened; the controller filters only on a new fix,
	// so each change of the store (a new snapshot) is filtered again with the last fix.
	private Handler handler = new Handler();
	private List<AREAGeoLocation> lastStore;
	private Runnable storeCheck = new Runnable() {
		@Override
		public void run() {
			List<AREAGeoLocation> store = AREAStore.getInstance().getStore();
			if (store != lastStore) {
				lastStore = store;
				controller.setRadius(controller.getRadius());
			}
			handler.postDelayed(this, 1000);
		}
	};

	private View.OnClickListener openDetails = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			startActivity(new Intent().setClassName(getIntent().getStringExtra("tag_package_name"),
					"de.selnora.android.activity.DetailsActivity").putExtra("KEY_AR_INDEX", index));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The diagonal, so the rotated square still covers the corners of the screen.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AREAConstants.setLocationViewSize(Math.hypot(metrics.widthPixels, metrics.heightPixels));
		markerWidth = (int) (110 * metrics.density + 0.5f);

		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		// needed below API 11, ignored above
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		root.addView(preview);
		overlay = new FrameLayout(this);
		root.addView(overlay);
		setContentView(root);

		controller = new AREALocationController(this);
		controller.registerListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// no camera or in use: the preview stays black, the markers still work
			Log.w(TAG, "camera not available", e);
		}
		if (camera != null) {
			camera.setDisplayOrientation(90);
			if (holder != null) {
				startPreview();
			}
		}
		lastStore = AREAStore.getInstance().getStore();
		controller.startUpdating();
		handler.postDelayed(storeCheck, 1000);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(storeCheck);
		controller.stopUpdating();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		controller.unregisterListener(this);
		super.onDestroy();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.w(TAG, "preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void onLocationWithLocationsChanged(List<AREAGeoLocation> surrounding, double radius) {
		Map<AREAGeoLocation, View> kept = new HashMap<AREAGeoLocation, View>();
		for (AREAGeoLocation geo : surrounding) {
			View marker = markers.remove(geo);
			if (marker == null) {
				marker = createMarker(geo);
				overlay.addView(marker);
			}
			((AREADistanceView) ((ViewGroup) marker).getChildAt(0)).setDistance(geo.getDistance());
			kept.put(geo, marker);
		}
		for (View gone : markers.values()) {
			overlay.removeView(gone);
		}
		markers = kept;
	}

	/**
	 * A label of fixed width, so one partly off screen keeps its shape; hidden until placed.
	 */
	private View createMarker(AREAGeoLocation geo) {
		LinearLayout marker = new LinearLayout(this);
		marker.setOrientation(LinearLayout.VERTICAL);
		marker.setGravity(Gravity.CENTER_HORIZONTAL);
		marker.addView(new AREADistanceView(this, geo.getDistance()));
		TextView title = new TextView(this);
		title.setText(geo.getTitle());
		title.setTextColor(Color.WHITE);
		title.setShadowLayer(3, 1, 1, Color.BLACK);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setMaxLines(2);
		marker.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		marker.setLayoutParams(new FrameLayout.LayoutParams(markerWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		marker.setTag(geo.getIndex());
		marker.setOnClickListener(openDetails);
		marker.setVisibility(View.GONE);
		return marker;
	}

	@Override
	public void onHeadingWithLocationsChanged(List<AREAGeoLocation> visible) {
		for (View marker : markers.values()) {
			marker.setVisibility(View.GONE);
		}
		// the projection square is centred on the overlay
		double offX = (overlay.getWidth() - AREAConstants.kLocationViewSize) / 2;
		double offY = (overlay.getHeight() - AREAConstants.kLocationViewSize) / 2;
		for (AREAGeoLocation geo : visible) {
			View marker = markers.get(geo);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
			params.leftMargin = (int) (offX + geo.getPoint().x - markerWidth / 2);
			params.topMargin = (int) (offY + geo.getPoint().y - marker.getHeight() / 2);
			marker.setLayoutParams(params);
			if (Build.VERSION.SDK_INT > 10) {
				marker.setRotation((float) geo.getRotation());
			}
			marker.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHeadingAndPitchChanged(double pitch, double heading) {
	}

	@Override
	public void onAccuracyChanged(int accuracy) {
	}
}
