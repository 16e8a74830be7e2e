/*
 * Builds the proxy settings from Eclipse configuration preferences, secure storage and launch
 * arguments into a ProxyData object, then applies them to the JVM. load gathers the values and
 * ends by calling activate. activate picks one of three modes (system detection, fixed host and
 * port, or PAC file), sets the matching JVM system properties, installs an Authenticator when
 * authentication is on, sets the default ProxySelector and publishes the ProxyData in the Eclipse
 * context. persist writes the current values back, with domain, user and password kept only in
 * encrypted secure storage. isOnline sends a probe request through whatever selector and
 * authenticator are currently installed.
 */
package de.obvitix.common.bundles.proxy;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.ProxySearch.Strategy;
import com.github.markusbernhardt.proxy.selector.direct.NoProxySelector;
import com.github.markusbernhardt.proxy.selector.fixed.FixedProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.util.PlatformUtil;
import com.github.markusbernhardt.proxy.util.PlatformUtil.Platform;

import de.obvitix.common.bundles.cmd.CmdArgument;
import de.obvitix.common.bundles.cmd.CmdParmsProvider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Eclipse dependency injection creates one shared instance on demand, and the injected fields must
 * be filled before load runs.
 */
@Creatable
@Singleton
public class ProxyHandler implements CmdParmsProvider {
	
	/**
	 * Keys in the plain configuration node; the three auth keys are also the keys used in the
	 * secure storage node.
	 */
	private static final String CONFIG_KEY_USE_SYSTEM_PROXY = "useSystemProxy";
	private static final String CONFIG_KEY_USE_OWN_PROXY = "useOwnProxy";
	private static final String CONFIG_KEY_PROXY_HOST = "proxyHost";
	private static final String CONFIG_KEY_PROXY_PORT = "proxyPort";
	private static final String CONFIG_KEY_USE_AUTO_CONFIG = "usePacFile";
	private static final String CONFIG_KEY_PROXY_PAC = "proxyPacFile";
	private static final String CONFIG_KEY_USE_CERTIFICATE = "usePemFile";
	private static final String CONFIG_KEY_PROXY_PEM = "proxyPemFile";
	private static final String CONFIG_KEY_USE_AUTH = "useAuth";
	private static final String CONFIG_KEY_AUTH_DOMAIN = "proxyDomain";
	private static final String CONFIG_KEY_AUTH_USER = "proxyUser";
	private static final String CONFIG_KEY_AUTH_PASSWORD = "proxyPassword";
	private static final String CONFIG_KEY_USE_USER_AGENT = "useUserAgent";
	private static final String CONFIG_KEY_USER_AGENT = "userAgentString";
	
	/**
	 * Probe address used both to ask a selector which proxy applies and as the target of the
	 * isOnline request.
	 */
	public static final String TEST_ADDRESS = "https://license2.vendor.example";
	/**
	 * Stored as the default user agent when no value has been saved; it is only applied if the
	 * user agent option is enabled.
	 */
	public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0";
	
    /**
     * Configuration-scope node named after this class, shared by load and persist, so all
     * instances read and write the same settings.
     */
    private static final IEclipsePreferences globalPreferences = ConfigurationScope.INSTANCE.getNode(ProxyHandler.class.getName());

	/**
	 * Launch flags matched case-insensitively in load, each taking the next argument as its value.
	 */
	private static final String PROXY_HOST_ARG = "-proxyHost";
	private static final String PROXY_PORT_ARG = "-proxyPort";
	private static final String PROXY_PAC_ARG = "-proxyPacFile";
	private static final String PROXY_PEM_ARG = "-proxyCertPath";

	/**
	 * Current settings; null until load or setProxyData is called, and activate and persist both
	 * dereference it.
	 */
	private ProxyData proxyData;

	/**
	 * May be null, in which case the error and password dialogs are opened with a null parent.
	 */
	@Optional
	@Inject
	Shell shell;
	
	@Inject
	IApplicationContext appContext;
	
