/*
 * Runs ProxyHandler inside the framework and checks how it builds ProxyData from stored
 * preferences, secure storage and command-line arguments. It then checks what activate() sets: JVM
 * system properties, default ProxySelector and Authenticator. It also covers persist, isOnline and
 * the command-line help. Every test saves the JVM-wide proxy state and stored settings before it
 * runs and restores them afterwards, because the handler changes global state. load() puts
 * arguments into Host.args before calling the handler, which reads them from there.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.github.markusbernhardt.proxy.selector.direct.NoProxySelector;
import com.github.markusbernhardt.proxy.selector.fixed.FixedProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;

import de.obvitix.common.bundles.cmd.CmdArgument;
import de.obvitix.common.bundles.cmd.CommandLine;
import de.obvitix.common.bundles.proxy.ProxyData;
import de.obvitix.common.bundles.proxy.ProxyHandler;

/** ProxyHandler in the framework; every proxy and server is on 127.0.0.1. */
class ProxyHandlerTest {

	/**
	 * System properties the handler may set; they are saved before each test and put back or
	 * cleared afterwards.
	 */
	private static final List<String> PROPERTIES = List.of("java.net.useSystemProxies", "http.proxyHost",
			"http.proxyPort", "http.proxyUser", "http.proxyPassword", "http.proxyDomain", "http.agent", "offline");

	/**
	 * JUnit creates a fresh temporary directory per test for PAC files.
	 */
	@TempDir
	Path dir;

	/**
	 * JVM-wide defaults saved in saveAndClear and put back in restore.
	 */
	private ProxySelector selector;
	private Authenticator authenticator;
	private final Map<String, String> properties = new HashMap<>();
	/**
	 * A new handler, injected from the application context, for each test.
	 */
	private ProxyHandler handler;

	/**
	 * The configuration-scope node named after ProxyHandler, which the tests write to and clear.
	 */
	private static IEclipsePreferences prefs() {
		return ConfigurationScope.INSTANCE.getNode(ProxyHandler.class.getName());
	}

	/**
	 * The secure-storage node for credentials; encodeSlashes makes the preference path a single
	 * node name under the default secure store.
	 */
	private static ISecurePreferences secure() {
		return SecurePreferencesFactory.getDefault().node(EncodingUtils.encodeSlashes(prefs().absolutePath()));
	}

