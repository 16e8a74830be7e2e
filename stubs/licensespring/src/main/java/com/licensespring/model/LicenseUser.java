/*
 * STAND-IN: not the licence SDK. The user of a user-based licence.
 */
package com.licensespring.model;

public class LicenseUser {

	public long id;
	public String email;
	public String firstName;
	public String lastName;
	public String phoneNumber;
	public int maxActivations;
	public int totalActivations;
	public Boolean allowUnlimitedActivations;
	public String initialPassword;
	public Boolean isInitialPassword;

	public int getMaxActivations() {
		return maxActivations;
	}

	public int getTotalActivations() {
		return totalActivations;
	}

	public Boolean getAllowUnlimitedActivations() {
		return allowUnlimitedActivations;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public long getId() {
		return id;
	}

	public String getInitialPassword() {
		return initialPassword;
	}

	public Boolean getIsInitialPassword() {
		return isInitialPassword;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
