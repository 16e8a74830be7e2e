/*
 * Checks how Modules turns a feature set, a semicolon-separated string, a set of names and the
 * keys of a map into module sets, and what each of these returns for null. The moduleOf helper
 * finds a module by its feature array, so only DESKTOP is named directly.
 */
package de.obvitix.common.bundles.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvitix.common.db.customers.model.Features;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ModulesTest {

	/** the module whose only feature is the given one */
	private static Modules moduleOf(Features feature) {
		// Whole arrays are compared, so a module with more than one feature never matches;
		// orElseThrow fails the test if no module has exactly this one feature.
		return Arrays.stream(Modules.values()).filter(m -> Arrays.equals(m.getFeatures(), new Features[] { feature })).findFirst()
				.orElseThrow();
	}

	@Test
	void fromFeaturesListTakesTheModulesWhoseFeaturesAreAllPresent() {
		// Each module whose features are all in the given set is included: DESKTOP and the module
		// made of AFP_MODCA_EDIT.
		assertEquals(EnumSet.of(Modules.DESKTOP, moduleOf(Features.AFP_MODCA_EDIT)),
				Modules.fromFeaturesList(EnumSet.of(Features.FILETREE, Features.AFP_MODCA_EDIT)));
		assertEquals(EnumSet.noneOf(Modules.class), Modules.fromFeaturesList(EnumSet.noneOf(Features.class)));
		assertNull(Modules.fromFeaturesList(null));
	}

	@Test
	void fromStringMatchesTrimmedConstantNamesIgnoringCaseAndSkipsTheRest() {
		Modules edit = moduleOf(Features.AFP_MIXED_EDIT);
		assertEquals(EnumSet.of(Modules.DESKTOP, edit),
				Modules.fromString(" desktop ;" + edit.name().toLowerCase() + ";;unknown;" + edit.getName() + ";"));
		assertNull(Modules.fromString(null));
	}

	@Test
	void fromStringSetAndFromStringMapReadTheNames() {
		Modules parse = moduleOf(Features.AFP_MODCA_PARSE);
		assertEquals(EnumSet.of(Modules.DESKTOP, parse), Modules.fromStringSet(Set.of("Desktop", parse.name(), "unknown")));
		// a null set gives an empty set, a null map gives null
		assertEquals(EnumSet.noneOf(Modules.class), Modules.fromStringSet(null));
		// Only the keys are read, so the value "desktop" does not add DESKTOP.
		assertEquals(EnumSet.of(parse), Modules.fromStringMap(Map.of(parse.name(), "desktop")));
		assertNull(Modules.fromStringMap(null));
	}

	@Test
	void matchingComparesTheConstantNameNotTheDisplayName() {
		Modules edit = moduleOf(Features.AFP_MODCA_EDIT);
		assertEquals(EnumSet.of(edit), Modules.matching(edit.name().toLowerCase()));
		// The display name finds nothing because matching compares against the constant name only.
		assertEquals(EnumSet.noneOf(Modules.class), Modules.matching(edit.getName()));
		assertEquals(EnumSet.noneOf(Modules.class), Modules.matching(null));
	}
}
