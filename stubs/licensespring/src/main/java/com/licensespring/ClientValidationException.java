/*
 * STAND-IN: not the licence SDK. The SDK could not verify what it was given (an offline licence
 * file).
 */
package com.licensespring;

public class ClientValidationException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public ClientValidationException(final String message) {
		super(message);
	}
}
