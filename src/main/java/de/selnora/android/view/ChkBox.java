/*
 * A checkbox that stores a group and a child position and, once a listener is set, reports each
 * click with those positions and its checked state.
 */
package de.selnora.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import de.selnora.android.R;
import de.selnora.android.listener.OnChkClickedListener;

public class ChkBox extends CheckBox {

	/**
	 * Both positions stay 0 until their setters run, so they must be set before a click for the
	 * listener to receive the right values.
	 */
	private int groupPosition,
		childPosition;


	/**
	 * Forwards a click with this box's positions
	 * and checked state to the listener
	 */
	private View.OnClickListener checkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// findViewById also matches v itself, so this finds the clicked box only when it
			// carries this id; otherwise chk is null, checked is false, and the listener still
			// gets called with a null box.
			ChkBox chk = (ChkBox)v.findViewById(R.id.themaPageChckBox);
			boolean checked = chk != null ? chk.isChecked() : false;

			if (mListener != null)
				mListener.onGroupClick(groupPosition, childPosition, checked, chk);
		}
	};

	private OnChkClickedListener mListener;

	public ChkBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnChkClickedListener listener) {
		// Installs the internal click handler; a later setOnClickListener call would replace it
		// and stop listener callbacks.
		super.setOnClickListener(checkListener);
		this.mListener = listener;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}

}
