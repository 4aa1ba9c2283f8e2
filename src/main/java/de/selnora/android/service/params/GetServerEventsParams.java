/*
 * Collects the EventId string of each object in the server's JSON array for the SERVEREVENTS
 * command, which takes no parameters.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class GetServerEventsParams implements IMapServiceParams<ArrayList<String>> {

	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public ArrayList<String> handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// Created before parsing, so this method never returns null. On a read or JSON error the
		// IDs gathered so far are returned, which may be an empty list.
		ArrayList<String> serverEvents = new ArrayList<String>();
		try {
			JSONArray array = ResponseUtils.responseToJSONArray(response);
			int eventCount = array.length();
			for(int i = 0; i < eventCount; i++)	{
				// An element without EventId throws JSONException, which ends the loop at that
				// element.
				serverEvents.add(array.getJSONObject(i).getString("EventId"));
			}
		} catch (ResponseHandlerException e) {
		} catch (JSONException e) {
		}
		return serverEvents;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.SERVEREVENTS;
	}

	@Override
	public ArrayList<String> onException(Throwable ex,
			Context applicationContext) {
		// A failed request gives null, while a failed parse in handleResponse gives a list.
		return null;
	}

}
