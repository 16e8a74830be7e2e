/*
 * Pairs the modules found complete in a feature set with the features those modules leave
 * uncovered; both sets are stored as passed in.
 */
package de.obvitix.common.db.customers.model;

import de.obvitix.common.bundles.license.Modules;

import java.util.Set;

/**
 * The result of FeatureUtils.identifyModulesAndFeatures.
 */
public class ModulesAndFeatures {

	private Set<Modules> modulesSolved;
	private Set<Features> featuresSolved;

	public ModulesAndFeatures(Set<Modules> modulesSolvedIn, Set<Features> featuresSolvedIn) {
		modulesSolved = modulesSolvedIn;
		featuresSolved = featuresSolvedIn;
	}

	public Set<Modules> getModulesSolved() {
		return modulesSolved;
	}

	public Set<Features> getFeaturesSolved() {
		return featuresSolved;
	}
}
