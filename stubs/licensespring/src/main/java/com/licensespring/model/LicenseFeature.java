/*
 * STAND-IN: not the licence SDK. A feature of the licensed product.
 */
package com.licensespring.model;

import java.time.ZonedDateTime;

public class LicenseFeature {

	public long id;
	public String code;
	public String name;
	public String featureType;
	public ZonedDateTime expiryDate;
	public String metadata;

	public String getCode() {
		return code;
	}

	public String getFeatureType() {
		return featureType;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ZonedDateTime getExpiryDate() {
		return expiryDate;
	}

	public String getMetadata() {
		return metadata;
	}
}
