package de.selnora.android.service;

/**
 * A response that could not be read or parsed.
 */
public class ResponseHandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseHandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResponseHandlerException(Throwable cause) {
		super(cause);
	}
}
