/*
 * Shows one route's summary table: length, duration, heights, an elevation profile image and a
 * button to the step-by-step description. Only the Activity constructor inflates
 * routing_description_item; the views are then filled from the list RoutingUtils.getInformations
 * returns. setDataForOverview uses the totals of entry 0, while setData with isOverviewSet shows
 * the title, length and duration of the given entry and wires the button to it. Rows without a
 * value are set to GONE, and no code here makes them visible again.
 */
package de.selnora.android.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.selnora.android.R;
import de.selnora.android.activity.RoutingWayDescriptionActivity;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.util.RoutingUtils;

import java.text.DecimalFormat;
import java.util.List;

public class RouteDescriptionTableView extends LinearLayout {

	private LinearLayout layout;
	private TextView length, duration, minHeight, maxHeight, differenceHeight, routeDescriptionHeader;
	private ImageView elevationProfile;
	private Button btnWayDescription;
	private View infaltedView;
	private Activity mActivity;
	/**
	 * Entry index sent with the way-description intent; it is set when the button is wired.
	 */
	private int mIndexCurrent;

	public RouteDescriptionTableView(Context ctx) {
		super(ctx);
	}

	public RouteDescriptionTableView(Activity activity) {
		super(activity);
		mActivity = activity;

		layout = new LinearLayout(activity);
		setupView(activity, layout);
		this.setPadding(10, 10, 10, 10);
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void setupView(Context context, final ViewGroup parent) {

		// Setup the route description view here
		// Also see R.layout.routing_description_item for currently available Views

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a parent attaches the layout to it and returns that parent, so
		// findViewById on infaltedView searches the inner LinearLayout.
		infaltedView = layoutInflater.inflate(R.layout.routing_description_item, parent);

		length = (TextView) infaltedView.findViewById(R.id.txtRouteLength);
		duration = (TextView) infaltedView.findViewById(R.id.txtRouteDuration);
		minHeight = (TextView) infaltedView.findViewById(R.id.txtRouteMinHeight);
		maxHeight = (TextView) infaltedView.findViewById(R.id.txtRouteMaxHeight);
		differenceHeight = (TextView) infaltedView.findViewById(R.id.txtRouteDifHeight);
		elevationProfile = (ImageView) infaltedView.findViewById(R.id.imgRouteElevationProfile);
		routeDescriptionHeader = ((TextView) infaltedView.findViewById(R.id.txtRouteDescriptionHeader));
		btnWayDescription = (Button) infaltedView.findViewById(R.id.btnShowWayDescription);
	}

	public void setData(RoutingRoute route, int index, boolean isOverviewSet) {
		setTableData(route, index, isOverviewSet);
	}



	/**
	 * 
	 * @param route
	 */
	public void setDataForOverview(RoutingRoute route) {
		List<RouteInformations> list = RoutingUtils.getInformations(route);
		
		routeDescriptionHeader.setText(R.string.route_description_routeDescriptionHeader);
		
		// Totals come from entry 0 here; setTableData then runs with false, so it leaves the
		// header, length and duration alone and hides the button.
		roundStringNumber(list.get(0).getLengthGesamt(), length, infaltedView.findViewById(R.id.trRouteLength));
		calculateStringTime(list.get(0).getDurationGesamt(), duration, infaltedView.findViewById(R.id.trRouteDuration));
		setTableData(route, 0, false);
	}

	/**
	 * 
	 * @param route
	 * @param index
	 * @param isOverviewSet
	 */
	protected void setTableData(RoutingRoute route, int index, boolean isOverviewSet) {


		//round length to x.xx K + format duration 

		List<RouteInformations> list = RoutingUtils.getInformations(route);

		
		if(isOverviewSet) {
			if(!isEmpty(list.get(index).getTitle())) {
				routeDescriptionHeader.setText(list.get(index).getTitle());
			}
			else {
				routeDescriptionHeader.setText(R.string.route_description_routeDescriptionHeader);
			}
			
			roundStringNumber(list.get(index).getLength(), length, infaltedView.findViewById(R.id.trRouteLength));
			calculateStringTime(list.get(index).getDuration(),duration, infaltedView.findViewById(R.id.trRouteDuration));
		}
		
		// The button works only for overview entries that have steps; otherwise it is hidden and
		// mIndexCurrent keeps its earlier value.
		if(list.get(index).getSteps() != null && isOverviewSet) {
			btnWayDescription.setOnClickListener(mClickListener);
			mIndexCurrent = index;
		}
		else {
			infaltedView.findViewById(R.id.btnShowWayDescription).setVisibility(View.GONE);
		}

		if(list.get(index).getMinHeight() != null) {
			// Height rows show the value with a metre suffix; a null value hides the row.
			minHeight.setText(list.get(index).getMinHeight() + " m");
		}
		else {
			infaltedView.findViewById(R.id.trRouteMinHeight).setVisibility(View.GONE);
		}

		if(list.get(index).getMaxHeight() != null) {
			maxHeight.setText(list.get(index).getMaxHeight() + " m");
		}
		else {
			infaltedView.findViewById(R.id.trRouteMaxHeight).setVisibility(View.GONE);
		}

		if(list.get(index).getDiffHeight() != null) {
			differenceHeight.setText(list.get(index).getDiffHeight() + " m");
		}
		else {
			infaltedView.findViewById(R.id.trRouteDifHeight).setVisibility(View.GONE);
		}


		if(list.get(index).getElevationProfileURL() != null) {
			String url = list.get(index).getElevationProfileURL();
			// Adjusting view bounds lets the profile image keep its aspect ratio inside the row.
			elevationProfile.setAdjustViewBounds(true);
			CachingManager.getInstance(mActivity).setImgForView(elevationProfile, url, CachingTypes.Image, false, false, null);
		}
		else {
			infaltedView.findViewById(R.id.imgRouteElevationProfile).setVisibility(View.GONE);
		}
	}

	/**
	 * Formats the length to two decimals with the default locale's separator: "12.3456" becomes
	 * "12.35 km". A null value hides the whole row, and a non-numeric string makes Double.valueOf
	 * throw NumberFormatException.
	 */
	private void roundStringNumber(String length, TextView output, View parentElement) {

		if(length != null) {
			double waylength = Double.valueOf(length);
			DecimalFormat df = new DecimalFormat("0.00");
			String zahl = df.format(waylength);
			output.setText(zahl + " km");	
		}
		else {
			parentElement.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Reads a duration in seconds, drops the fraction and prints hours and minutes only when they
	 * are non-zero: "3725.9" gives "1h 2m 5s", "3605" gives "1h 5s" and "45" gives "45s".
	 */
	private void calculateStringTime(String duration, TextView output, View parentElement) {

		if(duration != null) {
			String timeString = "";
			double db = Double.valueOf(duration);


			// calculate hours
			int temp = (int) db;
			int hours = temp / 3600;
			if(hours >= 1) {
				temp = temp - (hours * 3600);
				timeString = timeString + hours + "h ";
			}

			// calculate minutes
			int minutes = temp / 60;
			if(minutes >= 1) {
				temp = temp - (minutes * 60);
				timeString = timeString + minutes + "m ";
			}

			// calculate Seconds
			timeString = timeString + temp + "s";

			output.setText(timeString);

		}
		else {
			parentElement.setVisibility(View.GONE);
		}
	}

	/**
	 * Treats null, empty and the text "null" in any case as empty, so a title like "NULL" falls
	 * back to the default header.
	 */
	private boolean isEmpty(String p_title) {
		boolean result = true;

		if (!TextUtils.isEmpty(p_title)) {   
			result = p_title.toLowerCase().equals("null");
		}

		return result;
	}

	/**
	 * Only the index travels in the intent, under the key routingInformationIndex.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Start of new activty
			Intent intent = new Intent(mActivity, RoutingWayDescriptionActivity.class);
			intent.putExtra("routingInformationIndex", mIndexCurrent);

			mActivity.startActivity(intent);	
		}
	};

}
