/*
 * STAND-IN: not the licence SDK. The customer a licence is issued to.
 */
package com.licensespring.model;

public class Customer {

	public String companyName;
	public String firstName;
	public String lastName;
	public String email;
	public String phone;
	public String address;
	public String city;
	public String postcode;
	public String state;
	public String country;
	public String reference;
	public String metadata;

	public String getCompanyName() {
		return companyName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String getReference() {
		return reference;
	}

	public String getMetadata() {
		return metadata;
	}
}
