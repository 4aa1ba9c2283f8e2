/*
 * Builds the map's category filters for this app as a fixed, German-only tree and appends it to
 * the collection inherited from the shared filter manager. initFilters creates five MapFilter
 * groups in a fixed order: accommodation, events, gastronomy, tours and points of interest. Each
 * group is filled through addItem with MapFilterItem entries and is then appended to filters.
 * Every group and item receives the inherited mContext, so that field has to be set before
 * initFilters runs. No filter data is read from input; every label resource, pin drawable, flag
 * and literal key is hard-coded, so changing the filter set means editing these calls.
 */
package de.selnora.android.weinlandtaubertal;

import de.selnora.android.MainCategories;
import de.selnora.android.map.themafilter.MapFilter;
import de.selnora.android.map.themafilter.MapFilterItem;

import java.util.Locale;

/**
 * App-specific filter set for this package. It inherits the filters list and mContext from the
 * shared de.selnora.android.MapFilterManager and overrides only initFilters.
 */
public class MapFilterManager extends de.selnora.android.MapFilterManager {

	/**
	 * Hands aLoc to the shared base constructor. initFilters below never reads aLoc and gives
	 * every group Locale("de",""), so the locale passed here does not choose which filter texts or
	 * keys are built in this class.
	 */
	public MapFilterManager(Locale aLoc) {
		super(aLoc);
	}
	
