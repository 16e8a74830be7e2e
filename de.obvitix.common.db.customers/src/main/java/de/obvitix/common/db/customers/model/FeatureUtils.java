package de.obvitix.common.db.customers.model;

import de.obvitix.common.bundles.license.Modules;

import java.util.EnumSet;
import java.util.Set;

public class FeatureUtils {

	/**
	 * The modules whose features are all in the given set, and the features of the set that none
	 * of these modules covers.
	 */
	public static ModulesAndFeatures identifyModulesAndFeatures(Set<Features> features) {
		Set<Modules> modules = Modules.fromFeaturesList(features);

		// Works on a new set, so removeAll never changes the caller's set.
		Set<Features> rest = EnumSet.noneOf(Features.class);
		rest.addAll(features);
		for (Modules module : modules) {
			// A feature shared by several chosen modules is removed, whichever module covers it.
			rest.removeAll(module.getFeaturesResolved());
		}

		return new ModulesAndFeatures(modules, rest);
	}
}
