/*
 * STAND-IN: not the licence SDK. A request that the licence server or the SDK refused.
 */
package com.licensespring;

public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(final String message) {
		super(message);
	}
}
