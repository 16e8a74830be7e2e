/*
 * Lists the features a licence can grant, each tagged with one format and one group, and turns
 * feature names into feature sets. fromStringSet merges the result of matching for every name.
 */
package de.obvitix.common.db.customers.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * Each feature is one format handled in one group; names are matched by constant name, as
 * de.obvitix.common.bundles.license.Modules does.
 */
public enum Features {

	FILETREE(FeatureFormats.FILE_SYSTEM, FeatureGroups.BROWSE), AFP_MODCA_PARSE(FeatureFormats.AFP_MODCA, FeatureGroups.PARSE), AFP_MODCA_EDIT(
			FeatureFormats.AFP_MODCA, FeatureGroups.EDIT), AFP_MIXED_PARSE(FeatureFormats.AFP_MIXED, FeatureGroups.PARSE), AFP_MIXED_EDIT(
			FeatureFormats.AFP_MIXED, FeatureGroups.EDIT);

	private FeatureFormats featureFormat;
	private FeatureGroups featureGroup;

	private Features(FeatureFormats featureFormatIn, FeatureGroups featureGroupIn) {
		featureFormat = featureFormatIn;
		featureGroup = featureGroupIn;
	}

	public FeatureFormats getFeatureFormat() {
		return featureFormat;
	}

	public FeatureGroups getFeatureGroup() {
		return featureGroup;
	}

	public static Set<Features> fromStringSet(Set<String> featureNameSet) {
		Set<Features> result = EnumSet.noneOf(Features.class);

		// A null set gives an empty set, not null.
		if (featureNameSet != null) {
			for (String featureName : featureNameSet) {
				result.addAll(matching(featureName));
			}
		}

		return result;
	}

	public static Set<Features> matching(String identifier) {
		Set<Features> features = EnumSet.noneOf(Features.class);

		for (Features feature : Features.values()) {
			// Matching ignores case but does no trimming; equalsIgnoreCase is false for null, so a
			// null, padded or unknown identifier gives an empty set.
			if (feature.name().equalsIgnoreCase(identifier)) {
				features.add(feature);
			}
		}

		return features;
	}
}
