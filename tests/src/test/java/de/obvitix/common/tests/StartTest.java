/*
 * Starts the example Main in a separate JVM with --help, using the example build's classes and the
 * Equinox jar as class path. Its merged output goes to a file under Host.AREA, and the test checks
 * that the run ends with 0 and prints the banner.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The start on plain Equinox, as the README runs it: --help prints the help and ends with 0. */
class StartTest {

	@Test
	void helpEndsTheStart() throws Exception {
		Path target = Path.of("..", "example", "target").toAbsolutePath().normalize();
		Path out = Host.AREA.resolve("start.txt");
		Files.createDirectories(out.getParent());
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				target.resolve("classes") + File.pathSeparator + target.resolve("dependency").resolve("org.eclipse.osgi.jar"),
				"de.obvitix.common.example.Main", "--help").redirectErrorStream(true).redirectOutput(out.toFile()).start();
		// A start that hangs is killed after 60 seconds; the exit-code assertion then fails with
		// the captured output as its message.
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
		String text = Files.readString(out);
		assertEquals(0, process.waitFor(), text);
		assertTrue(text.contains("Lookup2 Example application V.1.0.0."), text);
	}
}
