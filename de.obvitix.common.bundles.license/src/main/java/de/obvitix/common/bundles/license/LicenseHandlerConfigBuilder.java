/*
 * Fluent builder for the handler settings: each setter returns the builder so calls chain, and
 * build turns the collected context, product ids, products, product name and support address into
 * a LicenseHandlerConfig.
 */
package de.obvitix.common.bundles.license;

import de.obvitix.common.db.customers.model.Products;

import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;

public interface LicenseHandlerConfigBuilder
{
	public LicenseHandlerConfigBuilder setContext(IEclipseContext context);

	public LicenseHandlerConfigBuilder setProductIds(Map<LicenseTypes, String> productIds);

	public LicenseHandlerConfigBuilder setProducts(Map<LicenseTypes, Products> products);

	public LicenseHandlerConfigBuilder setProductName(String productName);

	public LicenseHandlerConfigBuilder setSupportEMail(String supportEMail);

	public LicenseHandlerConfig build();
}
