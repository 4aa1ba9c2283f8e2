/*
 * Shows a dialog that lists map styles as expandable groups, with each style's overlays as
 * children, built on MapStyleListAdapter and the shared MapStyles object. The zoom and LatLng read
 * from the arguments in onCreate feed the adapter, which previews each style at that place. Group
 * clicks toggle a style and child clicks toggle an overlay. Expanding one group collapses the
 * group expanded before it, so only the newest stays open. The positive button saves the styles
 * through MapStyles, and every dismissal calls MapStyles.reset().
 */
package de.selnora.android.activity.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.R;
import de.selnora.android.adapters.MapStyleListAdapter;
import de.selnora.android.mapstyle.MapStyles;

public class MapstyleDialogFragment extends DialogFragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, DialogInterface.OnClickListener,
        ExpandableListView.OnGroupExpandListener {

    /**
     * Argument keys under which the caller passes the LatLng and zoom; onCreate reads them back.
     */
    public static final String KEY_LATLNG = "key_latlng";
    public static final String KEY_ZOOM = "key_zoom";

    private double mZoom;
    private LatLng mLatLng;

    /**
     * Group last reported to onGroupExpand; -1 means none has been expanded yet, and onGroupExpand
     * then skips collapsing.
     */
    private int mLastExpandendPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDouble returns 0.0 when KEY_ZOOM is absent; with no arguments at all, both fields
        // keep their defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mZoom = arguments.getDouble(KEY_ZOOM);
            mLatLng = (LatLng) arguments.getParcelable(KEY_LATLNG);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @SuppressLint("NewApi")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_mapstyle, null);
        ExpandableListView exlist = (ExpandableListView) view.findViewById(R.id.exListMapStyle);
        exlist.setAdapter(new MapStyleListAdapter(mLatLng, mZoom, getActivity()));
        // With the default indicator removed, the toggle image that the adapter sets on each group
        // row is the only expand cue.
        exlist.setGroupIndicator(null);
        exlist.setOnGroupClickListener(this);
        exlist.setOnChildClickListener(this);
        // The expand listener is set before expandGroup, so opening the active style's group runs
        // onGroupExpand and records that index. Because mLastExpandendPosition is still -1 at that
        // point, getDialog() is not consulted while the dialog is still being built.
        exlist.setOnGroupExpandListener(this);
        exlist.expandGroup(MapStyles.get(getActivity()).getActivateIndex());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Passing this routes the positive button to onClick below. Android dismisses the dialog
        // after the click, so saving happens before onDismiss resets MapStyles.
        builder.setPositiveButton(R.string.mapStyle_action_finish, this);
        return builder.create();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView,
     * android.view.View, int, long)
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        MapStyles.get(getActivity()).toggleStyle(groupPosition);
        // Returning false lets the list still expand or collapse the group after the style is
        // toggled.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView.OnGroupExpandListener#onGroupExpand(int)
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        int preGroupPosition = mLastExpandendPosition;
        // Example: group 0 is open and the user expands group 2, so group 0 is collapsed and 2 is
        // recorded. Expanding the group that is already recorded collapses nothing.
        if (preGroupPosition != -1 && groupPosition != preGroupPosition) {
            ExpandableListView exList = (ExpandableListView) getDialog().findViewById(R.id.exListMapStyle);
            exList.collapseGroup(preGroupPosition);
        }
        // Update last expanded groupPosition
        mLastExpandendPosition = groupPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView,
     * android.view.View, int, int, long)
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // After the toggle, the adapter is told its data changed, so child rows redraw their
        // selected backgrounds from the new overlay state.
        MapStyles.get(getActivity()).toggleOverlay(groupPosition, childPosition);
        ((BaseExpandableListAdapter) parent.getExpandableListAdapter()).notifyDataSetChanged();
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves; the builder defines no other button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            MapStyles.get(getActivity()).saveMapStyle();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including after a save, and resets MapStyles before the
        // fragment's own dismiss handling.
        MapStyles.reset();
        super.onDismiss(dialog);
    }

}
