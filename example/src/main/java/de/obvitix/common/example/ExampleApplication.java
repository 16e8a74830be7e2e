package de.obvitix.common.example;

import java.util.Locale;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.translation.TranslationProviderFactory;
import org.eclipse.e4.core.services.translation.TranslationService;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import de.obvitix.common.bundles.cmd.CommandLine;
import de.obvitix.common.bundles.messages.CdoLogSink;
import de.obvitix.common.bundles.proxy.ProxyHandler;
import de.obvitix.common.bundles.version.BundleVersion;

/**
 * Does what an e4 workbench does for the bundles, then opens the preference dialog.
 */
public class ExampleApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = Display.getDefault();
		IEclipseContext appContext = createAppContext(FrameworkUtil.getBundle(getClass()).getBundleContext(), display,
				context);
		// prints on the console what the bundles log; kept in the context so that it stays subscribed
		CdoLogSink logSink = ContextInjectionFactory.make(CdoLogSink.class, appContext);
		logSink.setDebugPrint(true);
		appContext.set(CdoLogSink.class, logSink);
		BundleVersion.init(FrameworkUtil.getBundle(getClass()));
		CommandLine commandLine = ContextInjectionFactory.make(CommandLine.class, appContext);
		commandLine.set((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		ProxyHandler proxyHandler = ContextInjectionFactory.make(ProxyHandler.class, appContext);
		commandLine.collectAllowed(proxyHandler);
		if (commandLine.helpRequested()) {
			System.out.print(commandLine.getHelp());
			return IApplication.EXIT_OK;
		}
		proxyHandler.load(); // before anything goes online; load() ends in activate(), which puts ProxyData in the context
		context.applicationRunning();

		Shell shell = new Shell(display);
		ContextInjectionFactory.make(ExamplePrefPageHandler.class, appContext).showDialog(shell);
		shell.dispose();
		return IApplication.EXIT_OK;
	}

	/**
	 * The application context as an e4 workbench makes it: a child of the OSGi service context
	 * with UISynchronize, TranslationService and the IApplicationContext, and an active window
	 * context below it.
	 */
	public static IEclipseContext createAppContext(BundleContext bundleContext, Display display,
			IApplicationContext applicationContext) {
		IEclipseContext appContext = EclipseContextFactory.getServiceContext(bundleContext).createChild("application");
		appContext.set(UISynchronize.class, new UISynchronize() {
			@Override
			public void syncExec(Runnable runnable) {
				display.syncExec(runnable);
			}

			@Override
			public void asyncExec(Runnable runnable) {
				display.asyncExec(runnable);
			}

			@Override
			protected boolean isUIThread(Thread thread) {
				return display.getThread() == thread;
			}

			@Override
			protected void showBusyWhile(Runnable runnable) {
				BusyIndicator.showWhile(display, runnable);
			}

			@Override
			protected boolean dispatchEvents() {
				return display.readAndDispatch();
			}
		});
		ContextInjectionFactory.setDefault(appContext);
		appContext.set(TranslationService.LOCALE, Locale.getDefault());
		appContext.set(TranslationService.class, TranslationProviderFactory.bundleTranslationService(appContext));
		appContext.set(IApplicationContext.class, applicationContext);
		appContext.set(Display.class, display);

		MTrimmedWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
		IEclipseContext windowContext = appContext.createChild("window");
		windowContext.set(MTrimmedWindow.class, window);
		window.setContext(windowContext);
		windowContext.activate();
		return appContext;
	}

	@Override
	public void stop() {
	}
}
