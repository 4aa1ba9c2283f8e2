/*
 * Shows geocoder results as list rows, each with the result's formatted text and a marker image
 * that passes clicks to one shared listener. Rows are inflated once and then recycled through a
 * ViewHolder kept in the view tag. ClearAndSetList swaps in a copied list and redraws.
 */
package de.selnora.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.geocoder.GeoCoderResult;

import java.util.ArrayList;
import java.util.List;

public class PlaceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<GeoCoderResult> mContent;
	private View.OnClickListener mListener;

	/**
	 * Keeps a copy of the caller's list, so ClearAndSetList clearing it leaves the caller's list as
	 * it is.
	 */
	public PlaceListAdapter(Context context, List<GeoCoderResult> data,
			View.OnClickListener listener) {
		mInflater = LayoutInflater.from(context);
		mContent = new ArrayList<GeoCoderResult>(data);
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public GeoCoderResult getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.place_search_list_item,
					null);
			holder = new ViewHolder();

			holder.Featurename = (TextView) convertView
					.findViewById(R.id.txtPlaceSearchListItem);
			holder.btnShowOnMap = (ImageView) convertView
					.findViewById(R.id.btnImgMarker);

			// The listener is attached only when a row is first inflated; recycled rows keep it,
			// since the same listener serves every row.
			holder.btnShowOnMap.setOnClickListener(mListener);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.Featurename.setText(mContent.get(position).getFormattedString());

		return convertView;
	}

	static class ViewHolder {
		TextView Featurename;
		ImageView btnShowOnMap;

	}

	/**
	 * Replaces the rows with a copy of result, so the caller's list stays separate, then tells the
	 * list view to redraw.
	 */
	public void ClearAndSetList(List<GeoCoderResult> result) {
		mContent.clear();
		mContent = new ArrayList<GeoCoderResult>(
				result);
		this.notifyDataSetChanged();
	}
}
