/*
 * STAND-IN: not the licence SDK. A product as the licence server describes it.
 */
package com.licensespring.model;

public class Product {

	public String shortCode;
	public String productName;
	public int trialDays;
	public boolean allowTrial;
	public String authorizationMethod;
	public String metadata;

	public String getShortCode() {
		return shortCode;
	}

	public int getTrialDays() {
		return trialDays;
	}

	public boolean isAllowTrial() {
		return allowTrial;
	}

	public String getAuthorizationMethod() {
		return authorizationMethod;
	}

	public String getProductName() {
		return productName;
	}

	public String getMetadata() {
		return metadata;
	}
}
