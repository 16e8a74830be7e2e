/*
 * A JarLocator that returns every URL unchanged and never throws.
 */
package de.obvitix.common.locators;

import java.net.URL;

public class StandaloneJarLocator implements JarLocator
{	
	@Override
	public URL resolve(URL url)
	{
		return url;
	}
}
