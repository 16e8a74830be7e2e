package de.obvitix.common.bundles.license;

import de.obvitix.common.db.customers.model.Features;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Each module maps a display name to the features it requires; sets of modules are always built as
 * EnumSets, so iteration follows declaration order.
 */
public enum Modules {

	DESKTOP("Desktop", Features.FILETREE), EXCITINGAFP_PRO("ExcitingAFP Professional", Features.AFP_MODCA_PARSE), EXCITINGAFP_STUDIO(
			"ExcitingAFP Studio", Features.AFP_MODCA_EDIT), EXCITINGAFP_PRO_PLUS(
			"ExcitingAFP Professional Plus", Features.AFP_MIXED_PARSE), EXCITINGAFP_STUDIO_PLUS(
			"ExcitingAFP Studio Plus", Features.AFP_MIXED_EDIT);

	private String name;
	private Features[] features;

	private Modules(String nameIn, Features... featuresIn) {
		name = nameIn;
		features = featuresIn;
	}

	public String getName() {
		return name;
	}

	public Features[] getFeatures() {
		return features;
	}

	/**
	 * Each declared feature is expanded through Features.matching by its constant name, so one
	 * declared entry may resolve to several features.
	 */
	public Set<Features> getFeaturesResolved() {
		Set<Features> resolved = EnumSet.noneOf(Features.class);
		for (Features f : features) {
			resolved.addAll(Features.matching(f.name()));
		}
		return resolved;
	}

	/**
	 * Returns null for null input, but an empty set when nothing matches. A module whose features
	 * resolve to nothing counts as complete and is always included.
	 */
	public static Set<Modules> fromFeaturesList(Set<Features> featuresList) {
		if (featuresList == null) {
			return null;
		}

		Set<Modules> result = EnumSet.noneOf(Modules.class);

		// a module counts only if every one of its resolved features is present
		for (Modules module : Modules.values()) {
			boolean complete = true;

			Set<Features> moduleFeatures = EnumSet.noneOf(Features.class);
			moduleFeatures.addAll(module.getFeaturesResolved());

			for (Features f : moduleFeatures) {
				if (!featuresList.contains(f)) {
					complete = false;
					break;
				}
			}

			if (complete) {
				result.add(module);
			}
		}

		return result;
	}

	/**
	 * The limit of -1 keeps trailing empty entries; blank or unknown names match nothing and are
	 * skipped.
	 */
	public static Set<Modules> fromString(String semicolonSeparatedList) {

		if (semicolonSeparatedList == null) {
			return null;
		}

		Set<Modules> modules = EnumSet.noneOf(Modules.class);

		String[] moduleNames = semicolonSeparatedList.split(";", -1);
		for (String identifier : moduleNames) {
			for (Modules module : matching(identifier.trim())) {
				modules.add(module);
			}
		}

		return modules;
	}

	public static Set<Modules> fromStringSet(Set<String> moduleNameSet) {
		Set<Modules> result = EnumSet.noneOf(Modules.class);

		if (moduleNameSet != null) {
			for (String moduleName : moduleNameSet) {
				for (Modules module : matching(moduleName)) {
					result.add(module);
				}
			}

			return result;
		}

		return result;
	}

	/**
	 * Only the keys are read; the map values are ignored.
	 */
	public static Set<Modules> fromStringMap(Map<String, String> moduleMap) {
		if (moduleMap != null) {
			return Modules.fromStringSet(moduleMap.keySet());
		}

		return null;
	}

	/**
	 * Compares against the constant name (e.g. "desktop" matches DESKTOP), not the display name,
	 * so "Desktop Pro" style labels never match.
	 */
	public static Set<Modules> matching(String identifier) {
		Set<Modules> modules = EnumSet.noneOf(Modules.class);

		for (Modules module : Modules.values()) {
			if (module.name().equalsIgnoreCase(identifier)) {
				modules.add(module);
			}
		}

		return modules;
	}
}
