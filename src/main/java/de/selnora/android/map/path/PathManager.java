package de.selnora.android.map.path;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.listener.ResponseTourStringListener;
import de.selnora.android.service.TourLoader;
import de.selnora.android.util.DouglasPeucker;
import de.selnora.android.util.SettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton via get(). origPaths holds parsed paths by tour id and shortPaths the paths handed to
 * the listener. The first entry stored for an id is kept.
 */
public class PathManager implements ResponseTourStringListener, ReducedListener {
	private static PathManager mManager;
	private Context mContext;
	private PathListener mPathListener;
	private HashMap<String, ArrayList<ILatLng>> origPaths;
	private HashMap<String, ArrayList<ILatLng>> shortPaths;

	/**
	 * Ergänzt immer die in den Settings gespeicherten Resist Touren, so dass
	 * sie nur einmal gedownloaded werden müssen.
	 */
	public PathManager(Context context) {
		mContext = context;
		origPaths = new HashMap<String, ArrayList<ILatLng>>();
		shortPaths = new HashMap<String, ArrayList<ILatLng>>();
		for (ResistPath resist : SettingUtils.getResistTours(mContext)) {
			origPaths.put(resist.getTourID(), getPoints(resist.getTourTrack()));
		}
	}

	/**
	 * Setzt den Manager zurück
	 */
	public static void reset() {
		mManager = null;
	}

	/**
	 * Keeps the Context of the first call until reset().
	 */
	public static PathManager get(Context context) {
		if (mManager == null) {
			mManager = new PathManager(context);
		}
		return mManager;
	}

	/**
	 * Lädt den gegebenen Pfad oder den aktuellen Pfad wenn <b>pId</b> leer ist.
	 * Dabei wird der Pfad heruntergeladen und gegebenenfalls ausgedünnt bevor
	 * er an den Listener übergeben wird. Wenn der Pfad bereits vorhanden ist
	 * wird er nicht heruntergeladen sondern direkt übergeben bzw. ausgedünnt
	 * und anschließend übergeben. Ist <b>pId</b> leer wird der aktuelle Pfad
	 * aus den Shared-Settings genommen
	 */
	public void downloadPath(String pId, PathListener listener, PathType type,
			boolean zoomToSpan) {
		// Only one listener is held, so results of tasks still running go to the listener of the
		// latest call.
		mPathListener = listener;
		if (!TextUtils.isEmpty(pId)) { // Tour mit gegebener ID laden, entweder
										// im Cache oder neu downloaden
			if (shortPaths.containsKey(pId)) { // Wenn für diese ID bereits ein
												// ausgedünnter Pfad vorhanden
												// ist,
				// soll dieser gezeichet werden
				onPointsReduced(new PathInformation(pId, shortPaths.get(pId),
						type, zoomToSpan));
			} else { // Pfad nicht in der Shortcollection
				if (origPaths.containsKey(pId)) {
					// Allerdings in der Origcollection
					// Also ausgedünnten Pfad berechnen
					new Reducer(this).executeTask(new PathInformation(pId,
							origPaths.get(pId), type, zoomToSpan));
				} else { // Weder in short noch in origCollection, also noch
							// nicht vorhanden
					// Pfad muss heruntergeladen werden
					new TourLoader(this, mContext)
							.executeTask(new PathInformation(pId, "", type,
									zoomToSpan));
				}
			}
		} else { // Aktuelle Tour laden
			// The current tour is parsed from settings on every call and never read from the
			// caches.
			ArrayList<ILatLng> points = getPoints(SharedSettings.getInstance(
					mContext).getCurrentTourString());

			// Ausgedünnte Pfade vom Typ PathType.Tour werden mit der
			// PathType.Tour id gespeichert.
			if (points.size() > 9000) {
				// Above 9000 points the path is reduced in the background. Tour paths are keyed by
				// PathType.Tour's id, "0". Other types keep pId, which is empty here.
				new Reducer(this)
						.executeTask(new PathInformation(
								type == PathType.Tour ? PathType.Tour
										.getIdAsString() : pId, points, type,
								zoomToSpan));
			} else {
				onPointsReduced(new PathInformation(
						type == PathType.Tour ? PathType.Tour.getIdAsString()
								: pId, points, type, zoomToSpan));
			}
		}
	}

	public void downloadPaths(List<String> pIds, PathListener listener,
			PathType type) {
		if (pIds != null) {
			for (String id : pIds) {
				// Batch loads never zoom to the path.
				downloadPath(id, listener, type, false);
			}
		}
	}

	@Override
	public void onTourNotExist() {
	}

