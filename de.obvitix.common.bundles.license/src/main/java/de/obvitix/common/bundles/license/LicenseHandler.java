/*
 * Contract for the object that drives licensing: the builder from configBuilder yields the
 * LicenseHandlerConfig that init takes, and callers also read, check, activate and deactivate
 * licences, choose how the licence server is reached and ask for update versions and news.
 * Settings live in two Eclipse preference nodes that these constants share with every
 * implementation. The one default method, trackLicenseUsage, reports a licence in use to a fixed
 * tracker endpoint without waiting for an answer.
 */
package de.obvitix.common.bundles.license;

import de.obvitix.common.bundles.cmd.CmdParmsProvider;
import de.obvitix.common.bundles.version.BundleVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Shell;

import tools.jackson.databind.ObjectMapper;

public interface LicenseHandler extends CmdParmsProvider
{
	public static final String											LICENSE_USAGE_TRACKER_SERVLET	= "https://tracker.vendor.example/servlets/license_usage_tracker"; //$NON-NLS-1$

	/**
	 * Configuration-scope node, shared by every workspace started from the same installation
	 * configuration; the user node below is instance scope, kept per workspace. Both are keyed by
	 * this interface's name.
	 */
	public static final IEclipsePreferences	globalPreferences							= ConfigurationScope.INSTANCE.getNode(LicenseHandler.class.getName());
	public static final IEclipsePreferences	userPreferences								= InstanceScope.INSTANCE.getNode(LicenseHandler.class.getName());

	public LicenseHandlerConfigBuilder configBuilder();

	public void init(LicenseHandlerConfig config);

	public LicenseHandlerConfig getConfiguration();

	public boolean readLicense();

	public boolean checkLicense();

	public void setShell(Shell shell);

	public void openEnterLicenseDialog();

	public void activateLicense(Object... args);

	public void deactivateLicense(Object... args);

	public String checkForUpdateVersion();

	public String checkForUpdateMessage(String version);

	public String[] checkForNewMessage();

	public String getTechLicenseServer();

	public void setTechLicenseServer(String techLicenseServer);

	public boolean isShowMessages();

	public void setShowMessages(boolean showMessages);

	public ServerType getLicenseServerType();

	public void setLicenseServerType(ServerType licenseServerType);

	public String getLicenseServerDirect();

	public void setLicenseServerDirect(String licenseServerDirect);

	public String getLicenseServerProxy();

	public void setLicenseServerProxy(String licenseServerProxy);

	public String getLicenseServerFloat();

	public void setLicenseServerFloat(String licenseServerFloat);

	public String defaultLicenseProxy();

	public String defaultFloatingServer();

	public boolean isFloatingLicense();

	public void releaseFloatingLicenseHandler();

	public void activateLicenseAction();

	public void deactivateLicenseAction();

	public void setNewLicenseString(String licenseString);

	/**
	 * Sends the product name, version, licence id and a host fingerprint as a JSON PUT;
	 * proxySelector may be null, in which case the system default selector is used.
	 */
	public default void trackLicenseUsage(License license, ProxySelector proxySelector)
	{
		try
		{
			// The local record only shapes the body: Jackson writes its component names as the
			// JSON keys, so renaming a component changes what the tracker receives.
			record LicenseUsageParameters(String productName, String version, long licenseId, int virtualHostId)
			{};
			// The host name itself is not sent, only the absolute value of its hash, which stays
			// the same for one host across runs.
			LicenseUsageParameters usageParameters = new LicenseUsageParameters(
				BundleVersion.getProductName(),
				BundleVersion.getVersionNumber(),
				license.getLicenseId(),
				Math.abs(InetAddress.getLocalHost().getHostName().hashCode()));

			ObjectMapper mapper = new ObjectMapper();
			String requestBody = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(usageParameters);

			HttpRequest request = HttpRequest.newBuilder(
				new URI(LICENSE_USAGE_TRACKER_SERVLET))
				.header("Content-Type", "application/json") //$NON-NLS-1$ //$NON-NLS-2$
				.PUT(HttpRequest.BodyPublishers.ofString(requestBody, StandardCharsets.UTF_8))
				.build();

			// Redirect.NORMAL follows redirects except from HTTPS to HTTP.
			HttpClient client = HttpClient.newBuilder()
				.proxy(proxySelector != null ? proxySelector : ProxySelector.getDefault())
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();

			// no response checking, just fire and forget
			client.sendAsync(request, HttpResponse.BodyHandlers.ofLines());
		}
		catch (IOException | URISyntaxException e)
		{
			// A failing host-name lookup or a malformed URI lands here and is just printed; the
			// caller is never told, and errors of the asynchronous send are not observed at all.
			e.printStackTrace();
		}
	}
}
