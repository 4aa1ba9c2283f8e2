/*
 * A small working replacement of the app's map web service (SOAP 1.1 at /MapMobileService.asmx),
 * standing in for a server that cannot be reached here. It answers from the data file
 * stubs/mapservice/places.json; Hosts serves the other hosts the app names on the same port.
 * Routes are straight lines between the waypoints: no road network is rebuilt.
 */
package de.selnora.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MapService {

	static final String DATA_FILE = "stubs/mapservice/places.json";
	private static final String COOKIE = "ASP.NET_SessionId";
	/** The feed LoadAll reports for each content id 1..5. */
	private static final String[] FEEDS = {"hotels", "events", "gastro", "tours", "pois"};
	private static final Set<String> METHODS = new HashSet<>(Arrays.asList("InitConfig", "GetPoiCategories",
			"SetIgnoreCategoryIndex", "SetPinFilter", "LoadAll", "GetServerEvents", "LoadAllInDateRange",
			"LoadAllEventsInDateRange", "GetPins", "GetPinDataNearCoordinateEx", "GetPinDataByHashLink", "AutoComplete",
			"GetTourString", "GetCustomRouting"));
	/** Keys of the data file that only the server reads. */
	private static final Set<String> SERVER_ONLY = new HashSet<>(Arrays.asList("Start", "End", "PoiCategory", "Track"));
	private static final Pattern ISO_DAY = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
	private static final Pattern DE_DAY = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})");

	private final HttpServer server;
	private final String baseUrl;
	private final JsonObject data;
	private final List<JsonObject> places = new ArrayList<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong routeCount = new AtomicLong();

	/** What InitConfig starts and the other methods read and change. */
	private static final class Session {
		Filter filter = new Filter("");
		/** Days as yyyy-MM-dd, null for an open end. */
		String from, until;
		JsonArray events = new JsonArray();
	}

	private MapService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("Places")) {
			places.add(e.getAsJsonObject());
		}
		server.createContext("/MapMobileService.asmx", this::handle);
		Hosts.register(server, this);
		server.start();
	}

	/** Port 0 takes a free port; only 127.0.0.1 is bound. */
	public static MapService start(int port) {
		try {
			return new MapService(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	/** The data file as read; its strings still hold {base}. */
	public JsonObject getData() {
		return data;
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String method = action.substring(action.lastIndexOf('/') + 1);
		try {
			Map<String, String> p = params(ex);
			Session s;
			if (!METHODS.contains(method)) {
				fault(ex, "Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
				return;
			} else if (method.equals("InitConfig")) {
				String id = new BigInteger(120, random).toString(32);
				s = new Session();
				sessions.put(id, s);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; path=/");
			} else {
				// Sessions stay in the map until the stub stops, so SessionTimeout only follows a
				// missing or unknown cookie; ASP.NET session state, whose cookie name this
				// imitates, also drops a session after its idle timeout.
				s = sessions.get(cookie(ex));
				if (s == null) {
					fault(ex, "Server", "Server was unable to process request. ---> SessionTimeout");
					return;
				}
			}
			Object reply = call(method, s, p);
			send(ex, 200, (reply instanceof JsonElement ? "application/json" : "text/plain") + "; charset=utf-8", reply.toString());
		} catch (Exception e) {
			fault(ex, "Server", "Server was unable to process request. ---> " + e);
		}
	}

	/** The reply, JSON or text, of one of METHODS. */
	private Object call(String method, Session s, Map<String, String> p) {
		switch (method) {
			case "InitConfig":
				return initConfig();
			case "GetPoiCategories":
				JsonArray names = data.getAsJsonArray("PoiCategories"), cats = new JsonArray();
				for (int i = 0; i < names.size(); i++) {
					JsonObject c = new JsonObject();
					c.addProperty("Name", str(names.get(i).getAsJsonObject(), "Name"));
					c.addProperty("PinImage", "{base}/pins/poi" + (i + 1) + ".png");
					cats.add(c);
				}
				return cats;
			case "SetIgnoreCategoryIndex":
				return "";
			case "SetPinFilter":
				s.filter = new Filter(p.get("filter"));
				return "";
			case "LoadAll":
				// all feeds again, whatever date range an earlier call set
				s.from = null;
				s.until = null;
				s.events = feeds();
				return s.events;
			case "GetServerEvents":
				return s.events;
			case "LoadAllInDateRange":
			case "LoadAllEventsInDateRange":
				s.from = day(p.get("from"));
				s.until = day(p.get("until"));
				return "";
			case "GetPins":
				return getPins(s, p);
			case "GetPinDataNearCoordinateEx":
				return getPinDataNear(s, p);
			case "GetPinDataByHashLink":
				for (JsonObject place : places) {
					if (String.valueOf(p.get("hashLink")).equals(str(place, "HashLink"))) {
						return pinData(place, null);
					}
				}
				return "";
			case "AutoComplete":
				return autoComplete(String.valueOf(p.get("phrase")), Integer.parseInt(p.get("count")));
			case "GetTourString":
				for (JsonObject place : places) {
					if (String.valueOf(p.get("tourId")).equals(str(place, "LocalId")) && place.has("Track")) {
						return str(place, "Track");
					}
				}
				return "";
			default: // GetCustomRouting
				return route(p.get("providerId"), p.get("parameters"));
		}
	}

	private JsonObject initConfig() {
		JsonObject config = new JsonObject();
		config.addProperty("PinIconPath", "pins");
		config.addProperty("InfoUrl", "{base}/");
		config.addProperty("TileServiceUrl", "{base}/tiles");
		JsonArray types = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("RoutingTypes")) {
			JsonObject t = new JsonObject();
			for (String key : new String[] {"Id", "Enabled", "Icon", "InfoTitle", "InfoText"}) {
				t.add(key, e.getAsJsonObject().get(key));
			}
			types.add(t);
		}
		config.add("RoutingTypes", types);
		return config;
	}

	/** One EventId per feed the data file has places for. */
	private JsonArray feeds() {
		Set<String> ids = new HashSet<>();
		JsonArray events = new JsonArray();
		for (JsonObject place : places) {
			String feed = FEEDS[Integer.parseInt(str(place, "ContentId")) - 1];
			if (ids.add(feed)) {
				JsonObject e = new JsonObject();
				e.addProperty("EventId", feed);
				events.add(e);
			}
		}
		return events;
	}

	/**
	 * Places in the bounds that pass the filter, the date range and the ignore list, one entry per
	 * grid cell of 64 px at the zoom (360/2^zoom/4 degrees), in the app's positional array.
	 */
	private JsonArray getPins(Session s, Map<String, String> p) {
		double[] box = box(decode(p.get("encodedBounds")));
		double cell = 360 / Math.pow(2, Integer.parseInt(p.get("zoomLevel").trim())) / 4;
		Map<String, List<JsonObject>> cells = new LinkedHashMap<>();
		for (JsonObject place : visible(s, p.get("ignorePinIDs"), null)) {
			double lat = num(place, "Lat"), lon = num(place, "Lon");
			if (inside(box, lat, lon)) {
				String key = Math.floor(lat / cell) + ":" + Math.floor(lon / cell);
				cells.computeIfAbsent(key, k -> new ArrayList<>()).add(place);
			}
		}
		List<double[]> positions = new ArrayList<>();
		List<String> bounds = new ArrayList<>(), ids = new ArrayList<>(), counts = new ArrayList<>(),
				single = new ArrayList<>(), garden = new ArrayList<>();
		for (List<JsonObject> group : cells.values()) {
			List<double[]> points = new ArrayList<>();
			double lat = 0, lon = 0;
			for (JsonObject place : group) {
				points.add(new double[] {num(place, "Lat"), num(place, "Lon")});
				lat += num(place, "Lat") / group.size();
				lon += num(place, "Lon") / group.size();
			}
			double[] b = box(points);
			JsonObject first = group.get(0);
			// NW and SE with a margin of about 10 m, so that the floored corners still hold it
			bounds.add(encode(Arrays.asList(new double[] {b[2] + 1e-4, b[1] - 1e-4}, new double[] {b[0] - 1e-4, b[3] + 1e-4}), false));
			positions.add(new double[] {lat, lon});
			ids.add(str(first, "ContentId"));
			counts.add(String.valueOf(group.size()));
			single.add(String.valueOf(group.size() == 1));
			garden.add(group.size() == 1 && first.has("PoiCategory") ? str(first, "PoiCategory") : "");
		}
		bounds.add(0, encode(positions, false));
		JsonArray reply = new JsonArray();
		for (List<String> list : Arrays.asList(bounds, ids, counts, single, garden)) {
			reply.add(new JsonPrimitive(String.join(",", list)));
		}
		reply.add(new JsonPrimitive(positions.size()));
		reply.add(new JsonPrimitive(p.get("zoomLevel").trim() + ":" + p.get("encodedBounds")));
		return reply;
	}

	/**
	 * One page of the places in the bounding box of the given points (an empty list: everywhere)
	 * that pass the filter, the query, the date range and the ignore list, with their distance.
	 */
	private JsonObject getPinDataNear(Session s, Map<String, String> p) {
		double[] box = box(decode(p.get("encodedBounds")));
		double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
		Map<JsonObject, Double> distance = new IdentityHashMap<>();
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject place : visible(s, p.get("ignorePinIDs"), new Filter(p.get("query")))) {
			if (inside(box, num(place, "Lat"), num(place, "Lon"))) {
				hits.add(place);
				distance.put(place, km(lat, lon, num(place, "Lat"), num(place, "Lon")));
			}
		}
		hits.sort(order(String.valueOf(p.get("sort")), distance));
		int index = Integer.parseInt(p.get("index").trim()), size = Integer.parseInt(p.get("pageSize").trim());
		JsonArray page = new JsonArray();
		for (int i = Math.max(0, index); i < hits.size() && i < index + size; i++) {
			page.add(pinData(hits.get(i), distance.get(hits.get(i))));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Count", hits.size());
		reply.addProperty("PageCount", size > 0 ? (hits.size() + size - 1) / size : 0);
		reply.add("PinData", page);
		return reply;
	}

	/**
	 * "distance", "distancerelevance" (highlights first, then distance), "title", "start" and
	 * "unrolled_start" (places without a start last), each "asc" or "desc", joined by commas; ""
	 * keeps the order of the data file.
	 */
	private static Comparator<JsonObject> order(String sort, Map<JsonObject, Double> distance) {
		Comparator<JsonObject> order = (a, b) -> 0;
		Collator collator = Collator.getInstance(Locale.GERMAN);
		for (String part : sort.toLowerCase(Locale.ROOT).split(",")) {
			String[] w = part.trim().split("\\s+");
			Comparator<JsonObject> key;
			switch (w[0]) {
				case "distance":
					key = Comparator.comparing(distance::get);
					break;
				case "distancerelevance":
					key = Comparator.comparing((JsonObject o) -> !(o.has("Highlight") && o.get("Highlight").getAsBoolean()))
							.thenComparing(distance::get);
					break;
				case "title":
					key = Comparator.comparing(o -> String.valueOf(str(o, "Title")), collator);
					break;
				case "start":
				case "unrolled_start":
					key = Comparator.comparing(o -> str(o, "Start"), Comparator.nullsLast(Comparator.<String>naturalOrder()));
					break;
				default:
					continue;
			}
			order = order.thenComparing(w.length > 1 && w[1].equals("desc") ? key.reversed() : key);
		}
		return order;
	}

	/**
	 * Places whose Title contains the phrase (those starting with it first) as "geo", then the
	 * cities and categories containing it as "term" with the number of places carrying them.
	 */
	private JsonArray autoComplete(String phrase, int count) {
		String ph = phrase.trim().toLowerCase(Locale.GERMAN);
		JsonArray reply = new JsonArray();
		if (ph.isEmpty()) {
			return reply;
		}
		List<JsonObject> starts = new ArrayList<>(), contains = new ArrayList<>();
		Map<String, Integer> terms = new LinkedHashMap<>();
		for (JsonObject place : places) {
			String title = String.valueOf(str(place, "Title")).toLowerCase(Locale.GERMAN);
			if (title.startsWith(ph)) {
				starts.add(place);
			} else if (title.contains(ph)) {
				contains.add(place);
			}
			Set<String> carried = new LinkedHashSet<>();
			carried.add(str(place, "City"));
			carried.add(str(place, "Category"));
			carried.addAll(list(place, "Categories"));
			for (String term : carried) {
				if (term != null && term.toLowerCase(Locale.GERMAN).contains(ph)) {
					terms.merge(term, 1, Integer::sum);
				}
			}
		}
		starts.addAll(contains);
		for (JsonObject place : starts) {
			add(reply, count, suggestion("geo", num(place, "Lat"), num(place, "Lon"), str(place, "Title"), 1));
		}
		for (Map.Entry<String, Integer> t : terms.entrySet()) {
			add(reply, count, suggestion("term", 0, 0, t.getKey(), t.getValue()));
		}
		return reply;
	}

	private static void add(JsonArray array, int max, JsonElement e) {
		if (array.size() < max) {
			array.add(e);
		}
	}

	private static JsonObject suggestion(String type, double lat, double lon, String term, int count) {
		JsonObject o = new JsonObject();
		o.addProperty("Type", type);
		o.addProperty("Lat", lat);
		o.addProperty("Lon", lon);
		o.addProperty("Term", term);
		o.addProperty("Count", count);
		return o;
	}

	/**
	 * One PinData per leg between consecutive waypoints (start, wp..., destination): a straight
	 * line in 20 steps, with RoutingXMLParser's Options; durations from the provider's SpeedKmh; the
	 * elevation profile is this server's image for the leg's line.
	 */
	private JsonObject route(String providerId, String parameters) {
		Map<String, String> kv = new HashMap<>();
		for (JsonElement e : new JsonParser().parse(parameters).getAsJsonArray()) {
			kv.put(e.getAsJsonObject().get("Key").getAsString(), e.getAsJsonObject().get("Value").getAsString());
		}
		List<double[]> pts = new ArrayList<>();
		pts.add(new double[] {Double.parseDouble(kv.get("slat")), Double.parseDouble(kv.get("slon"))});
		for (String wp : kv.containsKey("wp") ? kv.get("wp").split(";") : new String[0]) {
			String[] ll = wp.split(",");
			pts.add(new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
		}
		pts.add(new double[] {Double.parseDouble(kv.get("dlat")), Double.parseDouble(kv.get("dlon"))});

		JsonArray types = data.getAsJsonArray("RoutingTypes");
		JsonObject type = types.get(0).getAsJsonObject();
		for (JsonElement t : types) {
			if (t.getAsJsonObject().get("Id").getAsString().equals(providerId)) {
				type = t.getAsJsonObject();
			}
		}
		double speed = type.get("SpeedKmh").getAsDouble();
		double total = 0;
		for (int i = 0; i + 1 < pts.size(); i++) {
			total += km(pts.get(i), pts.get(i + 1));
		}
		String totals = "<TotalLength>" + fmt(total) + "</TotalLength><TotalDuration>" + Math.round(total / speed * 3600) + "</TotalDuration>";

		JsonArray legs = new JsonArray();
		for (int i = 0; i + 1 < pts.size(); i++) {
			double[] a = pts.get(i), b = pts.get(i + 1);
			double length = km(a, b);
			String from = String.valueOf((char) ('A' + i)), to = String.valueOf((char) ('A' + i + 1));
			StringBuilder options = new StringBuilder("<Length>" + fmt(length) + "</Length><Duration>"
					+ Math.round(length / speed * 3600) + "</Duration>" + totals);
			if (i == 0) {
				options.append("<Step action=\"Depart\">Start in ").append(from).append("</Step>");
			} else {
				double turn = (bearing(a, b) - bearing(pts.get(i - 1), a) + 540) % 360 - 180;
				options.append(turn < 0 ? "<Step action=\"Left\">Links abbiegen in " : "<Step action=\"Right\">Rechts abbiegen in ")
						.append(from).append("</Step>");
			}
			if (i + 2 == pts.size()) {
				options.append("<Step action=\"Arrive\">Ziel ").append(to).append(" erreicht</Step>");
			}
			StringBuilder polygon = new StringBuilder();
			List<double[]> line = new ArrayList<>();
			for (int k = 0; k <= 20; k++) {
				line.add(new double[] {a[0] + (b[0] - a[0]) * k / 20, a[1] + (b[1] - a[1]) * k / 20});
				polygon.append(k == 0 ? "" : " ").append(String.format(Locale.US, "%.6f %.6f", line.get(k)[0], line.get(k)[1]));
			}
			// the leg's elevation profile: this server's profile image for the leg's line
			options.append("<ElevationProfileUrl>").append(getBaseUrl()).append("/go.ashx?m=epcustom&amp;path=enc:")
					.append(URLEncoder.encode(encode(line, true), StandardCharsets.UTF_8)).append("</ElevationProfileUrl>");
			JsonObject leg = new JsonObject();
			leg.addProperty("HashLink", "route-" + routeCount.incrementAndGet());
			leg.addProperty("Title", from + " - " + to);
			leg.addProperty("Lat", a[0]);
			leg.addProperty("Lon", a[1]);
			leg.addProperty("Polygon", polygon.toString());
			leg.addProperty("Options", options.toString());
			legs.add(leg);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Count", legs.size());
		reply.addProperty("PageCount", 1);
		reply.add("PinData", legs);
		return reply;
	}

	/**
	 * Places not of an ignored content id ("2;3;"), passing the session's filter, the extra query
	 * (may be null) and, when they have a Start, overlapping the session's date range.
	 */
	private List<JsonObject> visible(Session s, String ignorePinIds, Filter query) {
		Set<String> ignore = new HashSet<>(Arrays.asList(String.valueOf(ignorePinIds).split(";")));
		List<JsonObject> visible = new ArrayList<>();
		for (JsonObject place : places) {
			String start = str(place, "Start");
			String end = place.has("End") ? str(place, "End") : start;
			boolean inRange = start == null || (s.from == null || end.compareTo(s.from) >= 0) && (s.until == null || start.compareTo(s.until) <= 0);
			if (!ignore.contains(str(place, "ContentId")) && inRange && s.filter.matches(place) && (query == null || query.matches(place))) {
				visible.add(place);
			}
		}
		return visible;
	}

	/** The place as the app reads it: without the server's own keys, with Distance if given. */
	private static JsonObject pinData(JsonObject place, Double distance) {
		JsonObject pin = new JsonObject();
		for (Map.Entry<String, JsonElement> e : place.entrySet()) {
			if (!SERVER_ONLY.contains(e.getKey())) {
				pin.add(e.getKey(), e.getValue());
			}
		}
		if (distance != null) {
			pin.addProperty("Distance", Math.round(distance * 1000) / 1000.0);
		}
		return pin;
	}

	/** "yyyy-MM-dd" or "dd.MM.yyyy" (anywhere in the text) as yyyy-MM-dd; null if neither. */
	private static String day(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = ISO_DAY.matcher(text);
		if (m.find()) {
			return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		}
		m = DE_DAY.matcher(text);
		return m.find() ? String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))) : null;
	}

	/** {minLat, minLon, maxLat, maxLon} of the points, null for none (everywhere). */
	private static double[] box(List<double[]> points) {
		if (points.isEmpty()) {
			return null;
		}
		double[] b = {90, 180, -90, -180};
		for (double[] pt : points) {
			b = new double[] {Math.min(b[0], pt[0]), Math.min(b[1], pt[1]), Math.max(b[2], pt[0]), Math.max(b[3], pt[1])};
		}
		return b;
	}

	private static boolean inside(double[] box, double lat, double lon) {
		return box == null || lat >= box[0] && lat <= box[2] && lon >= box[1] && lon <= box[3];
	}

	/** Google encoded polyline at 1e-5, points {lat, lon}. */
	static List<double[]> decode(String enc) {
		List<double[]> points = new ArrayList<>();
		int[] value = new int[2];
		int i = 0;
		while (enc != null && i < enc.length()) {
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					b = enc.charAt(i++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[k] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
			}
			points.add(new double[] {value[0] * 1e-5, value[1] * 1e-5});
		}
		return points;
	}

	/**
	 * The inverse of decode; coordinates are floored to 1e-5 as the app does, or rounded (the
	 * elevation profile URL of a route).
	 */
	static String encode(List<double[]> points, boolean round) {
		StringBuilder s = new StringBuilder();
		int[] last = new int[2];
		for (double[] pt : points) {
			for (int k = 0; k < 2; k++) {
				int v = (int) (round ? Math.round(pt[k] * 1e5) : Math.floor(pt[k] * 1e5));
				int n = v - last[k] < 0 ? ~((v - last[k]) << 1) : (v - last[k]) << 1;
				last[k] = v;
				while (n >= 0x20) {
					s.append((char) ((0x20 | (n & 0x1f)) + 63));
					n >>= 5;
				}
				s.append((char) (n + 63));
			}
		}
		return s.toString();
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	private static double km(double[] a, double[] b) {
		return km(a[0], a[1], b[0], b[1]);
	}

	/** Initial bearing from a to b, degrees clockwise from north. */
	private static double bearing(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dLon = Math.toRadians(b[1] - a[1]);
		return Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(la2), Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLon)));
	}

	private static String fmt(double km) {
		return String.format(Locale.US, "%.2f", km);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double num(JsonObject o, String key) {
		return o.get(key).getAsDouble();
	}

	static List<String> list(JsonObject o, String key) {
		List<String> list = new ArrayList<>();
		if (o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				list.add(e.getAsString());
			}
		}
		return list;
	}

	/** The method element's children by local name; an empty map for an empty or unreadable body. */
	private static Map<String, String> params(HttpExchange ex) {
		Map<String, String> p = new HashMap<>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList body = factory.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body");
			for (Node m = body.item(0).getFirstChild(); m != null; m = m.getNextSibling()) {
				if (m instanceof Element) {
					for (Node c = m.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c instanceof Element) {
							p.put(c.getLocalName(), c.getTextContent());
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			// no parameters
		}
		return p;
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith(COOKIE + "=")) {
					return c.trim().substring(COOKIE.length() + 1);
				}
			}
		}
		return "";
	}

	private void fault(HttpExchange ex, String code, String message) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:" + code + "</faultcode><faultstring>" + message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	/** {base} in the body becomes the base URL. */
	private void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
