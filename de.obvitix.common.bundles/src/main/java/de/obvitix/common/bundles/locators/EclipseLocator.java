/*
 * Implements JarLocator via Eclipse FileLocator.resolve, turning bundle URLs into file or jar URLs
 * plain Java can read.
 */
package de.obvitix.common.bundles.locators;

import de.obvitix.common.locators.JarLocator;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

public class EclipseLocator implements JarLocator {

    @Override
    public URL resolve(URL url) throws IOException {
        return FileLocator.resolve(url);
    }
}
