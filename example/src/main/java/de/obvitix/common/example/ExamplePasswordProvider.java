package de.obvitix.common.example;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;

/**
 * The secure-storage password provider that an Eclipse product ships; this one derives the
 * master password from the user's account name.
 */
public class ExamplePasswordProvider extends PasswordProvider {

	@Override
	public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
		// container and passwordType are ignored, so the same account name always gives the same
		// password.
		return new PBEKeySpec(("security-example-" + System.getProperty("user.name")).toCharArray());
	}
}
