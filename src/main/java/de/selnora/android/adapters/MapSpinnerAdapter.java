package de.selnora.android.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.map.MapConfig;
import de.selnora.android.map.RoutingTypes;

/**
 * Spinner over the enabled routing types of the current MapConfig. Each row's icon and text are
 * resources named after the type's icon file name.
 */
public class MapSpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private RoutingTypes availableRoutingTypes = null;

    public MapSpinnerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        TextView tv;
        ImageView img;

        // Dropdown rows keep their default background and padding. Only the closed view in getView
        // changes them.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.spinner_item, parent, false);
            tv = (TextView) row.findViewById(R.id.TextView_item);
            img = (ImageView) row.findViewById(R.id.ImageView_item);
        } else {
            tv = (TextView) row.findViewById(R.id.TextView_item);
            img = (ImageView) row.findViewById(R.id.ImageView_item);
        }

        tv.setText(activity.getText(getTextId(position)));
        img.setImageResource(getDrawableId(position));

        return row;
    }

    /**
     * Retrieves an {@link RoutingTypes} from the currentConfig
     * 
     * @return Returns the availableRoutingTypes
     */
    public RoutingTypes getAvailableRoutingTypes() {
        // The types are cached only once a config exists. Until then each call returns a new,
        // empty RoutingTypes, so a later call can still pick up a config.
        if (availableRoutingTypes == null) {
            MapConfig config = MapConfig.getCurrentConfig();
            if (config == null) {
                return new RoutingTypes();
            } else {
                availableRoutingTypes = config.getRoutingTypes().getEnabledRoutingTypes();
            }
        }
        return availableRoutingTypes;
    }

    /**
     * Retrieves a resource name for the given position id
     * 
     * @param position Id for which to retrieve the resource name
     * @return Resource name for given id
     */
    public String getResName(int position) {
        // The pattern is a regular expression in which '.' matches any character. "bike.png" gives
        // "bike".
        return getAvailableRoutingTypes().get(position).getIcon().replaceAll(".png", "");
    }

    /**
     * Retrieves the corresponding image resource id for the given position
     * 
     * @param position {@link Integer} id for which to retrieve the image resource
     * @return Returns the image resource id for the given id
     */
    public int getDrawableId(int position) {
        // For "bike" this looks up drawable/bike in the app package. getIdentifier returns 0 when
        // no such resource exists.
        String path = "drawable/" + getResName(position);
        int Id = activity.getResources().getIdentifier(path, null, activity.getPackageName());

        // Retrieves a default value if no value in the config is set
        if (Id == 0) {
            Id = R.drawable.r_auto;
        }

        return Id;
    }

    /**
     * Retrieves the corresponding text resource id for the given position
     * 
     * @param position
     * @return
     */
    public int getTextId(int position) {
        String path = "string/" + getResName(position);
        int Id = activity.getResources().getIdentifier(path, null, activity.getPackageName());

        // Retrieves a default value if no value in the config is set
        if (Id == 0) {
            Id = R.string.TODO;
        }

        return Id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return getAvailableRoutingTypes().size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return position;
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

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TextView tv;
        ImageView img;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.spinner_item, parent, false);
            tv = (TextView) row.findViewById(R.id.TextView_item);
            img = (ImageView) row.findViewById(R.id.ImageView_item);
        } else {
            tv = (TextView) row.findViewById(R.id.TextView_item);
            img = (ImageView) row.findViewById(R.id.ImageView_item);
        }

        tv.setText(activity.getText(getTextId(position)));
        img.setImageResource(getDrawableId(position));
        // Styling for the closed spinner view: the background is cleared and a negative top
        // padding pulls the content up.
        row.setBackgroundResource(R.color.empty); // hide background
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // -9 scaled pixels. At scaledDensity 2.0 this is -18 px, rounded to the nearest pixel.
        int pixels = Math.round(-9f * metric.scaledDensity);
        row.setPadding(0, pixels, 0, 0);
        return row;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
