/*
 * Mutable holder for one route section's display values: the title, section and whole-route length
 * and duration, height figures, an elevation profile URL and the ordered way instructions. Every
 * value is a string set through its setter, so parsing and unit handling fall to the reader. Steps
 * accumulate through addStep in the order of the calls.
 */
package de.selnora.android.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of one route section. Lengths are km and durations seconds, as numeric
 * strings; a null value hides its row.
 */
public class RouteInformations {

	private String mTitle;
	private String mLength;
	private String mDuration;
	private String mLengthGesamt;
	private String mDurationGesamt;
	private String mMinHeight;
	private String mMaxHeight;
	private String mDiffHeight;
	private String mElevationProfileURL;
	/**
	 * Created together with the object, so getSteps needs no null check; an empty list means the
	 * section has no instructions.
	 */
	private List<Step> mSteps = new ArrayList<Step>();

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLength() {
		return mLength;
	}

	public void setLength(String length) {
		mLength = length;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	/**
	 * Length of the whole route.
	 */
	public String getLengthGesamt() {
		return mLengthGesamt;
	}

	public void setLengthGesamt(String lengthGesamt) {
		mLengthGesamt = lengthGesamt;
	}

	/**
	 * Duration of the whole route.
	 */
	public String getDurationGesamt() {
		return mDurationGesamt;
	}

	public void setDurationGesamt(String durationGesamt) {
		mDurationGesamt = durationGesamt;
	}

	public String getMinHeight() {
		return mMinHeight;
	}

	public void setMinHeight(String minHeight) {
		mMinHeight = minHeight;
	}

	public String getMaxHeight() {
		return mMaxHeight;
	}

	public void setMaxHeight(String maxHeight) {
		mMaxHeight = maxHeight;
	}

	public String getDiffHeight() {
		return mDiffHeight;
	}

	public void setDiffHeight(String diffHeight) {
		mDiffHeight = diffHeight;
	}

	public String getElevationProfileURL() {
		return mElevationProfileURL;
	}

	public void setElevationProfileURL(String url) {
		mElevationProfileURL = url;
	}

	/**
	 * Never null.
	 */
	public List<Step> getSteps() {
		// Returns the live list, so changes made through it alter this object.
		return mSteps;
	}

	/**
	 * Appends at the end and keeps duplicates.
	 */
	public void addStep(Step step) {
		mSteps.add(step);
	}
}
