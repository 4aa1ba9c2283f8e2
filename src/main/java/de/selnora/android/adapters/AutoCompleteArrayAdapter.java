/*
 * Renders autocomplete suggestions into rows of the layout given to the constructor, each row
 * showing a term and a count. Rows are recycled through a ViewHolder kept in the view tag.
 * Geocoding results, whose type equals SearchType.geo.type(), get a blue term and no count.
 */
package de.selnora.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.autocomplete.SearchResult;
import de.selnora.android.autocomplete.SearchType;
import de.selnora.android.util.Utils;

import java.util.List;

/**
 * Adapter to show autocomplete views and autocomplete results
 * 
 * 
 */
public class AutoCompleteArrayAdapter extends ArrayAdapter<SearchResult> {

    /**
     * Used in getView for inflating rows and resolving colours.
     */
    private Context mContext;
    private int layoutID;

    /**
     * 
     * @param context
     * @param layoutId
     * @param objects
     */
    public AutoCompleteArrayAdapter(Context context, int layoutId, List<SearchResult> objects) {
        super(context, layoutId, objects);
        mContext = context;
        layoutID = layoutId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a null convertView inflates the layout and looks up the two TextViews; recycled
        // rows take the holder saved in their tag.
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            convertView = LayoutInflater.from(mContext).inflate(layoutID, parent, false);
            // Setup tag
            viewHolder = new ViewHolder();
            viewHolder.txtSearchTerm = Utils.findAndCastView(convertView, TextView.class, R.id.txtAutoCompleteTerm);
            viewHolder.txtCount = Utils.findAndCastView(convertView, TextView.class, R.id.txtAutoCompleteCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both the colour and the count are set in each branch because rows are recycled. A row
        // that last showed a geo result would otherwise keep its blue text or its blank count.
        SearchResult result = getItem(position);

        // Set color for geocoding
        if (result.getType().equals(SearchType.geo.type())) {
            viewHolder.txtSearchTerm.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            viewHolder.txtSearchTerm.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }
        viewHolder.txtSearchTerm.setText(result.getTerm());

        if (!result.getType().equals(SearchType.geo.type())) {
            viewHolder.txtCount.setText(String.valueOf(result.getCount()));
        } else {
            viewHolder.txtCount.setText("");
        }

        return convertView;
    }

    /**
     * View wrapper class for autocomplete list
     */
    private static class ViewHolder {
        TextView txtSearchTerm;
        TextView txtCount;
    }

}
