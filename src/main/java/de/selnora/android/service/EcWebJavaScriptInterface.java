/*
 * Bridges a WebView page and the app. getJavascriptActions builds a javascript: URL that defines
 * ecMap.AppAction, which sends an action name and the JSON-stringified parameters to
 * ecMapAndroid.AppAction, evals the returned "var r=..." text and passes r.Data to callback or
 * errorCallback. The same URL adds one ecMap wrapper per @JsMethod method and then calls
 * OnEcApiLoad. On the Java side AppAction finds the method by name through reflection, maps JSON
 * fields to arguments by their @JsParam names, invokes it and wraps the return value. The exposed
 * methods start web service loads or hand Intents to the WebCallback.
 */
package de.selnora.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.selnora.android.AppConfig;
import de.selnora.android.MainCategories;
import de.selnora.android.QueryType;
import de.selnora.android.R;
import de.selnora.android.SharedSettings;
import de.selnora.android.activity.MapActivity;
import de.selnora.android.activity.ResultActivity;
import de.selnora.android.activity.RoutingActivity;
import de.selnora.android.activity.fragment.callbacks.WebCallback;
import de.selnora.android.geocoder.GeoCoderLocator;
import de.selnora.android.geocoder.GeoCoderParams;
import de.selnora.android.map.themafilter.FilterManager;
import de.selnora.android.routing.IWayPoint;
import de.selnora.android.routing.RoutingRoute;
import de.selnora.android.routing.WayPoint;
import de.selnora.android.service.params.LoadAllEventsInDateRangeParams;
import de.selnora.android.service.params.LoadAllInDateRangeParams;
import de.selnora.android.service.params.LoadAllParams;
import de.selnora.android.util.SettingUtils;
import de.selnora.android.util.SortSettings;
import de.selnora.android.util.Utils;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EcWebJavaScriptInterface {

    /**
     * Runtime retention is required because both the script generator and the dispatcher read this
     * annotation through reflection; name is both the JavaScript argument name and the JSON key.
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsParam {
        String name();
    }

    /**
     * Only public methods can carry this usefully, since both lookups iterate
     * getClass().getMethods(), which returns public methods only, inherited ones included.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JsMethod {
    }

    /**
     * toString gives "var r={...}", which the JavaScript shim evals to define r; with a null data
     * value org.json's put drops the key, e.g. new EcMapJavascriptResult(null) yields var
     * r={"Successful":true}, so r.Data is undefined and callback() runs without arguments.
     */
    public class EcMapJavascriptResult {

        private Object data = null;
        private boolean successful = true;

        public EcMapJavascriptResult(Object object, boolean successful) {
            this.successful = successful;
            this.data = object;
        }

        public EcMapJavascriptResult(Object object) {
            this(object, true);
        }

        public EcMapJavascriptResult(boolean successful) {
            this(null, successful);
        }

        public boolean isSuccessful() {
            return successful;
        }

        public void setSuccessful(boolean successful) {
            this.successful = successful;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public String toString() {
            JSONObject jsObject = new JSONObject();
            try {
                jsObject.put("Successful", this.successful);
                jsObject.put("Data", this.data);
            } catch (JSONException e) {
            }
            return "var r=" + jsObject.toString();
        }
    }

    /**
     * The message becomes Data with Successful false, so the shim calls errorCallback(r.Data) with
     * it.
     */
    public class EcMapJavascriptError extends EcMapJavascriptResult {
        public EcMapJavascriptError(String errorMessage) {
            super(errorMessage, false);
        }
    }

    private Context mContext;
    private WebCallback mCallback;

    public EcWebJavaScriptInterface(Context context, WebCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static EcWebJavaScriptInterface newInstance(Context context, WebCallback callback) {
        if (Build.VERSION.SDK_INT >= 17) {
            return new EcWebJavaScriptInterfaceNewerAPI(context, callback);
        }
        return new EcWebJavaScriptInterface(context, callback);
    }

    public String getJavascriptActions() {

        StringBuilder sbJavascript = new StringBuilder();

        // If the native call returns nothing the shim does nothing; otherwise the eval defines r,
        // and neither callback runs when r.Successful is false and no errorCallback was passed.
        sbJavascript
                .append("javascript:ecMap.AppAction=function(action,parameters,callback,errorCallback){var x=ecMapAndroid.AppAction(action,JSON.stringify(parameters));if(x){eval(String(x));if(r && r.Successful && callback){if(r.Data){callback(r.Data)}else{callback()}}else if(r && errorCallback){errorCallback(r.Data)}}};");

        // Uses getClass(), so @JsMethod methods of a subclass get wrappers too; the order of
        // getMethods is unspecified, but each wrapper is an independent assignment.
        for (Method method : this.getClass().getMethods()) {
            if (method.getAnnotation(JsMethod.class) != null) {
                // current method is accessible for javascript

                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                Class<?>[] parameterTypes = method.getParameterTypes();

                ArrayList<String> parameterNames = new ArrayList<String>();

                // Names are collected in declaration order, and parameters without @JsParam get no
                // JavaScript argument.
                for (int i = 0; i < parameterTypes.length; i++) {
                    for (Annotation annotation : parameterAnnotations[i]) {
                        if (annotation instanceof JsParam) {
                            JsParam jsParam = (JsParam) annotation;
                            parameterNames.add(jsParam.name());
                        }
                    }
                }

                // For LoadAllInDateRange this emits
                // ecMap.LoadAllInDateRange=function(from,until,flags,callback,errorCallback){ecMap.AppAction('LoadAllInDateRange',{from:from,until:until,flags:flags},callback,errorCallback)};
                if (parameterNames.size() > 0) {
                    ArrayList<String> parameterNamesWithCallbacks = new ArrayList<String>(
                            parameterNames);
                    parameterNamesWithCallbacks.add("callback");
                    parameterNamesWithCallbacks.add("errorCallback");

                    sbJavascript.append("ecMap.");
                    sbJavascript.append(method.getName());
                    sbJavascript.append("=");
                    sbJavascript.append("function(");
                    sbJavascript.append(Utils.join(parameterNamesWithCallbacks, ","));
                    sbJavascript.append("){");

                    sbJavascript.append("ecMap.AppAction('");
                    sbJavascript.append(method.getName());
                    sbJavascript.append("',{");

                    // Rewrites the list in place into name:name pairs for the object literal; the
                    // callback list was copied beforehand, so it keeps the plain names.
                    for (int i = 0; i < parameterNames.size(); i++) {
                        String parameterName = parameterNames.get(i);
                        parameterNames.set(i, parameterName + ":" + parameterName);

                    }

                    sbJavascript.append(Utils.join(parameterNames, ","));
                    sbJavascript.append("},callback,errorCallback)");

                    sbJavascript.append("};");

                } else {
                    sbJavascript.append("ecMap.");
                    sbJavascript.append(method.getName());
                    sbJavascript.append("=");
                    sbJavascript
                            .append("function(callback,errorCallback) {ecMap.AppAction('");
                    sbJavascript.append(method.getName());
                    sbJavascript.append("',{");
                    sbJavascript.append("},callback,errorCallback)};");
                }

            }
        }

        // OnEcApiLoad must exist in the page; it runs only after every wrapper is defined.
        sbJavascript.append("OnEcApiLoad();");
        return sbJavascript.toString();
    }

    public EcMapJavascriptResult AppAction(String action, String parameters) {
        try {

            JSONObject jsArguments = new JSONObject(parameters);

            for (Method method : this.getClass().getMethods()) {

                if (method.getName().equals(action) && method.getAnnotation(JsMethod.class) != null) {

                    Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Object[] invokeParameters = new Object[parameterTypes.length];

                    for (int i = 0; i < parameterTypes.length; i++) {
                        for (Annotation annotation : parameterAnnotations[i]) {
                            if (annotation instanceof JsParam) {
                                JsParam jsParam = (JsParam) annotation;

                                String name = jsParam.name();

                                try {
                                    Object value = jsArguments.get(name);

                                    // Strings are parsed for Boolean and Integer parameters:
                                    // "true" in any case gives TRUE and any other text FALSE,
                                    // while "abc" for an Integer throws NumberFormatException,
                                    // which is not a JSONException and so reaches the outer catch.
                                    if (parameterTypes[i] == Boolean.class && value instanceof String) {
                                        invokeParameters[i] = Boolean.parseBoolean((String) value);
                                    } else if (parameterTypes[i] == Integer.class && value instanceof String) {
                                        invokeParameters[i] = Integer.parseInt((String) value);
                                    } else if (jsArguments.isNull(name)) {
                                        invokeParameters[i] = null;
                                    } else {
                                        // If the cast fails the raw value is passed on, and a
                                        // mismatched type then makes invoke throw, which the outer
                                        // catch turns into an error result.
                                        try {
                                            invokeParameters[i] = parameterTypes[i].cast(value);
                                        } catch (Exception e) {
                                            invokeParameters[i] = value;
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A missing key falls back to the type's no-argument
                                    // constructor, which gives "" for String; types without one,
                                    // such as Integer, Boolean or Double, throw here and end in
                                    // the outer catch.
                                    invokeParameters[i] = parameterTypes[i].newInstance();
                                }
                            }
                        }
                    }

                    // Void methods return null, so their result carries no Data.
                    Object methodResult = method.invoke(this, invokeParameters);

                    return new EcMapJavascriptResult(methodResult);
                }
            }
        } catch (Exception e) {
            // Any failure shows a toast and also returns its message as an error result, so the
            // page's errorCallback runs.
            Utils.makeToastFromEcEx(mContext, new EcException(e)).show();
            return new EcMapJavascriptError(new EcException(e).getMessage());
        }

        // Reached when no public @JsMethod has the given name.
        return new EcMapJavascriptError(String.format(
                "Javascript-Action (%s) nicht gefunden!", action));
    }

    /**
     * The load runs without a listener, so the JavaScript callback only reports that the task was
     * started.
     */
    @JsMethod
    public void LoadAllEventsInDateRange(@JsParam(name = "from") String from,
            @JsParam(name = "until") String until) throws Exception {
        WebServiceExecutor<?> servEx = new WebServiceExecutor<>(
                new LoadAllEventsInDateRangeParams(from, until), null, mContext);
        servEx.executeTask();
    }

    @JsMethod
    public void LoadAllInDateRange(@JsParam(name = "from") String from,
            @JsParam(name = "until") String until, @JsParam(name = "flags") String flags)
            throws Exception {
        WebServiceExecutor<?> servEx = new WebServiceExecutor<>(
                new LoadAllInDateRangeParams(from, until, flags), null, mContext);
        servEx.executeTask();
    }

    /**
     * A null latitude or longitude throws on unboxing, which the dispatcher turns into an error
     * result.
     */
    @JsMethod
    public void ShowRouteWithDestination(@JsParam(name = "latitude") Double toLat,
            @JsParam(name = "longitude") Double toLng) {
        // The id is random within [0, Integer.MAX_VALUE); the title starts empty and the category
        // is the point_from_map string.
        IWayPoint geoPoint = new WayPoint(toLat.doubleValue(), toLng.doubleValue(), "",
                mContext.getResources().getString(R.string.point_from_map), false, (int)(Math.random() * Integer.MAX_VALUE));
        GeoCoderLocator locator = new GeoCoderLocator(null, mContext);
        locator.executeTask(new GeoCoderParams(toLat.doubleValue(), toLng.doubleValue(), geoPoint));
        // The stored routing result is loaded, the new point is appended as the last waypoint and
        // the route is saved back before the RoutingActivity intent goes to the callback.
        RoutingRoute route = SettingUtils.getRoutingResult(mContext);
        route.getWayPoints().add(geoPoint);
        SettingUtils.setRoutingResult(route, mContext);
        Intent intent = new Intent(mContext, RoutingActivity.class);

        mCallback.shouldStartIntent(intent, "ShowRouteWithDestination");

    }

    @JsMethod
    public void LaunchWithFilterAndForcePins(
            @JsParam(name = "filter") String filter,
            @JsParam(name = "pinType") Integer pinType,
            @JsParam(name = "resetFeeds") Boolean resetFeeds,
            @JsParam(name = "title") String title,
            @JsParam(name = "sort") String sort,
            @JsParam(name = "message") String message) {

        // resetFeeds is unboxed here, so a null value throws before any navigation happens.
        if (resetFeeds) {
            WebServiceExecutor<?> servEx = new WebServiceExecutor<>( // lade alles nochmal;
                    new LoadAllParams(), null, mContext);
            servEx.executeTask();
        }

        Intent intent = new Intent(mContext, ResultActivity.class);
        intent.putExtra("result_page_message_nothing", message);
        intent.putExtra("result_page_title", title);
        intent.putExtra("categoryFilter", filter);

        // If ResultActivity is already in the task, the activities above it are cleared instead of
        // a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Clears the search text, then replaces the filter with the categories derived from
        // pinType, using an empty query and QueryType.DEFAULT.
        SharedSettings.getInstance(mContext).setSearch("");
        FilterManager manager = FilterManager.get(mContext);
        Set<MainCategories> cat = FilterManager.getCategorys(pinType);
        manager.addFilter("", cat, QueryType.DEFAULT);
        manager.setFilter();

        // The sort value is applied only when the app config shows the sort spinner.
        if (AppConfig.getInstance(mContext).showSortSpinner()) {
            SortSettings sortsettings = SortSettings.getInstance(mContext);
            sortsettings.setSelectedItem(sort);
        }
        mCallback.shouldStartIntent(intent, "LaunchWithFilterAndForcePins");
    }
    /**
     * The only exposed method that checks mCallback for null before using it; REORDER_TO_FRONT
     * brings an existing MapActivity forward instead of creating a new one.
     */
    @JsMethod
    public void ShowMapPin() {
        Intent mapIntent = new Intent().setClass(mContext, MapActivity.class);
        mapIntent.putExtra("from details", true);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (mCallback != null)
            mCallback.shouldStartIntent(mapIntent, "ShowMapPin");

    }
}
