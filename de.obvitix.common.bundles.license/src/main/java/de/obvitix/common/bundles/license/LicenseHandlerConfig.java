/*
 * Settings a licence handler is initialised with: Eclipse context, product id and product per
 * licence type, product name, support address and public key.
 */
package de.obvitix.common.bundles.license;

import de.obvitix.common.db.customers.model.Products;

import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;

public interface LicenseHandlerConfig
{
	public IEclipseContext getContext();

	public Map<LicenseTypes, String> getProductIds();

	public Map<LicenseTypes, Products> getProducts();

	public String getProductName();

	public String getSupportEMail();

	public String getPublicKey();
}
