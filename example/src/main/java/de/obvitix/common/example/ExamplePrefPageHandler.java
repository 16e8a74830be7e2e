/*
 * Subclasses the shared preference-page handler, changing only expandAll, which returns true.
 */
package de.obvitix.common.example;

import de.obvitix.common.bundles.preferencepages.AbstractPrefPageHandler;

public class ExamplePrefPageHandler extends AbstractPrefPageHandler {

	@Override
	protected boolean expandAll() {
		return true;
	}
}
