/*
 * Writes a value into a configuration-scope preference node, flushes it and checks that the .prefs
 * file under PathUtils.getGlobalConfigDir()/.settings holds it, so both must point at one
 * directory.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import de.obvitix.common.bundles.PathUtils;

class PathUtilsTest {

	@Test
	void globalConfigDirHoldsTheConfigurationPreferences() throws Exception {
		Host.context();
		Preferences node = ConfigurationScope.INSTANCE.getNode("pathutils.test");
		node.put("key", "value");
		// flush() writes the node to its backing file; without it the file may not hold the key
		// yet.
		node.flush();
		assertTrue(Files.readString(PathUtils.getGlobalConfigDir().resolve(".settings/pathutils.test.prefs")).contains("key=value"));
	}
}
