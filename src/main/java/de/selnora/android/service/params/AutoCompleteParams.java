/*
 * Describes the AUTOCOMPLETE request: getParams sends the phrase and the wanted number of results,
 * and handleResponse turns the JSON array reply into SearchResult objects in array order. A
 * failure to read the reply becomes a MapException, which WebServiceExecutor catches and answers
 * through onException, here with null.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.autocomplete.SearchResult;
import de.selnora.android.map.MapException;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.JsonHelper;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;

/**
 * Gibt die AutoComplete Daten zu einem bestimmten Begriff zurück
 */
public class AutoCompleteParams implements IMapServiceParams<ArrayList<SearchResult>> {

    /**
     * Die Phrase
     */
    private String mPhrase;
    
    /**
     * Die Anzahl der Daten
     */
    private int mCount;
    
    /**
     * The count is sent as given; no range is checked here.
     */
    public AutoCompleteParams(String phr, int cou) {
        mPhrase = phr;
        mCount = cou;
    }
    
    @Override
    public ArrayList<SearchResult> handleResponse(HttpResponse resp) throws ClientProtocolException, IOException {
        ArrayList<SearchResult> results = new ArrayList<SearchResult>();
        
        try {
            JSONArray jsArray = ResponseUtils.responseToJSONArray(resp);
            for (int i=0; i < jsArray.length(); i++) {
                // Each array element must provide Type, Lat, Lon, Term and Count; reading them is
                // left to JsonHelper.
                JsonHelper jsData = new JsonHelper(JsonHelper.getJSONObjectFromArray(jsArray, i));
                SearchResult result = new SearchResult(jsData.getString("Type"), jsData.getDouble("Lat"),
                        jsData.getDouble("Lon"), jsData.getString("Term"), jsData.getInt("Count"));
                results.add(result);
            }
        }
        catch (ResponseHandlerException rhe) {
            // The handler failure is kept as the cause so the listener can see why parsing failed.
            throw new MapException(rhe.getLocalizedMessage(), rhe);
        }
        return results;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phrase", mPhrase);
        params.put("count", String.valueOf(mCount));
        return params;
    }

    @Override
    public ServiceCommand getCommand() {
        return ServiceCommand.AUTOCOMPLETE;
    }

    @Override
    public ArrayList<SearchResult> onException(Throwable t, Context ctx) {
        // No fallback: the listener gets null together with the throwable.
        return null;
    }
}
