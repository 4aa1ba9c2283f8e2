/*
 * Holds shared compile-time constants: string keys, fixed values and integer codes, with no state
 * or methods. MapConstants extends this class, so each constant can also be read as
 * MapConstants.NAME. Java inlines static final primitives and strings into the classes that use
 * them, so those classes must be recompiled after a value changes here.
 */
package de.selnora.android;

public class AppConstants {

	/**
	 * A false compile-time constant lets the compiler drop any block guarded by if
	 * (AppConstants.LOG), so switching logging on means changing this value and rebuilding.
	 */
	public static final boolean LOG = false;

	public static final String CATEGORY_KEY = "category";
	public static final String CATEGORY_FILTER = "categoryFilter";
	public static final String INTENT_STRING_EXTRA = "intent_string_extra";
	public static final String MAPPINDATAS_CLUSTER_RESOURCE = "mappindatas_cluster_resource";
	public static final String MAPPIN_CLUSTER_RESOURCE = "mappin_cluster_resource";
		
	public static final String TRACKING_SERVICE_START = "tracking_service_start";
	public static final String TRACKING_SERVICE_START_LIVE = "tracking_service_start_live";
	public static final String TRACKING_SERVICE = "tracking_service";
	public static final String APPROACH_SERVICE = "approach_service";	
	
	public static final String FOLDERNAMEAUDIO = "audio";
	/**
	 * MainCategories.fromContentID reads content ids as 1-based declaration positions, so "4"
	 * resolves to Tour only while Tour stays the fourth constant.
	 */
	public static final String CONTENT_TOUR = "4";
	public static final String PHOTOGALLERY_INDEX = "photogallery_index";
	public static final String ROUTING_INFORMATION_INDEX = "routingInformationIndex";

	public static final String PHOTO_GALLERY_INDEX = "photoGalleryIndex";
	public static final String AUDIO_GUIDE_INFOS = "audioguideinfos";

	public static final String SHOW_ROUTE = "showRoute";
	
	public static final String PHOTOGALLERY_IMAGES = "photogallery_images";

	/**
	 * Equal to what AppConfig.getServerVersion returns by default.
	 */
	public static final String SERVER_VERSION4 = "V4";

	public static final String KOMPASS_PURCHASE_ID = "KompassPurchaseId";
	
	public static final String CATEGORY_ID = "CATEGORY_ID"; /** statischer key um
															 * zwischen den kategorien zu unterscheiden
															 */
	public static final String LONGITUDE = "longitude";

	public static final String LATITUDE = "latitude";

	public static final String SHOW_MERKLISTDATA_DETAILS = "show_merklistdata_details";

	public static final String SHOW_SELECTION_FOR_LIST = "show_selection_for_list";

	public static final String CALL_CONTACT_NUMBER = "call_contact_number";

	public static final String SHOW_MERKLIST = "merkliste";

	public static final String MAP_DOWNLOAD = "map_download";
	public static final String MAP_DOWNLOAD_TILES_COUNT = "map_download_tiles_count";
	

	public static final String URL = "url";

	/**
	 * Each expand prefix ends with "shortUrl=", so the short link is appended directly as the
	 * query value.
	 */
	public static final String GOOGL_EXPAND = "https://www.googleapis.com/urlshortener/v1/url?shortUrl=";
	public static final String SET4_EXPAND = "http://s.tourlinks.example/api/url?shortUrl=";
	public static final String SECMAPS_EXPAND = "http://s.mapsvc.example/api/url?shortUrl=";
	
	
	public static final int LOAD_ERROR = 5;

	public static final String RESULT_PAGE_TITLE = "result_page_title";
	public static final String RESULT_PAGE_SHOW_MAPBOUNDING = "result_page_show_map_bounding";
	public static final String RESULT_PAGE_MESSAGE_NOTHING = "result_page_message_nothing";

	public static final String PREVIOUS_ACT = "previous_activity";
	/**
	 * Some values here contain spaces or differ from their constant names, as with "from details",
	 * so code should compare against the constant rather than a retyped literal.
	 */
	public static final String FROM_DETAILS = "from details";
	public static final String RESULT_OBJECT = "result object";
	
	public static final String CONTENT_ID = "contentId";
	
	public static final String DETAILS_SHOW_ACTION_BAR = "detailsShowActionBar";

	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	public static final String ARRIVE = "Arrive";
	/**
	 * The value is "Depart", not "Departure"; matching a literal spelled like the name would fail.
	 */
	public static final String DEPARTURE = "Depart";

	public static final String MAP_SEARCH = "map search";
	public static final String MAP_SHOWTHEMA = "map showthema";
	public static final String MAP_SHOWROUTING = "map showrouting";

	public static final String RESET_MAP = "reset map";
	public static final String MAP_SHOWORT = "map showort";

	public static final int PLACE_SEARCH_REQUEST = 15;

	public static final int SEARCHING_FOR_GPS_FORCE_END = 4;

	public static final int QR_CODE_REQUEST = 49375;

	
	
}
