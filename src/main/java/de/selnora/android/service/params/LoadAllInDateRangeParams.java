/*
 * Sends from, until and a flags string with the LOADALLINDATERANGE command and produces no result.
 * It differs from the events-only range request by the extra flags value.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class LoadAllInDateRangeParams implements IMapServiceParams<Void> {

	/**
	 * All three strings go to the service as given, without checks; null values are put into the
	 * map as null.
	 */
	private String mFrom, mUntil, mFlags;
	
	public LoadAllInDateRangeParams(String from, String until, String flags)	{
		mFrom = from;
		mUntil = until;
		mFlags = flags;
	}
	
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public Void handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// The response body is ignored, so the result is always null.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("from", mFrom);
		params.put("until", mUntil);
		params.put("flags", mFlags);
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.LOADALLINDATERANGE;
	}

	@Override
	public Void onException(Throwable ex, Context applicationContext) {
		// A failure also yields null, the same as a success.
		return null;
	}

}
