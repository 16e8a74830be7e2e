/*
 * STAND-IN: not the licence SDK. The data of a licence; only tests build one.
 */
package com.licensespring.model;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class LicenseData {

	public long id;
	public List<CustomField> customFields = new ArrayList<>();
	public boolean trial;
	/** the end of the licence, null for a perpetual one */
	public ZonedDateTime validityPeriod;
	/** the end of maintenance, may be null */
	public ZonedDateTime maintenancePeriod;
	public Customer customer = new Customer();
	public Product productDetails = new Product();
	public List<LicenseFeature> productFeatures = new ArrayList<>();
	/** may be null */
	public LicenseUser user;
	public String licenseType;
	public int transferCount;
	public boolean preventVm;
	public String deviceId;

	public long getId() {
		return id;
	}

	public List<CustomField> getCustomFields() {
		return customFields;
	}

	public boolean isTrial() {
		return trial;
	}

	public boolean isExpired() {
		return validityPeriod != null && validityPeriod.isBefore(ZonedDateTime.now());
	}

	public ZonedDateTime getValidityPeriod() {
		return validityPeriod;
	}

	public ZonedDateTime getMaintenancePeriod() {
		return maintenancePeriod;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Product getProductDetails() {
		return productDetails;
	}

	public List<LicenseFeature> getProductFeatures() {
		return productFeatures;
	}

	public LicenseUser getUser() {
		return user;
	}

	public String getLicenseType() {
		return licenseType;
	}

	/** whole days until the validity period ends, {@link Integer#MAX_VALUE} without one */
	public long daysRemaining() {
		return validityPeriod == null ? Integer.MAX_VALUE : Duration.between(ZonedDateTime.now(), validityPeriod).toDays();
	}

	public int getTransferCount() {
		return transferCount;
	}

	public boolean isPreventVm() {
		return preventVm;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
