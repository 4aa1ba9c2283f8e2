/*
 * Sends one category index, as a string, under the ignoreCategoryIndex key with the IGNORECATE
 * command. The reply is not parsed.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class SetIgnoreCategoryIndexParams implements
		IMapServiceParams<Void> {

	/**
	 * Kept as a string and sent with no numeric check, so any text reaches the service unchanged.
	 */
	private String mIndex;
	
	public SetIgnoreCategoryIndexParams(String index)	{
		mIndex = index;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public Void handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// No result is read from the response.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getParams()
	 */
	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ignoreCategoryIndex", mIndex);
		return params;
	}

	/* (non-Javadoc)
	 * @see de.selnora.android.service.params.IMapServiceParams#getCommand()
	 */
	@Override
	public ServiceCommand getCommand() {
		return ServiceCommand.IGNORECATE;
	}

	@Override
	public Void onException(Throwable ex, Context applicationContext) {
		// A failure returns null, the same as a success.
		return null;
	}

}
