/*
 * Requests all events with the LOADALL command, which sends no parameters, and returns the EventId
 * of each object in the JSON array reply.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.map.MapException;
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

public class LoadAllParams implements IMapServiceParams<ArrayList<String>> {

	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public ArrayList<String> handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// Filled in the order of the server array; duplicate IDs from the server are kept.
		ArrayList<String> serverEvents = new ArrayList<String>();
		try {
			JSONArray array = ResponseUtils.responseToJSONArray(response);
			int eventCount = array.length();
			for(int i = 0; i < eventCount; i++)	{
				serverEvents.add(array.getJSONObject(i).getString("EventId"));
			}
		} catch (ResponseHandlerException e) {
			// Read and JSON errors are rethrown as MapException, so the caller gets no partial
			// list, unlike the server-events request.
			throw new MapException(e.getLocalizedMessage(), e);
		} catch (JSONException e) {
			throw new MapException(e.getLocalizedMessage(), e);
		}
		return serverEvents;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		// This command sends no parameter map.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.LOADALL;
	}

	@Override
	public ArrayList<String> onException(Throwable ex,
			Context applicationContext) {
		// The value for a failed request is null rather than an empty list.
		return null;
	}

}
