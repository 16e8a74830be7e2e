/*
 * Edits which license server the application uses (direct, proxy or floating) and the address for
 * each, as a preference page published as an OSGi component with an injected LicenseHandler and
 * Messages. createContents builds the widgets, copies the handler's current type and addresses
 * into the page's own fields, and calls updateGUI to show them. Radio buttons and focus-lost
 * listeners keep those fields up to date while the user works. performOk writes them back to the
 * handler and rejects the change if checkLicense fails.
 */
package de.obvitix.common.bundles.license.prefpages;

import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.Messages;
import de.obvitix.common.bundles.license.ServerType;
import de.obvitix.common.bundles.preferencepages.MyPrefPage;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.component.annotations.Component;

/**
 * LicenseServerPreferencePage is the preference page of the License Server Preference Window.<br>
 */
@Component
public class LicenseServerPreferencePage extends PreferencePage implements MyPrefPage {
	@Inject
	Display display;
	@Inject
	LicenseHandler licenseHandler;
	@Inject
	@Translation
	Messages messages;

	private Label licenseDescLabel;
	private Button licenseServerDirectButton;
	private Text licenseServerDirectText;
	private Button licenseServerProxyButton;
	private Text licenseServerProxyText;
	private Button licenseServerFloatButton;
	private Text licenseServerFloatText;

	/**
	 * These four fields are the page-local pending settings. They start from the handler, are
	 * changed by the listeners and performDefaults, and reach the handler only in performOk.
	 */
	private ServerType licenseServerType;
	private String licenseServerDirect;
	private String licenseServerProxy;
	private String licenseServerFloat;

	@Override
	public String getTitle() {
		return messages.licenseServerPreferencePageTitle;
	}

	@Override
	public int orderKey() {
		return 932;
	}

	@Override
	public String[] path() {
		// Returns the translated license page title followed by this page's own title.
		return new String[] { messages.licensePreferencePageTitle, messages.licenseServerPreferencePageTitle };
	}

	@Override
	public boolean creatable() {
		return true;
	}

	@Override
	protected Control createContents(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);

		GridLayout pageLayout = new GridLayout(1, true);
		composite.setLayout(pageLayout);

		createLicenseContentControls(composite);

		// The values are loaded after the controls exist, so the updateGUI call below passes its
		// guard; it gets null because it ignores its argument.
		licenseServerType = licenseHandler.getLicenseServerType();
		licenseServerDirect = licenseHandler.getLicenseServerDirect();
		licenseServerProxy = licenseHandler.getLicenseServerProxy();
		licenseServerFloat = licenseHandler.getLicenseServerFloat();
		updateGUI(null);

