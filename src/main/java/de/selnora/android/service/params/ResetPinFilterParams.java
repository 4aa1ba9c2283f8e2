/*
 * Issues the RESETPINFILTER command without parameters and without a result; each method returns a
 * constant.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class ResetPinFilterParams implements
		IMapServiceParams<Void> {

	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public Void handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// The response is not read, so the result is always null.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		// No parameter map is supplied for this command.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.RESETPINFILTER;
	}

	@Override
	public Void onException(Throwable ex, Context applicationContext) {
		// A failure also yields null.
		return null;
	}

}
