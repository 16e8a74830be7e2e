/*
 * Reads, activates, checks and deactivates licences through the licence SDK's LicenseClient. The
 * current licence lives in the context of the configuration given to init, where getLicense and
 * setLicense keep it; that context is the state every method shares, so init must come before the
 * rest. The server type and addresses in the global preferences decide which server each new
 * client talks to, and the show-messages flag lives in the user preferences. Each SDK failure is
 * logged and shown in an error dialog over the last shell set.
 */
package de.obvitix.common.bundles.license.spring;

import com.licensespring.ClientValidationException;
import com.licensespring.ConnectionException;
import com.licensespring.LicenseClient;
import com.licensespring.LicenseException;
import com.licensespring.model.InstallationFile;

import de.obvitix.common.bundles.cmd.CmdArgument;
import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.LicenseHandlerConfig;
import de.obvitix.common.bundles.license.LicenseHandlerConfigBuilder;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.ServerType;
import de.obvitix.common.bundles.license.spring.prefpages.EnterLicenseDialog;
import de.obvitix.common.bundles.messages.CdoLogger;
import de.obvitix.common.bundles.proxy.ProxyData;
import de.obvitix.common.bundles.proxy.ProxyHandler;
import de.obvitix.common.bundles.version.BundleVersion;

import jakarta.inject.Inject;

import java.net.ProxySelector;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * {@link LicenseHandler} over the licence SDK: the licence it reads or activates goes into the
 * configured context as an {@link LSLicense}. Make it with ContextInjectionFactory.
 */
public class LSLicenseHandler implements LicenseHandler {

	private static final CdoLogger	LOGGER					= new CdoLogger(LicenseHandler.class);

	/**
	 * Command-line options that readLicense looks for and commandLineArguments declares. Each
	 * takes the next argument as its value.
	 */
	private static final String		LICENSE_KEY_ARG			= "-licenseKey";
	private static final String		LICENSE_USER_ARG		= "-licenseUser";
	private static final String		LICENSE_KEY_FILE_ARG	= "-licenseKeyFile";

	/**
	 * Keys in the global preferences, except showMessages, which is kept in the user preferences.
	 */
	private static final String		CONFIG_KEY_SERVER_TYPE	= "licenseServerType";
	private static final String		CONFIG_KEY_SERVER_DIRECT	= "licenseServerDirect";
	private static final String		CONFIG_KEY_SERVER_PROXY	= "licenseServerProxy";
	private static final String		CONFIG_KEY_SERVER_FLOAT	= "licenseServerFloat";
	private static final String		CONFIG_KEY_TECH_SERVER	= "techLicenseServer";
	private static final String		CONFIG_KEY_SHOW_MESSAGES	= "showMessages";

	/** the default of the direct licence server, as the server preference page restores it */
	public static final String		DEFAULT_LICENSE_SERVER	= "https://license.vendor.example";
	public static final String		DEFAULT_LICENSE_PROXY	= ProxyHandler.TEST_ADDRESS;
	/**
	 * Server used by getLicenseServerFloat while no floating server is stored.
	 */
	public static final String		DEFAULT_FLOATING_SERVER	= "http://localhost:8080";

	@Inject
	@Translation
	Messages						messages;

	/**
	 * May stay null. readLicense then sees no command-line arguments.
	 */
	@Optional
	@Inject
	IApplicationContext				applicationContext;

	/**
	 * Set only by init. Almost every method reads it, so calling them before init throws a
	 * NullPointerException.
	 */
	private LicenseHandlerConfig	config;
	/**
	 * Parent for the dialogs. It may be null or already disposed, and report falls back to no
	 * parent then.
	 */
	private Shell					shell;

	@Override
	public LicenseHandlerConfigBuilder configBuilder() {
		return new LSLicenseHandlerConfig();
	}

	@Override
	public void init(final LicenseHandlerConfig config) {
		this.config = config;
	}

	@Override
	public LicenseHandlerConfig getConfiguration() {
		return config;
	}

