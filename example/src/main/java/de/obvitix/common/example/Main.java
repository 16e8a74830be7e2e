/*
 * Starts an OSGi framework from the first FrameworkFactory on the class path, installs each bundle
 * jar from target/dependency plus Main's own code location, starts them, and runs the Eclipse
 * application on the calling thread. The application container reaches this thread only through
 * the queue behind the registered ApplicationLauncher, and the application's result becomes the
 * exit code.
 */
package de.obvitix.common.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.osgi.service.runnable.ApplicationLauncher;
import org.eclipse.osgi.service.runnable.ParameterizedRunnable;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host's part: starts a plain Equinox framework with the bundles in target/dependency and this
 * bundle, and runs the application de.obvitix.common.example.app on the main thread with the
 * command line, as an Eclipse launcher does.
 */
public class Main {

	/**
	 * Exits with run's result, or with 1 after printing the stack trace when run throws.
	 */
	public static void main(String[] args) {
		int exitCode = 1;
		try {
			exitCode = run(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(exitCode);
	}

	private static int run(String[] args) throws Exception {
		Path self = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path target = self.getParent();
		Map<String, String> config = new HashMap<>();
		// The storage is cleaned on the first init, so each launch installs the list below afresh
		// rather than reusing bundles kept from a previous run.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("osgi.install.area", target.toUri().toString());
		config.put("osgi.configuration.area", target.resolve("configuration").toUri().toString());
		config.put("osgi.instance.area", target.resolve("workspace").toUri().toString());
		config.put("eclipse.application", "de.obvitix.common.example.app");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.init();
		BundleContext context = framework.getBundleContext();

		LinkedBlockingQueue<ParameterizedRunnable> launches = new LinkedBlockingQueue<>();
		context.registerService(ApplicationLauncher.class, new ApplicationLauncher() {
			@Override
			public void launch(ParameterizedRunnable runnable, Object context) {
				launches.offer(runnable);
			}

			@Override
			public void shutdown() {
			}
		}, null);

		List<Path> locations = new ArrayList<>();
		// Files.list fails when target/dependency is missing; sorting by path fixes the install
		// order, and self is always installed last.
		try (var jars = Files.list(target.resolve("dependency"))) {
			jars.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(locations::add);
		}
		locations.add(self);
		List<Bundle> bundles = new ArrayList<>();
		for (Path location : locations) {
			String name = symbolicName(location);
			// Skips jars without a Bundle-SymbolicName and the framework's own jar, which already
			// runs as the system bundle; the header may carry directives, so "org.eclipse.osgi"
			// and "org.eclipse.osgi;singleton:=true" both match, while "org.eclipse.osgi.services"
			// does not.
			if (name != null && !name.startsWith("org.eclipse.osgi;") && !name.equals("org.eclipse.osgi"))
				bundles.add(context.installBundle("reference:" + location.toUri()));
		}
		framework.start();
		// The service-loader mediator weaves its consumers' classes as they load, so it starts first, as a
		// start level has it in an Eclipse product.
		bundles.sort(Comparator.comparing(bundle -> !bundle.getSymbolicName().startsWith("org.apache.aries.spifly")));
		// Fragments cannot be started, so they are skipped; START_ACTIVATION_POLICY leaves lazy
		// bundles to activate on their first class load.
		for (Bundle bundle : bundles)
			if (bundle.getHeaders("").get(Constants.FRAGMENT_HOST) == null)
				bundle.start(Bundle.START_ACTIVATION_POLICY);
		// The application container launches the default application once it runs.
		for (Bundle bundle : bundles)
			if (bundle.getSymbolicName().equals("org.eclipse.equinox.app"))
				bundle.start();

		// Blocks until the container calls launch; if it never does, this waits forever.
		Object result = launches.take().run(args);
		framework.stop();
		framework.waitForStop(10000);
		// A result of Integer 3 exits with 3; null or any other type gives 0.
		return result instanceof Integer ? (Integer) result : 0;
	}

	/**
	 * Returns the raw header, directives included; a jar without a manifest gives null, but a
	 * directory without one throws NoSuchFileException.
	 */
	private static String symbolicName(Path location) throws Exception {
		if (Files.isDirectory(location)) {
			try (var in = Files.newInputStream(location.resolve("META-INF/MANIFEST.MF"))) {
				return new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			}
		}
		try (JarFile jar = new JarFile(new File(location.toString()))) {
			Manifest manifest = jar.getManifest();
			return manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		}
	}
}
