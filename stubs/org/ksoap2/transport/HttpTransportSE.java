// Stand-in for ksoap2-android's HttpTransportSE (no registry serves it), written from the app's callers.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a SOAP 1.2 envelope to the service URL (as given, "?wsdl" included) and reads the answer
 * into bodyIn.
 */
public class HttpTransportSE {
	private final String url;
	private final int timeout;

	/** When true, call() keeps the request and answer text in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends envelope.bodyOut and sets envelope.bodyIn. An HTTP status of 300 or more throws
	 * HttpResponseException, unless it is a 500 whose body is a SOAP Fault (bodyIn is then a
	 * SoapFault).
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		envelope.bodyIn = null;
		byte[] request = envelope.writeEnvelope().getBytes(StandardCharsets.UTF_8);
		if (debug) {
			requestDump = new String(request, StandardCharsets.UTF_8);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			byte[] answer = readAll(status < 300 ? connection.getInputStream() : connection.getErrorStream());
			if (debug) {
				responseDump = new String(answer, StandardCharsets.UTF_8);
			}
			if (status < 300) {
				envelope.parseEnvelope(new ByteArrayInputStream(answer));
				return;
			}
			if (status == 500) {
				try {
					envelope.parseEnvelope(new ByteArrayInputStream(answer));
				} catch (IOException notSoap) {
					envelope.bodyIn = null;
				}
			}
			if (!(envelope.bodyIn instanceof SoapFault)) {
				envelope.bodyIn = null;
				throw new HttpResponseException(status);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] buffer = new byte[8192];
				for (int n; (n = stream.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, n);
				}
			}
		}
		return bytes.toByteArray();
	}
}
