package de.selnora.android.config;

import android.app.Activity;
import android.text.TextUtils;

import de.selnora.android.config.actions.DefaultActivityAction;

/**
 * An action-bar or navigation action, created by class name from the XML configs. Subclasses need
 * a public no-arg constructor.
 */
public abstract class ActivityAction {

	private static final String ACTIONS_PACKAGE = "de.selnora.android.config.actions.";

	private String name;
	private int labelId;
	private int drawableId;
	private String stringExtra;
	private int order;
	private int groupId;
	private boolean offlineAvailable = true;

	public ActivityAction() {
	}

	/**
	 * A name without a dot is looked up in the config.actions package. Returns null for a null
	 * name or a class that cannot be created.
	 */
	public static ActivityAction newInstance(String className) {
		if (className == null)
			return null;
		try {
			String fullName = className.contains(".") ? className : ACTIONS_PACKAGE + className;
			return (ActivityAction) Class.forName(fullName).newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Like newInstance, but an empty or unknown name gives a DefaultActivityAction.
	 */
	public static ActivityAction newInstanceOrDefault(String className) {
		ActivityAction action = TextUtils.isEmpty(className) ? null : newInstance(className);
		return action != null ? action : new DefaultActivityAction();
	}

	public abstract void execute(Activity activity);

	/**
	 * The menu item id: derived from the name, so it is stable, and kept below 0x8000, so it never
	 * meets a resource id (0x7f......) or android.R.id.home.
	 */
	public int getId() {
		return name.hashCode() & 0x7fff;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getStringExtra() {
		return stringExtra;
	}

	public void setStringExtra(String stringExtra) {
		this.stringExtra = stringExtra;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isOfflineAvailable() {
		return offlineAvailable;
	}

	public void setOfflineAvailable(boolean offlineAvailable) {
		this.offlineAvailable = offlineAvailable;
	}

}
