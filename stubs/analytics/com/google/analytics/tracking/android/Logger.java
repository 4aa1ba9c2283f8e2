// Stand-in for Google Analytics v3, which no registry serves; it sends nothing anywhere.
package com.google.analytics.tracking.android;

public interface Logger {

	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	public void setLogLevel(LogLevel level);
}
