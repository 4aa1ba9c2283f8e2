/*
 * Builds the offline map download panel by inflating a layout and wiring its three buttons, zoom
 * seek bar and pause check box to listeners the caller supplies. The four-argument constructor
 * finds the child views, applies stored defaults and then adds the inflated tree, and
 * setInformations later fills in the texts and the seek bar position. The panel consumes every
 * touch, so gestures don't reach what lies beneath it.
 */
package de.selnora.android.offlinemaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.selnora.android.MapDefaults;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;

public class MapDownloadView extends FrameLayout{

	private Button btnDownload, btnCancel, btnClearCache;
	private CheckBox checkBox;
	
	private Context mContext;
	
	private View.OnClickListener mClickListener;
	private SeekBar.OnSeekBarChangeListener mSeekBarListener;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChanged;
	
	private SeekBar bar;
	private TextView txtDescription, txtCache;
	
	private View inflatedView;

	
	/**
	 * Creates no child views, so calling setInformations on a panel built this way would fail.
	 */
	public MapDownloadView(Context ctx){
		super(ctx);
	}
	
	public MapDownloadView(Context ctx, View.OnClickListener buttonClickListener, SeekBar.OnSeekBarChangeListener seekbarListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		super(ctx);
		mContext = ctx;
		
		mClickListener = buttonClickListener;
		mSeekBarListener = seekbarListener;
		mOnCheckedChanged = checkedChangeListener;
		
		// Inflated without a parent, so the layout root gets none of its XML layout parameters,
		// and addView below supplies default ones.
		inflatedView = LayoutInflater.from(mContext).inflate(R.layout.map_download, null);

		setViews();
		setDefaults();
		addView(inflatedView);
	}
	
	private void setViews(){
		if(inflatedView!=null){
			btnCancel = (Button) inflatedView.findViewById(R.id.btnCancelMapDownload);
			btnDownload = (Button) inflatedView.findViewById(R.id.btnFinishMapDownload);
			btnClearCache = (Button) inflatedView.findViewById(R.id.btnDeleteCacheMapDownload);
			bar = (SeekBar) inflatedView.findViewById(R.id.seekBarZoom);
			txtDescription = (TextView) inflatedView.findViewById(R.id.txtMapDownloadDescription);
			txtCache = (TextView) inflatedView.findViewById(R.id.txtMapDownloadCache);
			checkBox = (CheckBox) inflatedView.findViewById(R.id.checkBPauseDownload);
		}
	}
	
	/**
	 * The seek bar maximum comes from the configured download max zoom, and the check box starts
	 * from the saved Wi-Fi pause setting. Both are set before the listeners are attached, so these
	 * initial values don't reach the caller's callbacks.
	 */
	private void setDefaults(){
		
		if(bar!=null){
			bar.setMax((int)MapDefaults.getInstance(mContext).getMapDownloadMaxZoom());
			bar.setOnSeekBarChangeListener(mSeekBarListener);
		}
		if(checkBox!=null){
			checkBox.setChecked(SharedSettings.getInstance(mContext).getMapDownloadWifiPause());
			checkBox.setOnCheckedChangeListener(mOnCheckedChanged);
		}
		
		// One listener serves all three buttons, so it must tell them apart by view, and none is
		// wired unless all three were found.
		if(btnCancel!=null && btnDownload!=null && btnClearCache!=null){
			btnDownload.setOnClickListener(mClickListener);
			btnCancel.setOnClickListener(mClickListener);
			btnClearCache.setOnClickListener(mClickListener);
		}
	}
	
	/**
	 *this view is displayed, so we do not want to touch the map
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	//methode to set the temporary informations (like cache, files number etc.)
	public void setInformations(int count, int minZoom, int maxZoom, double srcSize, int selectedZoom, double cacheSize){
		// The description is formatted from count, min and max zoom and source size, while the
		// cache size is passed already as text, so 12.5 shows as "12.5".
		txtDescription.setText(getResources().getString(R.string.mapDownload_descriptionTextSelection, count, minZoom, maxZoom, srcSize));
		bar.setProgress(selectedZoom);
		txtCache.setText(getResources().getString(R.string.mapDownload_descriptionTextCache, String.valueOf(cacheSize)));
	}
}