	/**
	 * Adds five groups to filters on each call and never clears the collection first. A second
	 * call on the same instance would append a second, identical set of five groups after the
	 * first. The groups appear in filters in the order they are added here: Hotel, Event, Gastro,
	 * Tour and POI.
	 */
	@Override
	public void initFilters() {
		// Group constructor arguments are a label resource, a group pin drawable, a flag, an empty
		// string, the MainCategories value that ties the group to its category, the context, and a
		// language-only German locale with an empty country. The flag is false for the Hotel,
		// Event and Gastro groups and true for the Tour and POI groups.
		MapFilter hotel_de = new MapFilter(R.string.ec_hotel_filter, R.drawable.ec_pin_pin1, false, "", 
				MainCategories.Hotel, mContext, new Locale("de",""));
		// Item constructor arguments are a label resource, a pin drawable, a first flag, a literal
		// German key, a second flag and the context. All sixteen Hotel items share the drawable
		// ec_pin_2090080260 and have false for both flags. The literal key is separate from the
		// R.string label, so editing one leaves the other unchanged.
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_hotel_filter,  R.drawable.ec_pin_2090080260,  false, "Hotel",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_hotelgarni_filter,  R.drawable.ec_pin_2090080260, false, "Hotel garni", false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_gasthof_filter,  R.drawable.ec_pin_2090080260,  false, "Gasthof",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_pension_filter,  R.drawable.ec_pin_2090080260,  false, "Pension",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_pensiongarni_filter,  R.drawable.ec_pin_2090080260,  false, "Pension garni",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_privatvermieter_filter,  R.drawable.ec_pin_2090080260,  false, "Privatvermieter",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_ferienwohnung_filter,  R.drawable.ec_pin_2090080260,  false, "Ferienwohnung",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_ferienhaus_filter,  R.drawable.ec_pin_2090080260,  false, "Ferienhaus",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_feriendorf_filter,  R.drawable.ec_pin_2090080260,  false, "Feriendorf",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_klinik_filter,  R.drawable.ec_pin_2090080260,  false, "Klinik",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_bauernhof_filter,  R.drawable.ec_pin_2090080260,  false, "Bauernhof",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_jugendherberge_filter,  R.drawable.ec_pin_2090080260, false, "Jugendherberge", false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_campingplatz_filter,  R.drawable.ec_pin_2090080260,  false, "Campingplatz",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_wohnmobilstellplatz_filter,  R.drawable.ec_pin_2090080260,  false, "Wohnmobilstellplatz",  false, mContext));
		// The key is kept exactly as written, including the slash followed by a space. Any
		// whitespace or punctuation change alters the value this item carries.
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_bergskihütten_filter,  R.drawable.ec_pin_2090080260,  false, "Berg-/ Skihütten",  false, mContext));
		hotel_de.addItem(new MapFilterItem(R.string.ec_hotel_appartement_filter,  R.drawable.ec_pin_2090080260,  false, "Appartement",  false, mContext));
		// The Hotel group is appended after all of its sixteen items are added. It becomes the
		// first of the five groups this method contributes.
		filters.add(hotel_de);
		
		// The Event group uses its own group pin, ec_pin_pin2, and the Event category. All
		// twenty-five items below share ec_pin_209663236 and have false for both flags, the same
		// as the Hotel items.
		MapFilter event_de = new MapFilter(R.string.ec_event_filter, R.drawable.ec_pin_pin2, false, "", 
				MainCategories.Event, mContext, new Locale("de",""));
		event_de.addItem(new MapFilterItem(R.string.ec_event_ausflugsfahrten_filter,  R.drawable.ec_pin_209663236,  false, "Ausflugsfahrten",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_ausstellung_filter,  R.drawable.ec_pin_209663236,  false, "Ausstellung",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_brauchtumkultur_filter,  R.drawable.ec_pin_209663236,  false, "Brauchtum/Kultur",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_bühnenkunst_filter,  R.drawable.ec_pin_209663236,  false, "Bühnenkunst",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_festebälletanz_filter,  R.drawable.ec_pin_209663236,  false, "Feste/Bälle/Tanz",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_flohmarkt_filter,  R.drawable.ec_pin_209663236,  false, "Flohmarkt",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_führungbesichtigung_filter,  R.drawable.ec_pin_209663236,  false, "Führung/Besichtigung",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_gastronomie_filter,  R.drawable.ec_pin_209663236,  false, "Gastronomie",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_geselligkeitspieletreffen_filter,  R.drawable.ec_pin_209663236,  false, "Geselligkeit/Spiele/Treffen",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_gesundheitwellness_filter,  R.drawable.ec_pin_209663236,  false, "Gesundheit/Wellness",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_kinderprogramm_filter,  R.drawable.ec_pin_209663236,  false, "Kinderprogramm",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_kirche_filter,  R.drawable.ec_pin_209663236,  false, "Kirche",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_konzert_filter,  R.drawable.ec_pin_209663236,  false, "Konzert",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_kursseminarhobby_filter,  R.drawable.ec_pin_209663236,  false, "Kurs/Seminar/Hobby",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_markt_filter,  R.drawable.ec_pin_209663236,  false, "Markt",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_party_filter,  R.drawable.ec_pin_209663236,  false, "Party",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_sonstiges_filter,  R.drawable.ec_pin_209663236,  false, "Sonstiges",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_sportfreizeit_filter,  R.drawable.ec_pin_209663236,  false, "Sport/Freizeit",  false, mContext));
		// Unlike most keys in this group, this one has spaces around the slash. The literal must
		// keep that exact form because it is passed through unchanged.
		event_de.addItem(new MapFilterItem(R.string.ec_event_turnierwettbewerb_filter,  R.drawable.ec_pin_209663236,  false, "Turnier / Wettbewerb",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_vortraglesungvorführung_filter,  R.drawable.ec_pin_209663236,  false, "Vortrag/Lesung/Vorführung",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_wanderung_filter,  R.drawable.ec_pin_209663236,  false, "Wanderung",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_kulturkalender_filter,  R.drawable.ec_pin_209663236,  false, "Kulturkalender",  false, mContext));
		// This is the longest Event key and mixes an umlaut, a slash and a space after the slash.
		// Like every key here, it is carried verbatim into the item.
		event_de.addItem(new MapFilterItem(R.string.ec_event_taubertälertheatertagekleinkunst_filter,  R.drawable.ec_pin_209663236,  false, "Taubertäler Theatertage/ Kleinkunst",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_weinkalender_filter,  R.drawable.ec_pin_209663236,  false, "Weinkalender",  false, mContext));
		event_de.addItem(new MapFilterItem(R.string.ec_event_besenwirtschaften_filter,  R.drawable.ec_pin_209663236,  false, "Besenwirtschaften",  false, mContext));
		// The Event group is the second group appended. It holds twenty-five entries, none of them
		// flagged.
		filters.add(event_de);
		
		// The Gastro group is built the same way as the first two, with group pin ec_pin_pin3 and
		// the Gastro category. Its thirteen items share ec_pin_1697053250.
		MapFilter gastro_de = new MapFilter(R.string.ec_gastro_filter, R.drawable.ec_pin_pin3, false, "", 
				MainCategories.Gastro, mContext, new Locale("de",""));
		// This is the only Gastro entry whose second flag is true. It also comes first, ahead of
		// the twelve venue types, which all have false in both flag positions.
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_betriebsart_filter,  R.drawable.ec_pin_1697053250,  false, "Betriebsart",  true, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_biergarten_filter,  R.drawable.ec_pin_1697053250,  false, "Biergarten",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_bistro_filter,  R.drawable.ec_pin_1697053250,  false, "Bistro",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_brauereigaststätte_filter,  R.drawable.ec_pin_1697053250,  false, "Brauereigaststätte",  false, mContext));
		// The key contains an accented character and is passed unchanged. Its spelling must match
		// character for character with whatever compares against it.
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_café_filter,  R.drawable.ec_pin_1697053250,  false, "Café",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_gasthof_filter,  R.drawable.ec_pin_1697053250,  false, "Gasthof",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_gaststätte_filter,  R.drawable.ec_pin_1697053250,  false, "Gaststätte",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_pub_filter,  R.drawable.ec_pin_1697053250,  false, "Pub",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_restaurant_filter,  R.drawable.ec_pin_1697053250,  false, "Restaurant",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_vinotek_filter,  R.drawable.ec_pin_1697053250,  false, "Vinotek",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_weinstube_filter,  R.drawable.ec_pin_1697053250,  false, "Weinstube",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_bar_filter,  R.drawable.ec_pin_1697053250,  false, "Bar",  false, mContext));
		gastro_de.addItem(new MapFilterItem(R.string.ec_gastro_eisdieleeiscafé_filter,  R.drawable.ec_pin_1697053250,  false, "Eisdiele/Eiscafé",  false, mContext));
		// The Gastro group is appended third, after its thirteen entries.
		filters.add(gastro_de);
		
		// The Tour group is the first of two groups whose group flag is true. It uses pin
		// ec_pin_pin4 and the Tour category.
		MapFilter tour_de = new MapFilter(R.string.ec_tour_filter, R.drawable.ec_pin_pin4, true, "", 
				MainCategories.Tour, mContext, new Locale("de",""));
		// In all three Tour items the first flag is true and the second is false. All three share
		// ec_pin_1183363774.
		tour_de.addItem(new MapFilterItem(R.string.ec_tour_wandern_filter,  R.drawable.ec_pin_1183363774,  true, "Wandern",  false, mContext));
		tour_de.addItem(new MapFilterItem(R.string.ec_tour_radfahren_filter,  R.drawable.ec_pin_1183363774,  true, "Radfahren",  false, mContext));
		tour_de.addItem(new MapFilterItem(R.string.ec_tour_themenstraße_filter,  R.drawable.ec_pin_1183363774, true, "Themenstraße",  false, mContext));
		// The Tour group is appended fourth and holds three items.
		filters.add(tour_de);

		// The POI group is the largest. Its items form runs: an entry with the second flag set to
		// true and drawable ec_pin_1304026240 is followed by a run of entries with the second flag
		// false, the first flag true and mostly distinct drawables. There are nine flagged
		// entries, followed by 15, 7, 4, 15, 7, 3, 2, 1 and 5 entries, which makes 68 items in
		// total.
		MapFilter poi_de = new MapFilter(R.string.ec_poi_filter, R.drawable.ec_pin_pin5, true, "", 
				MainCategories.POI, mContext, new Locale("de",""));
		// This opens the first run. It is one of eight flagged POI entries whose first flag is
		// false. The fifteen entries that follow, up to the Industrie-/Werksbesichtigung item,
		// each have false for the second flag.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_ausflugsziele_filter, R.drawable.ec_pin_1304026240, false, "Ausflugsziele", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_aussichtspunkttürme_filter, R.drawable.ec_pin_1937805469, true, "Aussichtspunkt/-türme", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_museensammlungen_filter, R.drawable.ec_pin_552324027, true, "Museen/Sammlungen", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_burgenschlösser_filter, R.drawable.ec_pin_1364435105, true, "Burgen/Schlösser", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kirchen_filter, R.drawable.ec_pin_1557550581, true, "Kirchen", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_klöster_filter, R.drawable.ec_pin_1518422665, true, "Klöster", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_historischestätten_filter, R.drawable.ec_pin_1586458271, true, "Historische Stätten", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_archäologischestätten_filter, R.drawable.ec_pin_1882473426, true, "Archäologische Stätten", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_denkmäler_filter, R.drawable.ec_pin_1300032295, true, "Denkmäler", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_schifffahrt_filter, R.drawable.ec_pin_1186869867, true, "Schifffahrt", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_brauereien_filter, R.drawable.ec_pin_12135168706, true, "Brauereien", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_sternwarte_filter, R.drawable.ec_pin_11384556766, true, "Sternwarte", false, mContext));
		// ec_pin_1656458925 is reused for three entries, here and for Kinderspielplätze and
		// Fechten. Replacing this drawable changes the pin for all three items.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_weingüter_filter, R.drawable.ec_pin_1656458925, true, "Weingüter", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_freizeitpark_filter, R.drawable.ec_pin_1499587865, true, "Freizeitpark", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_zootierpark_filter, R.drawable.ec_pin_48471560, true, "Zoo/Tierpark", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_industriewerksbesichtigung_filter, R.drawable.ec_pin_11894636941, true, "Industrie-/Werksbesichtigung", false, mContext));
		
		// This flagged entry starts the second run of seven entries, from Kino through Casino. It
		// uses the same drawable and flag pattern as the other flagged POI entries.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_unterhaltung_filter, R.drawable.ec_pin_1304026240, false, "Unterhaltung", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kino_filter, R.drawable.ec_pin_1631100430, true, "Kino", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_theater_filter, R.drawable.ec_pin_1303346996, true, "Theater", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_freilichtbühnentheater_filter, R.drawable.ec_pin_1851698354, true, "Freilichtbühnen/-theater", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kulturzentrum_filter, R.drawable.ec_pin_11420605971, true, "Kulturzentrum", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_jugendtreffs_filter, R.drawable.ec_pin_1882714421, true, "Jugendtreffs", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_diskoclub_filter, R.drawable.ec_pin_1535068701, true, "Disko/Club", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_casino_filter, R.drawable.ec_pin_11121739960, true, "Casino", false, mContext));

		// This flagged entry opens a four-entry run. The key contains spaces and an umlaut and has
		// to stay exactly as written.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_geschäfteunddienstleistung_filter, R.drawable.ec_pin_1304026240, false, "Geschäfte und Dienstleistung", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_souvenirs_filter, R.drawable.ec_pin_206319919, true, "Souvenirs", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_direktvermarkter_filter, R.drawable.ec_pin_11160364802, true, "Direktvermarkter", false, mContext));
		// This entry and the next share drawable ec_pin_186660630. Within a run, unrelated entries
		// can have the same pin.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_einzelhandel_filter, R.drawable.ec_pin_186660630, true, "Einzelhandel", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_werksverkäufe_filter, R.drawable.ec_pin_186660630, true, "Werksverkäufe", false, mContext));
								
		// This flagged entry starts the largest run together with the first one, fifteen entries
		// from Golf through Fechten.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_sportundfreizeit_filter, R.drawable.ec_pin_1304026240, false, "Sport und Freizeit", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_golf_filter, R.drawable.ec_pin_1747045492, true, "Golf", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_minigolf_filter, R.drawable.ec_pin_1272112053, true, "Minigolf", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kinderspielplätze_filter, R.drawable.ec_pin_1656458925, true, "Kinderspielplätze", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_tennissquash_filter, R.drawable.ec_pin_1435324619, true, "Tennis/Squash", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_beachvolleyball_filter, R.drawable.ec_pin_11225663725, true, "Beachvolleyball", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_klettern_filter, R.drawable.ec_pin_11483913905, true, "Klettern", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_angelnfischen_filter, R.drawable.ec_pin_1237841424, true, "Angeln/Fischen", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_fitness_filter, R.drawable.ec_pin_1360548372, true, "Fitness", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_funsport_filter, R.drawable.ec_pin_826148967, true, "Funsport", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_schießsport_filter, R.drawable.ec_pin_1494058354, true, "Schießsport", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kegelnbowling_filter, R.drawable.ec_pin_1592271260, true, "Kegeln/Bowling", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_reiten_filter, R.drawable.ec_pin_11510920295, true, "Reiten", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kutschenfahrten_filter, R.drawable.ec_pin_736614117, true, "Kutschenfahrten", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_wassersport_filter, R.drawable.ec_pin_981773313, true, "Wassersport", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_fechten_filter, R.drawable.ec_pin_1656458925, true, "Fechten", false, mContext));
		
		// This flagged entry starts a run of seven water, spa and park entries, from Thermen to
		// Parks/Gärten.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_erholungundgesundheit_filter, R.drawable.ec_pin_1304026240, false, "Erholung und Gesundheit", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_thermen_filter, R.drawable.ec_pin_894244571, true, "Thermen", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_hallenbädererlebnisbäder_filter, R.drawable.ec_pin_1552473056, true, "Hallenbäder/Erlebnisbäder", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_freibäder_filter, R.drawable.ec_pin_1370482039, true, "Freibäder", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_seen_filter, R.drawable.ec_pin_1260012345, true, "Seen", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_kurmittelhäuser_filter, R.drawable.ec_pin_11338834794, true, "Kurmittelhäuser", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_saunalandschaften_filter, R.drawable.ec_pin_1308359026, true, "Saunalandschaften", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_parksgärten_filter, R.drawable.ec_pin_1587872910, true, "Parks/Gärten", false, mContext));
		
		// This flagged entry opens a three-entry run for rentals and the railway station.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_mobilundservice_filter, R.drawable.ec_pin_1304026240, false, "Mobil und Service", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_bootsverleih_filter, R.drawable.ec_pin_2113903681, true, "Bootsverleih", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_fahrradverleihreparatur_filter, R.drawable.ec_pin_1540189144, true, "Fahrradverleih/-reparatur", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_bahnhof_filter, R.drawable.ec_pin_1340516631, true, "Bahnhof", false, mContext));
		
		// This flagged entry opens a two-entry run. The key begins with a lowercase letter
		// followed by an uppercase one, and that mixed case is part of the value.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_emobilität_filter, R.drawable.ec_pin_1304026240, false, "eMobilität", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_ebikeverleihstation_filter, R.drawable.ec_pin_1493829945, true, "eBike Verleihstation", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_ebikeladestation_filter, R.drawable.ec_pin_1499672870, true, "eBike Ladestation", false, mContext));
		
		// This entry is the only flagged POI entry with true in the first flag position. The other
		// eight flagged entries have false there. It is followed by a single entry.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_interaktiv_filter, R.drawable.ec_pin_1304026240, true, "Interaktiv", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_hörstationen_filter, R.drawable.ec_pin_250247133, true, "Hörstationen", false, mContext));
		
		
		// This flagged entry opens the last run, five entries from Rathaus to Ärzte. The key
		// begins with an uppercase umlaut.
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_öffentlichegebäude_filter, R.drawable.ec_pin_1304026240, false, "Öffentliche Gebäude", true, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_rathaus_filter, R.drawable.ec_pin_1613524808, true, "Rathaus", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_touristinformationen_filter, R.drawable.ec_pin_1096545459, true, "Tourist-Informationen", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_krankenhäuser_filter, R.drawable.ec_pin_11296532061, true, "Krankenhäuser", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_bücherei_filter, R.drawable.ec_pin_1236351756, true, "Bücherei", false, mContext));
		poi_de.addItem(new MapFilterItem(R.string.ec_poi_ärzte_filter, R.drawable.ec_pin_562909045, true, "Ärzte", false, mContext));
	
		
		// The POI group is appended last, so it holds the final position among the five groups.
		// Any entry added to poi_de after this line would still end up in the group already placed
		// in filters, because only a reference is added here.
		filters.add(poi_de);
	}
}
