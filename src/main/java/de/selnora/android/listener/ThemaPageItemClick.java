/*
 * Reports a child click by group position, child position and view.
 */
package de.selnora.android.listener;

import android.view.View;

public interface ThemaPageItemClick {
	public void onChildClick(int groupPosition, int childPosition,
							 View view);
}
