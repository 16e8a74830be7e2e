package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;

import de.obvitix.common.bundles.EclipseINI;

/** EclipseINI on an .ini in the framework's install area, where PathUtils.getAppDir() points. */
class EclipseINITest {

	/**
	 * The install area that Host gives the framework, so this is the file that EclipseINI reads
	 * and writes.
	 */
	static final Path INI = Host.AREA.resolve("install").resolve("app.ini");

	/**
	 * The framework is booted first so that the install area exists before EclipseINI looks it up.
	 * The old entry is deleted, not overwritten, because Files.write on a leftover symbolic link
	 * would write through it into the link's target.
	 */
	static EclipseINI ini(String... lines) throws Exception {
		Host.context();
		Files.createDirectories(INI.getParent());
		Files.deleteIfExists(INI);
		Files.write(INI, List.of(lines));
		return new EclipseINI();
	}

	@Test
	void readChangeAndPersist() throws Exception {
		EclipseINI ini = ini("-startup", "plugins/launcher.jar", "--launcher.appendVmargs", "-nl", "de-DE", "-nlExtensions",
				"all", "-vmargs", "-Dx=y", "-Xms1048576k", "-Xmx4g");
		// Heap sizes come back in MiB: 1048576k is 1048576 / 1024 = 1024, and 4g is 4 * 1024 =
		// 4096.
		assertEquals(Locale.GERMANY, ini.getLanguage());
		assertEquals(1024, ini.getMinHeap());
		assertEquals(4096, ini.getMaxHeap());

		ini.setLanguage(Locale.FRANCE);
		ini.setMaxHeap(2048);
		ini.setMinHeap(512);
		ini.persist();
		List<String> lines = Files.readAllLines(INI);
		// Everything up to -vmargs keeps its place and order. The "-nl" value is swapped in place.
		assertEquals(List.of("-startup", "plugins/launcher.jar", "--launcher.appendVmargs", "-nl", "fr-FR", "-nlExtensions",
				"all", "-vmargs"), lines.subList(0, 8));
		// The order of the VM arguments after persist is not pinned, so they are compared as a
		// set. Rewritten heap sizes always use the m suffix.
		assertEquals(Set.of("-Dx=y", "-Xms512m", "-Xmx2048m"), Set.copyOf(lines.subList(8, lines.size())));

		// A fresh instance reads the file again, so these values come from disk, not from the old
		// object.
		EclipseINI back = new EclipseINI();
		assertEquals(Locale.FRANCE, back.getLanguage());
		assertEquals(512, back.getMinHeap());
		assertEquals(2048, back.getMaxHeap());
	}

	@Test
	void addAndRemove() throws Exception {
		EclipseINI ini = ini("-startup", "plugins/launcher.jar", "-vmargs", "-Dx=y");
		assertNull(ini.getLanguage());
		// Without -Xms and -Xmx the getters report 2048 and 8192.
		assertEquals(2048, ini.getMinHeap());
		assertEquals(8192, ini.getMaxHeap());
		ini.setLanguage(Locale.GERMANY);
		ini.persist();
		// A missing -nl pair is inserted at the very top, ahead of -startup.
		assertEquals(List.of("-nl", "de-DE", "-startup", "plugins/launcher.jar", "-vmargs", "-Dx=y"), Files.readAllLines(INI));

		ini = ini("-nl", "en-US", "-nlExtensions", "all", "-startup", "plugins/launcher.jar");
		assertEquals(8192, ini.getMaxHeap());
		// Clearing the language removes -nl with its value and also the "-nlExtensions all" pair.
		// Setting a heap adds -vmargs when the file had none.
		ini.setLanguage(null);
		ini.setMaxHeap(1024);
		ini.setMinHeap(256);
		ini.persist();
		List<String> lines = Files.readAllLines(INI);
		assertEquals(List.of("-startup", "plugins/launcher.jar", "-vmargs"), lines.subList(0, 3));
		assertEquals(Set.of("-Xmx1024m", "-Xms256m"), Set.copyOf(lines.subList(3, lines.size())));
	}

	@Test
	void anIniThatCannotBeReadIsReported() throws Exception {
		Host.context();
		Files.createDirectories(INI.getParent());
		Files.deleteIfExists(INI);
		// A directory where the ini should be makes reading fail. It is removed in finally so that
		// later tests can write the file again.
		Files.createDirectory(INI);
		try {
			assertThrows(IOException.class, EclipseINI::new);
		} finally {
			Files.delete(INI);
		}
	}

	@Test
	void iniBehindASymbolicLink() throws Exception {
		Host.context();
		Path real = Host.AREA.resolve("real").resolve("app.ini");
		Files.createDirectories(real.getParent());
		Files.write(real, List.of("-vmargs", "-Xmx1g"));
		Files.createDirectories(INI.getParent());
		Files.deleteIfExists(INI);
		// The relative target resolves against the link's own directory, so it points to
		// install/../real/app.ini.
		Files.createSymbolicLink(INI, Path.of("..", "real", "app.ini"));

		EclipseINI ini = new EclipseINI();
		assertEquals(1024, ini.getMaxHeap());
		ini.setMaxHeap(3072);
		ini.persist();
		// Persisting keeps the link itself and replaces the content of its target.
		assertTrue(Files.isSymbolicLink(INI));
		assertEquals(List.of("-vmargs", "-Xmx3072m"), Files.readAllLines(real));
	}
}
