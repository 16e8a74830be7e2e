/*
 * Maps a given URL to another URL and may throw IOException.
 */
package de.obvitix.common.locators;

import java.io.IOException;
import java.net.URL;

public interface JarLocator
{	
	URL resolve(URL url) throws IOException;
}
