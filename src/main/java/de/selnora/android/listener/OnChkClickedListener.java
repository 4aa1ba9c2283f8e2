package de.selnora.android.listener;

import android.widget.CompoundButton;

/**
 * Listener für das zentrale Rückmelden von Checkbox-Events
 *
 */

public interface OnChkClickedListener {
    /**
     * Reports a checkbox event in a grouped list by group and child position.
     */
    void onGroupClick(int groupPosition, int childPosition,
                      boolean clicked, CompoundButton buttonView);
}