	/**
	 * Wird aufgerufen wenn der Download der Tour erfolgreich abgeschlossen ist.
	 * Anschließend wird überprüft, ob die Tour ausgedünnt werden muss, falls
	 * dies nicht der fall ist wird die Tour unverändert an den Listener
	 * übergeben
	 */
	@Override
	public void onDownloadComplete(PathInformation info) {
		// An empty download is ignored and the listener is not called.
		if (!TextUtils.isEmpty(info.path)) {
			ArrayList<ILatLng> points = info.getPoints();

			// Only the first download per id is stored, and a Resist path is written to settings
			// once per id.
			if (!origPaths.containsKey(info.id)) {
				origPaths.put(info.id, points);
				// Resist Paths sollen in den Settings hinterlegt werden
				if (info.type.equals(PathType.Resist)) {
					ArrayList<ResistPath> paths = SettingUtils
							.getResistTours(mContext);
					if (!containsPath(paths, info.id)) {
						paths.add(new ResistPath(info.id, info.path));
						SettingUtils.setResistTours(paths, mContext);
					}
				}
			}

			// Paths of at most 9000 points go to the listener as they are.
			if (points.size() > 9000) { // Tour
										// muss
										// reduziert
										// werden
				new Reducer(this).executeTask(info);
			} else {
				onPointsReduced(info);
			}
		}
	}

	/**
	 * Wenn die Tour erfolgreich ausgedünnt werden konnte, wird sie in die
	 * shortCollection eingetragen und an den Listener übergeben
	 */
	@Override
	public void onPointsReduced(PathInformation info) {
		// A later result for a stored id is still passed to the listener but does not replace the
		// stored points.
		if (!shortPaths.containsKey(info.id)) {
			shortPaths.put(info.id, info.getPoints());
		}

		// mPathListener is set by downloadPath, which has to run before this.
		mPathListener.OnPathOverlaysGen(info);
	}

	/**
	 * Erzeugt ein Overlay für einen Pfad mit der Farbe des gegebenen Typs
	 * 
	 * @param points
	 *            Punkte des Pfades
	 * @param type
	 *            Typ des Pfades, bestimmt die Farbe der Linie
	 */
	public PathOverlay genOverlay(ArrayList<ILatLng> points, PathType type) {
		// Tour and Tracking share the default colour.
		int color;
		if (type.equals(PathType.Resist)) {
			color = mContext.getResources().getColor(
					R.color.color_resist_touroverlay_path);
		} else if (type.equals(PathType.Routing)) {
			color = mContext.getResources().getColor(
					R.color.routing_ovleray_color);
		} else if (type.equals(PathType.LiveTracking)) {
			color = mContext.getResources().getColor(
					R.color.color_livetracking_path);
		} else {// Tour, Tracking
			color = mContext.getResources()
					.getColor(R.color.tour_overlay_color);
		}

		// Line width is 5 dp: at density 2.0 that is 10 px.
		PathOverlay pOverlay = new PathOverlay(color, 5.f
				* mContext.getResources().getDisplayMetrics().density);

		for (ILatLng point : points) {
			pOverlay.addPoint(new LatLng(point.getLatitude(), point
					.getLongitude()));
		}

		return pOverlay;
	}

	/**
	 * Reduces the point count off the main thread and delivers the result on the main thread
	 * through onPostExecute.
	 */
	private class Reducer extends AsyncTask<PathInformation, Void, PathInformation> {
		private ReducedListener mListener;

		public Reducer(ReducedListener listener) {
			mListener = listener;
		}

		@SuppressLint("NewApi")
		public void executeTask(PathInformation... point) {
			// From API 11 on, plain execute runs tasks one after another, so the thread pool lets
			// several reductions run at once.
			if (Build.VERSION.SDK_INT > 10) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, point);
			} else {
				execute(point);
			}
		}

		@Override
		protected PathInformation doInBackground(PathInformation... params) {
			// The limit of 9000 matches the threshold that sends paths here.
			ArrayList<ILatLng> points = DouglasPeucker
					.DouglasPeuckerReductionWithMaxCount(params[0].getPoints(),
							9000.0);
			// The result carries points only: path and data are left empty.
			return new PathInformation(params[0].id, points,
					params[0].type, params[0].zoomToSpan);
		}

		@Override
		protected void onPostExecute(PathInformation result) {
			if (mListener != null) {
				mListener.onPointsReduced(result);
			}
		}
	}

	private boolean containsPath(ArrayList<ResistPath> paths, String id) {
		for (ResistPath p : paths) {
			if (p.getTourID().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same "lat lon lat lon" format as PathInformation.getPoints.
	 */
	private ArrayList<ILatLng> getPoints(String path) {
		ArrayList<ILatLng> points = new ArrayList<ILatLng>();
		if (!TextUtils.isEmpty(path)) {
			String[] parts = path.split(" ");
			int stop = parts.length / 2;
			points = new ArrayList<ILatLng>(stop);

			for (int i = 0; i < stop; i++) {
				ILatLng coord = new LatLng(Float.valueOf(parts[i * 2]),
						Float.valueOf(parts[i * 2 + 1]));
				points.add(coord);
			}
		}

		return points;
	}
}
