package de.obvitix.common.db.customers.model;

import de.obvitix.common.bundles.license.Modules;

import java.util.Set;

/**
 * What an edition of a product brings without naming it in the licence; either set may be null.
 */
public class Edition {

	private Set<Modules> defaultModules;
	private Set<Features> defaultFeatures;

	/**
	 * Both sets are kept as given, without a copy, so later changes by the caller show through the
	 * getters.
	 */
	public Edition(Set<Modules> defaultModulesIn, Set<Features> defaultFeaturesIn) {
		defaultModules = defaultModulesIn;
		defaultFeatures = defaultFeaturesIn;
	}

	public Set<Modules> getDefaultModules() {
		return defaultModules;
	}

	public Set<Features> getDefaultFeatures() {
		return defaultFeatures;
	}
}
