/*
 * Shows one step of a route's way description: the layout routing_way_description_item is inflated
 * into an inner LinearLayout, and setData fills its text and direction icon from a Step.
 */
package de.selnora.android.routing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.selnora.android.R;

public class RouteWayDescriptionView extends LinearLayout {

	private LinearLayout layout;
	private TextView txtWayDescription;
	private View infaltedView;
	private ImageView imgViewDirection;


	public RouteWayDescriptionView(Activity activity) {
		super(activity);

		layout = new LinearLayout(activity);
		setupView(activity, layout);
		this.setPadding(10, 5, 10, 5);
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	protected void setupView(Context context, final ViewGroup parent) {

		// Setup the way description view here
		// Also see R.layout.routing_way_description_item for currently available Views

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infaltedView = layoutInflater.inflate(R.layout.routing_way_description_item, parent);

		txtWayDescription = (TextView) infaltedView.findViewById(R.id.txtWayDescription);
		imgViewDirection = (ImageView) infaltedView.findViewById(R.id.imgViewDirection);
	}

	/**
	 * 
	 * @param step
	 */
	public void setData(Step step) {
		
		// A null text or action leaves the previous text or icon in place.
		if(step.getText() != null) {
			txtWayDescription.setText(step.getText());
		}
		
		if(step.getAction() != null) {
			String direction = step.getAction();
			
			// Left and Right match anywhere in the action and are checked first, so "TurnLeft"
			// gets the left icon. Depart and Arrive must match exactly, and every other action
			// gets the continue icon.
			if(direction.contains("Left")) {
				imgViewDirection.setImageResource(R.drawable.direction_left);
			} else if(direction.contains("Right")) {
				imgViewDirection.setImageResource(R.drawable.direction_right);
			}  else if(direction.equals("Depart")) {
				imgViewDirection.setImageResource(R.drawable.direction_depart);
			}  else if(direction.equals("Arrive")) {
				imgViewDirection.setImageResource(R.drawable.direction_arrive);
			} else {
				imgViewDirection.setImageResource(R.drawable.direction_continue);
			}
		}
	}

}
