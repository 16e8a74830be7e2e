/*
 * STAND-IN: not the licence SDK. Who or what a licence was activated with.
 */
package com.licensespring.model;

public class LicenseIdentity {

	public String licenseKey;
	public String username;

	/** the licence key, or the user name of a user-based licence */
	public String getIdentity() {
		return licenseKey != null ? licenseKey : username;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getUsername() {
		return username;
	}
}