	@Inject
	IEclipseContext eContext;

	@Inject
	@Translation
	Messages messages;
	
	/**
	 * Precedence rises in this order: values detected from the JVM default selector, stored
	 * preferences, secure storage for the auth fields, then launch arguments.
	 */
	public void load() {
		proxyData = new ProxyData();
		
		ProxySelector def;
		List<Proxy> pl;
		Proxy defaultProxy = null;
		String defaultProxyHost = null;
		int defaultProxyPort = 80;
		try {
			// query the JVM default proxy selector once to derive the initial defaults
			def = ProxySelector.getDefault();
			pl = def.select(new URI(TEST_ADDRESS));
			// Clears the JVM-wide selector right after the query; activate installs the
			// replacement at its end.
			ProxySelector.setDefault(null);
	        // An empty list throws here and is swallowed, leaving defaultProxy null, which makes
	        // system proxy mode the default.
	        defaultProxy = pl.get(0);
		} catch (Exception e) {
			// no usable proxy found
		}
		// Only a non-direct proxy supplies host and port; otherwise the host default stays null
		// and the port default stays 80.
		if (defaultProxy != null && defaultProxy.type() != Type.DIRECT) {
			InetSocketAddress sa = (InetSocketAddress) defaultProxy.address();
			defaultProxyHost = sa.getHostName();
			defaultProxyPort = sa.getPort();
		}
		// Without stored values exactly one mode is on: for example a detected proxy at host h,
		// port 3128 gives own-proxy mode with h:3128, while no proxy or a direct one gives system
		// mode.
		proxyData.setUseSystemProxy(
				globalPreferences.getBoolean(CONFIG_KEY_USE_SYSTEM_PROXY, 
						defaultProxy == null || defaultProxy.type() == Type.DIRECT));
		proxyData.setUseOwnProxy(
				globalPreferences.getBoolean(CONFIG_KEY_USE_OWN_PROXY,
						defaultProxy != null && defaultProxy.type() != Type.DIRECT));
		proxyData.setProxyHost(globalPreferences.get(CONFIG_KEY_PROXY_HOST, defaultProxyHost));
		proxyData.setProxyPort(globalPreferences.getInt(CONFIG_KEY_PROXY_PORT, defaultProxyPort));
		proxyData.setUseAutoConfig(globalPreferences.getBoolean(CONFIG_KEY_USE_AUTO_CONFIG, false));
		proxyData.setProxyPacFile(globalPreferences.get(CONFIG_KEY_PROXY_PAC, null));
		proxyData.setUseCertificate(globalPreferences.getBoolean(CONFIG_KEY_USE_CERTIFICATE, false));
		proxyData.setProxyPemFile(globalPreferences.get(CONFIG_KEY_PROXY_PEM, null));
		proxyData.setUseAuth(globalPreferences.getBoolean(CONFIG_KEY_USE_AUTH, false));
		proxyData.setAuthDomain(globalPreferences.get(CONFIG_KEY_AUTH_DOMAIN, null));
		proxyData.setAuthUserName(globalPreferences.get(CONFIG_KEY_AUTH_USER, null));
		proxyData.setAuthPassword(globalPreferences.get(CONFIG_KEY_AUTH_PASSWORD, null));
		proxyData.setUseUserAgent(globalPreferences.getBoolean(CONFIG_KEY_USE_USER_AGENT, false));
		proxyData.setUserAgent(globalPreferences.get(CONFIG_KEY_USER_AGENT, DEFAULT_USER_AGENT));
		
		// Values in secure storage replace the plain ones read just above; if the node does not
		// exist the plain values stay.
		ISecurePreferences securePrefs = SecurePreferencesFactory.getDefault();
		String nodePath = EncodingUtils.encodeSlashes(globalPreferences.absolutePath());
		if(securePrefs.nodeExists(nodePath)) {
			ISecurePreferences secureNode = securePrefs.node(nodePath);
			try {
				proxyData.setAuthDomain(secureNode.get(CONFIG_KEY_AUTH_DOMAIN, null));
				proxyData.setAuthUserName(secureNode.get(CONFIG_KEY_AUTH_USER, null));
				proxyData.setAuthPassword(secureNode.get(CONFIG_KEY_AUTH_PASSWORD, null));
			} catch (StorageException e) {
				// continue without exceptions
			}
		}

		String[] args = (String[]) appContext.getArguments().get("application.args");
		int idx = 0;
		String proxyHostArg = null;
		String proxyPortArg = null;
		String proxyPacArg = null;
		String proxyPemArg = null;
		// The loop stops before the last element so every flag has a following value: a trailing
		// flag with no value is ignored, and a repeated flag keeps its last value.
		for (idx = 0; idx < args.length - 1; idx++) {
			if (args[idx].equalsIgnoreCase(PROXY_HOST_ARG)) {
				proxyHostArg = args[idx + 1];
			} else if (args[idx].equalsIgnoreCase(PROXY_PORT_ARG)) {
				proxyPortArg = args[idx + 1];
			} else if (args[idx].equalsIgnoreCase(PROXY_PAC_ARG)) {
				proxyPacArg = args[idx + 1];
			} else if (args[idx].equalsIgnoreCase(PROXY_PEM_ARG)) {
				proxyPemArg = args[idx + 1];
			}
		}
		// Any of host, port or PAC on the command line switches system detection off, whatever the
		// stored setting says.
		if (proxyHostArg != null || proxyPortArg != null || proxyPacArg != null) {
			proxyData.setUseSystemProxy(false);
			// Only host and port together select own-proxy mode; for example only -proxyHost given
			// lands in the else branch with a null PAC path, so activate takes neither the
			// own-proxy nor the PAC branch.
			if (proxyHostArg != null && proxyPortArg != null) { // Host and port must be set at the same time
				proxyData.setUseOwnProxy(true);
				proxyData.setUseAutoConfig(false);
				proxyData.setProxyHost(proxyHostArg);
				try {
					// An empty or unparseable port falls back to 80, for example "abc" throws and
					// is caught below.
					proxyData.setProxyPort(proxyPortArg != null && !proxyPortArg.isEmpty() ? Integer.parseInt(proxyPortArg) : 80);
				} catch (NumberFormatException e) {
					proxyData.setProxyPort(80);
				}
			} else { // Pac file is only used when host and port not set
				proxyData.setUseOwnProxy(false);
				proxyData.setUseAutoConfig(true);
				proxyData.setProxyPacFile(proxyPacArg);
			}
		}
		// A certificate path turns auto-config off even when -proxyPacFile was also passed.
		if (proxyPemArg != null) {
			proxyData.setUseCertificate(true);
			proxyData.setUseAutoConfig(false);
			proxyData.setProxyPemFile(proxyPemArg);
		}
		activate();
	}
	
