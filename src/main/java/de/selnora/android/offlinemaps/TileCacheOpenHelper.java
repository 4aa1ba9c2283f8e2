/*
 * Creates an MBTiles-style SQLite database with a tiles table and a name/value metadata table,
 * then fills it from tile images bundled in the app assets. onCreate writes the schema and
 * metadata and starts OfflineTilesSearcher. That task walks the asset folder named after the
 * database depth-first, inserts each file as one tile row and shows progress in a dialog. When the
 * task ends, whether or not tiles were found, the registered TileCacheOpenHelperCallback is
 * notified, so setCallback must be called before then for the callback to receive it.
 */
package de.selnora.android.offlinemaps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.tileprovider.constants.TileLayerConstants;

import de.selnora.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class TileCacheOpenHelper extends SQLiteOpenHelper {

	private static final String TILECACHE_TABLE_CREATE = "CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB);";
	public static final String TILECACHE_COLUMN_ZOOM = "zoom_level";
	public static final String TILECACHE_COLUMN_COLUMN = "tile_column";
	public static final String TILECACHE_COLUMN_ROW = "tile_row";
	public static final String TILECACHE_COLUMN_DATA = "tile_data";
	
	private static final String METADATA_TABLE_CREATE = "CREATE TABLE metadata (name TEXT, value TEXT);";
	public static final String METADATA_COLUMN_NAME = "name";
	public static final String METADATA_COLUMN_VALUE = "value";
	
	/**
	 * Raising this makes onUpgrade drop both tables, discarding stored tiles, and rebuild them
	 * with a fresh import.
	 */
	private static final int DATABASE_VERSION = 2;

	private Context mContext;
	
	private String mDatabaseName;
	
	private TileCacheOpenHelperCallback mCallback;
	
	public TileCacheOpenHelper(Context context, String database) {
		super(context, database, null, DATABASE_VERSION);
		mContext = context;
		
		mDatabaseName = database;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TILECACHE_TABLE_CREATE);
		db.execSQL(METADATA_TABLE_CREATE);
		
		db.execSQL("INSERT INTO metadata VALUES (\"name\", ?);", new Object[]{mDatabaseName});
		db.execSQL("INSERT INTO metadata VALUES (\"type\", \"baselayer\");");
		
		BoundingBox box = TileLayerConstants.WORLD_BOUNDING_BOX;
		// Bounds are stored as west,south,east,north of the world box.
		db.execSQL("INSERT INTO metadata VALUES (\"bounds\", \""+ box.getLonWest() + "," + box.getLatSouth() + "," + box.getLonEast() + "," + box.getLatNorth() + "\");");
		
		// The import runs asynchronously, so onCreate returns before any tile is stored.
		new OfflineTilesSearcher().executeTask();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tiles");
		db.execSQL("DROP TABLE IF EXISTS metadata");
		onCreate(db);
	}

	public void setCallback(TileCacheOpenHelperCallback c){
		mCallback = c;
	}
	
	/**
	 * Depth-first: a path whose listing yields entries is descended into, and any other path is
	 * appended to paths as a tile file.
	 */
	private void getTileInfo(String path, ArrayList<String> paths) throws IOException{
		if (isDirectory(path)){
			for (String newpath:mContext.getAssets().list(path))
				{
					getTileInfo(path + File.separator +newpath, paths);
				}
		} else {
			if(paths!=null){
				paths.add(path);
			}
		}
	}
	
	/**
	 * Expects offlinemaps/name/zoom/a/b.ext. zoom_level is the third segment, tile_column is b
	 * without its extension, and tile_row flips a as 2^zoom - a - 1. For example, zoom 3 with a =
	 * 2 stores row 8 - 2 - 1 = 5, written as the text "5.0".
	 */
	private void insertOfflineTile(String path) throws IOException{
		String[] parts = path.split("/");
		ContentValues values = new ContentValues();
		values.put(TILECACHE_COLUMN_ZOOM, parts[2]);
		values.put(TILECACHE_COLUMN_COLUMN, parts[4].substring(0, parts[4].indexOf(".")));
		values.put(TILECACHE_COLUMN_ROW, Double.toString(Math.pow(2, Integer.valueOf(parts[2])) - Integer.valueOf(parts[3]) - 1));
		values.put(TILECACHE_COLUMN_DATA, IOUtils.toByteArray(mContext.getAssets().open(path)));
		
		getWritableDatabase().insert("tiles", null, values);
		close();
	}
	
	/**
	 * An empty listing, or any exception while listing, makes the path count as a file.
	 */
	private boolean isDirectory(String path) {
	    boolean result = false;
	    try {
	        String[] list = mContext.getAssets().list(path);
	        result = (list!=null && list.length>0);
	    } catch(Exception e) {
	        result = false;
	    }
	    return result;
	}	
	
	/**
	 * Task to look for maps in the assets and store them in the DB
	 */
	class OfflineTilesSearcher extends AsyncTask<String, Integer, Void>{
		
		private ProgressDialog mProgressDialog;
		
		private int mWorked;
		
			@SuppressLint("NewApi")
			public void executeTask(String... params){
			// From API 11 the task runs on the shared thread pool rather than the default
			// executor.
			if(Build.VERSION.SDK_INT>10){
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				execute(params);
			}
		}
		
		@Override
		public void onPreExecute(){
			mWorked = 0;
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(mContext.getString(R.string.offline_maps_map_tiles_searching));
			mProgressDialog.show();
		}
		
		/**
		 * The first update after the spinner is dropped builds a horizontal bar with maximum
		 * values[1], the total count. values[0] is the count before the current insert, so the bar
		 * ends at total minus one.
		 */
		@Override
		protected void onProgressUpdate(Integer... values){
			if(mProgressDialog==null){
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMax(values[1]);
				mProgressDialog.setTitle(R.string.offline_maps_map_tiles_searching);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
			mProgressDialog.setProgress(values[0]);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				ArrayList<String> paths = new ArrayList<String>();
				String offlineDir = "offlinemaps";
				// Only the offlinemaps entry whose name equals the database name is imported.
				for(String s : mContext.getAssets().list(offlineDir)){
					if(s.equals(mDatabaseName)){
						getTileInfo(offlineDir + File.separator + s, paths);
					}
				}
				if(paths.size()==0){
					return null;
				}
				// Dropping the spinner lets onProgressUpdate replace it with a determinate bar;
				// when there are no tiles, it stays up until onPostExecute.
				mProgressDialog.dismiss();
				mProgressDialog = null;
				for(String path : paths){
					insertOfflineTile(path);
					publishProgress(mWorked++, paths.size());
				}
			}catch(Exception e){
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result){
			// null when the first insert failed after the spinner was closed
			if(mProgressDialog!=null)
				mProgressDialog.dismiss();
			if(mCallback!=null){
				mCallback.onOfflineTileLoaded();
			}
		}
	}
	
	public interface TileCacheOpenHelperCallback{
		public void onOfflineTileLoaded();
	}
}
