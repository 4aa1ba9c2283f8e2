/*
 * Turns HTTP responses from the map service into strings, JSON and pin lists. The response methods
 * all go through responseToString, which reads the whole entity and first checks it for a SOAP
 * fault. A session timeout is thrown as MapSessionTimeoutException with the session title and
 * message resources, and any other fault is thrown as the EcServiceRequestError itself. Only
 * fault-free text reaches the JSON parsers, whose JSONException is wrapped in
 * ResponseHandlerException, and getPinDatasFromResponse then maps the parsed object into PinDatas.
 */
package de.selnora.android.util;

import android.text.TextUtils;

import de.selnora.android.R;
import de.selnora.android.map.PinData;
import de.selnora.android.map.PinDatas;
import de.selnora.android.service.EcRequestErrorType;
import de.selnora.android.service.EcServiceRequestError;
import de.selnora.android.service.MapSessionTimeoutException;
import de.selnora.android.service.ResponseHandlerException;

import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class ResponseUtils {
    public static String responseToString(HttpResponse result) throws IllegalStateException, EcServiceRequestError {
        String resultString = "";
        // If reading the body fails, the exception is dropped and resultString stays empty; the
        // empty string is still checked for a fault and then returned.
        try {
            resultString = IOUtils.toString(result.getEntity().getContent());
        } catch (Exception ex) {
        }
        if (EcServiceRequestError.isSoapError(resultString)) {
            EcServiceRequestError soapError = new EcServiceRequestError(resultString, "");
            // Only the session-timeout type gets its own exception, and its resource IDs are set
            // on the error before it is wrapped.
            if (soapError.errorType() == EcRequestErrorType.EcRequestErrorTypeSessionTimeout) {
                soapError.setTitleResourceID(R.string.session_error_title);
                soapError.setMessageResourceID(R.string.session_error_msg);
                throw new MapSessionTimeoutException(soapError);
            }
            throw soapError;
        }

        // Every ":NaN" in the text is rewritten wherever it occurs. The pattern is treated as a
        // regular expression, but it contains no special characters.
        if (!TextUtils.isEmpty(resultString)) {
            // replace NaN value inside resultString
            resultString = resultString.replaceAll(":NaN", ":Number.NaN");
        }

        return resultString;
    }

    /**
     * Extracts the response and returns a JSONArray
     *
     * @param result used to create a new JSONArray
     * @return the parsed JSONArray.
     * @throws EcServiceRequestError
     * @throws ResponseHandlerException if the response could not be parsed as a JSONArray
     */
    public static JSONArray responseToJSONArray(HttpResponse result) throws ResponseHandlerException {
        // An empty body, such as one left by a failed read, is not valid JSON and ends as a
        // ResponseHandlerException. SOAP faults are thrown earlier and never reach the parser.
        String resultString = responseToString(result);
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(resultString);
        } catch (JSONException je) {
            throw new ResponseHandlerException(je.getLocalizedMessage(), je);
        }
        return jsonArray;
    }

    /**
     * Follows the same flow as responseToJSONArray, except that the text must parse as a JSON
     * object.
     */
    public static JSONObject responseToJSON(HttpResponse result) throws ResponseHandlerException {
        String resultString = responseToString(result);
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(resultString);
        } catch (JSONException je) {
            throw new ResponseHandlerException(je.getLocalizedMessage(), je);
        }
        return json;
    }

    public static PinDatas getPinDatasFromJson(JSONObject pValue)
            throws ResponseHandlerException {
        try {
            // Count and PageCount are read as given and are not checked against the length of the
            // PinData array.
            int count = pValue.getInt("Count");
            int pageCount = pValue.getInt("PageCount");
            JSONArray pinDataArray = pValue.getJSONArray("PinData");
            int arrCount = pinDataArray.length();

            // Pins keep the order of the array.
            ArrayList<PinData> pds = new ArrayList<PinData>(arrCount);
            for (int i = 0; i < arrCount; i++) {
                JSONObject jo = pinDataArray.getJSONObject(i);
                PinData pd = new PinData(jo);
                pds.add(pd);
            }
            return new PinDatas(count, pageCount, pds);
        } catch (Exception ex) {
            // Missing keys and PinData failures all end here, and the caught exception is wrapped.
            throw new ResponseHandlerException(ex);
        }
    }

    public static PinDatas getPinDatasFromResponse(HttpResponse result)
            throws ResponseHandlerException {
        // Fault and parse errors from the response stage propagate before any pin is read.
        JSONObject jsonObject = ResponseUtils.responseToJSON(result);
        return getPinDatasFromJson(jsonObject);
    }

}