	/**
	 * Branches are checked in the order system, own proxy, PAC, so only the first enabled one is
	 * used; if none produces a selector, a no-proxy selector is installed at the end.
	 */
	public void activate() {
    	// Reset first so a selector from an earlier activation cannot survive when the chosen
    	// branch fails or no branch applies.
    	proxyData.setProxySelector(null);
		if (proxyData.isUseSystemProxy()) {
        	System.setProperty("java.net.useSystemProxies", "true");
        	System.clearProperty("http.proxyHost");
        	System.clearProperty("http.proxyPort");
			try {
				ProxySearch proxySearch = new ProxySearch();
		        // The strategy list depends on the detected platform; platforms other than Windows
		        // and Linux use only the OS default strategy.
		        if (PlatformUtil.getCurrentPlattform() == Platform.WIN) {
		            proxySearch.addStrategy(Strategy.WIN);
		            proxySearch.addStrategy(Strategy.JAVA);
		            proxySearch.addStrategy(Strategy.IE);
		            proxySearch.addStrategy(Strategy.FIREFOX);
		            proxySearch.addStrategy(Strategy.BROWSER);
		            proxySearch.addStrategy(Strategy.WPAD);
		            proxySearch.addStrategy(Strategy.ENV_VAR);
		        } else if (PlatformUtil.getCurrentPlattform() == Platform.LINUX) {
		            proxySearch.addStrategy(Strategy.GNOME);
		            proxySearch.addStrategy(Strategy.KDE);
		            proxySearch.addStrategy(Strategy.JAVA);
		            proxySearch.addStrategy(Strategy.FIREFOX);
		            proxySearch.addStrategy(Strategy.BROWSER);
		            proxySearch.addStrategy(Strategy.WPAD);
		            proxySearch.addStrategy(Strategy.ENV_VAR);
		        } else {
		        	proxySearch.addStrategy(Strategy.OS_DEFAULT);
		        }
		        // Any exception leaves the selector null, so the no-proxy fallback at the end
		        // applies.
		        proxyData.setProxySelector(proxySearch.getProxySelector());
			} catch (Exception e) {
				// no exception to the caller
			}
		} else if (proxyData.isUseOwnProxy() && proxyData.getProxyHost()!=null && proxyData.getProxyPort()>0) {
        	System.clearProperty("java.net.useSystemProxies");
        	// Only the http.* properties are set; the Authenticator below compares requests
        	// against these values.
        	System.setProperty("http.proxyHost", proxyData.getProxyHost());
        	System.setProperty("http.proxyPort", Integer.toString(proxyData.getProxyPort()));
			try{
				proxyData.setProxySelector(new FixedProxySelector(proxyData.getProxyHost(), proxyData.getProxyPort()));
			} catch (NumberFormatException e) {
				// Retries with port 80 if building the fixed selector rejects the number.
				proxyData.setProxySelector(new FixedProxySelector(proxyData.getProxyHost(), 80));
			} catch (Exception e) {
				// no exception to the caller
			}
		} else if (proxyData.isUseAutoConfig() && proxyData.getProxyPacFile()!=null) {
        	System.clearProperty("java.net.useSystemProxies");
        	System.clearProperty("http.proxyHost");
        	System.clearProperty("http.proxyPort");
        	try {
        		// The stored PAC value is a local file path turned into a file URL; a bad path is
        		// reported by the dialog in the catch below.
        		URL proxyUrl = Paths.get(proxyData.getProxyPacFile()).toUri().toURL();
        		// The stream is opened only to check that the file is readable; on failure an
        		// error is shown but the PAC selector is still built.
        		try (InputStream pis = proxyUrl.openStream()) {
        			// only check PAC file
        		} catch (IOException e) {
        			MessageDialog.openError(shell, 
        					messages.proxyHandlerErrorMessageTitle, 
        					messages.proxyHandlerMessageProblemOpeningPacFile.replace("%1", e.getLocalizedMessage()));
        		}
        		proxyData.setProxySelector(new PacProxySelector(new UrlPacScriptSource(proxyUrl.toString())));
        	} catch (MalformedURLException| InvalidPathException e) {
        		MessageDialog.openError(shell, 
        				messages.proxyHandlerErrorMessageTitle, 
        				messages.proxyHandlerMessageProblemOpeningPacFile.replace("%1", e.getLocalizedMessage()));
        	} catch (Exception e) {
				// no exception to the caller
        	}
		}
		// When the option is off, http.agent is not cleared, so a value set by an earlier
		// activation stays in effect.
		if (proxyData.isUseUserAgent() && proxyData.getUserAgent()!=null) {
			System.setProperty("http.agent", proxyData.getUserAgent());
		}
		if (proxyData.isUseAuth() && proxyData.getAuthUserName() != null) {
			if (proxyData.getAuthPassword() == null) {
				// no password stored, the user has to type it
				String proxyServerString = "";
				try {
					// Lists the proxies chosen for the probe address for the prompt text; if no
					// selector was set in the branches above, the call throws, is swallowed, and
					// the text stays empty.
					proxyServerString = proxyData.getProxySelector().select(new URI(TEST_ADDRESS)).toString();
				} catch (URISyntaxException e) {
					// at this point URISyntaxException will never happens, we use a fix valid string
					proxyServerString = proxyData.isUseSystemProxy() ? "'System proxy'" : "'PAC/WPAD proxy'"; 
				} catch (Exception e) {
					// no exception to the caller
				}
				
				InputDialog dialog = new InputDialog(shell, 
						messages.proxyHandlerPasswordRequiredTitle, 
						messages.proxyHandlerPasswordRequiredDialog.replace("%1", proxyServerString), 
						"", null);
				// Cancel leaves the password null, and a value is stored trimmed, for example "
				// pw " becomes "pw".
				if (dialog.open() == Window.OK) {
					proxyData.setAuthPassword(dialog.getValue().trim().isEmpty() ? "" : dialog.getValue().trim());
				} 
			}
			if (proxyData.getAuthDomain() != null) {
				System.setProperty("http.proxyDomain", proxyData.getAuthDomain());
			} else {
				System.clearProperty("http.proxyDomain");
			}
			System.setProperty("http.proxyUser", proxyData.getAuthUserName());
			if (proxyData.getAuthPassword() != null) {
				System.setProperty("http.proxyPassword", proxyData.getAuthPassword());
			} else {
				System.clearProperty("http.proxyPassword");
			}
			// Credentials are returned only for proxy challenges whose host (case-insensitive) and
			// port match the <protocol>.proxyHost and .proxyPort properties; in system and PAC
			// modes http.proxyHost is cleared, so the host is compared with an empty string.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() == RequestorType.PROXY) {
						String prot = getRequestingProtocol().toLowerCase();
						String host = System.getProperty(prot + ".proxyHost", "");
						String port = System.getProperty(prot + ".proxyPort", "");
						String user = System.getProperty(prot + ".proxyUser", "");
						String passwd = System.getProperty(prot + ".proxyPassword", "");
						
						if (getRequestingHost().toLowerCase().equals(host.toLowerCase())) {
							if (Integer.parseInt(port) == getRequestingPort()) {
								return new PasswordAuthentication(user, passwd.toCharArray());
							}
						}
					}
					return null;
				}
			});
		} else {
		   	// With authentication off or no user name, earlier credentials and the authenticator
		   	// are removed.
		   	System.clearProperty("http.proxyUser");
		   	System.clearProperty("http.proxyPassword");
			Authenticator.setDefault(null);
		}
        if (proxyData.getProxySelector() != null) {
        	try {
        		// The effective Proxy is the first entry the selector returns for the probe
        		// address; an exception keeps the previous Proxy value.
        		proxyData.setProxy(proxyData.getProxySelector().select(new URI(TEST_ADDRESS)).get(0));
        	} catch (Exception e) {
				// no exception to the caller
        	}
        } else {
        	// No selector means a direct connection for everything.
        	proxyData.setProxySelector(NoProxySelector.getInstance());
        	proxyData.setProxy(Proxy.NO_PROXY);
        }
        try{
            ProxySelector.setDefault(proxyData.getProxySelector());
		} catch (Exception e) {
			// no exception to the caller
		}
        
        // Publishing in the context lets injected consumers see the object applied by this
        // activation.
        eContext.set(ProxyData.class, proxyData);
	}
	
	public static boolean isOnline() {
		// When the offline property is true, the method returns true without sending any request.
		if (Boolean.parseBoolean(System.getProperty("offline", "false"))) {
            return true;
		}
        try {
			HttpClient client = HttpClient.newBuilder()
	    		.authenticator(Authenticator.getDefault() != null ? Authenticator.getDefault() : new Authenticator() {})
	            .proxy(ProxySelector.getDefault())
	            .build();
	        HttpRequest request = HttpRequest.newBuilder()
	            .uri(new URI(TEST_ADDRESS))
	            .GET()
	            .build();
			HttpResponse<String> response = client.send(request,
				  HttpResponse.BodyHandlers.ofString());
			
			// Only status 200 counts as online; redirects and other codes return false, as does
			// any exception.
			if (response.statusCode() == 200) return true;
			else return false;
		} catch (Exception e) {
			return false;
		} 
	}

	/**
	 * Host, port, PAC, PEM and user agent are written only when set, so clearing one of them in
	 * ProxyData leaves the old stored value in place.
	 */
	public void persist() {
		try {
			globalPreferences.putBoolean(CONFIG_KEY_USE_SYSTEM_PROXY, proxyData.isUseSystemProxy());
			globalPreferences.putBoolean(CONFIG_KEY_USE_OWN_PROXY, proxyData.isUseOwnProxy());
			if(proxyData.getProxyHost()!=null) globalPreferences.put(CONFIG_KEY_PROXY_HOST, proxyData.getProxyHost());
			if(proxyData.getProxyPort()>0) globalPreferences.putInt(CONFIG_KEY_PROXY_PORT, proxyData.getProxyPort());
			globalPreferences.putBoolean(CONFIG_KEY_USE_AUTO_CONFIG, proxyData.isUseAutoConfig());
			if(proxyData.getProxyPacFile()!=null) globalPreferences.put(CONFIG_KEY_PROXY_PAC, proxyData.getProxyPacFile());
			globalPreferences.putBoolean(CONFIG_KEY_USE_CERTIFICATE, proxyData.isUseCertificate());
			if(proxyData.getProxyPemFile()!=null) globalPreferences.put(CONFIG_KEY_PROXY_PEM, proxyData.getProxyPemFile());
			globalPreferences.putBoolean(CONFIG_KEY_USE_AUTH, proxyData.isUseAuth());
			
			ISecurePreferences securePrefs = SecurePreferencesFactory.getDefault();
			// The secure node sits at the encoded absolute path of the plain node, matching the
			// lookup in load, and the true flag asks for the value to be encrypted.
			ISecurePreferences secureNode = securePrefs.node(EncodingUtils.encodeSlashes(globalPreferences.absolutePath()));
			try {
				if(proxyData.getAuthDomain()!=null) secureNode.put(CONFIG_KEY_AUTH_DOMAIN, 
						proxyData.getAuthDomain(),
						true);
				if(proxyData.getAuthUserName()!=null) secureNode.put(CONFIG_KEY_AUTH_USER, 
						proxyData.getAuthUserName(),
						true);
				if(proxyData.getAuthPassword()!=null) secureNode.put(CONFIG_KEY_AUTH_PASSWORD, 
						proxyData.getAuthPassword(),
						true);
			} catch (StorageException e) {
			    /* continue without exceptions */
			}
			globalPreferences.putBoolean(CONFIG_KEY_USE_USER_AGENT, proxyData.isUseUserAgent());
			if(proxyData.getUserAgent()!=null) globalPreferences.put(CONFIG_KEY_USER_AGENT, proxyData.getUserAgent());
	
			// Secure storage is flushed before the plain node; failures of either are ignored.
			securePrefs.flush();
			globalPreferences.flush();
		} catch (BackingStoreException | IOException e) {
			// ignore
		}
	}

	public ProxyData getProxyData() {
		return proxyData;
	}

	/**
	 * The new object takes effect only when activate is called afterwards.
	 */
	public void setProxyData(ProxyData proxyData) {
		this.proxyData = proxyData;
	}

	/**
	 * Lists the host, port and PAC flags with their translated help texts.
	 */
	@Override
	public CmdArgument[] commandLineArguments() {
		return new CmdArgument[] {
				new CmdArgument(PROXY_HOST_ARG, true, true, messages.proxyHandlerCmdArgHost),
				new CmdArgument(PROXY_PORT_ARG, true, true, messages.proxyHandlerCmdArgPort), 
				new CmdArgument(PROXY_PAC_ARG, true, true, messages.proxyHandlerCmdArgPac)};
	}

}
