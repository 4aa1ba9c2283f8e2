package de.selnora.android.routing;

import com.mapbox.mapboxsdk.api.ILatLng;

import de.selnora.android.map.MapConfig;
import de.selnora.android.map.PinData;

import java.util.ArrayList;

/**
 * Datenobjekt, fuer das zu berechnende routing. Es enthaelt alle Daten, die fuer das routing notwending
 * sind. Diese Daten werden zwischen den Klassen hin und her geschickt.
 * Das Datenobjekt KANN innerhalb der RoutingExecutor benutzt werden.
 */
public class RoutingRoute {
	private ArrayList<IWayPoint> mWayPoints;
    private ArrayList<ILatLng> mPoints;
    private ArrayList<PinData> mPinDatas;
	private String mProvider;
	private boolean mMessageShown;
	
	public RoutingRoute() {
		mWayPoints = new ArrayList<IWayPoint>();
		mPoints = new ArrayList<ILatLng>();
		mPinDatas = new ArrayList<PinData>();

        if (MapConfig.isInit() && MapConfig.getCurrentConfig() != null)
        {
            mProvider = MapConfig.getCurrentConfig().getRoutingTypes().get(0).getId();
        }
        else
        {
            mProvider = "";
        }

		mMessageShown = false;
	}
	
	/**
	 * Methode retourniert alle WegPunkte. Dazu zählen unter anderen: Start, Zielort und
	 * alle Zwischenstationen.
	 */
	public ArrayList<IWayPoint> getWayPoints() {
		return mWayPoints;
	}
	
	/**
	 * Methode retourniert alle Punkte, die eine Route ausmacht.
	 */
	public ArrayList<ILatLng> getPoints() {
		return mPoints;
	}
	
	/**
	 * Retourniert den Provider mit dem das Routing berechnet wird.
	 */
	public String getProvider() {
		return mProvider;
	}

    public ArrayList<PinData> getPinDatas() { return mPinDatas; }

	/**
	 * Setzt die WegPunkte als Kopie der übergebenen Liste.
	 */
	public void setWayPoints(ArrayList<IWayPoint> points) {
		mWayPoints = new ArrayList<IWayPoint>(points);
	}
	
	/**
	 * Updatet den Points ArrayList mit der Tour.
	 */
	public void setPoints(ArrayList<ILatLng> points) {
		mPoints = new ArrayList<ILatLng>(points);
	}

    /**
     * Updatet den Pins ArrayList mit dem Ergebnis der CustomRoute.
     */
    public void setPinDatas(ArrayList<PinData> data) {
        mPinDatas = new ArrayList<PinData>(data);
    }
	
	/**
	 * Setter Methode, fuer den name des providers mit dem das Routing berechnet wird.
	 */
	public void setProvider(String provider) {
		mProvider = provider;
	}
	
	/**
	 * Methode erkennt ob die InfoMessage bereits ausgegeben wurde.
	 */
	public boolean isMessageShown() {
		return mMessageShown;
	}
	
	/**
	 * Setter Methode, um anzuzeigen dass die InfoMessage bereits angezeigt wurde.
	 */
	public void setMessageShown(boolean show) {
		mMessageShown = show;
	}
}
