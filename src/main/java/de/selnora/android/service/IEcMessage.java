package de.selnora.android.service;

/**
 * A message for the user. A resource id other than 0 wins over the text.
 */
public interface IEcMessage {

	int getTitleResourceID();

	int getMessageResourceID();

	String getTitle();

	String getMessage();
}
