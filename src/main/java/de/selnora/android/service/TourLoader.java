/*
 * Fetches the string for one tour in the background and hands a new PathInformation carrying that
 * string to a ResponseTourStringListener. executeTask starts this task, and doInBackground keeps
 * the first PathInformation in mPathInfo and starts a WebServiceExecutor with GetTourStringParams
 * built from its id, passing this object as the web-service listener. When that executor reports
 * GETTOURSTR, onWebServiceFinished reads mPathInfo, so it must be set before the callback arrives.
 */
package de.selnora.android.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.selnora.android.listener.ResponseTourStringListener;
import de.selnora.android.map.path.PathInformation;
import de.selnora.android.service.params.GetTourStringParams;

/**
 * Lädt eine Tour
 */
public class TourLoader extends AsyncTask<PathInformation, Void, Void> implements IWebServiceListener {
    
    private ResponseTourStringListener mListener;
    private Context mContext;
    private PathInformation mPathInfo;
    
    public TourLoader(ResponseTourStringListener l, Context ctx) {
        mListener = l;
        mContext = ctx;
    }
    
    @SuppressLint("NewApi")
    public void executeTask(PathInformation... p) {
        // Above API level 10 the task runs on the thread pool executor so it can run alongside
        // other AsyncTasks; older levels use plain execute.
        if (Build.VERSION.SDK_INT > 10) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
        }
        else {
            this.execute(p);
        }
    }
    
    @Override
    protected Void doInBackground(PathInformation... params) {
        // Only the first argument is used and any others are ignored; calling with no argument
        // throws ArrayIndexOutOfBoundsException here.
        mPathInfo = params[0];
        
        WebServiceExecutor<String> mapServiceExecutor = new WebServiceExecutor<String>(new GetTourStringParams(mPathInfo.id), this, mContext);
        // Returns right after starting the request; the result arrives later through
        // onWebServiceFinished.
        mapServiceExecutor.executeTask();
        return null;
    }

    @Override
    public void onWebServiceStart(ServiceCommand command) {
    }

    @Override
    public <T> void onWebServiceFinished(T result, ServiceCommand command, Throwable throwable) {
        if (command == ServiceCommand.GETTOURSTR) {
            // A null result is reported as a tour that does not exist; with no listener nothing is
            // reported at all.
            if (result == null || mListener == null) {
                if (mListener != null) {
                    mListener.onTourNotExist();
                }
                return ;
            }
            // The new object keeps data, id, type and zoomToSpan of the requested path and adds
            // the downloaded string.
            mListener.onDownloadComplete(new PathInformation(mPathInfo.data, mPathInfo.id, (String)result, mPathInfo.type, mPathInfo.zoomToSpan));
        }
    }
}
