/*
 * Describes the GETPINDATABYHASH request, which sends a hash link and builds one PinData from the
 * JSON reply. If the request fails, onException looks the same hash up through CachingManager, so
 * a cached pin can still be returned.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.caching.CachingManager;
import de.selnora.android.map.PinData;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Lädt einen Pin über seinen Hash-Link
 */
public class GetPinDataByHashLinkParams implements IMapServiceParams<PinData> {

    /**
     * Der Hash
     */
    private String mHash;
    
    public GetPinDataByHashLinkParams(String hash) {
        mHash = hash;
    }
    
    @Override
    public PinData handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        JSONObject jsData = null;
        try {
            jsData = ResponseUtils.responseToJSON(resp);
        }
        catch (ResponseHandlerException rhe) {
            
        }
        // An unreadable reply is not treated as an error: jsData stays null and the result is
        // null.
        return (jsData != null) ? new PinData(jsData) : null;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("hashLink", mHash);
        return params;
    }

    @Override
    public ServiceCommand getCommand() {
        return ServiceCommand.GETPINDATABYHASH;
    }

    @Override
    public PinData onException(Throwable t, Context ctx) {
        // Any failure falls back to the cached pin for this hash.
        return CachingManager.getInstance(ctx).getPinDataFromCacheByHash(mHash);
    }
}
