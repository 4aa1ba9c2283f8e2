package de.selnora.android.service;

/**
 * Receives the start and the end of a WebServiceExecutor request, both on the UI thread.
 */
public interface IWebServiceListener {

	void onWebServiceStart(ServiceCommand cmd);

	/**
	 * The result is null or the params' fallback when t is set.
	 */
	<T> void onWebServiceFinished(T result, ServiceCommand cmd, Throwable t);
}
