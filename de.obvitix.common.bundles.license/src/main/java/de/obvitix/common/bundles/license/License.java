/*
 * Declares a read-only view of one licence: its id and key, owning customer and product, granted
 * features, enabled, valid, trial and expiry flags, validation and activation status, licence and
 * maintenance end dates, quantity and the registered user's details; getNative hands out the
 * underlying licence object untyped.
 */
package de.obvitix.common.bundles.license;

import de.obvitix.common.db.customers.model.Features;
import de.obvitix.common.db.customers.model.Products;

import java.time.ZonedDateTime;
import java.util.Set;

public interface License
{
	public Object getNative();

	public LicenseTypes getLicenseType();

	public long getLicenseId();

	public String getLicenseKey();

	public int getCustomerId();

	public String getLicenseManager();

	public String getProductId();

	public Products getProduct();

	public Set<Features> getFeatures();

	public boolean isEnabled();

	public boolean isValid();

	public boolean isTrial();

	public boolean isExpired();

	public ValidationStatus getValidationStatus();

	public ActivationStatus getActivationStatus();

	public ZonedDateTime getLicenseExpireDate();

	/**
	 * The caller supplies the reference date, so the remaining-day count is relative to it, not to
	 * a clock read inside.
	 */
	public int getLicenseExpireDaysRemaining(ZonedDateTime today);

	public boolean isMaintenanceExpired();

	public ZonedDateTime getLicenseMaintenanceExpireDate();

	public int getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime today);

	public int getLicenseQuantity();

	public String getUserRegisteredTo();

	public String getUserFullName();

	public String getUserCompany();

	public String getUserCity();

	public String getUserCountry();
}
