/*
 * Runs the map start-up as a chain of web-service calls, each one started from the callback of the
 * call before: config, then POI categories, then the pin filter, then load-all, then repeated
 * server-event polls. This object is both the initializer and the listener for every request, and
 * reports each stage to the shared EventLoadingStatus singleton.
 */
package de.selnora.android.init;

import android.content.Context;

import de.selnora.android.AppContext;
import de.selnora.android.SharedSettings;
import de.selnora.android.map.EventLoadingStatus;
import de.selnora.android.map.PoiCategories;
import de.selnora.android.service.EcException;
import de.selnora.android.service.IWebServiceListener;
import de.selnora.android.service.ServiceCommand;
import de.selnora.android.service.WebServiceExecutor;
import de.selnora.android.service.params.GetPoiCategoriesParams;
import de.selnora.android.service.params.GetServerEventsParams;
import de.selnora.android.service.params.InitConfigParams;
import de.selnora.android.service.params.LoadAllParams;
import de.selnora.android.service.params.SetIgnoreCategoryIndexParams;
import de.selnora.android.service.params.SetPinFilterParams;

import java.util.ArrayList;

public class MapInitializer extends Initializer implements IWebServiceListener {
	
	public MapInitializer(Context context) {
		super(context);
	}
	
	public void init() {
		EventLoadingStatus.getInstance().loadStart();
		new WebServiceExecutor<>(new InitConfigParams(context), this, context).executeTask();
	}

	@Override
	public void onWebServiceStart(ServiceCommand cmd) {
	}

	@Override
	public <T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable e) {
		// A failing request reports loadFailed and starts no further request, so the chain stops
		// there.
		if(e != null){
			EventLoadingStatus.getInstance().loadFailed(new EcException(e));
		 }else{
			if(cmd == ServiceCommand.CONFIG){
				EventLoadingStatus.getInstance().configLoaded();
				new WebServiceExecutor<>(new GetPoiCategoriesParams(), this,  context).executeTask();
			}else if(cmd == ServiceCommand.LOADALL){
				// The load-all result becomes the list of pending server events that the
				// SERVEREVENTS polls then check against.
				EventLoadingStatus.getInstance().setServerEvents((ArrayList) result);
				new WebServiceExecutor<>(new GetServerEventsParams(), this,  context).executeTask();
			}else if(cmd == ServiceCommand.SERVEREVENTS){
				EventLoadingStatus.getInstance().removeFinishedServerEvents((ArrayList) result);
				// Loading completes only when the server event list is empty after finished events
				// are removed.
				if(EventLoadingStatus.getInstance().getServerEvents().size() == 0){
					EventLoadingStatus.getInstance().loadComplete();
				}else{
					// poll again until all server events have finished
					new WebServiceExecutor<>(new GetServerEventsParams(), this,  context).executeTask(1000L);
				}
			}else if(cmd == ServiceCommand.GETPOICATEGORIES){
				AppContext.poiCategories = ((PoiCategories) result).getCategories();
				// Both requests start together, but only a SETPINFILTER reply starts load-all; a
				// reply under any command not matched here starts nothing.
				new WebServiceExecutor<>(new SetIgnoreCategoryIndexParams(""), this,  context).executeTask();
                new WebServiceExecutor<>(new SetPinFilterParams(SharedSettings.getInstance(this.context).getPinFilter()), this,  context).executeTask();
			} else if (cmd == ServiceCommand.SETPINFILTER) {
                new WebServiceExecutor<>(new LoadAllParams(), this,  context).executeTask();
            }
		}
	}
}