	/**
	 * Activates what the command line gives, else takes the licence the SDK keeps for one of the
	 * configured products. The context holds the licence afterwards, or none.
	 */
	@Override
	public boolean readLicense() {
		// Clears first, so a read that finds nothing leaves no licence behind.
		setLicense(null, null);
		final String[] args = applicationContext == null ? new String[0] : (String[]) applicationContext.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// every option takes the following argument as its value
		for (int idx = 0; args != null && idx < args.length - 1; idx++) {
			if (args[idx].equalsIgnoreCase(LICENSE_KEY_ARG)) {
				activate(LicenseTypes.NODE_LOCKED_PURCHASE, args[idx + 1], null);
			} else if (args[idx].equalsIgnoreCase(LICENSE_USER_ARG)) {
				// Splits at the first colon: "user:pw" gives user "user" and password "pw".
				// Without a colon the password is "", which is not null, so activateUser is still
				// used.
				final int colon = args[idx + 1].indexOf(':');
				activate(LicenseTypes.USER_BASED_PURCHASE, colon < 0 ? args[idx + 1] : args[idx + 1].substring(0, colon), colon < 0 ? "" : args[idx + 1].substring(colon + 1));
			} else if (args[idx].equalsIgnoreCase(LICENSE_KEY_FILE_ARG)) {
				activateOffline(LicenseTypes.NODE_LOCKED_PURCHASE, Path.of(args[idx + 1]));
			}
		}
		// Only runs when the command line produced no licence. Product types are tried in the
		// map's order, and the first stored licence found wins.
		for (final Map.Entry<LicenseTypes, String> productId : config.getProductIds().entrySet()) {
			if (getLicense() != null) {
				break;
			}
			setLicense(client(productId.getKey()).getCurrent(), productId.getKey());
		}
		return getLicense() != null;
	}

	/**
	 * A licence that is present, enabled or a trial, not expired and valid, is checked online; only
	 * then is its use reported and true returned. Every other case shows its problem.
	 */
	@Override
	public boolean checkLicense() {
		final License license = getLicense();
		// A licence must be a trial or enabled. Expiry is checked before validity, so an expired
		// licence gets the expired message, not the invalid one.
		if (license == null || (!license.isTrial() && !license.isEnabled())) {
			report(messages.licenseHandlerDialogProblemLicenseInvalid, null);
		} else if (license.isExpired()) {
			report(messages.licenseHandlerDialogProblemLicenseExpiredException, null);
		} else if (!license.isValid()) {
			report(messages.licenseHandlerDialogProblemLicenseInvalid, null);
		} else {
			try {
				// The online check returns a refreshed licence, which replaces the one in the
				// context before its use is reported.
				setLicense(client(license.getLicenseType()).check((com.licensespring.License) license.getNative()), license.getLicenseType());
				trackLicenseUsage(getLicense(), proxySelector());
				return true;
			} catch (final LicenseException e) {
				report(problem(e, false), e);
			}
		}
		return false;
	}

	@Override
	public void setShell(final Shell shell) {
		this.shell = shell;
	}

	@Override
	public void openEnterLicenseDialog() {
		enterLicense(null);
	}

	/** without a licence this asks for a trial; otherwise the licence's type is entered again */
	@Override
	public void activateLicense(final Object... args) {
		enterLicense(getLicense() == null ? LicenseTypes.TRIAL : getLicense().getLicenseType());
	}

	@Override
	public void deactivateLicense(final Object... args) {
		final License license = getLicense();
		if (license != null) {
			try {
				// If deactivation throws, the licence stays in the context.
				client(license.getLicenseType()).deactivate((com.licensespring.License) license.getNative());
				setLicense(null, null);
			} catch (final LicenseException e) {
				report(problem(e, false), e);
			}
		}
	}

	@Override
	public void activateLicenseAction() {
		activateLicense();
	}

	@Override
	public void deactivateLicenseAction() {
		deactivateLicense();
	}

	/** the text entered is taken as a licence key */
	@Override
	public void setNewLicenseString(final String licenseString) {
		// Leading and trailing whitespace is stripped. The null password makes activate use
		// activateKey.
		activate(LicenseTypes.NODE_LOCKED_PURCHASE, licenseString.strip(), null);
	}

	/** the version of the installation file the licence offers, when it is not the running one */
	@Override
	public String checkForUpdateVersion() {
		final InstallationFile installationFile = installationFile();
		// Null when there is no licence, no installation file, or the offered version equals the
		// running one.
		if (installationFile == null || Objects.equals(installationFile.getVersion(), BundleVersion.getVersionNumber())) {
			return null;
		}
		return installationFile.getVersion();
	}

	/** where the installation file of the given version is found, when the licence offers it */
	@Override
	public String checkForUpdateMessage(final String version) {
		final InstallationFile installationFile = installationFile();
		// Answers only for the version the licence offers now; any other version gives null.
		if (installationFile == null || !Objects.equals(installationFile.getVersion(), version)) {
			return null;
		}
		return installationFile.getInstallationFile();
	}

	/** the installation file the licence offers, if there is a licence and it offers one */
	private InstallationFile installationFile() {
		final License license = getLicense();
		return license == null ? null : ((com.licensespring.License) license.getNative()).getInstallationFile();
	}

