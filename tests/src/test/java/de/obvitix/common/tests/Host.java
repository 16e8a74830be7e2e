/*
 * Starts one Equinox framework through Atomos for the whole test JVM, lazily and under a lock,
 * starting every installed bundle that is not a fragment, and builds the example application's
 * Eclipse context on top of it. The statics are shared by all tests, so bundles installed or
 * context values set by one test remain visible to later ones unless that test removes them. It
 * also offers SWT helpers that pump the display's event loop, search a control tree and fire
 * button selections, so UI tests can drive dialogs without real input.
 */
package de.obvitix.common.tests;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

import de.obvitix.common.example.ExampleApplication;

/**
 * The framework for the tests: Equinox booted once from the class path through Atomos, with every
 * bundle started, and the application context that the example application makes.
 */
public final class Host {

	/**
	 * The framework's configuration, instance and install areas live here, as do the bundles that
	 * BundlesTest writes.
	 */
	public static final Path AREA = Path.of("target", "host").toAbsolutePath();

	/** The command line that the application context hands out; tests set it before they read it. */
	public static String[] args = new String[0];

	/**
	 * Created on the first context() call and never stopped or replaced.
	 */
	private static Framework framework;
	private static IEclipseContext appContext;

	private Host() {
	}

	public static synchronized BundleContext context() {
		if (framework == null) {
			try {
				// onFirstInit wipes storage left by an earlier run when the framework first
				// initialises, and launchDefault=false keeps Equinox from launching a default
				// application.
				framework = Atomos.newAtomos().newFramework(Map.of("org.osgi.framework.storage.clean", "onFirstInit",
						"osgi.configuration.area", AREA.resolve("configuration").toUri().toString(),
						"osgi.instance.area", AREA.resolve("workspace").toUri().toString(),
						"osgi.install.area", AREA.resolve("install").toUri().toString(),
						"eclipse.application.launchDefault", "false"));
				framework.start();
				for (Bundle bundle : framework.getBundleContext().getBundles())
					if (bundle.getHeaders("").get("Fragment-Host") == null)
						bundle.start(Bundle.START_ACTIVATION_POLICY);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return framework.getBundleContext();
	}

	public static Bundle bundle(String symbolicName) {
		// A linear scan by symbolic name; an unknown name throws IllegalArgumentException carrying
		// that name.
		for (Bundle bundle : context().getBundles())
			if (bundle.getSymbolicName().equals(symbolicName))
				return bundle;
		throw new IllegalArgumentException(symbolicName);
	}

	public static synchronized IEclipseContext appContext() {
		// Built only once; getArguments reads the static args at each call, so a test can change
		// args after the context exists.
		if (appContext == null)
			appContext = ExampleApplication.createAppContext(context(), Display.getDefault(), new IApplicationContext() {
				@Override
				public Map<String, Object> getArguments() {
					return Map.of(IApplicationContext.APPLICATION_ARGS, args);
				}

				@Override
				public void applicationRunning() {
				}

				@Override
				public String getBrandingApplication() {
					return null;
				}

				@Override
				public String getBrandingName() {
					return null;
				}

				@Override
				public String getBrandingDescription() {
					return null;
				}

				@Override
				public String getBrandingId() {
					return null;
				}

				@Override
				public String getBrandingProperty(String key) {
					return null;
				}

				@Override
				public Bundle getBrandingBundle() {
					return null;
				}

				@Override
				public void setResult(Object result, org.eclipse.equinox.app.IApplication application) {
				}
			});
		return appContext;
	}

	/** Runs the display's event loop until the condition holds or the time is up. */
	public static boolean dispatchUntil(java.util.function.BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		// When readAndDispatch finds no work, the 20 ms timer wakes display.sleep, so the
		// condition and the deadline are rechecked at least that often; the condition is read
		// again at the end, so a late success still returns true.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		return condition.getAsBoolean();
	}

	/** every control of the type below root, ExpandBar items included */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		// A depth-first walk with root first; a null control is matched by neither instanceof
		// test, so it adds nothing.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		// ExpandBar is tested before Composite because its items' controls are reached through
		// getItems; the walk takes this branch instead of getChildren.
		if (root instanceof ExpandBar bar)
			for (ExpandItem item : bar.getItems())
				found.addAll(find(item.getControl(), type));
		else if (root instanceof Composite composite)
			for (Control child : composite.getChildren())
				found.addAll(find(child, type));
		return found;
	}

	/** the button below root whose data (a dialog button id) or text is the given one */
	public static Button button(Control root, Object idOrText) {
		// Takes the first match in find's order and throws NoSuchElementException when no button
		// matches.
		return find(root, Button.class).stream()
				.filter(b -> idOrText.equals(b.getData()) || idOrText.equals(b.getText())).findFirst().orElseThrow();
	}

	public static void press(Button button) {
		// Fires the Selection listeners directly with an empty Event; the button's own selection
		// state is left unchanged.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
