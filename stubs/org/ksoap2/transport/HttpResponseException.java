// Stand-in for ksoap2-android's HttpResponseException (no registry serves it), written from the app's callers.
package org.ksoap2.transport;

import java.io.IOException;

/**
 * An HTTP error status that carried no SOAP answer.
 */
public class HttpResponseException extends IOException {
	private final int statusCode;

	public HttpResponseException(int statusCode) {
		super("HTTP request failed, HTTP status: " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
