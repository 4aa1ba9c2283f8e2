/*
 * Sends a filter string under the filter key with the SETPINFILTER command. The reply is ignored,
 * and every method except getParams returns a constant.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class SetPinFilterParams implements IMapServiceParams<Void> {

	/**
	 * Sent as given; a null filter becomes a null value in the map.
	 */
	private String mFilter;
	
	public SetPinFilterParams(String filter)	{
		mFilter = filter;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public Void handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// The body is not read, so the result is always null.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("filter", mFilter);
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.SETPINFILTER;
	}

	@Override
	public Void onException(Throwable ex, Context applicationContext) {
		// A failure gives null, the same as a success.
		return null;
	}

}
