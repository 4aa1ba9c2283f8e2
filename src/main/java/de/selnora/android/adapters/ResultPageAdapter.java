/*
 * Backs a list of result pins, one row per PinData, showing title, category, city, distance, an
 * optional price and event time, plus pin and thumbnail images set through CachingManager. The
 * adapter holds its own PinDatas built from a copy of the caller's pin list. updateDatas, remove
 * and insert edit that list and then call notifyDataSetChanged so the view redraws. getView
 * recycles rows through a ViewHolder kept in the view tag. setValues fills every field on each
 * bind and resets visibility and background, so a recycled row never shows the previous pin's
 * state.
 */
package de.selnora.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.merkliste.MerklistManager;
import de.selnora.android.util.Utils;

import java.util.ArrayList;

public class ResultPageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and also handed out by getItems; changes made through it show only after
     * notifyDataSetChanged.
     */
    public PinDatas mPinDatas;

    public ResultPageAdapter(Context context, PinDatas pinDatas) {
        this.context = context;
        // Copies the pin list into a new ArrayList, so later insert and remove calls edit the
        // adapter's list and not the caller's; count and page count are carried over as given.
        this.mPinDatas = new PinDatas(pinDatas.getCount(), pinDatas.getPageCount(),
                new ArrayList<PinData>(pinDatas.getPinDatas()));
    }

    @Override
    public int getCount() {
        if (mPinDatas != null) {
            return mPinDatas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mPinDatas != null) {
            return mPinDatas.getPinDatas().get(position);
        }
        return null;
    }

    public PinDatas getItems() {
        return mPinDatas;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    /**
     * With removeDatas true the rows are cleared first, so the new items replace the old ones;
     * with false they are appended, as when loading another page. Example: 20 rows plus items
     * holding 20 more with removeDatas false gives 40 rows, while count and page count are taken
     * from items alone. A null items with removeDatas true just empties the list.
     */
    public void updateDatas(PinDatas items, boolean removeDatas) {
        if (removeDatas) {
            mPinDatas.clear();
        }
        if (items != null) {
            mPinDatas.getPinDatas().addAll(items.getPinDatas());
            mPinDatas.setCount(items.getCount());
            mPinDatas.setPageCount(items.getPageCount());
        }
        this.notifyDataSetChanged();
    }

    public void remove(Object obj) {
        mPinDatas.getPinDatas().remove(obj);
        this.notifyDataSetChanged();
    }

    /**
     * Index overload: resolves to List.remove(int) and drops the row at that position, while the
     * Object overload removes by equality.
     */
    public void remove(int position) {
        mPinDatas.getPinDatas().remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and the current row count, as List.add(int, E) requires.
     */
    public void insert(PinData data, int position) {
        mPinDatas.getPinDatas().add(position, data);
        this.notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("static-access")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.result_page_item, null);

            holder.imgTitle = Utils.checkView(convertView, ImageView.class, R.id.imgResultpageItemTitle);
            holder.imgPin = Utils.checkView(convertView, ImageView.class, R.id.imgResultpageItemPin);

            holder.txtResultPageItemTitle = Utils.checkView(convertView, TextView.class, R.id.txtResultpageItemTitle);
            holder.txtResultPageItemCategory = Utils.checkView(convertView, TextView.class, R.id.txtResultpageItemCategory);
            holder.txtResultPageItemDistance = Utils.checkView(convertView, TextView.class, R.id.txtResultpageItemDistance);

            holder.txtResultPageItemCity = Utils.checkView(convertView, TextView.class, R.id.txtResultpageItemCity);
            holder.txtResultPageItemPreisAb = Utils.checkView(convertView, TextView.class, R.id.txtResultpageItemPreisAb);
            holder.txtResultPageItemDateTime = Utils.checkView(convertView, TextView.class, R.id.txtResultPageItemDateTime);


            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Selected pins get a solid highlight colour and the rest get the gradient drawable; both
        // branches set the background so a recycled row does not keep the last pin's highlight.
        PinData data = mPinDatas.getPinDatas().get(position);
        if (data.isSelected()) {
            convertView.setBackgroundColor(convertView.getResources().getColor(
                    R.color.merklist_selected_background));
        }
        else {
            convertView.setBackgroundResource(R.drawable.drawable_resultpage_item_gradient);
        }

        setValues(holder, data);
        return convertView;
    }

    @SuppressWarnings("static-access")
    private void setValues(ViewHolder holder, PinData data) {

        // Each field is set only when its holder entry is non-null, so a layout that lacks a view
        // simply skips it.
        if (holder.imgPin != null) {
            CachingManager.getInstance(context).setImgForView(holder.imgPin, data.getCategoryImage(),
                    CachingTypes.Pin, MerklistManager.getInstance(context).showMerklist(),
                    false, data.getMainCategory());
        }

        if (holder.imgTitle != null) {
            CachingManager.getInstance(context).setImgForView(holder.imgTitle, data.getThumbUrl(context),
                    CachingTypes.Image, MerklistManager.getInstance(context).showMerklist(),
                    false, null);
        }
        if (holder.txtResultPageItemTitle != null) {
            holder.txtResultPageItemTitle.setText(data.getTitle());
        }
        if (holder.txtResultPageItemCategory != null) {
            holder.txtResultPageItemCategory.setText(data.getCategory());
        }

        if (holder.txtResultPageItemCity != null) {
            // isEmpty also treats the text "null" as empty, so a city sent as "NULL" is shown
            // blank.
            holder.txtResultPageItemCity.setText(!isEmpty(data.getCity()) ? data.getCity() : "");
        }
        if (holder.txtResultPageItemDistance != null) {
            holder.txtResultPageItemDistance.setText(Utils.formatDistance(data.getDistance(), context,
                    data.getLatitude(), data.getLongitude()));
        }
        // A price of 0 hides the price line with GONE, and any other value shows it formatted into
        // resultPage_item_price. Both branches set visibility because the row view may be
        // recycled.
        if (holder.txtResultPageItemPreisAb != null && data.getPrice() != 0) {
            holder.txtResultPageItemPreisAb.setVisibility(View.VISIBLE);
            holder.txtResultPageItemPreisAb.setText(context.getString(R.string.resultPage_item_price,
                    Utils.formatDouble(data.getPrice())));
        }
        else if (holder.txtResultPageItemPreisAb != null) {
            holder.txtResultPageItemPreisAb.setVisibility(View.GONE);
        }
        // getPinDataEventData() is read for every row whose layout has the date view, so it must
        // return an object; only valid event data makes the line visible.
        if (holder.txtResultPageItemDateTime != null && data.getPinDataEventData().isValid()) {
            holder.txtResultPageItemDateTime.setVisibility(View.VISIBLE);
            holder.txtResultPageItemDateTime.setText(data.getPinDataEventData().toString());
        }
        else if (holder.txtResultPageItemDateTime != null) {
            holder.txtResultPageItemDateTime.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for null, for an empty string, or for "null" in any letter case; for example,
     * "Null" lowercases to "null" and counts as empty.
     */
    private boolean isEmpty(String val) {
        if (!TextUtils.isEmpty(val)) {
            return val.toLowerCase().equals("null");
        }
        return true;
    }

    /**
     * Holds each row's view lookups, done once at inflation and reused on every later bind of that
     * row.
     */
    @SuppressWarnings("unused")
    private static class ViewHolder {
        private ImageView imgTitle;
        private ImageView imgPin;
        private TextView txtResultPageItemTitle;
        private TextView txtResultPageItemCategory;
        private TextView txtResultPageItemDistance;
        private TextView txtResultPageItemCity;
        private TextView txtResultPageItemPreisAb;
        private TextView txtResultPageItemDateTime;
    }
}