	/** the lines of the licensed product's metadata, while messages are shown */
	@Override
	public String[] checkForNewMessage() {
		final License license = getLicense();
		if (!isShowMessages() || license == null) {
			return new String[0];
		}
		final String metadata = ((com.licensespring.License) license.getNative()).getProduct().getMetadata();
		// Blank metadata gives no lines. Otherwise it is stripped and split at any line break, so
		// "a\r\nb\n" gives "a" and "b".
		return metadata == null || metadata.isBlank() ? new String[0] : metadata.strip().split("\\R");
	}

	@Override
	public String getTechLicenseServer() {
		// With no stored value, the tech server is the licence server currently selected by the
		// server type.
		return LicenseHandler.globalPreferences.get(CONFIG_KEY_TECH_SERVER, licenseServer());
	}

	@Override
	public void setTechLicenseServer(final String techLicenseServer) {
		put(LicenseHandler.globalPreferences, CONFIG_KEY_TECH_SERVER, techLicenseServer);
	}

	@Override
	public boolean isShowMessages() {
		return LicenseHandler.userPreferences.getBoolean(CONFIG_KEY_SHOW_MESSAGES, true);
	}

	@Override
	public void setShowMessages(final boolean showMessages) {
		put(LicenseHandler.userPreferences, CONFIG_KEY_SHOW_MESSAGES, Boolean.toString(showMessages));
	}

	@Override
	public ServerType getLicenseServerType() {
		// Enum.valueOf throws IllegalArgumentException if the stored value names no ServerType.
		return ServerType.valueOf(LicenseHandler.globalPreferences.get(CONFIG_KEY_SERVER_TYPE, ServerType.DIRECT.name()));
	}

	@Override
	public void setLicenseServerType(final ServerType serverType) {
		put(LicenseHandler.globalPreferences, CONFIG_KEY_SERVER_TYPE, serverType.name());
	}

	@Override
	public String getLicenseServerDirect() {
		return LicenseHandler.globalPreferences.get(CONFIG_KEY_SERVER_DIRECT, DEFAULT_LICENSE_SERVER);
	}

	@Override
	public void setLicenseServerDirect(final String server) {
		put(LicenseHandler.globalPreferences, CONFIG_KEY_SERVER_DIRECT, server);
	}

	@Override
	public String getLicenseServerProxy() {
		return LicenseHandler.globalPreferences.get(CONFIG_KEY_SERVER_PROXY, defaultLicenseProxy());
	}

	@Override
	public void setLicenseServerProxy(final String server) {
		put(LicenseHandler.globalPreferences, CONFIG_KEY_SERVER_PROXY, server);
	}

	@Override
	public String getLicenseServerFloat() {
		return LicenseHandler.globalPreferences.get(CONFIG_KEY_SERVER_FLOAT, defaultFloatingServer());
	}

	@Override
	public void setLicenseServerFloat(final String server) {
		put(LicenseHandler.globalPreferences, CONFIG_KEY_SERVER_FLOAT, server);
	}

	@Override
	public String defaultLicenseProxy() {
		return DEFAULT_LICENSE_PROXY;
	}

	@Override
	public String defaultFloatingServer() {
		return DEFAULT_FLOATING_SERVER;
	}

	@Override
	public boolean isFloatingLicense() {
		return getLicenseServerType() == ServerType.FLOATING;
	}

	/** a floating licence is only lent by its server: it is given up, and read again when needed */
	@Override
	public void releaseFloatingLicenseHandler() {
		// Only the server type setting decides this, not the licence itself.
		if (isFloatingLicense()) {
			setLicense(null, null);
		}
	}

	@Override
	public CmdArgument[] commandLineArguments() {
		return new CmdArgument[] {
				new CmdArgument(LICENSE_KEY_ARG, true, true, messages.licenseHandlerCmdArgLicenseKey),
				new CmdArgument(LICENSE_USER_ARG, true, true, messages.licenseHandlerCmdArgUserPassword),
				new CmdArgument(LICENSE_KEY_FILE_ARG, true, true, messages.licenseHandlerCmdArgKeyFile) };
	}

