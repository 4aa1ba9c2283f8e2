package de.selnora.android.routing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;
import com.mapbox.mapboxsdk.api.ILatLng;

import de.selnora.android.ApplicationForReporter;
import de.selnora.android.R;
import de.selnora.android.map.MapConfig;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.map.RoutingType;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.IMapServiceParams;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;

/**
 * Helper Klasse, die das Routingergebnis zu einer Route (WayPoints) über den WebService berechnet
 * und in der Route speichert.
 */
public class RoutingExecutor<T> implements IWebServiceListener,
        DialogInterface.OnClickListener {

    private static RoutingExecutorListener mListener;

    private RoutingRoute mRoute;
    private Context mContext;
    private IMapServiceParams<T> mParams;
    private Throwable mThrowable;

    /**
     * Als Konstruktor werden die Serviceparameter der Routingoperation und die zu berechnende Route übergeben.
     *
     * @param params Serviceparameter zum aufruf der entsprechenden Operationen
     * @param curRou Die Route, in der das Ergebnis gespeichert wird.
     * @param context Der Kontext im dem die Operation aufgerufen wird.
     */
    public RoutingExecutor(IMapServiceParams<T> params, RoutingRoute curRou, Context context) {
        this.mParams = params;
        this.mRoute = curRou;
        this.mContext = context;
    }

    /**
     * Innerhalb des Setters kann die ui eine implementation des Interfaces
     * {@link de.selnora.android.routing.RoutingExecutor.RoutingExecutorListener}
     * übergeben werden. Diese wird verwendet um die fertige Route anzuzeigen.
     *
     * @param listener Eine implementation des {@link RoutingExecutorListener} Interface
     */
    public static void setListener(RoutingExecutorListener listener) {
        mListener = listener;
    }

    /**
     * Startet den "calcroute" vorgang.
     */
    public void execute() {
        final WebServiceExecutor<T> servEx = new WebServiceExecutor<T>(mParams, this, mContext);
        servEx.executeTask();
    }

    /**
     * Meldet dem Listener den Start der Routenberechnung.
     */
    @Override
    public void onWebServiceStart(ServiceCommand cmd) {
        if (mListener != null) {
            mListener.onRoutingStart();
        }
    }

    /**
     * Ordnet das Routingresultat ein, je nachdem ob es ein CalculateRoute- oder CustomRoute-Result ist.
     * Wurde die Info zum Routinganbieter noch nicht angezeigt, wird sie dem Nutzer angezeigt.
     * Beim GetCustomRouteResult werden die Punkte aller Pins in einer Liste zusammengefügt.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> void onWebServiceFinished(T data, ServiceCommand cmd, Throwable ex) {
        mThrowable = ex;

        if (ex != null) {
            // Fehler bei der Routingberechnung
            mRoute.setPoints(new ArrayList<ILatLng>());
            mRoute.setPinDatas(new ArrayList<PinData>());
            SettingUtils.setRoutingResult(mRoute, mContext);

            // Sendet Fehlerstatus zurück an die UI
            if (mListener != null) {
                mListener.onRoutingFinished(mThrowable);
            }
        } else {
            if (ApplicationForReporter.isGoogleAnalatycsConfigured()) {
                ApplicationForReporter.getGaTracker().send(
                        MapBuilder.createEvent("ec", "routeCalculationFinished", null, null)
                                .build());
            }

            // Routingergebnisse im Model speichern
            if (cmd == ServiceCommand.CALCROUTE) {
                mRoute.setPoints((ArrayList<ILatLng>) data);

            } else if (cmd == ServiceCommand.GETCUSTOMROUTE) {
                ArrayList<PinData> pins = ((PinDatas) data).getPinDatas();
                ArrayList<ILatLng> points = new ArrayList<ILatLng>();
                for (PinData pin : pins) {
                    points.addAll(pin.getPoints());
                }
                mRoute.setPoints(points);
                mRoute.setPinDatas(pins);
            }

            if (mRoute.isMessageShown())
            {
                // Routingergebnis an die UI mitteilen
                SettingUtils.setRoutingResult(mRoute, mContext);
                if (mListener != null) {
                    mListener.onRoutingFinished(mThrowable);
                }
            }
            else
            {
                // Routinginfo Dialog ausgeben
                showMessage();
            }
        }
    }

    public void showMessage()
    {
        if (MapConfig.isInit()) {

            RoutingType routingType = MapConfig.getCurrentConfig().getRoutingTypes()
                    .getRoutingTypeById(mRoute.getProvider());

            // Zeigt die Dialogbox und wartet bis der Nutzer bestätigt.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setIcon(R.drawable.ic_dialog_alert_holo_light);
            dialog.setMessage(routingType.getInfoText());
            dialog.setTitle(routingType.getInfoTitle());
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.ok, this);
            dialog.show();
        } else {
            // Ohne Konfiguration gibt es keinen Infotext: Route speichern und der UI mitteilen
            SettingUtils.setRoutingResult(mRoute, mContext);
            if (mListener != null) {
                mListener.onRoutingFinished(mThrowable);
            }
        }
    }

    /**
     * Ist notwending zur Implementation des {@link DialogInterface.OnClickListener}
     * Interfaces. Schließt den Dialog, speichert die Route und teilt das Ergebnis
     * der Routenberechnung der UI mit.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Setzt den Status MessageShown auf Wahr
        dialog.dismiss();
        mRoute.setMessageShown(true);
        SettingUtils.setRoutingResult(mRoute, mContext);

        // Routingergebnis an die UI mitteilen
        if (mListener != null) {
            mListener.onRoutingFinished(mThrowable);
        }
    }

    public interface RoutingExecutorListener {
        public void onRoutingStart();

        public void onRoutingFinished(Throwable ex);
    }
}
