/*
 * STAND-IN: not the licence SDK. The licence server could not be reached.
 */
package com.licensespring;

public class ConnectionException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(final String message) {
		super(message);
	}
}
