/*
 * STAND-IN: not the licence SDK. A named value the licence server keeps with a licence.
 */
package com.licensespring.model;

public class CustomField {

	private final String name;
	private final String value;
	private final String valueType;

	public CustomField(final String name, final String value, final String valueType) {
		this.name = name;
		this.value = value;
		this.valueType = valueType;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getValueType() {
		return valueType;
	}
}