		return composite;
	}

	/**
	 * Creates the description label and the radio buttons and text fields for the direct, proxy
	 * and floating license servers.
	 * 
	 * @param composite
	 *            the container to add the widget to
	 */
	private void createLicenseContentControls(Composite composite) {
		// first the description of the license
		Composite serverSettingsComposite = new Composite(composite, SWT.NONE);
		serverSettingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		GridLayout serverSettingsLayout = new GridLayout(2, false);
		serverSettingsComposite.setLayout(serverSettingsLayout);
		// The description text is set later by updateGUI, depending on the server type.
		licenseDescLabel = new Label(serverSettingsComposite, SWT.WRAP);
		licenseDescLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		licenseDescLabel.setText("");
		Label spacer = new Label(serverSettingsComposite, SWT.NONE);
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		spacer.setText("");
		// The three radios share one parent composite and so form a single SWT radio group, where
		// selecting one deselects the others.
		licenseServerDirectButton = new Button(serverSettingsComposite, SWT.RADIO);
		licenseServerDirectButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseServerDirectButton.setText(messages.licenseServerPrefPageDirectButton);
		licenseServerDirectButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the pending type changes here; the handler sees it in performOk.
				licenseServerType = ServerType.DIRECT;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}
		});
		licenseServerDirectText = new Text(serverSettingsComposite, SWT.BORDER);
		licenseServerDirectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		// The direct address can't be typed, so it changes only through updateGUI and
		// performDefaults.
		licenseServerDirectText.setEditable(false);
		licenseServerDirectText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// The pending value is taken only when focus leaves the field, with surrounding
				// whitespace trimmed.
				licenseServerDirect = licenseServerDirectText.getText().trim();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do
			}
		});
		licenseServerProxyButton = new Button(serverSettingsComposite, SWT.RADIO);
		licenseServerProxyButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseServerProxyButton.setText(messages.licenseServerPrefPageProxyButton);
		licenseServerProxyButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				licenseServerType = ServerType.PROXY;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}
		});
		licenseServerProxyText = new Text(serverSettingsComposite, SWT.BORDER);
		licenseServerProxyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		licenseServerProxyText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				licenseServerProxy = licenseServerProxyText.getText().trim();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do
			}
		});
		// The floating radio has no selection listener, so FLOATING can only come from the
		// handler's stored type.
		licenseServerFloatButton = new Button(serverSettingsComposite, SWT.RADIO);
		licenseServerFloatButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseServerFloatButton.setText(messages.licenseServerPrefPageFloatButton);
		licenseServerFloatText = new Text(serverSettingsComposite, SWT.BORDER);
		licenseServerFloatText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		licenseServerFloatText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				licenseServerFloat = licenseServerFloatText.getText().trim();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Nothing to do
			}
		});
	}

	/**
	 * Updates all necessary parts of the GUI.
	 * 
	 * @param license
	 *            the injected license; not used
	 */
	@Inject
	@Optional
	public void updateGUI(License license) {
		// The injector may call updateGUI with a License before the page is built or after it is
		// disposed, and the guard makes those calls do nothing.
		if (licenseDescLabel == null || licenseDescLabel.isDisposed()) {
			return;
		}
		// Only FLOATING gets the floating description; DIRECT, PROXY and a null type all get the
		// direct one.
		if (licenseServerType == ServerType.FLOATING) {
			licenseDescLabel.setText(messages.licenseServerPrefPageDescriptionFloat);
		} else {
			licenseDescLabel.setText(messages.licenseServerPrefPageDescriptionDirect);
		}
		// Each call rewrites the text fields from the pending values.
		licenseServerDirectText.setText(licenseServerDirect);
		licenseServerProxyText.setText(licenseServerProxy);
		licenseServerFloatText.setText(licenseServerFloat);
		licenseServerDirectButton.setSelection(licenseServerType == ServerType.DIRECT);
		licenseServerProxyButton.setSelection(licenseServerType == ServerType.PROXY);
		licenseServerFloatButton.setSelection(licenseServerType == ServerType.FLOATING);
		// enable/disable the buttons
		licenseServerDirectButton.setEnabled(licenseServerType != ServerType.FLOATING);
		licenseServerProxyButton.setEnabled(licenseServerType != ServerType.FLOATING);
		// No switch to floating server is possible
		licenseServerFloatButton.setEnabled(licenseServerType == ServerType.FLOATING);
	}

	@Override
	protected void performDefaults() {
		// set the direct server to the default value
		licenseServerDirectText.setText(licenseServerDirect = "https://license.vendor.example");
		licenseServerProxyText.setText(licenseServerProxy = licenseHandler.defaultLicenseProxy());
		licenseServerFloatText.setText(licenseServerFloat = licenseHandler.defaultFloatingServer());
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// With no known type nothing is written. Otherwise all four values are stored in the
		// handler before checkLicense runs against them. On failure the floating license handler
		// is released and returning false keeps the preference dialog open, with the new values
		// already stored.
		if (licenseServerType != null) {
			licenseHandler.setLicenseServerType(licenseServerType);
			licenseHandler.setLicenseServerDirect(licenseServerDirect);
			licenseHandler.setLicenseServerProxy(licenseServerProxy);
			licenseHandler.setLicenseServerFloat(licenseServerFloat);
			if (!licenseHandler.checkLicense()) {
				licenseHandler.releaseFloatingLicenseHandler();
				return false;
			}
		}
		return super.performOk();
	}
}
