/*
 * A small working replacement of the outside hosts the app reaches besides the map web service:
 * tiles, pin icons, the image resizer, elevation images, audio guide files, the URL expanders and
 * the geocoder. It stands in for servers that cannot be reached here. Tiles and images are plain
 * images in one colour: the renderers are not rebuilt.
 */
package de.selnora.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Hosts {

	private static final Pattern PIN = Pattern.compile("(pin|poi)(\\d+)(_icon)?\\.png");

	private Hosts() {
	}

	static void register(HttpServer server, final MapService service) {
		System.setProperty("java.awt.headless", "true");

		// One fill per map style, with a darker 1-px border so the tile edges show.
		server.createContext("/tiles", ex -> {
			// Only MapStyle and UsePNG are read: the tile's place and zoom in the request are
			// ignored, so every tile of one style is the same image, where a tile server draws the
			// map of that tile.
			Map<String, String> q = query(ex);
			Color c = colour(String.valueOf(q.get("MapStyle")));
			BufferedImage img = plain(256, 256, c.darker());
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(1, 1, 254, 254);
			g.dispose();
			boolean png = !"false".equalsIgnoreCase(q.get("UsePNG"));
			send(ex, 200, png ? "image/png" : "image/jpeg", encode(img, png ? "png" : "jpg"));
		});

		// A missing side keeps 4:3 to the other; with neither the detail size 720x400 is used.
		server.createContext("/remote/.jpg", ex -> {
			// The picture named by url is never fetched; its text only picks the colour, so the
			// reply is a flat image of the asked size, not the scaled picture a resizer returns.
			Map<String, String> q = query(ex);
			int w = q.containsKey("width") ? Integer.parseInt(q.get("width")) : 0;
			int h = q.containsKey("height") ? Integer.parseInt(q.get("height")) : 0;
			if (w == 0 && h == 0) {
				w = 720;
				h = 400;
			} else if (h == 0) {
				h = w * 3 / 4;
			} else if (w == 0) {
				w = h * 4 / 3;
			}
			send(ex, 200, "image/jpeg", encode(plain(w, h, colour(String.valueOf(q.get("url")))), "jpg"));
		});

		// pinN.png (cluster), pinN_icon.png (single pin), poiN.png (category): a circle in N's colour.
		server.createContext("/pins/", ex -> {
			String path = ex.getRequestURI().getPath();
			Matcher m = PIN.matcher(path.substring(path.lastIndexOf('/') + 1));
			if (!m.matches()) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			int size = m.group(1).equals("pin") && m.group(3) == null ? 40 : 32;
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.getHSBColor(Integer.parseInt(m.group(2)) * 0.137f % 1f, 0.8f, 0.85f));
			g.fillOval(2, 2, size - 4, size - 4);
			g.dispose();
			send(ex, 200, "image/png", encode(img, "png"));
		});

		// The profile is not computed: the image is one colour, 4 px wide per point of the path.
		server.createContext("/go.ashx", ex -> {
			String path = query(ex).get("path");
			int n = path != null && path.startsWith("enc:") ? MapService.decode(path.substring(4)).size() : 0;
			if (n == 0) {
				send(ex, 400, "text/plain", new byte[0]);
				return;
			}
			send(ex, 200, "image/png", encode(plain(Math.max(100, 4 * n), 100, new Color(0x8c, 0xa0, 0x5a)), "png"));
		});

		// Only names that some place links as its audio guide exist.
		server.createContext("/audio/", ex -> {
			String path = ex.getRequestURI().getPath();
			boolean known = false;
			for (JsonElement p : service.getData().getAsJsonArray("Places")) {
				JsonArray links = p.getAsJsonObject().getAsJsonArray("Links");
				for (int i = 0; links != null && i < links.size(); i++) {
					JsonObject l = links.get(i).getAsJsonObject();
					String url = MapService.str(l, "Url");
					known |= "audioguide".equals(MapService.str(l, "Rel")) && url != null
							&& url.replace("{base}", service.getBaseUrl()).endsWith(path);
				}
			}
			// Each known guide gets the same generated two-second tone, not the recording its link
			// names.
			send(ex, known ? 200 : 404, known ? "audio/wav" : "text/plain", known ? wav() : new byte[0]);
		});

		// The app posts with no body; GET is answered alike.
		for (String context : new String[] {"/api/url", "/urlshortener/v1/url"}) {
			server.createContext(context, ex -> {
				// Short URLs are expanded only from the data file's ShortLinks and the reply holds
				// longUrl alone, unlike Google's URL Shortener API, which also returns id and kind
				// and creates a short link when posted a longUrl.
				String shortUrl = trimSlash(String.valueOf(query(ex).get("shortUrl")));
				JsonObject reply = new JsonObject();
				for (Map.Entry<String, JsonElement> e : service.getData().getAsJsonObject("ShortLinks").entrySet()) {
					if (trimSlash(e.getKey()).equals(shortUrl)) {
						reply.addProperty("longUrl", e.getValue().getAsString().replace("{base}", service.getBaseUrl()));
					}
				}
				sendJson(ex, reply.has("longUrl") ? 200 : 404, reply);
			});
		}

		server.createContext("/maps/api/geocode/json", ex -> {
			// Answers only from the data file's Geocoder entries and Places, ignoring every
			// parameter but latlng and address, unlike Google's geocoder, which resolves any
			// address against its own map data.
			JsonArray results = geocode(service.getData(), query(ex));
			JsonObject reply = new JsonObject();
			reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
			reply.add("results", results);
			sendJson(ex, 200, reply);
		});
	}

	/**
	 * address: Geocoder addresses and place titles containing the text (case-insensitive), an
	 * exact match before a prefix before any other; latlng: the 5 nearest Geocoder entries.
	 */
	private static JsonArray geocode(JsonObject data, Map<String, String> q) {
		List<SimpleEntry<Double, JsonObject>> hits = new ArrayList<>();
		String latlng = q.get("latlng");
		String address = q.get("address");
		if (latlng != null) {
			String[] ll = latlng.split(",");
			double lat = Double.parseDouble(ll[0].trim());
			double lng = Double.parseDouble(ll[1].trim());
			for (JsonElement e : data.getAsJsonArray("Geocoder")) {
				JsonObject g = e.getAsJsonObject();
				double glat = g.get("Lat").getAsDouble();
				double glng = g.get("Lon").getAsDouble();
				hits.add(new SimpleEntry<>(MapService.km(lat, lng, glat, glng), result(MapService.str(g, "Address"), glat, glng)));
			}
		} else if (address != null) {
			String text = address.trim().toLowerCase(Locale.ROOT);
			for (JsonElement e : data.getAsJsonArray("Geocoder")) {
				JsonObject g = e.getAsJsonObject();
				addMatch(hits, text, MapService.str(g, "Address"), MapService.str(g, "Address"), g);
			}
			for (JsonElement e : data.getAsJsonArray("Places")) {
				JsonObject p = e.getAsJsonObject();
				String city = MapService.str(p, "City");
				addMatch(hits, text, MapService.str(p, "Title"), MapService.str(p, "Title") + (city == null ? "" : ", " + city), p);
			}
		}
		hits.sort((a, b) -> Double.compare(a.getKey(), b.getKey()));
		JsonArray results = new JsonArray();
		for (int i = 0; i < hits.size() && (latlng == null || i < 5); i++) {
			results.add(hits.get(i).getValue());
		}
		return results;
	}

	private static void addMatch(List<SimpleEntry<Double, JsonObject>> hits, String text, String name, String formatted, JsonObject o) {
		String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
		if (!text.isEmpty() && n.contains(text)) {
			double rank = n.equals(text) ? 0 : n.startsWith(text) ? 1 : 2;
			hits.add(new SimpleEntry<>(rank, result(formatted, o.get("Lat").getAsDouble(), o.get("Lon").getAsDouble())));
		}
	}

	private static JsonObject result(String formatted, double lat, double lng) {
		JsonObject location = new JsonObject();
		location.addProperty("lat", lat);
		location.addProperty("lng", lng);
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		JsonObject r = new JsonObject();
		r.addProperty("formatted_address", formatted);
		r.add("geometry", geometry);
		return r;
	}

	/** About 2 s of a 440 Hz tone, 16-bit PCM, 8 kHz mono, as a WAV file. */
	private static byte[] wav() {
		int rate = 8000;
		int samples = 2 * rate;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(36 + 2 * samples).put(ascii("WAVEfmt ")).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
				.putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(2 * samples);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
		}
		return b.array();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static Color colour(String key) {
		return Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f);
	}

	private static BufferedImage plain(int w, int h, Color c) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static String trimSlash(String s) {
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/** Decoded query parameters; a name without '=' gets "". */
	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
