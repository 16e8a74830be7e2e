/*
 * Exercises the licence SDK handler, its enter dialog and its preference page inside the running
 * application, where every network request of the handler fails. Each test starts an action that
 * may open modal shells and runs it through answering, whose 100 ms timer records and closes
 * message dialogs and passes any other dialog to one callback. Errors thrown in that callback are
 * collected and rethrown once the action returns. The context's License and Host.args are cleared
 * before and after each test. Expected messages are checked against texts read from the SDK
 * bundle's own properties file.
 */
package de.obvitix.common.tests;

import static de.obvitix.common.tests.Host.find;
import static de.obvitix.common.tests.Host.button;
import static de.obvitix.common.tests.Host.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.spring.LSLicense;
import de.obvitix.common.bundles.license.spring.prefpages.LicensePreferencePage;
import de.obvitix.common.example.ExamplePrefPageHandler;

/** The licence handler over the SDK stand-in, its dialog and page, in the framework. */
class LicenseSpringTest {

	/**
	 * A per-test directory that holds the licence file handed over on the command line.
	 */
	@TempDir
	Path dir;

	private static IEclipseContext context() {
		return Host.appContext();
	}

	private static LicenseHandler handler() {
		return context().get(LicenseHandler.class);
	}

	/**
	 * Host.args is reset as well, so a -licenseKeyFile argument from one test is not read by a
	 * later handler call.
	 */
	@BeforeEach
	@AfterEach
	void noLicence() {
		context().remove(License.class);
		Host.args = new String[0];
	}

	// ---- finding widgets and answering dialogs

