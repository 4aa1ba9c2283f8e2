package de.selnora.android.service.params;

import android.content.Context;

import de.selnora.android.service.ServiceCommand;

import java.util.Map;

import org.apache.http.client.ResponseHandler;

/**
 * Each request type pairs its ServiceCommand and query parameters with a ResponseHandler that
 * turns the reply into T. onException supplies the fallback value.
 */
public interface IMapServiceParams<T> extends ResponseHandler<T> {
	
	/**
	 * 
	 * Returns Query-Hash-Params for communication
	 * with the service.
	 * 
	 * @return
	 */
	public Map<String, String> getParams();
	
	/**
	 * 
	 * Returns ServiceCommand, which defines the
	 * mode for calling the service.
	 * @return
	 */
	public ServiceCommand getCommand();
	
	/**
	 * Returns the well-known value for an exception when trying to get a
	 * response from web service.
	 * 
	 * @param applicationContext 
	 * 
	 * @return well-known Value
	 */
	public T onException(Throwable ex, Context applicationContext);

}
