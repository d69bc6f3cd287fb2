// Stand-in for ksoap2-android's SoapEnvelope (no registry serves it), written from the app's callers.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body sent (bodyOut) and the body received (bodyIn) of one SOAP 1.2 call.
 */
public abstract class SoapEnvelope {
	public static final int VER12 = 120;

	/** The parsed answer: a SoapObject, a SoapFault, or null when the Body is empty. */
	public Object bodyIn;
	/** The request body. */
	public Object bodyOut;

	/** Only SOAP 1.2 (VER12, the app's only version) is written. */
	public SoapEnvelope(int version) {
	}

	/** The whole request envelope as XML text; used by the transport. */
	public abstract String writeEnvelope();

	/** Reads an answer envelope into bodyIn; used by the transport. */
	public abstract void parseEnvelope(InputStream in) throws IOException;
}
