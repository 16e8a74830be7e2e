/*
 * Drives the older licence preference pages and dialogs of the licence bundle against the handler
 * found in the running application context. Each test opens a page or dialog through answering,
 * which polls the visible shells every 100 ms from a display timer while the modal loop runs. The
 * poll records and closes message dialogs, and hands any other shell to the callback chosen by the
 * type of that shell's data. The License entry in the shared context is removed before and after
 * each test. The server test puts the handler's four settings back in finally, and the usage test
 * sends connections to a local socket that reads one line and hangs up.
 */
package de.obvitix.common.tests;

import static de.obvitix.common.tests.Host.find;
import static de.obvitix.common.tests.Host.button;
import static de.obvitix.common.tests.Host.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Policy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.Messages;
import de.obvitix.common.bundles.license.ServerType;
import de.obvitix.common.bundles.license.prefpages.EnterLicenseDialog;
import de.obvitix.common.bundles.license.prefpages.LicensePreferencePage;
import de.obvitix.common.bundles.license.prefpages.LicenseServerPreferencePage;
import de.obvitix.common.bundles.license.prefpages.LicenseUsageDialog;
import de.obvitix.common.bundles.license.spring.LSLicense;
import de.obvitix.common.bundles.preferencepages.MyPrefPage;
import de.obvitix.common.example.ExamplePrefPageHandler;
import jakarta.inject.Inject;

/** The older licence screens of the licence bundle over the current handler, in the framework. */
class LegacyLicenseScreensTest {

	/** the texts of the licence bundle, as the screens get them */
	public static class Texts {
		@Inject
		@Translation
		Messages messages;
	}

	/**
	 * A fresh directory for each test, where the licence file for the enter dialog is written.
	 */
	@TempDir
	Path dir;

	/**
	 * Every helper goes through the one application context from Host, so anything set in it stays
	 * for later tests unless removed.
	 */
	private static IEclipseContext context() {
		return Host.appContext();
	}

	/**
	 * The handler is looked up, not created, so its server settings are shared with the rest of
	 * the application; the server test saves and restores them.
	 */
	private static LicenseHandler handler() {
		return context().get(LicenseHandler.class);
	}

	/**
	 * Builds a new Texts holder on each call so the injector supplies Messages; tests find buttons
	 * and compare messages by these strings rather than by literals.
	 */
	private static Messages messages() {
		return ContextInjectionFactory.make(Texts.class, context()).messages;
	}

	/**
	 * Runs before and after each test, so a licence left by one test cannot change which buttons
	 * or checks the next one sees.
	 */
	@BeforeEach
	@AfterEach
	void noLicence() {
		context().remove(License.class);
	}

