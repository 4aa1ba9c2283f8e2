package de.selnora.android.config;

import java.util.ArrayList;

/**
 * The actions of one activity (or the default set), in config order.
 */
public class ActivityActions extends ArrayList<ActivityAction> {

	private static final long serialVersionUID = 1L;

	public ActivityActions() {
	}

	/** The name is not kept; ActivityActionConfig passes it. */
	public ActivityActions(String activityName) {
	}

	/**
	 * Returns the action whose getId() is actionId, or null.
	 */
	public ActivityAction getAction(int actionId) {
		for (ActivityAction action : this) {
			if (action.getId() == actionId)
				return action;
		}
		return null;
	}

}
