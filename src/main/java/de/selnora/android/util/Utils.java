/*
 * Static helpers for an Android map app: dialogs and toasts, number, distance, date and coordinate
 * formatting, resource and view lookup, bitmap tinting and scaling, and turning pin data into map
 * pins and bounding boxes. The dialog helpers build on each other: both show methods and both
 * getAlertBuilder overloads start from makeAlertMessage, then replace or add buttons. Distance
 * text comes from roundDouble, either from a given distance or from the current GPS fix.
 * setColorMask depends on convertToMutable, which copies pixels through a temporary file on
 * external storage. No state is kept between calls.
 */
package de.selnora.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;

import de.selnora.android.MainCategories;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.location.LocationLink;
import de.selnora.android.location.LocationLinkRel;
import de.selnora.android.map.MapLatLong;
import de.selnora.android.map.MapPin;
import de.selnora.android.map.MapPins;
import de.selnora.android.map.PinData;
import de.selnora.android.mapstyle.MapStyle;
import de.selnora.android.net.gps.GPSData;
import de.selnora.android.service.IEcMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class Utils {

	public static void showAlertMessage(Context activity, int msgId, int titleId, int drawableID, Object ... formatArgs) {
		AlertDialog dialog = Utils.makeAlertMessage(activity, msgId, null, titleId, null, drawableID,formatArgs).create();
		dialog.show();
	}

	public static void showAlertMessage(Context activity, IEcMessage msg) {
		AlertDialog dialog = Utils.makeAlertMessage(activity, msg.getMessageResourceID(), msg.getMessage(), msg.getTitleResourceID(), msg.getTitle(), 0).create();
		dialog.show();
	}
	
	/**
	 * Title and message each fall back in three steps: the generic error string, then a non-empty
	 * given string, then a non-zero resource id, which wins over the string. Calling with no
	 * varargs passes an empty array, not null, so getString(id, args) still runs. The builder gets
	 * a default OK button that only dismisses; callers may replace it.
	 */
	public static AlertDialog.Builder makeAlertMessage(Context activity, int msgId, String msg, int titleId, String title, int drawableID, Object ... formatArgs) {
		String title_ = activity.getString(R.string.error_title);
		String msg_ = activity.getString(R.string.error_msg);
		if(!TextUtils.isEmpty(title)){
			title_ = title;
		}
		if(titleId != 0) {
			if(formatArgs != null)
				title_ = activity.getString(titleId, formatArgs);
			else
				title_ = activity.getString(titleId);
		}
		if(!TextUtils.isEmpty(msg)){
			msg_ = msg;
		}
		if(msgId != 0) {
			if(formatArgs != null)
				msg_ = activity.getString(msgId, formatArgs);
			else
				msg_ = activity.getString(msgId);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A drawable id of 0 means no icon was chosen and selects the built-in alert icon.
		builder.setIcon(drawableID==0 ? R.drawable.ic_dialog_alert_holo_light : drawableID);
				builder.setTitle(title_);
		builder.setMessage(msg_);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing
			}
		});

		return builder;
	}

	/**
	 * Same precedence as makeAlertMessage: a non-zero message resource id beats the message text,
	 * which beats the generic unexpected-error string.
	 */
	public static Toast makeToastFromEcEx(Context context, IEcMessage msg){

		String msg_ = context.getString(R.string.unexpected_error);
		if(!TextUtils.isEmpty(msg.getMessage())){
			msg_ = msg.getMessage();
		}
		if(msg.getMessageResourceID() != 0){
			msg_ = context.getString(msg.getMessageResourceID());
		}

		return Toast.makeText(context, msg_, Toast.LENGTH_LONG);
	}

	public static ArrayList<String> getIgnoreList(Activity activity) {
		SharedSettings settings = SharedSettings.getInstance(activity);
		return settings.getIgnoreList();
	}

	/**
	 * Returns "" for an empty list. For ["a","b","c"] and ", " it gives "a, b, c".
	 */
	public static String join(List<? extends CharSequence> s, String delimiter) {
		int capacity = 0;
		int delimLength = delimiter.length();
		Iterator<? extends CharSequence> iter = s.iterator();
		if (iter.hasNext()) {
			// Only the first element and one delimiter are counted, so this is a starting size;
			// the builder grows as needed.
			capacity += iter.next().length() + delimLength;
		}

		StringBuilder buffer = new StringBuilder(capacity);
		iter = s.iterator();
		if (iter.hasNext()) {
			buffer.append(iter.next());
			while (iter.hasNext()) {
				buffer.append(delimiter);
				buffer.append(iter.next());
			}
		}
		return buffer.toString();
	}

	public static String createActivityName(Context context,
			String activityShortName) {
		// For package "com.x" and "Map" this gives "com.x.activity.Map".
		return String.format("%s.activity.%s", context.getPackageName(),
				activityShortName);
	}

	public static boolean isTour(PinData data) {
		return data != null && MainCategories.fromContentID(data.getContentId()) == MainCategories.Tour;
	}

	/**
	 * SRC_IN keeps each pixel's alpha but replaces its colour, so the shape is recoloured as a
	 * silhouette. If the copy still isn't mutable, the image is wrapped without tinting.
	 */
	public static BitmapDrawable setColorMask(Resources res, Bitmap mainImage, int color) {

		mainImage = convertToMutable(mainImage);

		if(mainImage.isMutable()){
			Canvas canvas = new Canvas(mainImage);
			canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
		}
		return new BitmapDrawable(res, mainImage);
	}

	public static void buildAlertMessage(Context curActivity, DialogInterface.OnClickListener positiveListener, int titleID, DialogInterface.OnClickListener negativeListener, int msgID, int buttonYesMsgID, int buttonNoMsgID, int drawableID, Object ... formatArgs) {

		AlertDialog.Builder builder = getAlertBuilder(curActivity, positiveListener, titleID, negativeListener, msgID, buttonYesMsgID, buttonNoMsgID, drawableID, formatArgs);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The dialog can't be dismissed by back or outside taps. A zero yes-id leaves the default OK
	 * button from makeAlertMessage in place, and a zero no-id adds no negative button.
	 */
	public static AlertDialog.Builder getAlertBuilder(Context curActivity, DialogInterface.OnClickListener positiveListener, int titleID, DialogInterface.OnClickListener negativeListener, int msgID, int buttonYesMsgID, int buttonNoMsgID, int drawableID, Object ... formatArgs) {

		AlertDialog.Builder builder = makeAlertMessage(curActivity, msgID, null, titleID, null, drawableID,formatArgs);
		builder.setCancelable(false);
		if(buttonYesMsgID!=0)
			builder.setPositiveButton(buttonYesMsgID, positiveListener);
		if(buttonNoMsgID!=0)
			builder.setNegativeButton(buttonNoMsgID, negativeListener);
		return builder;
	}

	/**
	 * The single listener gets both buttons and must tell them apart by the whichButton argument.
	 */
	public static AlertDialog.Builder getAlertBuilder(Context curActivity, DialogInterface.OnClickListener clickListener, int titleID, int msgID, int btnYesMsgID, int btnNoMsgID, int drawableID, Object ... formatArgs) {
		AlertDialog.Builder builder = makeAlertMessage(curActivity, msgID, null, titleID, null, drawableID, formatArgs);
		builder.setCancelable(false);
		if(btnYesMsgID!=0)
			builder.setPositiveButton(btnYesMsgID, clickListener);
		if(btnNoMsgID!=0)
			builder.setNegativeButton(btnNoMsgID, clickListener);
		return builder;
	}

	/**
	 * The second argument is a multiplier, not a digit count: roundDouble(1.234, 100) is
	 * round(123.4)/100 = 1.23, and a multiplier of 10 keeps one decimal.
	 */
	public static double roundDouble(double dbl, int stellen) {
		return (double) Math.round(dbl * stellen) / stellen;
	}

	/**
	 * Here the argument is the number of decimals. The English locale makes the decimal point a
	 * dot, so Double.valueOf can read the result back. With RoundingMode.UP, round(1.231, 2) uses
	 * pattern "#.##" and gives 1.24.
	 */
	public static double round(double dbl, int stellen) {
		String pattern = "#.";
		for(int i=0; i<stellen;i++ ) {
			pattern += "#";
		}

		DecimalFormat formater = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		formater.setRoundingMode(RoundingMode.UP);
		formater.applyPattern(pattern);
		String formatted = formater.format(dbl);
		return Double.valueOf(formatted);
	}

	public static boolean equals(ILatLng latlng1, ILatLng latlng2) {
		// Coordinates are compared for exact double equality; there is no tolerance.
		return latlng1.getLatitude() == latlng2.getLatitude() && latlng1.getLongitude() == latlng2.getLongitude();
	}

	public static String formatDistance(Context context, double distance) {
		// Distances below 1 are shown in metres with two decimals before scaling: 0.4567 becomes
		// 0.46 × 1000 = 460. Others are shown with one decimal, 12.34 becomes 12.3.
		return distance < 1 ? context.getResources().getString(R.string.distance_m, roundDouble(distance, 100) * 1000) : context.getResources().getString(R.string.distance_km, roundDouble(distance, 10));
	}

	public static Drawable setColorFilterGray(Drawable drawable, int size) {

		if(drawable != null) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 turns the colour filter into a grayscale conversion.
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

			drawable.setBounds(0, 0, size, size);
			// mutate() gives this drawable its own state, so drawables from the same resource keep
			// their colours.
			drawable.mutate().setColorFilter(filter);
		}
		return drawable;
	}

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A network that is still connecting also counts as online.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public static boolean isAirplaneModeOn(Context context) {
		return android.provider.Settings.System.getInt(context.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static BitmapDrawable generateBitmapDrawable(Resources res,
			Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * Returns null for a null or empty list. Each pin adds its own point plus any polygon points,
	 * so the box covers whole shapes and not just pin centres.
	 */
	public static BoundingBox boxFromPinDatas(List<PinData> pinDatas) {
		if(pinDatas != null && pinDatas.size() > 0) {

			ArrayList<ILatLng> ipoints = new ArrayList<ILatLng>();
			for(PinData pinData : pinDatas) {
				if(!TextUtils.isEmpty(pinData.getPolygon())) {
					ipoints.addAll(toLatLng(pinData.getPolygon(), " "));
				}
				ipoints.add(new LatLng(pinData.getLatitude(), pinData.getLongitude()));
			}

			ArrayList<LatLng> points = new ArrayList<LatLng>();
			for(ILatLng point : ipoints) {
				// Each point is copied into a concrete LatLng because BoundingBox.fromLatLngs is
				// given a list of that type.
				points.add(new LatLng(point.getLatitude(), point.getLongitude()));
			}
			return BoundingBox.fromLatLngs(points);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns null when no view has the id. A view of a different type makes castTo.cast throw
	 * ClassCastException.
	 */
	public static <T> T findAndCastView(View parent, Class<T> castTo, int viewID) {
		View view = parent.findViewById(viewID);

		return view != null ? castTo.cast(view) : null;
	}

    /**
     * Tokens alternate latitude and longitude, so the token count has to be even for the i+1 read.
     * A pair where either number fails to parse is skipped: "1 2 x 4" yields only (1, 2).
     */
    public static ArrayList<ILatLng> toLatLng(String string, String split) {
    	ArrayList<ILatLng> points = new ArrayList<ILatLng>();
    	String[] coordinate = string.split(split);
    	
    	int count = coordinate.length;
    	for(int i = 0; i < count; i+=2) {
    		try {
				ILatLng gp = new LatLng(Double.valueOf(coordinate[i]), Double.valueOf(coordinate[i+1]));
	    		points.add(gp);
			} catch (NumberFormatException e) {
			}
    	}
    	
    	return points;
    }

    public static <T> T checkView(View convertView, Class<T> clazz, int id) {
	   View view = convertView.findViewById(id);
	   return view != null ? clazz.cast(view) : null;
    }
    
    public static <T> T findView(Activity activity, Class<T> clazz, int id) {
	   View view = activity.findViewById(id);
	   return view != null ? clazz.cast(view) : null;
    }
    
    public static int getResId(String variableName, Context context, Class<?> c) {
		// For drawables a prefix up to the first slash is dropped, so "drawable/icon" is looked up
		// as "icon".
		if(c.equals(R.drawable.class) && !TextUtils.isEmpty(variableName) && variableName.contains("/")) {
		   variableName = variableName.substring(variableName.indexOf("/")+1, variableName.length());
		}

        int resId = -1;
		try {
			if(!TextUtils.isEmpty(variableName)) {

				// Any class other than R.string or R.attr is looked up as a drawable.
				String defType = "drawable";
				
				if(c.equals(R.string.class)) {
					defType = "string";
				}
				else if(c.equals(R.attr.class)) {
					defType = "attr";
				}
				
				resId = context.getResources().getIdentifier(variableName, defType, context.getPackageName());
				
				
				// getIdentifier reports a missing name as 0. It is changed to -1 so every failure,
				// including empty names and exceptions, returns the same value.
				if(resId == 0) {
					resId = -1;
				}
			}
			else {
				resId = -1;
			}
		} catch (Exception e) {
			resId = -1;
		}
		
		return resId;
	}
    
    /**
     * Returns null for null or empty input. The number is read between the first "(" and the last
     * ")". Input without a closing ")" makes substring throw.
     */
    public static java.util.Date dateFromDotNetJSONString(String jsonDate) {
        java.util.Date date = null;
        if(!TextUtils.isEmpty(jsonDate)) {
            String strMilliseconds =  jsonDate.substring(jsonDate.indexOf("(") + 1,jsonDate.lastIndexOf(")"));
            long milliseconds = 0;
            // A sign at index 0 or 1 is taken as part of the number, not as an offset. The offset
            // keeps its sign: "1000-0100" gives 1000 and -100.
            if(strMilliseconds.lastIndexOf("-") > 1 || strMilliseconds.lastIndexOf("+")> 1){
                // The split falls between a digit and the following sign, so "1000-0100" becomes
                // "1000" and "-0100".
                String[] result = strMilliseconds.split("(?<=\\d)(?=[+-])");
                milliseconds = Long.valueOf(result[0]) + Long.valueOf(result[1]);
            }
            else{
                milliseconds = Long.valueOf(strMilliseconds);
            }
            date = new java.util.Date(milliseconds);
        }
        return date;
    }
    
    /**
     * Returns null when the distance is not positive and no usable fallback coordinates or GPS fix
     * exist. A 0 latitude or longitude counts as no fallback.
     */
    public static String formatDistance(double distance, Context context, double defaultLat, double defaultLong) {
    	String s = null;
    	if(distance > 0) {
    		s = distance < 1 ? context.getResources().getString(R.string.distance_m, roundDouble(distance, 100) * 1000) : context.getResources().getString(R.string.distance_km, roundDouble(distance, 10));
    	}
    	else if(defaultLat != 0 && defaultLong != 0){
    		
    		Location currentLocation = GPSData.getInstance(context).getLocation();
    		if(currentLocation != null) {
				// Copying the current fix keeps its provider. Only the coordinates are replaced to
				// make the target point.
				Location pinLocation = new Location(currentLocation);
	        	pinLocation.setLatitude(defaultLat);
	        	pinLocation.setLongitude(defaultLong);
	        		
	        	double meters = currentLocation.distanceTo(pinLocation);
	        	distance = meters / 1000;
	        		
	        	// distanceTo returns metres. Testing meters < 1000 picks the same unit as distance
	        	// < 1 in the other branch.
	        	s = meters < 1000 ? context.getResources().getString(R.string.distance_m, roundDouble(distance, 100) * 1000) : context.getResources().getString(R.string.distance_km, roundDouble(distance, 10));
			
			}
    		
    		
    	}
    	
    	return s;
    }
    
    public static String formatDouble(Double dbl) {
    	String s;
    	
    	// Whole values are printed without decimals: 3.0 gives 300 == 300 and then "3". Other
    	// values are cut, not rounded, to two decimals: 3.456 becomes 345/100.0 and prints "3.45".
    	if((dbl.intValue() * 100) == ((int) (dbl  * 100))) {
    		s = String.valueOf((dbl.intValue() * 100)/100);
    	}
    	else {
    		DecimalFormat f = new DecimalFormat("#0.00");
    		s = String.valueOf(f.format(((int) (dbl * 100))/100.0));
    	}
    	
    	return s;
    }
    
    public static MapPins getMapPins(ArrayList<PinData> datas, Context context) {
    	ArrayList<MapPin> pins = new ArrayList<MapPin>();
    	
    	ArrayList<MapLatLong> temp = new ArrayList<MapLatLong>();
    	
    	// Each pin gets its own one-point list. temp is replaced after each pin, so pins never
    	// share a list.
    	for(PinData data : datas) {
    		temp.add(new MapLatLong(data.getLatitude(), data.getLongitude()));
    		MapPin pin = new MapPin(temp, data.getContentId(), 1, true, data.getCategoryImage(), data.getHashLink());
    		pin.setLocation(new MapLatLong(data.getLatitude(), data.getLongitude()));
            pins.add(pin);
            temp = new ArrayList<MapLatLong>();
            
    	}
    	
    	// The pin count given to MapPins is the number of pins built, one per input item.
    	return new MapPins(pins, pins.size(), "");
    }
    
    public static MapPin getMapPin(ArrayList<PinData> datas, Context context) {
    	ArrayList<MapLatLong> latLongs = new ArrayList<MapLatLong>();
    	
    	for(PinData data : datas) {
    		latLongs.add(new MapLatLong(data.getLatitude(), data.getLongitude()));
    	}
    	// All points go into one pin. The count is the number of inputs, and the flag is true only
    	// when there is exactly one.
    	return new MapPin(latLongs, "", datas.size(), datas.size() == 1, MainCategories.All.ordinal());
    	}
    
    public static void enableViews(boolean enabled, View ...  views) {
		for(View view : views) {
			// Null entries are skipped, so optional views can be passed directly.
			if(view != null) view.setEnabled(enabled);
		}
	}
    
    /**
     * Returns -1 for null, empty or non-numeric text. The input "-1" gives the same result.
     */
    public static int convertToInt(String str) {
    	int i = -1;
		try {
			i = Integer.valueOf(str);
		} catch (Exception e) {
		}
    	return i;
    }
    
    public static String StyleName(Context context, MapStyle style) {
    	// The style key is URL-encoded so characters such as spaces or slashes become safe in the
    	// name.
    	return context.getPackageName() + "_" + encode(style.getKey());
    }
    
    public static String encode(String str) {
    	String s = null;
		try {
			s = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return s;
    }
    
    /**
     * True when the installed version code is greater than the one stored in settings. If the
     * lookup throws, the method also reports an update.
     */
    public static boolean isAppUpdatet(Context context) {
		PackageInfo packageInfo;
		boolean isUpdated = true;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = packageInfo.versionCode;
			isUpdated = versionCode > SharedSettings.getInstance(context).getVersionCode();
		} catch (Exception e) {
		}

		return isUpdated;
	}
    
    /**
     * Returns 0 when the package can't be found.
     */
    public static int getVersionCode(Context ctx) {
		int versionCode = 0;
		
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return versionCode;
	}
    
    /**
     * Pixels go to a memory-mapped file the size of rowBytes × height. The source is recycled
     * before a new bitmap is made, so the two are never in memory together. createBitmap returns a
     * mutable bitmap. If an exception happens before the recycle, the unchanged input is returned.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
        try {
            //this is the file going to use temporally to save the bytes. 
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

            //Open an RandomAccessFile
            //Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
            //into AndroidManifest.xml file
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is opened read-write, so mapping this many bytes also sets the file's
            // length.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again. Probably the memory will be available. 
            imgIn = Bitmap.createBitmap(width, height, type);
            ((Buffer) map).position(0);
            //load it back from temporary 
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temp file
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imgIn; 
    }
    
    /**
     * Multiplies by the screen density and rounds: 10 dp at density 1.5 gives 15 pixels.
     */
    public static int dispToPixels(float valueDips, Context ctx){
    	float scale = ctx.getResources().getDisplayMetrics().density;
    	return Math.round(valueDips * scale);
    }
    
    /**
     * An unknown id makes getResourceName throw NotFoundException, and the method then returns
     * false.
     */
    public static boolean existsResource(int id, Context ctx) {
    	boolean exists = false;
    	try {
			String name = ctx.getResources().getResourceName(id);
			exists = !TextUtils.isEmpty(name);
		} catch (Resources.NotFoundException e) {
		}
    	
    	return exists;
    }
    
    public static String nicePositionStringForCoordinate(Location loc) {
		// Works in whole arc-seconds: 52.5208 × 3600 = 189074.88 rounds to 189075, which gives
		// 52°, 1875 s left, 31', then 15". The sign is dropped here and shown later as a direction
		// letter.
		int latitude = (int) Math.round(Math.abs(loc.getLatitude() * 3600));
		final int lat_degrees = latitude / 3600;
		latitude %= 3600;
		final int lat_minutes = latitude / 60;
		latitude %= 60;

		int longitude = (int) Math.round(Math.abs(loc.getLongitude() * 3600));
		final int long_degrees = longitude / 3600;
		longitude %= 3600;
		final int long_minutes = longitude / 60;
		longitude %= 60;

		final String lat_direction = loc.getLatitude() >= 0.0 ? "N" : "S";
		String long_direction = loc.getLongitude() >= 0.0 ? "E" : "W";

		// In German the letter for east is O, so it replaces E when the default language is "de".
		if(long_direction.equals("E")) {
			if(Locale.getDefault().getLanguage().equals("de")) {
				long_direction = "O";
			}
		}
		
		if(loc.getAccuracy() > 0) {
			// roundDouble with multiplier 1 rounds the accuracy to whole metres. It still prints
			// as a double, such as "12.0".
			return String.format("%s° %s' %s\" %s, %s° %s' %s\" %s (%sm)", lat_degrees, lat_minutes, latitude, lat_direction, long_degrees, long_minutes, longitude, long_direction, roundDouble(loc.getAccuracy(), 1));
		}
		
		return String.format("%s° %s' %s\" %s, %s° %s' %s\" %s", lat_degrees, lat_minutes, latitude, lat_direction, long_degrees, long_minutes, longitude, long_direction);
	}
    
    /**
     * Joins the device id, a 15-character string ("35" plus the last digit of the length of each
     * of 13 build fields), the Android ID and the Wi-Fi MAC. It hashes them with MD5 and returns
     * the digest as 32 upper-case hex characters. A missing part is added as the text "null".
     */
    public static String getUUID(Context ctx) {
    	TelephonyManager telMng = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    	final String m_szImei = telMng.getDeviceId();
    	final String m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + (Build.USER.length()%10) ; //13 stellen
    	final String m_szAndroidID = android.provider.Settings.Secure.getString(ctx.getContentResolver(),  android.provider.Settings.Secure.ANDROID_ID);
    	WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
    	final String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
    	final String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC;
    	// compute md5
    	MessageDigest m = null;
    	try
    	{
    	m = MessageDigest.getInstance("MD5");
    	}
    	catch (NoSuchAlgorithmException ex)
    	{
    	ex.printStackTrace();
    	}
    	m.update(m_szLongID.getBytes(),0,m_szLongID.length());
    	// get md5 bytes
    	byte p_md5Data[] = m.digest();
    	// create a hex string
    	String m_szUniqueID = new String();
    	for (int i=0;i<p_md5Data.length;i++) {
    	// Masking with 0xFF turns the signed byte into 0–255 before hex conversion, so -1 becomes
    	// "ff" and not "ffffffff".
    	int b =  (0xFF & p_md5Data[i]);
    	// if it is a single digit, make sure it have 0 in front (proper padding)
    	if (b <= 0xF) m_szUniqueID+="0";
    	// add number to string
    	m_szUniqueID+=Integer.toHexString(b); 
    	} // hex string to uppercase
    	
    	return m_szUniqueID.toUpperCase();
  
    }
    
    /**
     * Hours are always shown when there is at least one. Minutes and seconds appear only if the
     * format contains "m", and seconds also need "s" and less than an hour. So 3725 with "hms"
     * gives "1h 2m ", 125 with "ms" gives "2m 5s", and 125 with "h" gives "".
     */
    public static String formatDuration(final int tempSeconds, String format) {
    	String text = "";
    	int seconds = tempSeconds;
    	int hours = seconds / 3600;
    	int minutes;
    	if(hours >= 1) {
    		seconds -= hours * 3600;
    		text += hours + "h ";
    	}
    	
    	if(format.contains("m")) {
    		minutes = seconds / 60;
    		if(minutes >= 1) {
    			seconds -= minutes * 60;
    			text += minutes + "m ";
    		}
    		
    		if(format.contains("s") && hours < 1) {
    			text += seconds + "s";
    		}
    	}
		return text;
    }
    
    /**
     * Returns the URL of the first link whose rel matches, or null if none does. Links without a
     * rel are skipped.
     */
    public static String getLinkByRel(List<LocationLink> links, LocationLinkRel rel) {
    	String url = null;
    	for(LocationLink link : links) {
    		if(link.getRel() != null && link.getRel().equals(rel)) {
    			url = link.getUrl();
    			break;
    		}
    	}
    	return url;
    }
    
    public static boolean canHandleIntent(Intent intent, Context ctx) {
    	final PackageManager manager = ctx.getPackageManager();
    	final List<ResolveInfo> activities = manager.queryIntentActivities(intent, 0);
    	// True when at least one installed activity can take the intent.
    	return activities.size() > 0;
    }
    
    public static Bitmap scaleBmp(String path, int targetWidth, int targetHeight) {
    	BitmapFactory.Options bmOptions = new BitmapFactory.Options();

    	// The first pass reads only the image size into outWidth and outHeight and loads no
    	// pixels.
    	bmOptions.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(path, bmOptions);
    	int photoW = bmOptions.outWidth;
    	int photoH = bmOptions.outHeight;

    	int scaleFactor = 1;
    	// both dimensions are divisors below
    	if ((targetWidth > 0) && (targetHeight > 0)) {
    		// Integer division gives the coarser of the two ratios: a 4000×3000 photo for
    		// 1000×1000 gets max(4, 3) = 4. A target larger than the photo gives 0, which the
    		// decoder treats as 1.
    		scaleFactor = Math.max(photoW/targetWidth, photoH/targetHeight);
    	}

    	bmOptions.inJustDecodeBounds = false;
    	bmOptions.inSampleSize = scaleFactor;
    	bmOptions.inPurgeable = true;

    	return BitmapFactory.decodeFile(path, bmOptions);
    }
    
    public static boolean isEmpty(String str) {
    	// The literal text "null", in any case, also counts as empty, as well as null and "".
    	return TextUtils.isEmpty(str) || str.toLowerCase().equals("null");
    }
}
