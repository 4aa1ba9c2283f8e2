/*
 * Describes a GETRESPONSEASJSON request: its only field is "url", which WebServiceExecutor uses as
 * the POST target, and the reply is parsed into one JSONObject.
 */
package de.selnora.android.service.params;

import android.content.Context;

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
 * Lädt ein JSONObject von einer URL
 */
public class GetJsonFromUrlParams implements IMapServiceParams<JSONObject> {

    /**
     * Die Url
     */
    private String mUrl;
    
    public GetJsonFromUrlParams(String url) {
        mUrl = url;
    }
    
    @Override
    public JSONObject handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        
        JSONObject jsObj;
        
        try {
            jsObj = ResponseUtils.responseToJSON(resp);
        }
        catch (ResponseHandlerException rhe) {
            // A reply that cannot be parsed gives an empty JSONObject rather than an error, so
            // callers see success with no keys.
            jsObj = new JSONObject();
        }
        
        return jsObj;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", mUrl);
        return params;
    }

    @Override
    public ServiceCommand getCommand() {
        return ServiceCommand.GETRESPONSEASJSON;
    }
    
    @Override
    public JSONObject onException(Throwable t, Context ctx) {
        // Only failures outside this handler, such as network errors, reach here, and they yield
        // null.
        return null;
    }
}
