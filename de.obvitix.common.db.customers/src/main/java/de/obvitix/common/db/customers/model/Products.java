package de.obvitix.common.db.customers.model;

/**
 * A product a licence type is registered for (LicenseHandlerConfig), with its edition.
 */
public class Products {

	private Edition edition;

	/**
	 * The edition is held as given; null is not rejected.
	 */
	public Products(Edition editionIn) {
		edition = editionIn;
	}

	public Edition getEdition() {
		return edition;
	}
}
