package de.obvitix.common.bundles;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

/**
 * Turns Eclipse platform location URLs into file system paths.
 */
public class PathUtils {

	/**
	 * @return the installation folder of the application, where the launcher .ini lies
	 */
	public static Path getAppDir() throws IOException {
		return toPath(Platform.getInstallLocation().getURL());
	}

	/**
	 * @return the configuration area, whose .settings folder holds the ConfigurationScope preferences
	 */
	public static Path getGlobalConfigDir() {
		return toPath(Platform.getConfigurationLocation().getURL());
	}

	private static Path toPath(URL url) {
		try {
			return Path.of(URIUtil.toURI(url));
		} catch (URISyntaxException e) {
			// A URI syntax error is rethrown unchecked, so callers see only a runtime exception
			// for it.
			throw new IllegalStateException(e);
		}
	}
}
