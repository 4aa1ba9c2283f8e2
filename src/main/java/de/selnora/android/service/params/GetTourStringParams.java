/*
 * Asks the service for a tour by its ID with the GETTOURSTR command and returns the response body
 * as a plain string.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class GetTourStringParams implements IMapServiceParams<String> {

	private String mTourId;
	
	public GetTourStringParams(String tourId)	{
		mTourId = tourId;
	}
	
	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// The body is returned unparsed, and the caller is left to interpret it.
		return ResponseUtils.responseToString(response);
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The tour ID is sent as given; a null ID is stored as a null value in the map.
		params.put("tourId", mTourId);
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.GETTOURSTR;
	}

	@Override
	public String onException(Throwable ex, Context applicationContext) {
		// A failed request gives null instead of a tour string.
		return null;
	}

}
