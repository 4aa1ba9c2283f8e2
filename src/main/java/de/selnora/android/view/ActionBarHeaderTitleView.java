/*
 * Inflates an action bar header layout into this RelativeLayout and supplies action bar layout
 * params whose gravity depends on which constructor built the view.
 */
package de.selnora.android.view;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.selnora.android.R;

public class ActionBarHeaderTitleView extends RelativeLayout {

	/**
	 * Gravity used by getParams: the title constructor sets centre and the layout constructor sets
	 * right, while the XML-style constructor leaves it at 0.
	 */
	private int mGravity;

	public ActionBarHeaderTitleView(Context context, String title) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.actionbar_header, this, true);
		((TextView) this.findViewById(R.id.txtActionBarTitle)).setText(title);
		mGravity = Gravity.CENTER;
	}

	public ActionBarHeaderTitleView(Context context, int layout) {
		super(context);
		LayoutInflater.from(context).inflate(layout, this, true);
		mGravity = Gravity.RIGHT;
	}

	public ActionBarHeaderTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Wraps the width, fills the bar's height and applies mGravity; a new params object is built
	 * on each call.
	 */
	public ActionBar.LayoutParams getParams() {
		return new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, mGravity);

	}
}