	/**
	 * Runs open while a timer answers every shell that shows: message dialogs are closed and their
	 * texts returned, a shell whose data is of an answer's type gets that answer once.
	 */
	private static List<String> answering(Runnable open, Map<Class<?>, Consumer<Shell>> answers) {
		List<String> messages = new ArrayList<>();
		Set<Shell> answered = new HashSet<>();
		Display display = Display.getDefault();
		// A one-element array so the anonymous timer and the finally block can share a flag they
		// both change.
		boolean[] done = { false };
		// The first poll fires 100 ms later, from inside the modal loop that open.run enters
		// below.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// Once open has returned, the chain ends here by not rescheduling itself.
				if (done[0])
					return;
				// rescheduled first: an answer may block in a nested event loop
				display.timerExec(100, this);
				// Other shells are answered only the first time they are seen visible, because
				// answered.add returns false for a repeat. Message dialogs are not tracked in that
				// set and are closed each time one is seen.
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof MessageDialog dialog) {
						// All labels of the message dialog are joined with newlines, so the
						// recorded text holds the message body together with any other label
						// texts.
						messages.add(String.join("\n", find(shell, Label.class).stream().map(Label::getText).toList()));
						dialog.close();
					} else if (shell.isVisible() && answered.add(shell))
						answers.entrySet().stream().filter(a -> a.getKey().isInstance(shell.getData())).findFirst()
								.ifPresent(a -> a.getValue().accept(shell));
			}
		});
		try {
			open.run();
		} finally {
			// Set in finally so that an exception from open still stops the polling chain before a
			// later test opens shells.
			done[0] = true;
		}
		return messages;
	}

	/**
	 * Opens the preference dialog on the given page through the example handler, with a parent
	 * shell made just for it; the parent is disposed once showDialog returns.
	 */
	private static void openPage(Class<? extends MyPrefPage> pageClass) {
		Shell shell = new Shell(Display.getDefault());
		ContextInjectionFactory.make(ExamplePrefPageHandler.class, context()).showDialog(shell, pageClass);
		shell.dispose();
	}

	/**
	 * Expects the PreferenceDialog to be stored as the shell's data, the same value answering uses
	 * to pick the callback; returns the control of the selected page.
	 */
	private static Control page(Shell shell) {
		return ((PreferencePage) ((PreferenceDialog) shell.getData()).getSelectedPage()).getControl();
	}

	/**
	 * With no licence, only the enter button is enabled: the expected list is the page class, then
	 * the enabled states of the enter, activate and usage buttons in that order.
	 */
	@Test
	void withoutLicenceThePageOffersOnlyEnter() {
		Messages texts = messages();
		List<Object> seen = new ArrayList<>();
		answering(() -> openPage(LicensePreferencePage.class), Map.of(PreferenceDialog.class, shell -> {
			seen.add(((PreferenceDialog) shell.getData()).getSelectedPage().getClass());
			for (String text : List.of(texts.licensePrefPageEnterButton, texts.licensePrefPageActivateButton, texts.licensePrefPageLicenseUsageButton))
				seen.add(button(page(shell), text).isEnabled());
			shell.close();
		}));
		assertEquals(List.of(LicensePreferencePage.class, true, false, false), seen);
	}

	/** posts a key press to whatever has the focus, with the modifier held if one is given */
	private static void type(int modifier, int keyCode, char character) {
		Display display = Display.getDefault();
		Event key = new Event();
		key.type = SWT.KeyDown;
		// The modifier's key-down is posted first so that the character arrives while it is held;
		// releases follow in reverse order, character first and modifier last.
		key.keyCode = modifier;
		if (modifier != 0)
			display.post(key);
		key.keyCode = keyCode;
		key.character = character;
		display.post(key);
		key.type = SWT.KeyUp;
		display.post(key);
		key.keyCode = modifier;
		// The character is cleared so that the modifier's key-up carries none.
		key.character = 0;
		if (modifier != 0)
			display.post(key);
	}

	/** while the file dialog is open: Ctrl+L opens its location field, the path goes in, Return */
	private static void chooseInFileDialog(Path file, boolean[] open) {
		Display display = Display.getDefault();
		// The first round starts after one second and repeats every three seconds while open[0]
		// stays true. In one round, Ctrl+L is posted at 0 ms, the path at 500 ms and Return at
		// 1000 ms, and the next round starts at 3000 ms.
		display.timerExec(1000, new Runnable() {
			@Override
			public void run() {
				if (!open[0])
					return;
				type(SWT.CTRL, 0, 'l');
				display.timerExec(500, () -> {
					// open[0] is checked before each character, so typing stops as soon as the
					// file dialog has returned.
					for (char c : file.toString().toCharArray())
						if (open[0])
							type(0, 0, c);
				});
				display.timerExec(1000, () -> {
					if (open[0])
						type(0, SWT.CR, (char) 0);
				});
				display.timerExec(3000, this);
			}
		});
	}

	@Test
	void enteredLicenceFileGoesToTheHandlerWhichRefusesIt() throws Exception {
		// The file uses CRLF line ends with a trailing break; the assertions below expect the text
		// field to hold the two lines joined by a single newline, with no trailing break.
		Path file = Files.writeString(dir.resolve("licence.txt"), "LICENCE-4711\r\nSECOND-LINE\r\n");
		Messages texts = messages();
		List<String> loaded = new ArrayList<>();
		List<String> shown = answering(() -> openPage(LicensePreferencePage.class), Map.of(
				PreferenceDialog.class, shell -> {
					// Pressing enter opens EnterLicenseDialog in a nested loop, where the same
					// timer answers it through its own entry; the page shell is closed only after
					// press returns.
					press(button(page(shell), texts.licensePrefPageEnterButton));
					shell.close();
				},
				EnterLicenseDialog.class, shell -> {
					// Cleared once press returns, which ends the typing chain of
					// chooseInFileDialog.
					boolean[] open = { true };
					// The typing timers are queued before press, because press blocks until the
					// dialog opened by this button returns.
					chooseInFileDialog(file, open);
					press(button(shell, 11));
					open[0] = false;
					loaded.add(find(shell, Text.class).get(0).getText());
					// OK hands the text to the handler; its refusal is expected as exactly one
					// message dialog, which the timer records and closes.
					press(button(shell, IDialogConstants.OK_ID));
				}));
		assertEquals(List.of("LICENCE-4711\nSECOND-LINE"), loaded);
		assertEquals(1, shown.size(), shown.toString());
		assertTrue(shown.get(0).contains("LICENCE-4711\nSECOND-LINE"), shown.get(0));
		// The refused licence is never put into the context.
		assertNull(context().get(License.class));
	}

	@Test
	void serverPageStoresTheSettingsAndStaysOpenWhenTheCheckFails() {
		// The current settings are kept so that finally can restore them; the handler is shared by
		// the whole application.
		LicenseHandler handler = handler();
		ServerType type = handler.getLicenseServerType();
		String direct = handler.getLicenseServerDirect(), proxy = handler.getLicenseServerProxy(), floating = handler.getLicenseServerFloat();
		// a licence that passes the handler's own rules, so that OK reaches the licence server
		com.licensespring.License lsLicense = new com.licensespring.License();
		lsLicense.enabled = Boolean.TRUE;
		lsLicense.active = Boolean.TRUE;
		context().set(License.class, LSLicense.make(lsLicense, LicenseTypes.NODE_LOCKED_PURCHASE, null, null));
		try {
			// All four settings get values other than the defaults, so the page's first texts and
			// the selected PROXY radio button can be told apart from what the defaults button
			// shows.
			handler.setLicenseServerType(ServerType.PROXY);
			handler.setLicenseServerDirect("https://direct.test");
			handler.setLicenseServerProxy("https://proxy.test");
			handler.setLicenseServerFloat("http://float.test");
			List<Object> seen = new ArrayList<>();
			List<String> shown = answering(() -> openPage(LicenseServerPreferencePage.class), Map.of(PreferenceDialog.class, shell -> {
				Control page = page(shell);
				seen.add(find(page, Text.class).stream().map(Text::getText).toList());
				// Only radio buttons are kept; the expected states have only the second one
				// selected, which matches the PROXY type set above.
				seen.add(find(page, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).map(Button::getSelection).toList());
				// The restore-defaults button is found by JFace's own "defaults" label; the test
				// expects it to refill all three text fields with the handler's defaults.
				press(button(page, JFaceResources.getString("defaults")));
				seen.add(find(page, Text.class).stream().map(Text::getText).toList());
				// OK stores the values shown and then runs the check; an undisposed shell
				// afterwards shows that the page stays open when the check fails.
				press(button(shell, IDialogConstants.OK_ID));
				seen.add(shell.isDisposed());
				// Closed by hand only when OK left it open.
				if (!shell.isDisposed())
					shell.close();
			}));
			List<String> defaults = List.of("https://license.vendor.example", handler.defaultLicenseProxy(), handler.defaultFloatingServer());
			assertEquals(List.of(List.of("https://direct.test", "https://proxy.test", "http://float.test"), List.of(false, true, false), defaults, false), seen);
			// The stored values are the defaults shown after the button was pressed, and the
			// stored type is still PROXY.
			assertEquals(List.of(ServerType.PROXY, defaults), List.of(handler.getLicenseServerType(),
					List.of(handler.getLicenseServerDirect(), handler.getLicenseServerProxy(), handler.getLicenseServerFloat())));
			// the check went to the licence server the stored settings name
			assertEquals(1, shown.size(), shown.toString());
			// With type PROXY, the single failure message names the default proxy server, which
			// shows which stored setting the check used.
			assertTrue(shown.get(0).contains(handler.defaultLicenseProxy()), shown.get(0));
		} finally {
			// Restores the shared handler's settings even when an assertion above failed.
			handler.setLicenseServerType(type);
			handler.setLicenseServerDirect(direct);
			handler.setLicenseServerProxy(proxy);
			handler.setLicenseServerFloat(floating);
		}
	}

	@Test
	void usageDialogShowsTheConnectionProblemAndCopiesTheTable() throws Exception {
		// A dynamic proxy License that answers only the customer id (42) and the licence id
		// (4711); any other method throws UnsupportedOperationException.
		License license = (License) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { License.class },
				(p, method, args) -> switch (method.getName()) {
					case "getCustomerId" -> 42;
					case "getLicenseId" -> 4711L;
					default -> throw new UnsupportedOperationException(method.getName());
				});
		Messages texts = messages();
		ProxySelector previous = ProxySelector.getDefault();
		// Copy-on-write because the accept thread adds entries while the test thread later reads
		// them.
		List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
		// a proxy on this machine that reads the request and hangs up
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Accepts until accept throws, which happens once try-with-resources closes the server
			// socket. Each connection has its first request line recorded and is then closed, so
			// the client sees a dropped connection.
			Thread hangUp = new Thread(() -> {
				while (true)
					try (Socket socket = proxy.accept()) {
						requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine());
					} catch (Exception e) {
						return;
					}
			});
			hangUp.start();
			// From here on, every connection that uses the default selector in this JVM goes to
			// the local socket, until finally puts back the previous selector.
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
			List<Object> seen = new ArrayList<>();
			Clipboard clipboard = new Clipboard(Display.getDefault());
			// what the table's label providers throw, JFace only logs
			List<IStatus> errors = new ArrayList<>();
			// JFace logs go into this list and are expected to stay empty; finally resets the log
			// with null.
			Policy.setLog(errors::add);
			Shell parent = new Shell(Display.getDefault());
			answering(() -> new LicenseUsageDialog(parent, license, texts).open(), Map.of(LicenseUsageDialog.class, shell -> {
				Table table = find(shell, Table.class).get(0);
				for (TableItem item : table.getItems())
					seen.add(List.of(item.getText(0), item.getText(1), item.getText(2)));
				// Ctrl+A, then Ctrl+C, is sent straight to the table's KeyDown listeners with the
				// lowercase letter as keyCode. Afterwards two rows are expected to be selected,
				// and the table is expected on the clipboard as tab-separated text and as HTML.
				for (char c : "ac".toCharArray()) {
					Event key = new Event();
					key.stateMask = SWT.CTRL;
					key.keyCode = c;
					table.notifyListeners(SWT.KeyDown, key);
				}
				seen.add(table.getSelectionCount());
				seen.add(clipboard.getContents(TextTransfer.getInstance()));
				seen.add(clipboard.getContents(HTMLTransfer.getInstance()));
				shell.close();
			}));
			// The clipboard and the parent shell are disposed only after the dialog has closed and
			// its contents have been read.
			clipboard.dispose();
			parent.dispose();
			assertEquals(List.of(), errors);
			// Row one holds the connection-problem text in its third column; row two only has to
			// have a non-blank third column, whose text is not fixed.
			assertEquals(List.of("1.", "4711", texts.licenseUsageDialogProblemWhileConnection), seen.get(0));
			assertEquals(List.of("2.", "4711"), ((List<?>) seen.get(1)).subList(0, 2));
			assertFalse(((String) ((List<?>) seen.get(1)).get(2)).isBlank());
			assertEquals(2, seen.get(2));
			String tabbed = (String) seen.get(3);
			assertTrue(tabbed.startsWith(texts.licenseUsageDialogNumberColumn + "\t" + texts.licenseUsageDialogActivationIdColumn + "\t"), tabbed);
			assertTrue(tabbed.contains("\n1.\t4711\t" + texts.licenseUsageDialogProblemWhileConnection + "\t"), tabbed);
			String html = (String) seen.get(4);
			assertTrue(html.startsWith("<table><tr><th>" + texts.licenseUsageDialogNumberColumn + "</th>"), html);
			assertTrue(html.contains("<tr><td>1.</td><td>4711</td><td>" + texts.licenseUsageDialogProblemWhileConnection + "</td>"), html);
			// At least one request arrived, and every one was a CONNECT to port 443 of the licence
			// server, so all of them went through the proxy.
			assertTrue(!requests.isEmpty() && requests.stream().allMatch(r -> r.startsWith("CONNECT license.vendor.example:443 ")), requests.toString());
		} finally {
			Policy.setLog(null);
			ProxySelector.setDefault(previous);
		}
	}
}
