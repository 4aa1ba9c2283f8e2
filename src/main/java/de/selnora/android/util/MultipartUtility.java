/*
 * Builds a multipart/form-data POST out of text fields over one HttpURLConnection. The constructor
 * opens the connection and its output stream at once, so each addFormField call writes its part
 * straight into the request body. finish must come last: it writes the closing boundary, closes
 * the writer, reads the reply and disconnects.
 */
package de.selnora.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends form fields as a multipart/form-data POST. The connection opens in the constructor; finish
 * ends the body and reads the reply.
 */
public class MultipartUtility {

	private static final String CRLF = "\r\n";

	/**
	 * Every part separator and the closing marker use this same boundary, which is also announced
	 * in the Content-Type header.
	 */
	private final String mBoundary = "----Boundary" + Long.toHexString(System.currentTimeMillis());
	private final String mCharset;
	private final HttpURLConnection mConnection;
	private final Writer mWriter;

	public MultipartUtility(String url, String charset) throws IOException {
		mCharset = charset;
		mConnection = (HttpURLConnection) new URL(url).openConnection();
		mConnection.setUseCaches(false);
		mConnection.setDoOutput(true);
		mConnection.setRequestMethod("POST");
		mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
		// getOutputStream connects, so the method and request properties must all be set before
		// this line.
		mWriter = new OutputStreamWriter(mConnection.getOutputStream(), charset);
	}

	public void addFormField(String name, String value) throws IOException {
		// Each part is a boundary line, two header lines, a blank line, then the value and CRLF.
		mWriter.write("--" + mBoundary + CRLF);
		mWriter.write("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		mWriter.write("Content-Type: text/plain; charset=" + mCharset + CRLF + CRLF);
		mWriter.write(value + CRLF);
	}

	/**
	 * Returns the reply line by line. An error status throws, as HttpURLConnection does.
	 */
	public List<String> finish() throws IOException {
		// The closing boundary is the only one that ends with two extra dashes.
		mWriter.write("--" + mBoundary + "--" + CRLF);
		// Closing the writer flushes the body; getInputStream below then sends the request and
		// waits for the status.
		mWriter.close();
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream(), mCharset));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} finally {
			// Runs even when reading the reply throws.
			mConnection.disconnect();
		}
		return lines;
	}
}
