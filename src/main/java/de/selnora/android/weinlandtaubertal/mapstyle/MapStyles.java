/*
 * Registers the map styles this app offers. Each style has a server key, a label string resource,
 * further constructor arguments and optional overlays. init builds eight styles and passes them
 * all to the base class's addStyles in a fixed order.
 */
package de.selnora.android.weinlandtaubertal.mapstyle;

import android.content.Context;

import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.mapstyle.MapStyleOverlay;
import de.selnora.android.weinlandtaubertal.R;

public class MapStyles extends de.selnora.android.mapstyle.MapStyles {

	/**
	 * The Context is passed on unchanged to the base class.
	 */
	public MapStyles(Context ctx) {
		super(ctx);
	}

	@Override
	public void init() {
		// Only this style and WebAtlasDE pass true as the third argument. Both are created without
		// overlays.
		MapStyle style_KOMPASS_kompass = new MapStyle("KOMPASS",
				R.string.mapStyle_label_style_kompass,
				true, 15d, 5);
		// Summer, Winter and t share the same two overlay keys, radwege and wanderwege, but each
		// style gets its own MapStyleOverlay objects. Every overlay here passes false as its last
		// argument.
		MapStyle style_Summer_sommer = new MapStyle(
				"Summer", R.string.mapStyle_label_style_sommer,
				false, 16, 5,
				new MapStyleOverlay("radwege",
						R.string.mapStyle_label_overlay_radwege, false),
				new MapStyleOverlay("wanderwege",
						R.string.mapStyle_label_overlay_wanderwege, false));
		MapStyle style_Winter_winter = new MapStyle(
				"Winter", R.string.mapStyle_label_style_winter,
				false, 16, 5,
				new MapStyleOverlay("radwege",
						R.string.mapStyle_label_overlay_radwege, false),
				new MapStyleOverlay("wanderwege",
						R.string.mapStyle_label_overlay_wanderwege, false));
		// The key is the single letter "a", passed as it stands. Its only overlay is labels.
		MapStyle style_a_luftbild = new MapStyle(
				"a", R.string.mapStyle_label_style_luftbild,
				false, 17.4, 5, new MapStyleOverlay("labels",
				R.string.mapStyle_label_overlay_orteundstraßen, false));
		MapStyle style_t_topographischekarte = new MapStyle(
				"t", R.string.mapStyle_label_style_topographischekarte,
				false, 16.4, 5,
				new MapStyleOverlay("radwege",
						R.string.mapStyle_label_overlay_radwege, false),
				new MapStyleOverlay("wanderwege",
						R.string.mapStyle_label_overlay_wanderwege, false));
		MapStyle style_WebAtlasDE_webatlas = new MapStyle(
				"WebAtlasDE", R.string.mapStyle_label_style_webatlas, true,
				17.4, 5);
		// This key contains a space and a slash, and it is passed to MapStyle exactly as written.
		MapStyle style_WebAtlasDESW_webatlassw = new MapStyle(
				"WebAtlasDE S/W", R.string.mapStyle_label_style_webatlassw,
				false, 17.4, 5);
		MapStyle style_Historisch_historischekarte = new MapStyle(
				"Historisch",
				R.string.mapStyle_label_style_historischekarte,
				false, 17.4, 5, new MapStyleOverlay("labels",
				R.string.mapStyle_label_overlay_orteundstraßen, false));
		// The base class receives the eight styles in this order. Reordering the arguments changes
		// the order it gets them in.
		addStyles(style_KOMPASS_kompass,
                style_Summer_sommer, style_Winter_winter,
                style_a_luftbild, style_t_topographischekarte,
                style_WebAtlasDE_webatlas, style_WebAtlasDESW_webatlassw,
                style_Historisch_historischekarte);
	}
}
