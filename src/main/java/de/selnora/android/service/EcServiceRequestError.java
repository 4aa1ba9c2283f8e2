package de.selnora.android.service;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A SOAP fault sent by the map service. Unchecked, so it passes the params' catch clauses and the
 * HTTP client unwrapped.
 */
public class EcServiceRequestError extends RuntimeException implements IEcMessage {

	private static final long serialVersionUID = 1L;

	private static final Pattern FAULT = Pattern.compile("<([A-Za-z_][\\w.-]*:)?Fault[\\s/>]");
	private static final Pattern FAULTSTRING = Pattern.compile(
			"<([A-Za-z_][\\w.-]*:)?faultstring(\\s[^>]*)?>(.*?)</([A-Za-z_][\\w.-]*:)?faultstring>", Pattern.DOTALL);

	private EcRequestErrorType mType;
	private String mTitle;
	private int mTitleResourceID = 0;
	private int mMessageResourceID = 0;

	/**
	 * The text of faultstring becomes the message. A faultstring containing "SessionTimeout" in
	 * any case makes it a session timeout, anything else a server error.
	 */
	public EcServiceRequestError(String soapBody, String title) {
		super(getFaultString(soapBody));
		mTitle = title;
		String msg = getMessage();
		mType = msg != null && msg.toLowerCase(Locale.US).contains("sessiontimeout")
				? EcRequestErrorType.EcRequestErrorTypeSessionTimeout
				: EcRequestErrorType.EcRequestErrorTypeServerError;
	}

	protected EcServiceRequestError(EcServiceRequestError error) {
		super(error.getMessage());
		mType = error.mType;
		mTitle = error.mTitle;
		mTitleResourceID = error.mTitleResourceID;
		mMessageResourceID = error.mMessageResourceID;
	}

	/**
	 * True when the body holds a Fault element, with or without a namespace prefix.
	 */
	public static boolean isSoapError(String body) {
		return FAULT.matcher(body).find();
	}

	private static String getFaultString(String body) {
		Matcher m = FAULTSTRING.matcher(body);
		return m.find() ? StringEscapeUtils.unescapeXml(m.group(3).trim()) : null;
	}

	public EcRequestErrorType errorType() {
		return mType;
	}

	public void setTitleResourceID(int id) {
		mTitleResourceID = id;
	}

	public void setMessageResourceID(int id) {
		mMessageResourceID = id;
	}

	@Override
	public int getTitleResourceID() {
		return mTitleResourceID;
	}

	@Override
	public int getMessageResourceID() {
		return mMessageResourceID;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}
}
