/*
 * Builds two small OSGi bundles on disk, one as a folder and one as a jar, installs them into
 * Host's framework, and checks BundleVersion, CommandLine and JarTools against them. Both bundles
 * are written and installed once, in @BeforeAll, and held in static fields that every test reads.
 * Each bundle carries its own copy of Marker's class file, so a class loaded through the bundle
 * has the bundle's class loader, which is what the JarTools lookups resolve against. BundleVersion
 * keeps static state, so each test that depends on it calls init first rather than relying on test
 * order.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import de.obvitix.common.bundles.cmd.CmdArgument;
import de.obvitix.common.bundles.cmd.CommandLine;
import de.obvitix.common.bundles.locators.EclipseLocator;
import de.obvitix.common.bundles.locators.JarTools;
import de.obvitix.common.bundles.version.BundleVersion;
import de.obvitix.common.locators.StandaloneJarLocator;

/** BundleVersion, CommandLine and JarTools on bundles that the test writes as a folder and as a jar. */
class BundlesTest {

	/** Loaded through each test bundle, so that its class loader is the bundle's. */
	public static class Marker {
	}

	/**
	 * Both times fall on an even whole second, which survives a zip entry's two-second timestamp
	 * exactly, so the jar's time can be compared with equals.
	 */
	static final Instant FOLDER_TIME = Instant.parse("2024-05-06T07:08:10Z");
	static final Instant JAR_TIME = Instant.parse("2023-01-02T03:04:06Z");
	/**
	 * Set once in install and shared by all tests.
	 */
	static Path folderPath, jarPath;
	static Bundle folder, jar;

	@BeforeAll
	static void install() throws Exception {
		folderPath = write("test.folder", false, "Bundle-Name: Folder\nBundle-Version: 1.2.3\nBundle-Vendor: Someone\n", FOLDER_TIME);
		jarPath = write("test.jar", true, "Bundle-Name: Jar\nBundle-Version: 4.5.6\n", JAR_TIME);
		// The "reference:" prefix makes Equinox run the bundle in place from that location instead
		// of copying it into its storage.
		folder = Host.context().installBundle("reference:" + folderPath.toUri());
		jar = Host.context().installBundle("reference:" + jarPath.toUri());
	}

