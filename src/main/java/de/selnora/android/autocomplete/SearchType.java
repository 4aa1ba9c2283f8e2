package de.selnora.android.autocomplete;

/**
 * Kinds of autocomplete result, by the Type value the server sends.
 */
public enum SearchType {
    geo("geo");

    private String mType;

    SearchType(String type) {
        mType = type;
    }

    public String type() {
        return mType;
    }
}
