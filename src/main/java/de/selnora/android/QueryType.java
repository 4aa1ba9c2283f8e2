/*
 * Maps names to the kinds of query.
 */
package de.selnora.android;

public enum QueryType{
	CITY("city"),
	CATEGORY("category"),
	TAG("tag"),
	DEFAULT("default");
	
	String mType;

	QueryType(String type) {
		mType = type;
	}

	/**
	 * Matches the constant name exactly, so "CITY" finds CITY while "city" returns DEFAULT.
	 */
	public static QueryType getType(String name) {
		for (QueryType type : QueryType.values()) {
			if (name.equals(type.name()))
				return type;
		}
		return DEFAULT;
	}

	public String getType() {
		return mType;
	}
};
