/*
 * Sends one request described by an IMapServiceParams object and reports the outcome to an
 * IWebServiceListener. The params supply the command, the field map and the response handler.
 * doInBackground picks the transport by command: a bodiless POST to the map's "url" field for the
 * JSON and live-tracking read commands, a multipart form for live-tracking start and stop, and a
 * SOAP envelope to the configured service URL for the rest. The static cookieStore is shared by
 * all executors. A CONFIG request gets ServerSessionInterceptor, and other requests get
 * SessionRequestInterceptor. onPreExecute signals the start, and onPostExecute passes on the
 * result, the command and any captured throwable.
 */
package de.selnora.android.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.analytics.tracking.android.GAServiceManager;

import de.selnora.android.AppConfig;
import de.selnora.android.ApplicationForReporter;
import de.selnora.android.R;
import de.selnora.android.init.InitializerManager;
import de.selnora.android.map.interceptor.ServerSessionInterceptor;
import de.selnora.android.map.interceptor.SessionRequestInterceptor;
import de.selnora.android.service.params.IMapServiceParams;
import de.selnora.android.util.MultipartUtility;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Führt einen WebService aus
 */
public class WebServiceExecutor<T> extends AsyncTask<Long, Void, T> {

    /**
     * Der Namespace in den Requests
     */
    private static final String SERVICENAMESPACE = "http://tempuri.org/";
    
    /**
     * Die Parameter
     */
    private IMapServiceParams<T> mParams;
    
    /**
     * Der Listener
     */
    private IWebServiceListener mListener;
    
    /**
     * Used for app strings, package info, the service URL and the params' onException fallback.
     */
    private Context mContext;
    
    /**
     * Kept so abort can stop the running HTTP request; it stays null for the multipart commands.
     */
    private HttpPost mPost;
    
    /**
     * Der Cookiestore
     */
    public static BasicCookieStore cookieStore = null;
    
    /**
     * Das eventuell aufgetreten Throwable Objekt
     */
    private Throwable mThrowable;
    
    public WebServiceExecutor(IMapServiceParams<T> par, IWebServiceListener l, Context ctx) {
        mParams = par;
        mListener = l;
        mContext = ctx;
    }
    
    /**
     * Aborts the HTTP request first so a blocked execute returns, then cancels with interruption,
     * which also ends a pending delay.
     */
    public void abort() {
        if (mPost != null) {
            mPost.abort();
        }
        cancel(true);
    }
    
