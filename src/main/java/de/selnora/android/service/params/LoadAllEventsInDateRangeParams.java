/*
 * Sends a from/until date range with the LOADALLEVENTSINDATERANGE command. The reply body is not
 * read, so the result is always null.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class LoadAllEventsInDateRangeParams implements
		IMapServiceParams<Void> {

	/**
	 * Both values are passed through as given, with no check of format or order here.
	 */
	private String mFrom, mUntil;
	
	public LoadAllEventsInDateRangeParams(String from, String until)	{
		mFrom = from;
		mUntil = until;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public Void handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// Nothing is read from the response; callers get null whatever the server returns.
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
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.LOADALLEVENTSINDATERANGE;
	}

	@Override
	public Void onException(Throwable ex, Context applicationContext) {
		// Failure also yields null, so the caller cannot tell success from failure by the return
		// value.
		return null;
	}

}