	/** the texts of the licence SDK bundle, read from the bundle (the flat test class path holds several such files) */
	private static String text(String key) {
		// The properties are loaded again on every call; an absent key returns null, and the
		// contains checks would then throw.
		Properties texts = new Properties();
		try (InputStream in = Host.bundle("de.obvitix.common.bundles.license.spring").getEntry("OSGI-INF/l10n/bundle.properties").openStream()) {
			texts.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return texts.getProperty(key);
	}

	/**
	 * Runs the action while every dialog that opens is answered once: message dialogs are recorded
	 * and closed, any other dialog goes to the answer, and is closed should the answer fail. Returns
	 * the texts of the message dialogs.
	 */
	private static List<String> answering(Runnable action, Consumer<Shell> answer) {
		List<String> messages = new ArrayList<>();
		// Errors thrown inside the timer would otherwise be lost in the event loop, so they are
		// stored and rethrown after action returns.
		List<Throwable> failures = new ArrayList<>();
		Set<Shell> answered = new HashSet<>();
		Display display = Display.getDefault();
		boolean[] done = { false };
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (done[0])
					return;
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof Window dialog && answered.add(shell))
						try {
							if (dialog instanceof MessageDialog) {
								messages.add(String.join("\n", find(shell, Label.class).stream().map(Label::getText).toList()));
								dialog.close();
							} else
								answer.accept(shell);
						} catch (RuntimeException | AssertionError e) {
							failures.add(e);
							// Closing the failed dialog lets the blocked action return, so the
							// stored failure can be reported.
							dialog.close();
						}
				// Rescheduled only after the shells are handled, so no polling happens while an
				// answer's own nested loop runs.
				display.timerExec(100, this);
			}
		});
		action.run();
		done[0] = true;
		// Only the first failure is rethrown, as the cause of a new AssertionError.
		if (!failures.isEmpty())
			throw new AssertionError(failures.get(0));
		return messages;
	}

	/** types into the dialog's key-or-user field and, if given, its password field, then presses OK */
	private static Consumer<Shell> entering(String keyOrUser, String password) {
		return shell -> {
			List<Text> texts = find(shell, Text.class);
			texts.get(0).setText(keyOrUser);
			// A null password leaves the second field untouched, for dialogs that show only the
			// first field.
			if (password != null)
				texts.get(1).setText(password);
			press(button(shell, IDialogConstants.OK_ID));
		};
	}

	/**
	 * A refusal means exactly one message dialog that contains the expected bundle text, with no
	 * License left in the context.
	 */
	private static void assertRefused(String problemKey, List<String> messages) {
		assertEquals(1, messages.size(), messages.toString());
		assertTrue(messages.get(0).contains(text(problemKey)), messages.get(0));
		assertNull(context().get(License.class));
	}

	// ---- the tests

	@Test
	void withoutLicenceThePageOffersEnterAndTrial() {
		List<Object> seen = new ArrayList<>();
		Shell shell = new Shell(Display.getDefault());
		// showDialog blocks until the preference dialog closes; the answer reads the button states
		// and then closes the dialog.
		answering(() -> ContextInjectionFactory.make(ExamplePrefPageHandler.class, context()).showDialog(shell, LicensePreferencePage.class), s -> {
			PreferenceDialog dialog = (PreferenceDialog) s.getData();
			Control page = ((PreferencePage) dialog.getSelectedPage()).getControl();
			seen.add(dialog.getSelectedPage().getClass());
			seen.add(button(page, text("licensePrefPageEnterButton")).isEnabled());
			seen.add(button(page, text("licensePrefPageActivateTrialButton")).isEnabled());
			dialog.close();
		});
		shell.dispose();
		assertEquals(List.of(LicensePreferencePage.class, true, true), seen);
	}

	@Test
	void keyAndUserEntriesAreRefused() {
		// A key entry and a user-with-password entry both reach the network and are refused with
		// the connection-problem message.
		assertRefused("licenseHandlerDialogProblemConnectionException",
				answering(handler()::openEnterLicenseDialog, entering("AAAA-BBBB-CCCC-DDDD", null)));
		assertRefused("licenseHandlerDialogProblemConnectionException",
				answering(handler()::openEnterLicenseDialog, entering("user@example.com", "secret")));
	}

	@Test
	void trialRequestIsRefused() {
		// A trial request fills only the user field and is refused with the offline trial message.
		assertRefused("licenseHandlerDialogProblemTrialRequestOffline",
				answering(handler()::activateLicense, entering("user@example.com", null)));
	}

	@Test
	void offlineFileFromTheCommandLineIsRefused() throws Exception {
		Path file = Files.writeString(dir.resolve("licence.lic"), "licence");
		// readLicense takes the file from Host.args; the file's content does not pass the client's
		// validation, so the validation message is expected.
		Host.args = new String[] { "-licenseKeyFile", file.toString() };
		// Starts true, so the assertion below shows that readLicense itself returned false.
		boolean[] read = { true };
		assertRefused("licenseHandlerDialogProblemClientValidationException",
				answering(() -> read[0] = handler().readLicense(), shell -> {
				}));
		assertFalse(read[0]);
	}

	@Test
	void deactivationIsRefusedAndTheLicenceStays() {
		// An SDK licence with default fields is enough; deactivation fails on the connection, and
		// the same object is expected to stay in the context.
		License license = LSLicense.make(new com.licensespring.License(), LicenseTypes.NODE_LOCKED_PURCHASE, null, null);
		context().set(License.class, license);
		List<String> messages = answering(handler()::deactivateLicense, shell -> {
		});
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains(text("licenseHandlerDialogProblemConnectionException")));
		assertSame(license, context().get(License.class));
	}

	@Test
	void theCheckFailsWithoutLicenceWhenExpiredAndWhenTheOnlineCheckIsRefused() {
		boolean[] ok = { true };
		// With no License in the context, the check reports an invalid licence and returns false.
		assertRefused("licenseHandlerDialogProblemLicenseInvalid", answering(() -> ok[0] = handler().checkLicense(), shell -> {
		}));
		assertFalse(ok[0]);
		com.licensespring.License sdk = new com.licensespring.License();
		sdk.enabled = Boolean.TRUE;
		sdk.active = Boolean.TRUE;
		// The validity ended one day ago, so the first check reports expiry.
		sdk.data.validityPeriod = ZonedDateTime.now().minusDays(1);
		context().set(License.class, LSLicense.make(sdk, LicenseTypes.NODE_LOCKED_PURCHASE, null, null));
		List<String> messages = answering(() -> ok[0] = handler().checkLicense(), shell -> {
		});
		// Clearing the validity period lets the second check go on to the online check, which
		// fails with a connection problem.
		sdk.data.validityPeriod = null;
		messages.addAll(answering(() -> ok[0] = handler().checkLicense(), shell -> {
		}));
		assertFalse(ok[0]);
		assertEquals(2, messages.size(), messages.toString());
		assertTrue(messages.get(0).contains(text("licenseHandlerDialogProblemLicenseExpiredException")), messages.get(0));
		assertTrue(messages.get(1).contains(text("licenseHandlerDialogProblemConnectionException")), messages.get(1));
	}

	@Test
	void emptyOrMalformedEntryKeepsOkDisabled() {
		List<Boolean> okEnabled = new ArrayList<>();
		answering(handler()::openEnterLicenseDialog, shell -> {
			List<Text> texts = find(shell, Text.class);
			Button ok = button(shell, IDialogConstants.OK_ID);
			okEnabled.add(ok.isEnabled());
			// Each step leaves the entry malformed or incomplete: a short key, a user without a
			// domain part, and a well-formed user with a blank password.
			texts.get(0).setText("SHORT");
			okEnabled.add(ok.isEnabled());
			texts.get(0).setText("user@example");
			texts.get(1).setText("secret");
			// The user is set again after the password so that validation runs with both fields
			// filled.
			texts.get(0).setText("user@example");
			okEnabled.add(ok.isEnabled());
			texts.get(0).setText("user@example.com");
			texts.get(1).setText(" ");
			okEnabled.add(ok.isEnabled());
			// Cancel closes the dialog without adding a licence, which the assertion on the
			// context below confirms.
			press(button(shell, IDialogConstants.CANCEL_ID));
		});
		assertEquals(List.of(false, false, false, false), okEnabled);
		assertNull(context().get(License.class));
	}

	@Test
	void usageIsReportedThroughTheGivenProxy() throws Exception {
		// A backlog of 1 is enough, since only the first connection is read.
		try (ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			// Sends every URI to the local socket as an HTTP proxy; connection failures are
			// ignored.
			ProxySelector selector = new ProxySelector() {
				@Override
				public List<Proxy> select(java.net.URI uri) {
					return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
				}

				@Override
				public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException ioe) {
				}
			};
			com.licensespring.License lsLicense = new com.licensespring.License();
			lsLicense.data.id = 4711;
			// The selector is passed to trackLicenseUsage directly, so the JVM's default selector
			// stays as it was.
			handler().trackLicenseUsage(LSLicense.make(lsLicense, LicenseTypes.NODE_LOCKED_PURCHASE, null, null), selector);
			// A ten-second accept timeout makes accept throw SocketTimeoutException instead of
			// hanging when no request comes.
			proxy.setSoTimeout(10000);
			try (Socket socket = proxy.accept()) {
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
				// An HTTPS request through an HTTP proxy begins with CONNECT host:443; only this
				// first line is checked.
				assertEquals("CONNECT tracker.vendor.example:443 HTTP/1.1", line);
			}
		}
	}
}
