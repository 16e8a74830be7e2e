/*
 * Licence kinds; the configuration maps product ids and products by them.
 */
package de.obvitix.common.bundles.license;

public enum LicenseTypes
{
	// license types
	NODE_LOCKED_PURCHASE, NODE_LOCKED_SUBSCRIPTION, USER_BASED_PURCHASE, USER_BASED_SUBSCRIPTION, TRIAL, TRIAL_OFFLINE;
}
