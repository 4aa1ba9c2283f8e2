package de.selnora.android.routing;

/**
 * One instruction of a route section's way description.
 */
public class Step {

	private String mAction;
	private String mText;

	/**
	 * action contains "Left" or "Right" for a turn, equals "Depart" or "Arrive" at the ends, and is
	 * anything else for going straight on.
	 */
	public Step(String action, String text) {
		mAction = action;
		mText = text;
	}

	public String getAction() {
		return mAction;
	}

	public String getText() {
		return mText;
	}
}