    @SuppressLint("NewApi")
    public void executeTask(Long... params) {
        // Same executor choice as for other tasks: the thread pool above API level 10, so requests
        // can run in parallel.
        if (Build.VERSION.SDK_INT > 10) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            this.execute(params);
        }
    }
    
    @Override
    protected void onPreExecute() {
        
        if (mListener != null) {
            mListener.onWebServiceStart(mParams.getCommand());
        }
    }
    
    @Override
    protected T doInBackground(Long... params) {
        // An optional first argument delays the request by that many milliseconds. An interrupt,
        // which abort sends, ends the task without the request.
        if (params != null && params.length >= 1) {
            try {
                Thread.sleep(params[0]);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        // Sends queued analytics hits before the network call when analytics is configured.
        if (ApplicationForReporter.isGoogleAnalatycsConfigured()) {
            GAServiceManager.getInstance().dispatchLocalHits();
        }
        
        HttpParams httpParams = new BasicHttpParams();       
        
        try {
            // The User-Agent is the app name, a slash and the installed version name; if the
            // package lookup fails, no User-Agent is set and the request still goes out.
            httpParams.setParameter(HttpProtocolParams.USER_AGENT, new StringBuilder().append(mContext.getString(R.string.app_name)).append("/").append(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the connect timeout is set here, at 10 seconds.
        final int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        
        DefaultHttpClient client =  new DefaultHttpClient(httpParams);
        if (mParams.getCommand() == ServiceCommand.CONFIG) {
            client.addResponseInterceptor(new ServerSessionInterceptor());
        }
        else {
            //Otherwise register SessionRequestInterceptor
            client.addRequestInterceptor(new SessionRequestInterceptor());
        }
        
        T result = null;

        try {
            // These commands post to the URL taken from the params' "url" field and send no body.
            if (mParams.getCommand() == ServiceCommand.GETRESPONSEASJSON || mParams.getCommand() == ServiceCommand.LIVETRACKINGGETPOSITION || mParams.getCommand() == ServiceCommand.LIVETRACKINGGETTRACK) {
                mPost = new HttpPost(mParams.getParams().get("url"));
            }
            else if (mParams.getCommand() == ServiceCommand.LIVETRACKINGSTART || mParams.getCommand() == ServiceCommand.LIVETRACKINGSTOP) {
                // Live-tracking start and stop send the remaining fields as multipart form fields,
                // and handleResponse is called with null, so no HttpResponse reaches the handler
                // and neither cookies nor interceptors apply.
                Map<String, String> curParams = mParams.getParams();
                curParams.remove("url");
                MultipartUtility mult = new MultipartUtility(mParams.getParams().get("url"), "UTF-8");
                for (String key : curParams.keySet()) {
                    mult.addFormField(key, curParams.get(key));
                }
                mult.finish();
                return mParams.handleResponse(null);
            }
            else {
                // All other commands are SOAP calls to the service URL from AppConfig.
                mPost = new HttpPost(AppConfig.getInstance(mContext).getServiceUrl());
                String soapMessage = makeSoapMessageBody(mParams.getParams(), mParams.getCommand().getCmd());
                mPost.addHeader("Content-Type", "text/xml; charset=utf-8");
                // The SOAPAction header is the namespace followed by the command name, the same
                // name used as the body element.
                mPost.addHeader("SOAPAction", SERVICENAMESPACE+mParams.getCommand().getCmd());
                mPost.setEntity(new StringEntity(soapMessage, HTTP.UTF_8));
            }
            
            
            
            // Without a cookie store a null context is passed, leaving cookie handling to the
            // client's defaults.
            HttpContext context = null;
            if (cookieStore != null) {
                context = new BasicHttpContext();
                context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            }
            // The params object is the response handler, so the value returned by its
            // handleResponse becomes the task result.
            result = client.execute(mPost, mParams, context);
            
        } catch (MapSessionTimeoutException mste) {
            InitializerManager.getInstance(mContext).initialize();
            mThrowable = mste;
        } catch(Throwable e) {
            // Any other failure is recorded for the listener, and the params may still supply a
            // fallback result, such as cached data.
            mThrowable = e;
            result = mParams.onException(e, mContext);
        }
        return result;
    }
    
    @Override
    public void onPostExecute(T result) {
        // mThrowable is non-null after a failure even when onException supplied a result.
        if (mListener != null) {
            mListener.onWebServiceFinished(result, mParams.getCommand(), mThrowable);
        }
    }
    
    /**
     * Builds a SOAP envelope whose body holds one element named after the command in the service
     * namespace, with one child per map entry in the map's iteration order. For {"hashLink":"a&b"}
     * and command X the body is <X xmlns=...><hashLink>a&amp;b</hashLink></X>. Values are
     * XML-escaped, and keys are inserted as they are.
     */
    private String makeSoapMessageBody(Map<String, String> params, String command) {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        builder.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        builder.append("<soap:Body>");
        builder.append(String.format("<%s xmlns=\"%s\">", command, SERVICENAMESPACE));
        if (params != null) {
            for (String key : params.keySet()) {
                builder.append(String.format("<%s>%s</%s>", key, StringEscapeUtils.escapeXml(params.get(key)), key));
            }
        }
        builder.append(String.format("</%s>", command));
        builder.append("</soap:Body>");
        builder.append("</soap:Envelope>");
        
        return builder.toString();
    }
}
