package de.selnora.android.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSONObject without throwing. The object may be null; a missing key, a JSON null or a
 * value of the wrong type gives the default.
 */
public class JsonHelper {

	private JSONObject mJson;

	public JsonHelper(JSONObject json) {
		mJson = json;
	}

	public void setJSONObject(JSONObject json) {
		mJson = json;
	}

	/**
	 * Null when the index holds no object.
	 */
	public static JSONObject getJSONObjectFromArray(JSONArray array, int index) {
		return array.optJSONObject(index);
	}

	private boolean has(String key) {
		return mJson != null && !mJson.isNull(key);
	}

	/**
	 * Null if missing; numbers come back as text.
	 */
	public String getString(String key) {
		return has(key) ? mJson.optString(key) : null;
	}

	public int getInt(String key) {
		return has(key) ? mJson.optInt(key, 0) : 0;
	}

	public double getDouble(String key) {
		return getDouble(key, 0d);
	}

	public double getDouble(String key, double def) {
		return has(key) ? mJson.optDouble(key, def) : def;
	}

	/**
	 * Accepts true and "true".
	 */
	public boolean getBoolean(String key) {
		return has(key) && mJson.optBoolean(key, false);
	}

	public JSONObject getJSONObject(String key) {
		return has(key) ? mJson.optJSONObject(key) : null;
	}

	public JSONArray getJSONArray(String key) {
		return has(key) ? mJson.optJSONArray(key) : null;
	}

	/**
	 * With numeric the value is the 1-based position of the constant (the content id), otherwise
	 * its name, matched exactly first and then ignoring case. Null when nothing matches.
	 */
	public <E extends Enum<E>> E getEnum(Class<E> cls, String key, boolean numeric) {
		E[] values = cls.getEnumConstants();
		if (numeric) {
			int n = getInt(key);
			return n >= 1 && n <= values.length ? values[n - 1] : null;
		}
		String name = getString(key);
		if (name == null) {
			return null;
		}
		for (E e : values) {
			if (e.name().equals(name)) {
				return e;
			}
		}
		for (E e : values) {
			if (e.name().equalsIgnoreCase(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Never null.
	 */
	public List<String> getList(String key) {
		List<String> list = new ArrayList<String>();
		JSONArray array = getJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	/**
	 * Builds each element through the public T(JSONObject) constructor; an element that fails is
	 * left out. Never null.
	 */
	public <T> List<T> getSpecifiedList(Class<T> cls, String key) {
		List<T> list = new ArrayList<T>();
		JSONArray array = getJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					list.add(cls.getConstructor(JSONObject.class).newInstance(array.optJSONObject(i)));
				} catch (Exception e) {
				}
			}
		}
		return list;
	}
}
