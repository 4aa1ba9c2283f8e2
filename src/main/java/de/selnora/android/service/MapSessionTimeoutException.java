package de.selnora.android.service;

/**
 * The server no longer knows the session. WebServiceExecutor re-initialises on it.
 */
public class MapSessionTimeoutException extends EcServiceRequestError {

	private static final long serialVersionUID = 1L;

	public MapSessionTimeoutException(EcServiceRequestError error) {
		super(error);
	}
}
