/*
 * STAND-IN: not the licence SDK, and a stand-in for the licence server as well. It reads no licence
 * store and contacts no server: every activation, trial request, deactivation and online check is
 * refused, as by a licence server that cannot be reached. Nothing here hands out a licence.
 */
package com.licensespring;

import java.nio.file.Path;

/** The SDK's client for one product on one licence server. */
public class LicenseClient {

	private final String productCode;
	private final String serverUrl;
	private final boolean floating;

	/**
	 * @param productCode the product's short code
	 * @param serverUrl   the licence server (direct, proxy or floating) the requests go to
	 * @param floating    whether the server hands out floating licences
	 */
	public LicenseClient(final String productCode, final String serverUrl, final boolean floating) {
		this.productCode = productCode;
		this.serverUrl = serverUrl;
		this.floating = floating;
	}

	/** the licence kept on this machine: none, since the stand-in reads no licence store */
	public License getCurrent() {
		return null;
	}

	public License activateKey(final String licenseKey) throws LicenseException {
		throw unreachable("activation of key " + licenseKey);
	}

	public License activateUser(final String user, final String password) throws LicenseException {
		throw unreachable("activation for user " + user);
	}

	/** an offline licence file needs the product's key to be verified, which the stand-in lacks */
	public License activateOffline(final Path licenseFile) throws LicenseException {
		throw new ClientValidationException("The offline licence file " + licenseFile + " cannot be verified for product " + productCode);
	}

	public License requestTrial(final String email) throws LicenseException {
		throw unreachable("trial request for " + email);
	}

	public void deactivate(final License license) throws LicenseException {
		throw unreachable("deactivation");
	}

	/** the online check of a licence */
	public License check(final License license) throws LicenseException {
		throw unreachable("licence check");
	}

	private ConnectionException unreachable(final String request) {
		return new ConnectionException("The " + (floating ? "floating " : "") + "licence server " + serverUrl
				+ " cannot be reached (" + request + ", product " + productCode + ")");
	}
}