	/** opens the enter dialog with the given type preset and activates what it returns */
	private void enterLicense(final LicenseTypes preset) {
		// A child context carries the shell and the preset type into the injected dialog. It is
		// disposed once open returns, and the dialog's getters are read after that.
		final IEclipseContext dialogContext = config.getContext().createChild();
		dialogContext.set(Shell.class, shell);
		dialogContext.set(LicenseTypes.class, preset);
		final EnterLicenseDialog dialog = ContextInjectionFactory.make(EnterLicenseDialog.class, dialogContext);
		final int result = dialog.open();
		dialogContext.dispose();
		// Node-locked when the dialog names no type.
		final LicenseTypes licenseType = dialog.getLicenseType() != null ? dialog.getLicenseType() : LicenseTypes.NODE_LOCKED_PURCHASE;
		// OPEN_ID means an offline licence file was chosen and OK means a key or user was entered.
		// Any other result, such as cancel, activates nothing.
		if (result == IDialogConstants.OPEN_ID) {
			activateOffline(licenseType, dialog.getOfflineLicenseFilePath());
		} else if (result == Window.OK) {
			activate(licenseType, dialog.getEnteredLicenseKeyUser(), dialog.getEnteredPassword());
		}
	}

	/** a trial type asks for a trial with the e-mail given, a password means a user-based licence */
	private void activate(final LicenseTypes licenseType, final String keyOrUser, final String password) {
		final boolean trial = licenseType == LicenseTypes.TRIAL || licenseType == LicenseTypes.TRIAL_OFFLINE;
		try {
			final LicenseClient client = client(licenseType);
			// A trial requests a trial with keyOrUser as the address. Otherwise a non-null
			// password picks user activation and null picks key activation. On success the result
			// replaces the context's licence.
			setLicense(trial ? client.requestTrial(keyOrUser) : password != null ? client.activateUser(keyOrUser, password) : client.activateKey(keyOrUser), licenseType);
		} catch (final LicenseException e) {
			// The trial flag lets a connection failure during a trial request show the
			// trial-offline text.
			report(problem(e, trial), e);
		}
	}

	private void activateOffline(final LicenseTypes licenseType, final Path licenseFile) {
		try {
			setLicense(client(licenseType).activateOffline(licenseFile), licenseType);
		} catch (final LicenseException e) {
			report(problem(e, false), e);
		}
	}

	/** the SDK's client for the product of the type, on the licence server the settings name */
	private LicenseClient client(final LicenseTypes licenseType) {
		// A new client on every call. A type missing from the configured product ids passes a null
		// product id.
		return new LicenseClient(config.getProductIds().get(licenseType), licenseServer(), isFloatingLicense());
	}

	private String licenseServer() {
		switch (getLicenseServerType()) {
			case PROXY:
				return getLicenseServerProxy();
			case FLOATING:
				return getLicenseServerFloat();
			// DIRECT, and any type not listed above, uses the direct server.
			default:
				return getLicenseServerDirect();
		}
	}

	private License getLicense() {
		// getLocal looks only in this context, not its parents, matching where setLicense stores
		// the licence.
		return config.getContext().getLocal(License.class);
	}

	private void setLicense(final com.licensespring.License lsLicense, final LicenseTypes licenseType) {
		if (lsLicense == null) {
			config.getContext().remove(License.class);
		} else {
			// The SDK licence is wrapped with its type, the configured product for that type, and
			// the context.
			config.getContext().set(License.class, LSLicense.make(lsLicense, licenseType, config.getProducts().get(licenseType), config.getContext()));
		}
	}

	private ProxySelector proxySelector() {
		final ProxyData proxyData = config.getContext().get(ProxyData.class);
		// Null when the context holds no ProxyData.
		return proxyData != null ? proxyData.getProxySelector() : null;
	}

	private String problem(final LicenseException e, final boolean trial) {
		// Connection failures get their own text, with a trial version of it. Client validation
		// failures get theirs, and every other LicenseException gets the general text.
		if (e instanceof ConnectionException) {
			return trial ? messages.licenseHandlerDialogProblemTrialRequestOffline : messages.licenseHandlerDialogProblemConnectionException;
		}
		return e instanceof ClientValidationException ? messages.licenseHandlerDialogProblemClientValidationException : messages.licenseHandlerDialogProblemGeneralException;
	}

	private void report(final String problem, final Exception e) {
		if (e == null) {
			LOGGER.error(problem);
		} else {
			LOGGER.error(problem, e);
		}
		// the shell last set may belong to a dialog that is closed by now
		MessageDialog.openError(shell != null && !shell.isDisposed() ? shell : null, messages.licenseHandlerDialogTitleError, e == null ? problem : problem + System.lineSeparator() + System.lineSeparator() + e.getMessage());
	}

	private static void put(final IEclipsePreferences preferences, final String key, final String value) {
		// Written and flushed at once. A failed flush is only logged, so the value may exist only
		// in memory.
		preferences.put(key, value);
		try {
			preferences.flush();
		} catch (final BackingStoreException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
