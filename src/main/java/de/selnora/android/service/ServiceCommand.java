/*
 * Each constant holds the operation name in cmd, and getCmd returns it; getCmd and the field are
 * package-private, so only code in de.selnora.android.service reads the name directly.
 */
package de.selnora.android.service;

// Aufzählung der WebService-Aktionen mit ihrem Befehlsnamen.
public enum ServiceCommand {
	/**
	 * CALCROUTE and GETCUSTOMROUTE are the commands whose results RoutingExecutor stores in a
	 * RoutingRoute.
	 */
	CONFIG("InitConfig"), LOADALL("LoadAll"), GETPOICATEGORIES("GetPoiCategories"), SERVEREVENTS(
			"GetServerEvents"), LOADALLINDATERANGE("LoadAllInDateRange"), LOADALLEVENTSINDATERANGE(
			"LoadAllEventsInDateRange"), GETPINS("GetPins"), GETPINDATA("GetPinData"), GETPINDATAEX(
			"GetPinDataEx"), GETPINDATANEAR("GetPinDataNearCoordinate"), GETPINDATANEAREX(
			"GetPinDataNearCoordinateEx"), GETPINDATABYHASH("GetPinDataByHashLink"), SETPINFILTER(
			"SetPinFilter"), RESETPINFILTER("ResetPinFilter"), GETTOURSTR("GetTourString"), GEOSEARCH(
			"GeoSearch"), IGNORECATE("SetIgnoreCategoryIndex"), CALCROUTE("CalculateRoute"), GETCUSTOMROUTE(
			"GetCustomRouting"), AUTOCOMPLETE("AutoComplete"), GETRESPONSEASJSON(
			"ResponseAsJson"), LIVETRACKINGSTART("LiveTrackingStart"), LIVETRACKINGSTOP(
			"LiveTrackingStop"), LIVETRACKINGGETPOSITION("GetPosition"), LIVETRACKINGGETTRACK(
			"GetTrack"), GETPURCHASES("GetPurchases"), REGISTERPURCHASE(
			"RegisterPurchase"), GETVOUCHERINFO("GetVoucherInfo");

	/**
	 * Not final, so code in the same package can reassign it.
	 */
	String cmd;

	private ServiceCommand(String cmd) {
		this.cmd = cmd;
	}

	String getCmd() {
		return cmd;
	}
}
