// Stand-in for ksoap2-android's SoapFault (no registry serves it), written from the app's callers.
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault answer whose getMessage() is the fault's Reason text.
 */
public class SoapFault extends IOException {
	public SoapFault(String reason) {
		super(reason);
	}
}
