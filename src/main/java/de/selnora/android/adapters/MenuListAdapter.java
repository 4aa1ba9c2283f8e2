package de.selnora.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.config.NavigationItem;
import de.selnora.android.util.Utils;

import java.util.ArrayList;

/**
 * Adapter for the main navigation menu (ListView) in the Sidebar
 * 
 * 
 */
public class MenuListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NavigationItem> mNavItems;
    private int mLayout;
    /**
     * mIDs[0] is the icon view id and mIDs[1] the label view id inside mLayout. At least two
     * entries are required.
     */
    private int[] mIDs;
    private LayoutInflater mInflater;

    /**
     * 
     * @param context
     * @param navItems
     * @param ids
     * @param layout
     */
    public MenuListAdapter(Context context, ArrayList<NavigationItem> navItems, int[] ids, int layout) {
        mContext = context;
        // A copy is held, so setItems clearing it leaves the caller's list as it is.
        mNavItems = new ArrayList<NavigationItem>(navItems);
        mIDs = ids;
        mLayout = layout;
        mInflater = LayoutInflater.from(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mNavItems.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public NavigationItem getItem(int position) {
        return mNavItems.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the current navigation items
     * 
     * @param navItems The new {@link NavigationItem}s
     * 
     */
    public void setItems(ArrayList<NavigationItem> navItems) {
        // The old copy is cleared before the swap; a copy of navItems is held from here on.
        mNavItems.clear();
        mNavItems = new ArrayList<NavigationItem>(navItems);
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder holder;
        if (row == null) {
            row = mInflater.inflate(mLayout, null);
            holder = new ViewHolder();
            holder.iconView = Utils.checkView(row, ImageView.class, mIDs[0]);
            holder.lableView = Utils.checkView(row, TextView.class, mIDs[1]);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        NavigationItem navItem = getItem(position);

        // setImage
        int drawable = Utils.getResId(navItem.getIcon(), mContext, R.drawable.class);
        // A result above 0 means the icon name resolved. Otherwise the icon is hidden, which also
        // resets visibility on recycled rows.
        if (drawable > 0) {
            holder.iconView.setImageDrawable(mContext.getResources().getDrawable(drawable));
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        holder.lableView.setText(navItem.getLabel());

        return row;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView lableView;
    }
}
