/*
 * STAND-IN: not the licence SDK. No registry serves the SDK, so this holds only what the licence
 * bundles read. Only tests build one; the stand-in's LicenseClient never hands one out.
 */
package com.licensespring;

import com.licensespring.model.InstallationFile;
import com.licensespring.model.LicenseData;
import com.licensespring.model.LicenseIdentity;
import com.licensespring.model.Product;

import java.time.ZonedDateTime;

/** A licence as the licence server issued it. */
public class License {

	public LicenseData data = new LicenseData();
	public LicenseIdentity identity = new LicenseIdentity();
	public Product product = new Product();
	public Boolean enabled;
	public Boolean active;
	public int maxActivations;
	/** may be null */
	public InstallationFile installationFile;
	public Boolean remoteExpired;
	public int timesActivated;
	public String serverSignature;
	public ZonedDateTime lastCheck;
	public ZonedDateTime lastUsage;
	public String hardwareId;

	public LicenseData getData() {
		return data;
	}

	public LicenseIdentity getIdentity() {
		return identity;
	}

	public Product getProduct() {
		return product;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public Boolean getActive() {
		return active;
	}

	/** the days until the validity period ends, {@link Integer#MAX_VALUE} without one */
	public long daysRemaining() {
		return data.daysRemaining();
	}

	public int getMaxActivations() {
		return maxActivations;
	}

	public InstallationFile getInstallationFile() {
		return installationFile;
	}

	/** true once the validity period has passed */
	public boolean isExpired() {
		return data.isExpired();
	}

	public Boolean getRemoteExpired() {
		return remoteExpired;
	}

	public int getTimesActivated() {
		return timesActivated;
	}

	public String getServerSignature() {
		return serverSignature;
	}

	public ZonedDateTime getLastCheck() {
		return lastCheck;
	}

	public ZonedDateTime getLastUsage() {
		return lastUsage;
	}

	public String getHardwareId() {
		return hardwareId;
	}
}
