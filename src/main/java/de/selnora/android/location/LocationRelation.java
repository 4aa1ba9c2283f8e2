/*
 * Holds one relation of a location, read from a JSON object with the keys Guid, Category, Type and
 * Text. The constructor reads each key through JsonHelper and stores it through the setters, so
 * the setters are the only place the fields are written. It is Serializable with a fixed
 * serialVersionUID.
 */
package de.selnora.android.location;

import de.selnora.android.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationRelation implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5416272700050255851L;

	private static final String GUID = "Guid";
	private static final String CATEGORY = "Category";
	private static final String TYPE = "Type";
	private static final String TEXT = "Text";

	private String Guid = null;
	private LocationRelationCategory Category = null;
	private String Type =  null;
	private String Text = null;
	
	public LocationRelation(JSONObject location) {
		JsonHelper jsonHelper = new JsonHelper(location);
		
		setGuid(jsonHelper.getString(LocationRelation.GUID));
		// Category is read as a LocationRelationCategory constant rather than as a string.
		setCategory(jsonHelper.getEnum(LocationRelationCategory.class, LocationRelation.CATEGORY, false));
		setType(jsonHelper.getString(LocationRelation.TYPE));
		setText(jsonHelper.getString(LocationRelation.TEXT));
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public LocationRelationCategory getCategory() {
		return Category;
	}

	public void setCategory(LocationRelationCategory category) {
		Category = category;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}
}