	/** A bundle with data/a.txt, data/b.txt, data/sub/c.txt and Marker, every file dated time. */
	static Path write(String name, boolean asJar, String headers, Instant time) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		// The bundle name doubles as Bundle-SymbolicName, which is how getResourceURL finds
		// "test.jar" later; every headers string ends in a newline because a manifest's last
		// header is read only when its line is terminated.
		entries.put("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + name
				+ "\n" + headers).getBytes());
		for (String file : List.of("data/a.txt", "data/b.txt", "data/sub/c.txt"))
			entries.put(file, file.getBytes());
		// Marker's compiled class is copied from the test class path into the bundle, so the
		// bundle can load its own copy.
		String marker = Marker.class.getName().replace('.', '/') + ".class";
		try (InputStream in = Marker.class.getClassLoader().getResourceAsStream(marker)) {
			entries.put(marker, in.readAllBytes());
		}
		// A jar bundle is the file at this location, while a folder bundle is a directory of that
		// name.
		Path location = Host.AREA.resolve("bundles").resolve(name);
		Files.createDirectories(location.getParent());
		if (asJar) {
			// The LinkedHashMap keeps insertion order, so the manifest is the first zip entry,
			// where java.util.jar.JarInputStream looks for it.
			try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(location))) {
				for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
					ZipEntry zipEntry = new ZipEntry(entry.getKey());
					zipEntry.setTime(time.toEpochMilli());
					out.putNextEntry(zipEntry);
					out.write(entry.getValue());
				}
			}
		} else {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				Path file = location.resolve(entry.getKey());
				Files.createDirectories(file.getParent());
				Files.write(file, entry.getValue());
				// Every file in the folder gets the same modification time; the build-time test
				// expects FOLDER_TIME back from the folder bundle.
				Files.setLastModifiedTime(file, FileTime.from(time));
			}
		}
		return location;
	}

	@Test
	void bundleVersionReadsTheManifest() throws Exception {
		// init replaces BundleVersion's static state, so each following getter reads the bundle
		// passed last.
		BundleVersion.init(folder);
		assertEquals("1.2.3", BundleVersion.getVersionNumber());
		assertEquals("Someone", BundleVersion.getCompanyName());
		assertEquals("Folder", BundleVersion.getProductName());
		assertEquals(FOLDER_TIME, BundleVersion.getBuildTime());

		// a jar is read through a zip file system, once per call
		BundleVersion.init(jar);
		// A second init on the same jar must still succeed and give the same values.
		BundleVersion.init(jar);
		assertEquals("Jar", BundleVersion.getProductName());
		// The jar's manifest has no Bundle-Vendor, so the company name comes back null rather than
		// empty.
		assertNull(BundleVersion.getCompanyName());
		assertEquals(JAR_TIME, BundleVersion.getBuildTime());

		// A Build-Time header takes precedence over the file times: the files are dated
		// FOLDER_TIME, but 2020 is expected.
		Path withHeader = write("test.buildtime", false, "Build-Time: 2020-02-03T04:05:06Z\n", FOLDER_TIME);
		Bundle bundle = Host.context().installBundle("reference:" + withHeader.toUri());
		BundleVersion.init(bundle);
		assertEquals(Instant.parse("2020-02-03T04:05:06Z"), BundleVersion.getBuildTime());
	}

	@Test
	void commandLine() {
		// The help header comes from BundleVersion, which another test may have pointed at the
		// jar.
		BundleVersion.init(folder);
		CommandLine commandLine = new CommandLine();
		// From the help text below, the first flag adds " {...}" for a value and the second wraps
		// the name in brackets; arguments are listed in the order they were collected, across both
		// calls.
		commandLine.collectAllowed(() -> new CmdArgument[] { new CmdArgument("--proxy", true, true, "proxy host") });
		commandLine.collectAllowed(() -> new CmdArgument[] { new CmdArgument("--key", false, false, "licence key"),
				new CmdArgument("--a-very-long-argument-name", false, true, "long") });
		String nl = System.lineSeparator();
		String help = commandLine.getHelp();
		assertTrue(help.startsWith("Lookup2 Folder V.1.2.3" + nl + "(c) Someone 2022 - "), help);
		// Names are padded to 26 columns after a four-space indent: "[--proxy {...}]" is 15
		// characters followed by 11 spaces, while the 29-character long name overflows and gets a
		// single space.
		assertTrue(help.endsWith(nl + nl + "Command line allowed Args:" + nl
				+ "    [--proxy {...}]           proxy host" + nl
				+ "    --key                     licence key" + nl
				+ "    [--a-very-long-argument-name] long" + nl), help);

		// Each set replaces the previous arguments; "file.txt" matches no flag and is ignored.
		commandLine.set(new String[] { "file.txt", "--silent" });
		assertTrue(commandLine.silentSetupRequest());
		assertFalse(commandLine.debugMode() || commandLine.helpRequested());
		// All three spellings request help, and they combine with --debug in the same call.
		for (String flag : new String[] { "/?", "-?", "--help" }) {
			commandLine.set(new String[] { "--debug", flag });
			assertTrue(commandLine.debugMode() && commandLine.helpRequested(), flag);
		}
		// Flags match case-sensitively and as whole words, so a different case, a single dash or
		// an appended value all fail to match.
		commandLine.set(new String[] { "--SILENT", "-help", "--debug=1" });
		assertFalse(commandLine.silentSetupRequest() || commandLine.helpRequested() || commandLine.debugMode());
	}

	@Test
	void resourcesOfABundle() throws Exception {
		EclipseLocator locator = new EclipseLocator();
		for (Bundle bundle : List.of(folder, jar)) {
			// The bundle's own Marker copy, whose class loader the check below shows is not the
			// test's.
			Class<?> cls = bundle.loadClass(Marker.class.getName());
			assertNotEquals(Marker.class.getClassLoader(), cls.getClassLoader());
			// Only the files directly inside data are listed, without sub; the sort removes any
			// dependence on listing order, and a leading slash is accepted.
			assertEquals(List.of("a.txt", "b.txt"), sorted(JarTools.getResourceListing(cls, locator, "/data")));
			// A folder that does not exist gives null, not an empty list.
			assertNull(JarTools.getResourceListing(cls, locator, "missing"));
			URL url = JarTools.getResourceUrl(cls, locator, "data/a.txt");
			// The URL scheme follows the bundle's form: jar: for the jar bundle, file: for the
			// folder bundle.
			assertEquals(bundle == jar ? "jar" : "file", url.getProtocol());
			// The Path can be read with Files even for an entry inside the jar.
			assertEquals("data/sub/c.txt", Files.readString(JarTools.getResourcePath(bundle, "data/sub/c.txt")));
			assertNull(JarTools.getResourcePath(bundle, "data/none.txt"));
		}
		// Looks the bundle up by symbolic name rather than by class.
		try (InputStream in = JarTools.getResourceURL("test.jar", "data/b.txt").openStream()) {
			assertEquals("data/b.txt", new String(in.readAllBytes()));
		}
		assertNull(JarTools.getResourcePath("no.such.bundle", "data/a.txt"));
	}

	@Test
	void resourcesOutsideTheFramework() throws Exception {
		for (Path location : List.of(folderPath, jarPath))
			try (URLClassLoader loader = new URLClassLoader(new URL[] { location.toUri().toURL() }, null)) {
				Class<?> cls = loader.loadClass(Marker.class.getName());
				assertEquals(List.of("a.txt", "b.txt"),
						sorted(JarTools.getResourceListing(cls, new StandaloneJarLocator(), "data")), location.toString());
			}
	}

	static List<String> sorted(List<String> names) {
		return names.stream().sorted().toList();
	}
}
