/*
 * Two kinds of service failure; EcServiceRequestError chooses between them by its faultstring
 * text.
 */
package de.selnora.android.service;

public enum EcRequestErrorType {
	EcRequestErrorTypeSessionTimeout,
	EcRequestErrorTypeServerError
}
