/*
 * Part of the small working replacement of the map web service (see MapService): it stands in
 * for a server that cannot be reached here. The pin filter in the Lucene classic syntax the app
 * builds, read by a small parser: no Lucene index is rebuilt.
 */
package de.selnora.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@code <free words> category:("a" OR "b") city:("x") tag:("y")}: a place matches when it
 * matches every field group (category: its Category or one of its Categories, city: its City,
 * tag: its KeywordList; any value of the group, every value when the group is joined by AND) and
 * every free word or quoted phrase occurs, case-insensitive, in its Title, City, Category,
 * Categories or Details. "" matches all.
 */
final class Filter {

	private final List<String> words = new ArrayList<>();
	private final List<String> fields = new ArrayList<>();
	private final List<List<String>> values = new ArrayList<>();
	private final List<Boolean> all = new ArrayList<>();

	Filter(String text) {
		List<String> tokens = tokens(text == null ? "" : text);
		for (int i = 0; i < tokens.size(); i++) {
			String t = tokens.get(i);
			int colon = t.startsWith("\"") ? -1 : t.indexOf(':');
			if (colon > 0) {
				String field = t.substring(0, colon).toLowerCase(Locale.ROOT);
				List<String> group = new ArrayList<>();
				boolean and = false;
				if (colon < t.length() - 1) {
					group.add(unquote(t.substring(colon + 1)));
				} else if (i + 1 < tokens.size() && tokens.get(i + 1).equals("(")) {
					for (i += 2; i < tokens.size() && !tokens.get(i).equals(")"); i++) {
						String v = tokens.get(i);
						and |= v.equals("AND") || v.equals("&&");
						if (!isOperator(v)) {
							group.add(unquote(v));
						}
					}
				} else if (i + 1 < tokens.size()) {
					group.add(unquote(tokens.get(++i)));
				}
				group.remove("");
				if (field.equals("default")) {
					words.addAll(group);
				} else if (!group.isEmpty()) {
					fields.add(field);
					values.add(group);
					all.add(and);
				}
			} else if (!isOperator(t) && !t.equals("(") && !t.equals(")")) {
				String w = unquote(t.replaceAll("^[+]+|[*]+$", ""));
				if (!w.isEmpty()) {
					words.add(w);
				}
			}
		}
	}

	boolean matches(JsonObject place) {
		for (int g = 0; g < fields.size(); g++) {
			List<String> have = new ArrayList<>();
			if (fields.get(g).equals("category")) {
				have.add(MapService.str(place, "Category"));
				have.addAll(MapService.list(place, "Categories"));
			} else if (fields.get(g).equals("city")) {
				have.add(MapService.str(place, "City"));
			} else if (fields.get(g).equals("tag")) {
				have.addAll(MapService.list(place, "KeywordList"));
			}
			int found = 0;
			for (String v : values.get(g)) {
				for (String h : have) {
					if (v.equalsIgnoreCase(h)) {
						found++;
						break;
					}
				}
			}
			if (found == 0 || all.get(g) && found < values.get(g).size()) {
				return false;
			}
		}
		StringBuilder text = new StringBuilder();
		for (String key : new String[] {"Title", "City", "Category", "Details"}) {
			String s = MapService.str(place, key);
			text.append(s == null ? "" : s).append(' ');
		}
		for (String c : MapService.list(place, "Categories")) {
			text.append(c).append(' ');
		}
		String haystack = text.toString().toLowerCase(Locale.GERMAN);
		for (String w : words) {
			if (!haystack.contains(w.toLowerCase(Locale.GERMAN))) {
				return false;
			}
		}
		return true;
	}

	/** Quoted phrases (quotes kept), parentheses, and runs of other non-blank characters. */
	private static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '(' || c == ')') {
				i++;
			} else {
				// a word may end in a quoted phrase: city:"Bad Mergentheim"
				while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '(' && text.charAt(i) != ')') {
					if (text.charAt(i++) == '"') {
						int close = text.indexOf('"', i);
						i = close < 0 ? text.length() : close + 1;
					}
				}
			}
			tokens.add(text.substring(start, i));
		}
		return tokens;
	}

	private static boolean isOperator(String t) {
		return t.equals("AND") || t.equals("OR") || t.equals("NOT") || t.equals("&&") || t.equals("||");
	}

	private static String unquote(String v) {
		return v.replace("\"", "").trim();
	}
}
