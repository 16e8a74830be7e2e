/*
 * Holds the settings a licence handler is initialised with, and is also the builder for them,
 * because build() returns the same object. Each setter stores its argument as given and returns
 * this, so calls can be chained. The getters hand the stored values back unchanged.
 */
package de.obvitix.common.bundles.license.spring;

import de.obvitix.common.bundles.license.LicenseHandlerConfig;
import de.obvitix.common.bundles.license.LicenseHandlerConfigBuilder;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.db.customers.model.Products;

import java.util.Map;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * The configuration of {@link LSLicenseHandler}, and its own builder: build() hands out this object.
 */
public class LSLicenseHandlerConfig implements LicenseHandlerConfig, LicenseHandlerConfigBuilder {

	/**
	 * The context, product name and support address stay null until their setters are called.
	 */
	private IEclipseContext context;
	/**
	 * Both maps start out empty and immutable, so a config built without setProductIds or
	 * setProducts yields empty maps instead of null; a setter replaces the map with whatever it is
	 * passed, including null.
	 */
	private Map<LicenseTypes, String> productIds = Map.of();
	private Map<LicenseTypes, Products> products = Map.of();
	private String productName;
	private String supportEMail;

	@Override
	public LicenseHandlerConfigBuilder setContext(final IEclipseContext context) {
		this.context = context;
		return this;
	}

	@Override
	public LicenseHandlerConfigBuilder setProductIds(final Map<LicenseTypes, String> productIds) {
		this.productIds = productIds;
		return this;
	}

	@Override
	public LicenseHandlerConfigBuilder setProducts(final Map<LicenseTypes, Products> products) {
		this.products = products;
		return this;
	}

	@Override
	public LicenseHandlerConfigBuilder setProductName(final String productName) {
		this.productName = productName;
		return this;
	}

	@Override
	public LicenseHandlerConfigBuilder setSupportEMail(final String supportEMail) {
		this.supportEMail = supportEMail;
		return this;
	}

	@Override
	public LicenseHandlerConfig build() {
		// No copy is made, so setters called after build() still change the configuration that was
		// handed out.
		return this;
	}

	@Override
	public IEclipseContext getContext() {
		return context;
	}

	@Override
	public Map<LicenseTypes, String> getProductIds() {
		return productIds;
	}

	@Override
	public Map<LicenseTypes, Products> getProducts() {
		return products;
	}

	@Override
	public String getProductName() {
		return productName;
	}

	@Override
	public String getSupportEMail() {
		return supportEMail;
	}

	/** the key that offline licence files are signed with; none is configured here */
	@Override
	public String getPublicKey() {
		return null;
	}
}
