/*
 * Checks identifyModulesAndFeatures at both ends: every feature resolves into every module with
 * nothing left over, and FILETREE alone is fully covered by DESKTOP, so no feature remains outside
 * a module.
 */
package de.obvitix.common.db.customers.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvitix.common.bundles.license.Modules;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class FeatureUtilsTest {

	@Test
	void identifiesTheCompleteModulesAndTheFeaturesTheyLeaveOver() {
		ModulesAndFeatures all = FeatureUtils.identifyModulesAndFeatures(EnumSet.allOf(Features.class));
		assertEquals(EnumSet.allOf(Modules.class), all.getModulesSolved());
		assertEquals(EnumSet.noneOf(Features.class), all.getFeaturesSolved());

		ModulesAndFeatures some = FeatureUtils.identifyModulesAndFeatures(EnumSet.of(Features.FILETREE));
		assertEquals(EnumSet.of(Modules.DESKTOP), some.getModulesSolved());
		assertEquals(EnumSet.noneOf(Features.class), some.getFeaturesSolved());
	}
}
