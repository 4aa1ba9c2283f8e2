/*
 * Backs the map style dialog's expandable list: each group is a MapStyle and each child is one of
 * its overlays. Both are read from MapStyles.get(context) on every call rather than stored. One
 * map tile is computed in the constructor from the given position and zoom, and each row previews
 * that tile in its style, or in its style and overlay, through CachingManager. Rows mark an
 * activated style or overlay with a background colour, so changes made elsewhere show after
 * notifyDataSetChanged.
 */
package de.selnora.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.R;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.map.TileData;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyleOverlay;
import de.selnora.android.mapstyle.MapStyles;
import de.selnora.android.util.MapUtils;

/**
 * Adapter for MapStyleDialog
 * 
 * 
 */
public class MapStyleListAdapter extends BaseExpandableListAdapter {

    /**
     * Tile shared by all preview images; it is set only in the constructor.
     */
    private TileData mTile;
    private Context mContext;

    /**
     * Instantiates a new map style list adapter.
     * 
     * @param latlng the latlng
     * @param zoom the zoom
     * @param ctx the ctx
     */
    public MapStyleListAdapter(LatLng latlng, double zoom, Context ctx) {
        mContext = ctx;
        // Zoom is rounded to the nearest whole level before the tile lookup, e.g. 12.6 gives 13
        // and 12.4 gives 12.
        mTile = MapUtils.getTileFromLatLng(latlng.getLatitude(), latlng.getLongitude(), (int) Math.round(zoom));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        // Counts come straight from MapStyles, so group and child numbers follow whatever style
        // list it holds at the moment of the call.
        return MapStyles.get(mContext).getStyles().size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return MapStyles.get(mContext).getStyles().get(groupPosition).getOverlays().size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public MapStyle getGroup(int groupPosition) {
        return MapStyles.get(mContext).getStyles().get(groupPosition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public MapStyleOverlay getChild(int groupPosition, int childPosition) {
        return MapStyles.get(mContext).getStyles().get(groupPosition).getOverlays().get(childPosition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // All groups and children report id 0; with hasStableIds returning false, the list cannot
        // use ids to tell rows apart.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        // New rows are inflated and their views cached in a GroupViewHolder tag. Recycled rows
        // reuse that tag, so every field below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mapstyle_item_group, parent, false);
            holder = new GroupViewHolder();
            holder.mImgStaticMap = (ImageView) convertView.findViewById(R.id.imgMapStyleStaticMap);
            holder.mImgToggle = (ImageView) convertView.findViewById(R.id.imgMapStyleToggle);
            holder.mStyleName = (TextView) convertView.findViewById(R.id.txtMapStyleName);
            holder.mViewStaticMapBg = convertView.findViewById(R.id.vMapStyleImgStaticBg);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        MapStyle currentStyle = MapStyles.get(mContext).getStyles().get(groupPosition);
        holder.mStyleName.setText(currentStyle.getLabel());
        // The toggle image follows isExpanded and is hidden for styles without overlays, since
        // such a group has no children to show.
        holder.mImgToggle.setImageResource(isExpanded ? R.drawable.mapstyle_collapse : R.drawable.mapstyle_expand);
        holder.mImgToggle.setVisibility(currentStyle.getOverlays().size() > 0 ? View.VISIBLE : View.GONE);
        // Both the selected and the unselected colour are set, so a recycled row never keeps a
        // stale highlight.
        holder.mViewStaticMapBg.setBackgroundResource(currentStyle.isActivated() ? R.color.mapStyle_static_bg_selected
                : R.color.mapStyle_static_bg_unselected);

        // Loads the preview of mTile, drawn in this group's style, into the row's image through
        // CachingManager.
        CachingManager.getInstance(mContext).setImgForView(holder.mImgStaticMap,
                MapUtils.getTileUrl(mTile, mContext, MapStyles.get(mContext).getStyles().get(groupPosition)),
                CachingTypes.Image, false, false, null);

        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mapstyle_item_child, parent, false);
            holder = new ItemViewHolder();
            holder.mImgStaticMap = (ImageView) convertView.findViewById(R.id.imgMapStyleStaticMap);
            holder.mStyleName = (TextView) convertView.findViewById(R.id.txtMapStyleName);
            holder.mViewStaticMapBg = convertView.findViewById(R.id.vMapStyleImgStaticBg);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Uses the same tile as the groups, but the URL is built from the style together with the
        // child's overlay.
        MapStyle currentStyle = MapStyles.get(mContext).getStyles().get(groupPosition);
        holder.mStyleName.setText(currentStyle.getOverlays().get(childPosition).getLabel());
        // The highlight comes from the overlay's own activated flag, which the dialog toggles on a
        // child click.
        holder.mViewStaticMapBg.setBackgroundResource(currentStyle.getOverlays().get(childPosition).isActivated() ? R.color.mapStyle_static_bg_selected
                : R.color.mapStyle_static_bg_unselected);

        CachingManager.getInstance(mContext).setImgForView(
                holder.mImgStaticMap,
                MapUtils.getTileUrl(mTile, mContext, MapStyles.get(mContext).getStyles().get(groupPosition),
                        MapStyles.get(mContext).getStyles().get(groupPosition).getOverlays().get(childPosition)),
                CachingTypes.Image, false, false, null);

        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true keeps child rows enabled, so the list passes their clicks on to the
        // dialog's child click listener.
        return true;
    }

    /**
     * Caching wrapper class for each group
     */
    private class GroupViewHolder {
        ImageView mImgStaticMap;
        ImageView mImgToggle;
        TextView mStyleName;
        View mViewStaticMapBg;
    }

    /**
     * Views of an overlay row; unlike a group row, it has no toggle image.
     */
    private class ItemViewHolder {
        ImageView mImgStaticMap;
        TextView mStyleName;
        View mViewStaticMapBg;
    }

}