	@BeforeEach
	void saveAndClear() throws Exception {
		selector = ProxySelector.getDefault();
		authenticator = Authenticator.getDefault();
		for (String key : PROPERTIES)
			properties.put(key, System.getProperty(key));
		handler = ContextInjectionFactory.make(ProxyHandler.class, Host.appContext());
		clearStored();
		// the JVM default that load() probes: a proxy on 127.0.0.1, so the system proxy search never runs
		ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("127.0.0.1", 3128)));
	}

	/**
	 * Removes plain and secure settings and flushes both, so nothing stored leaks into the next
	 * test.
	 */
	private static void clearStored() throws Exception {
		prefs().clear();
		prefs().flush();
		secure().removeNode();
		SecurePreferencesFactory.getDefault().flush();
	}

	@AfterEach
	void restore() throws Exception {
		clearStored();
		ProxySelector.setDefault(selector);
		Authenticator.setDefault(authenticator);
		properties.forEach((key, value) -> {
			if (value == null)
				System.clearProperty(key);
			else
				System.setProperty(key, value);
		});
		// Resets the command line and drops the ProxyData that activation puts into the
		// application context.
		Host.args = new String[0];
		Host.appContext().remove(ProxyData.class);
	}

	/**
	 * Arguments go into Host.args, then load() reads preferences and arguments and the resulting
	 * ProxyData is returned.
	 */
	private ProxyData load(String... args) {
		Host.args = args;
		handler.load();
		return handler.getProxyData();
	}

	/**
	 * Writes a PAC script whose FindProxyForURL always returns the given string; every call
	 * overwrites the same proxy.pac.
	 */
	private Path pac(String result) throws Exception {
		return Files.writeString(dir.resolve("proxy.pac"), "function FindProxyForURL(url, host) { return \"" + result + "\"; }");
	}

	@Test
	void loadGivesDefaultsWhenNothingIsStored() {
		ProxyData data = load();
		assertFalse(data.isUseSystemProxy());
		assertTrue(data.isUseOwnProxy());
		assertEquals("127.0.0.1", data.getProxyHost());
		assertEquals(3128, data.getProxyPort());
		assertFalse(data.isUseAutoConfig() || data.isUseCertificate() || data.isUseAuth() || data.isUseUserAgent());
		assertNull(data.getAuthUserName());
		assertEquals(ProxyHandler.DEFAULT_USER_AGENT, data.getUserAgent());
	}

	@Test
	void storedPreferencesWinAndSecureCredentialsReplaceThePlainOnes() throws Exception {
		prefs().putBoolean("useOwnProxy", false);
		prefs().putBoolean("useSystemProxy", false);
		prefs().putInt("proxyPort", 8080);
		prefs().putBoolean("useUserAgent", true);
		prefs().put("userAgentString", "Agent/1");
		prefs().put("proxyUser", "plain");
		ProxyData data = load();
		assertFalse(data.isUseOwnProxy());
		assertEquals(8080, data.getProxyPort());
		assertTrue(data.isUseUserAgent());
		assertEquals("Agent/1", data.getUserAgent());
		assertEquals("plain", data.getAuthUserName());

		secure().put("proxyUser", "stored", true);
		assertEquals("stored", load().getAuthUserName());
	}

	@Test
	void commandLineOverridesTheSettings() throws Exception {
		// -proxyHost with -proxyPort selects the own proxy. A port that is not a number, such as
		// "abc", gives 80.
		ProxyData data = load("-proxyHost", "127.0.0.1", "-proxyPort", "3129");
		assertTrue(data.isUseOwnProxy() && !data.isUseSystemProxy() && !data.isUseAutoConfig());
		assertEquals(3129, data.getProxyPort());
		assertEquals(80, load("-proxyHost", "127.0.0.1", "-proxyPort", "abc").getProxyPort());

		String pac = pac("DIRECT").toString();
		// -proxyPacFile selects auto config and keeps the path as given.
		data = load("-proxyPacFile", pac);
		assertTrue(data.isUseAutoConfig() && !data.isUseOwnProxy() && !data.isUseSystemProxy());
		assertEquals(pac, data.getProxyPacFile());

		// -proxyCertPath switches certificate mode on and auto config off.
		data = load("-proxyPacFile", pac, "-proxyCertPath", "proxy.pem");
		assertTrue(data.isUseCertificate() && !data.isUseAutoConfig());
		assertEquals("proxy.pem", data.getProxyPemFile());

		// A trailing -proxyCertPath with no value is ignored, so certificate mode stays off while
		// host and port still apply.
		data = load("-proxyHost", "127.0.0.1", "-proxyPort", "3129", "-proxyCertPath");
		assertEquals(3129, data.getProxyPort());
		assertFalse(data.isUseCertificate());
	}

	@Test
	void ownProxyBecomesTheJvmDefaultAndProxyDataIsPublished() {
		// After activation the own proxy appears in the http.proxy* properties and as a
		// FixedProxySelector, and the same ProxyData object is put into the application context.
		ProxyData data = load("-proxyHost", "127.0.0.1", "-proxyPort", "3129");
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		assertEquals("3129", System.getProperty("http.proxyPort"));
		assertInstanceOf(FixedProxySelector.class, ProxySelector.getDefault());
		assertEquals(3129, ((InetSocketAddress) data.getProxy().address()).getPort());
		assertSame(data, Host.appContext().get(ProxyData.class));
	}

	@Test
	void readablePacFileGivesAPacSelector() throws Exception {
		ProxyData data = load("-proxyPacFile", pac("PROXY 127.0.0.1:3130").toString());
		assertInstanceOf(PacProxySelector.class, ProxySelector.getDefault());
		assertEquals(3130, ((InetSocketAddress) data.getProxy().address()).getPort());
	}

	@Test
	void unreadablePacFileShowsTheErrorMessage() {
		// The file does not exist, so loading shows an error dialog; dialogTexts closes it and
		// returns its title and labels.
		String missing = dir.resolve("missing.pac").toString();
		List<String> texts = dialogTexts(() -> load("-proxyPacFile", missing));
		assertEquals("Proxy error", texts.get(0));
		assertTrue(texts.stream().anyMatch(t -> t.startsWith("The proxy auto-config (PAC) file could not be opened: ")
				&& t.contains("missing.pac")), texts.toString());
	}

	@Test
	void nothingUsableFallsBackToNoProxy() {
		// Auto config with no PAC file and neither system nor own proxy leaves nothing usable, so
		// activation installs NoProxySelector, Proxy.NO_PROXY and no Authenticator.
		handler.setProxyData(new ProxyData());
		handler.getProxyData().setUseSystemProxy(false);
		handler.getProxyData().setUseAutoConfig(true);
		handler.activate();
		assertSame(NoProxySelector.getInstance(), ProxySelector.getDefault());
		assertSame(Proxy.NO_PROXY, handler.getProxyData().getProxy());
		assertNull(Authenticator.getDefault());
	}

	@Test
	void authenticationAnswersOnlyItsOwnProxy() {
		ProxyData data = new ProxyData();
		data.setUseSystemProxy(false);
		data.setUseOwnProxy(true);
		data.setProxyHost("127.0.0.1");
		data.setProxyPort(3131);
		data.setUseAuth(true);
		data.setAuthUserName("user");
		data.setAuthPassword("secret");
		data.setUseUserAgent(true);
		data.setUserAgent("Agent/2");
		handler.setProxyData(data);
		handler.activate();
		assertEquals("user", System.getProperty("http.proxyUser"));
		assertEquals("secret", System.getProperty("http.proxyPassword"));
		assertEquals("Agent/2", System.getProperty("http.agent"));
		PasswordAuthentication auth = Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3131, "http", "",
				"basic", null, RequestorType.PROXY);
		assertEquals("user", auth.getUserName());
		assertEquals("secret", new String(auth.getPassword()));
		assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3132, "http", "", "basic", null,
				RequestorType.PROXY));
		assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3131, "http", "", "basic", null,
				RequestorType.SERVER));
	}

	@Test
	void persistThenLoadGivesTheSettingsBack() throws Exception {
		ProxyData data = new ProxyData();
		data.setUseSystemProxy(false);
		data.setUseOwnProxy(true);
		data.setProxyHost("127.0.0.1");
		data.setProxyPort(3133);
		data.setProxyPacFile("proxy.pac");
		data.setUseCertificate(true);
		data.setProxyPemFile("proxy.pem");
		data.setUseAuth(true);
		data.setAuthDomain("domain");
		data.setAuthUserName("user");
		data.setAuthPassword("secret");
		data.setUseUserAgent(true);
		data.setUserAgent("Agent/3");
		handler.setProxyData(data);
		handler.persist();
		assertNull(prefs().get("proxyPassword", null));
		assertTrue(secure().isEncrypted("proxyPassword"));
		ProxyData back = load();
		assertTrue(back.isUseOwnProxy() && !back.isUseSystemProxy() && back.isUseCertificate() && back.isUseAuth()
				&& back.isUseUserAgent() && !back.isUseAutoConfig());
		assertEquals(List.of("127.0.0.1", 3133, "proxy.pac", "proxy.pem", "domain", "user", "secret", "Agent/3"),
				List.of(back.getProxyHost(), back.getProxyPort(), back.getProxyPacFile(), back.getProxyPemFile(),
						back.getAuthDomain(), back.getAuthUserName(), back.getAuthPassword(), back.getUserAgent()));
	}

	@Test
	void isOnlineIsTrueOffline() {
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		System.setProperty("offline", "true");
		assertTrue(ProxyHandler.isOnline());
	}

	@Test
	void isOnlineAsksTheProxyAndIsFalseWhenTheTestAddressCannotBeReached() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		// Port 0 picks a free port; backlog 5.
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread thread = new Thread(() -> {
				while (true)
					try (Socket socket = proxy.accept()) {
						requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
					} catch (Exception e) {
						// accept() fails once try-with-resources closes the server socket, which
						// ends the thread.
						return;
					}
			});
			// Daemon, so a hanging accept cannot keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
			assertFalse(ProxyHandler.isOnline());
		}
		// The check drops the first eight characters of TEST_ADDRESS and expects the rest,
		// followed by :443, in the CONNECT line sent to the proxy.
		assertTrue(requests.get(0).startsWith("CONNECT " + ProxyHandler.TEST_ADDRESS.substring(8) + ":443"), requests.toString());
	}

	@Test
	void commandLineHelpShowsTheTranslatedOptions() {
		CmdArgument[] args = handler.commandLineArguments();
		assertEquals(List.of("-proxyHost", "-proxyPort", "-proxyPacFile"), List.of(args[0].parm, args[1].parm, args[2].parm));
		CommandLine commandLine = new CommandLine();
		commandLine.collectAllowed(handler);
		String help = commandLine.getHelp();
		assertTrue(help.contains("[-proxyHost {...}]"), help);
		assertTrue(help.contains("Host name of the proxy server (with -proxyPort)"), help);
		assertTrue(help.contains("Port of the proxy server (with -proxyHost)"), help);
		assertTrue(help.contains("Path of a proxy auto-config (PAC) file"), help);
	}

	/** Runs the action, closes the dialog it opens and hands back the dialog's title and labels. */
	private static List<String> dialogTexts(Runnable action) {
		List<String> texts = new ArrayList<>();
		// The first check runs after 200 ms and then every 100 ms until a shell whose data is a
		// JFace Dialog shows up. Closing that dialog lets the blocking action return.
		Display display = Display.getDefault();
		Runnable watch = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof Dialog dialog) {
						texts.add(shell.getText());
						labels(shell, texts);
						dialog.close();
						return;
					}
				display.timerExec(100, this);
			}
		};
		display.timerExec(200, watch);
		action.run();
		// Cancels a still pending check when the action opened no dialog.
		display.timerExec(-1, watch);
		return texts;
	}

	/**
	 * Collects label texts depth-first through nested composites.
	 */
	private static void labels(Composite parent, List<String> texts) {
		for (Control control : parent.getChildren())
			if (control instanceof Label label)
				texts.add(label.getText());
			else if (control instanceof Composite composite)
				labels(composite, texts);
	}
}
