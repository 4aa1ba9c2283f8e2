/*
 * Downloads one audio file over HTTP into the audio cache on a background thread, unless the cache
 * already holds a file for the given key. Callers pass the URL and then the cache key to
 * executeTask, which picks the executor for the platform level. doInBackground checks the cache,
 * fetches with a GET, and streams the response body into CachingManager. Any failure ends the task
 * quietly with nothing cached.
 */
package de.selnora.android.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Task to download the audio
 */
public class AudioDownloader extends AsyncTask<String, Void, Void> {

    /**
     * Context
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context context
     */
    public AudioDownloader(Context context) {
        mContext = context;
    }

    @SuppressLint("NewApi")
    public void executeTask(String... args) {
        // From API 11 the default AsyncTask executor is serial, so the thread pool is named
        // explicitly to keep this download from waiting behind other tasks.
        if (Build.VERSION.SDK_INT > 10) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            execute(args);
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        // params[0] is the URL to fetch and params[1] is the key the file is cached under; both
        // must be supplied.
        String url = params[0];

        // check cache first
        File temp = CachingManager.getInstance(mContext).getFileFromCache(params[1], CachingTypes.Audio);
        // A file already in the cache means an earlier download finished, so no request is made.
        if (temp.exists()) {
            return null;
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse response = httpClient.execute(httpGet);

            int statusCode = response.getStatusLine().getStatusCode();

            // Only a 200 response is cached; for example, a 404 is logged and the task ends
            // without touching the cache.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("AudioDownloader", "Error " + statusCode + " while retrieving audio from " + url);
                return null;
            }

            HttpEntity httpEntity = response.getEntity();

            if (httpEntity != null) {
                InputStream inputStream = null;
                try {
                    // The content stream is handed straight to the cache, so the body is written
                    // without being held in memory here.
                    inputStream = httpEntity.getContent();
                    // add to cache
                    CachingManager.getInstance(mContext).addAudio(inputStream, params[1], CachingTypes.Audio);

                } catch (Exception e) {
                    return null;

                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // Consuming the entity releases the underlying connection even when caching
                    // failed.
                    httpEntity.consumeContent();
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // The task has no result value; success shows only as a cached file.
        return null;
    }
}
