package de.selnora.android.service;

/**
 * Wraps any throwable as a message for the user.
 */
public class EcException extends Exception implements IEcMessage {

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mMessage;
	private int mTitleResourceID = 0;
	private int mMessageResourceID = 0;

	/**
	 * Takes title, message and resource ids from a cause that is an IEcMessage, otherwise the
	 * cause's localized message.
	 */
	public EcException(Throwable cause) {
		super(cause);
		if (cause instanceof IEcMessage) {
			IEcMessage msg = (IEcMessage) cause;
			mTitle = msg.getTitle();
			mMessage = msg.getMessage();
			mTitleResourceID = msg.getTitleResourceID();
			mMessageResourceID = msg.getMessageResourceID();
		} else {
			mMessage = cause.getLocalizedMessage();
		}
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

	@Override
	public String getMessage() {
		return mMessage;
	}
}
