/*
 * Drives an expandable list of theme filters: each MapFilter is a group row with a checkbox, icon
 * and label, and its MapFilterItem entries are the child rows. Counts and getGroup/getChild read
 * groupItems, but the group and child views take their data from the MapFilterManager instance for
 * the default locale, so both must hold the same filters in the same order. Group checkboxes carry
 * their group position and the shared OnChkClickedListener, so a tap reports which group changed.
 * Views are recycled through holders kept in the view tag, and updateItemsNotify swaps in a copied
 * list and redraws.
 */
package de.selnora.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import de.selnora.android.MapFilterManager;
import de.selnora.android.R;
import de.selnora.android.listener.OnChkClickedListener;
import de.selnora.android.map.themafilter.MapFilter;
import de.selnora.android.map.themafilter.MapFilterItem;
import de.selnora.android.util.Utils;
import de.selnora.android.view.ChkBox;

import java.util.ArrayList;
import java.util.Locale;

public class ThemaPageAdapter extends BaseExpandableListAdapter {

    private ArrayList<MapFilter> groupItems;
    private Context context;
    private OnChkClickedListener mListener;

    public ThemaPageAdapter(ArrayList<MapFilter> items, OnChkClickedListener listener, Context context) {
        // Keeps the caller's list itself, not a copy, so the caller's later changes to it appear
        // after the next notifyDataSetChanged.
        this.groupItems = items;
        this.context = context;
        this.mListener = listener;
    }

    @Override
    public MapFilterItem getChild(int groupPosition, int childPosition) {
        if (groupItems != null) {
            return groupItems.get(groupPosition).getItems().get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children and groups report id 0; hasStableIds returns false, so the list does not
        // depend on these ids.
        return 0;
    }

    /**
     * Copies items, so later changes to the caller's list no longer reach the adapter until the
     * next call.
     */
    public void updateItemsNotify(ArrayList<MapFilter> items) {
        groupItems = new ArrayList<MapFilter>(items);
        this.notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {

        final ItemHolder itemHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.thema_page_item_child, null);
            itemHolder = new ItemHolder();
            itemHolder.txtViewLabel = Utils.checkView(convertView, CheckedTextView.class, R.id.themaPageTxtLabel);
            itemHolder.chkBox = Utils.checkView(convertView, CheckBox.class, R.id.themaPageChckBox);
            itemHolder.imgViewIcon = Utils.checkView(convertView, ImageView.class, R.id.themaPageIcon);
            convertView.setTag(itemHolder);
        }
        else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Data comes from MapFilterManager, not groupItems, so groupPosition must point at the
        // same filter in both.
        MapFilter group = MapFilterManager.getInstance(context, Locale.getDefault()).getMapFilter(groupPosition);
        MapFilterItem item = group.getItem(childPosition);
        // Title entries act as section headers, with the checkbox and icon hidden and a gray
        // background. Other entries restore visibility and a transparent background, since a
        // recycled view may have been a title row.
        if (item.isTitle()) {
            itemHolder.chkBox.setVisibility(View.GONE);
            itemHolder.imgViewIcon.setVisibility(View.GONE);
            itemHolder.txtViewLabel.setText(item.getLabel());
            convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));
        }
        else {
            itemHolder.chkBox.setVisibility(View.VISIBLE);
            itemHolder.imgViewIcon.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            itemHolder.chkBox.setChecked(item.isChecked());
            itemHolder.imgViewIcon.setImageDrawable(item.getIcon());
            itemHolder.txtViewLabel.setText(item.getLabel());
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupItems != null) {
            return groupItems.get(groupPosition).getItems().size();
        }
        return 0;

    }

    @Override
    public MapFilter getGroup(int groupPosition) {
        if (groupItems != null) {
            return groupItems.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (groupItems != null) {
            return groupItems.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.thema_page_item_group, null);

            groupHolder = new GroupHolder();
            groupHolder.txtViewLabel = Utils.checkView(convertView, CheckedTextView.class, R.id.themaPageTxtLabel);
            groupHolder.chkBox = Utils.checkView(convertView, ChkBox.class, R.id.themaPageChckBox);
            groupHolder.imgViewIcon = Utils.checkView(convertView, ImageView.class, R.id.themaPageIcon);
            convertView.setTag(groupHolder);
        }
        else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        MapFilter group = MapFilterManager.getInstance(context, Locale.getDefault()).getMapFilter(groupPosition);
        groupHolder.chkBox.setChecked(group.isChecked());
        // Position and listener are set on every bind, because a recycled ChkBox would otherwise
        // report the group it was last drawn for.
        groupHolder.chkBox.setGroupPosition(groupPosition);
        // -1 marks the group box itself rather than a child entry
        groupHolder.chkBox.setChildPosition(-1);
        groupHolder.chkBox.setListener(mListener);
        groupHolder.imgViewIcon.setImageDrawable(group.getIcon());
        groupHolder.txtViewLabel.setText(group.getLabel());

        // The label's checked state follows whether the group is expanded, so a check-mark style
        // drawable on it can show the group as open or closed.
        groupHolder.txtViewLabel.setChecked(isExpanded);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returning true lets the ExpandableListView treat child rows as clickable and selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ItemHolder {
        private CheckedTextView txtViewLabel;
        private CheckBox chkBox;
        private ImageView imgViewIcon;
    }

    /**
     * Uses the custom ChkBox, which, unlike the plain CheckBox in ItemHolder, takes group and
     * child positions and a listener.
     */
    private static class GroupHolder {
        private CheckedTextView txtViewLabel;
        private ChkBox chkBox;
        private ImageView imgViewIcon;
    }
}
