/*
 * Fetches the point-of-interest categories with the GETPOICATEGORIES command, which sends no query
 * parameters. It builds a PoiCategories from a JSON array of objects that carry Name and PinImage
 * fields.
 */
package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.map.PoiCategories;
import de.selnora.android.map.PoiCategory;
import de.selnora.android.service.ResponseHandlerException;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.util.ResponseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class GetPoiCategoriesParams implements IMapServiceParams<PoiCategories> {

	/* (non-Javadoc)
	 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public PoiCategories handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// Stays null if reading or parsing fails, because both catch blocks swallow the error.
			// A partly parsed array also yields null, not a partial list.
			PoiCategories pcategories = null;
			try	{
				JSONArray array = ResponseUtils.responseToJSONArray(response);
				int count = array.length();
				List<PoiCategory> cates = new ArrayList<PoiCategory>(count);
				for(int i = 0; i < count; i++)	{
					final String name = array.getJSONObject(i).getString("Name");
					final String pinImage = array.getJSONObject(i).getString("PinImage");
					// Category IDs are 1-based positions in the server array, so the first entry
					// gets ID 1. If the server reorders its entries, the IDs change with them.
					PoiCategory pc = new PoiCategory((i+1), name, pinImage);
					cates.add(pc);
				}
				pcategories = new PoiCategories(cates);
			}
			catch(ResponseHandlerException e)	{
			}
			catch(JSONException je)	{
			}
			return pcategories;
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
		return ServiceCommand.GETPOICATEGORIES;
	}

	@Override
	public PoiCategories onException(Throwable ex, Context applicationContext) {
		// A failed request also gives null, the same value a parse failure gives in
		// handleResponse.
		return null;
	}

}
