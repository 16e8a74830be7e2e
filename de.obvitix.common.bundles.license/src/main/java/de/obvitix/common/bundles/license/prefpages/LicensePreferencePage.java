/*
 * Shows the current license in a form of read-only fields and offers buttons to enter a license,
 * activate or deactivate it, and view its usage, plus a radio button that switches the license
 * handler to the direct server type. createContents builds every control first and then fills them
 * through updateGUI. Because updateGUI is also an injected method, the injector calls it again
 * whenever the License in the context changes, so the page tracks the handler's state without
 * polling. The license field and the updateGUI parameter come from the same injected value, and
 * performOk reads the field when the page is confirmed.
 */
package de.obvitix.common.bundles.license.prefpages;

import de.obvitix.common.bundles.license.ActivationStatus;
import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.Messages;
import de.obvitix.common.bundles.license.ServerType;
import de.obvitix.common.bundles.license.ValidationStatus;
import de.obvitix.common.bundles.preferencepages.MyPrefPage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.component.annotations.Component;

@Component
public class LicensePreferencePage extends PreferencePage implements MyPrefPage {

	/**
	 * Used only to look up system colors for the status fields in updateGUI.
	 */
	@Inject
	Display display;
	@Inject
	LicenseHandler licenseHandler;

	/**
	 * Optional, so the page can be built while no license is known yet; null makes updateGUI show
	 * the empty state and makes performOk skip all license work.
	 */
	@Optional
	@Inject
	License license;
	@Inject
	@Translation
	Messages messages;

	/**
	 * Stored as the activate button's data so its one listener knows whether a click should
	 * activate or deactivate; updateGUI switches the mode together with the button label.
	 */
	private enum ActivationMode {
		ACTIVATION, DEACTIVATION
	};

	/**
	 * Formats the maintenance expiry date in the default locale's long style, for example a full
	 * month name rather than digits.
	 */
	private DateFormat sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.getDefault());

	private Button serverTypeStaticButton;

	private Text licenseIDText;
	private Text validationStatusText;
	private Text activationStatusText;
	private Text maintenanceExpireDateText;
	private Text quantityText;
	private Button quantityButton;
	private Text customerIDText;
	private Text registeredToText;
	private Text fullNameText;
	private Text companyText;
	private Text cityText;
	private Text countryText;

	private Button enterButton;
	private Button activateButton;

	/**
	 * noDefaultAndApplyButton has to run before the page's controls are created, so it sits in the
	 * constructor; the page then relies on OK alone, see performOk.
	 */
	public LicensePreferencePage() {
		super();

		// Hide the default and apply buttons
		noDefaultAndApplyButton();
	}

	@Override
	public String getTitle() {
		return messages.licensePreferencePageTitle;
	}

	/**
	 * Returns a fixed key for the MyPrefPage contract; path and creatable below are likewise
	 * constant answers to that interface.
	 */
	@Override
	public int orderKey() {
		return 930;
	}

	/**
	 * A single-element path made of the translated page title.
	 */
	@Override
	public String[] path() {
		return new String[] { messages.licensePreferencePageTitle };
	}

	@Override
	public boolean creatable() {
		return true;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout pageLayout = new GridLayout();
		composite.setLayout(pageLayout);

		createLicenseContentControls(composite);

		createButtonsControl(composite);

		updateGUI(license);

		return composite;
	}

	/**
	 * Lays out a two-column grid in which each row is a label followed by its value control.
	 * Headline rows add an empty label in the second column so that the next label starts a new
	 * row. Every value field is read-only and is written only by updateGUI.
	 */
	private void createLicenseContentControls(Composite composite) {

		Composite licenseContentComposite = new Composite(composite, SWT.NONE);
		licenseContentComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, true));

		GridLayout licenseContentLayout = new GridLayout(2, false);
		licenseContentComposite.setLayout(licenseContentLayout);

		// Server Type headline and controls
		Label serverTypeLabel = new Label(licenseContentComposite, SWT.NONE);
		serverTypeLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		serverTypeLabel.setText(messages.licensePrefPageServerTypeLabel);
		serverTypeLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite serverTypeComposite = new Composite(licenseContentComposite, SWT.NONE);
		serverTypeComposite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		// Two equal columns for a single radio button, so the button takes half the width of the
		// cell.
		serverTypeComposite.setLayout(new GridLayout(2, true));
		serverTypeStaticButton = new Button(serverTypeComposite, SWT.RADIO);
		serverTypeStaticButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serverTypeStaticButton.setText(messages.licensePrefPageServerTypeStatic);
		// SWT sends selection events to a radio button both when it is selected and when it is
		// deselected, so the listener acts only when getSelection is true. It switches the handler
		// to DIRECT and re-checks the license; any new state comes back through updateGUI.
		serverTypeStaticButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (((Button) event.getSource()).getSelection()) {
					licenseHandler.setLicenseServerType(ServerType.DIRECT);
					licenseHandler.checkLicense();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});

		// Delimiter
		Label separator = new Label(licenseContentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Spans both grid columns so the line runs across the whole page.
		separator.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 2, 1));

		// License info headline
		Label licenseInfoLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseInfoLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		licenseInfoLabel.setText(messages.licensePrefPageLicenseInfoLabel);
		licenseInfoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Fills the second column of the headline row.
		new Label(licenseContentComposite, SWT.NONE);

		// License ID
		Label licenseIDLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseIDLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		licenseIDLabel.setText(messages.licensePrefPageLicenseID);
		licenseIDText = new Text(licenseContentComposite, SWT.BORDER);
		licenseIDText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		licenseIDText.setEditable(false);

		// Validation status
		Label validationStatusLabel = new Label(licenseContentComposite, SWT.NONE);
		validationStatusLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		validationStatusLabel.setText(messages.licensePrefPageValidationStatus);
		validationStatusText = new Text(licenseContentComposite, SWT.BORDER);
		validationStatusText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		validationStatusText.setEditable(false);

		// Activation status
		Label activationStatusLabel = new Label(licenseContentComposite, SWT.NONE);
		activationStatusLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		activationStatusLabel.setText(messages.licensePrefPageActivationStatus);
		activationStatusText = new Text(licenseContentComposite, SWT.BORDER);
		activationStatusText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		activationStatusText.setEditable(false);

		// Maintenance expire date
		Label maintenanceExpireDateLabel = new Label(licenseContentComposite, SWT.NONE);
		maintenanceExpireDateLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		maintenanceExpireDateLabel.setText(messages.licensePrefPageMaintExpireDate);
		maintenanceExpireDateText = new Text(licenseContentComposite, SWT.BORDER);
		maintenanceExpireDateText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		maintenanceExpireDateText.setEditable(false);

		// Quantity
		Label quantityLabel = new Label(licenseContentComposite, SWT.NONE);
		quantityLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		quantityLabel.setText(messages.licensePrefPageQuantityLabel);
		Composite quantityComposite = new Composite(licenseContentComposite, SWT.NONE);
		quantityComposite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		// Margins and vertical spacing are zeroed so the nested text and button line up with the
		// single-column value fields of the other rows; only the 20-pixel gap between them
		// remains.
		GridLayout quantityLayout = new GridLayout(2, false);
		quantityLayout.marginLeft = 0;
		quantityLayout.marginRight = 0;
		quantityLayout.marginTop = 0;
		quantityLayout.marginBottom = 0;
		quantityLayout.verticalSpacing = 0;
		quantityLayout.marginWidth = 0;
		quantityLayout.marginHeight = 0;
		quantityLayout.horizontalSpacing = 20;
		quantityComposite.setLayout(quantityLayout);
		quantityText = new Text(quantityComposite, SWT.BORDER);
		quantityText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		quantityText.setEditable(false);

		// quantity button
		quantityButton = new Button(quantityComposite, SWT.NONE);
		quantityButton.setLayoutData(new GridData(GridData.END, SWT.CENTER, false, false));
		quantityButton.setText(messages.licensePrefPageLicenseUsageButton);
		// Opens the usage dialog with whatever the license field holds at click time. updateGUI
		// enables this button only when the customer ID is above zero.
		quantityButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				LicenseUsageDialog dialog = new LicenseUsageDialog(getShell(), license, messages);
				dialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});

		// Customer information headline
		Label customerInfoLabel = new Label(licenseContentComposite, SWT.NONE);
		customerInfoLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		customerInfoLabel.setText(messages.licensePrefPageCustomerInfoLabel);
		customerInfoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		new Label(licenseContentComposite, SWT.NONE);
		// Empty label for second column

		// Customer ID
		Label custIDLabel = new Label(licenseContentComposite, SWT.NONE);
		custIDLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		custIDLabel.setText(messages.licensePrefPageCustomerID);
		customerIDText = new Text(licenseContentComposite, SWT.BORDER);
		customerIDText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		customerIDText.setEditable(false);

		// Registered to
		Label registeredToLabel = new Label(licenseContentComposite, SWT.NONE);
		registeredToLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		registeredToLabel.setText(messages.licensePrefPageCustomerRegisteredTo);
		registeredToText = new Text(licenseContentComposite, SWT.BORDER);
		registeredToText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		registeredToText.setEditable(false);

		// FullName
		Label fullNameLabel = new Label(licenseContentComposite, SWT.NONE);
		fullNameLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		fullNameLabel.setText(messages.licensePrefPageCustomerFullName);
		fullNameText = new Text(licenseContentComposite, SWT.BORDER);
		fullNameText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		fullNameText.setEditable(false);

		// Company
		Label companyLabel = new Label(licenseContentComposite, SWT.NONE);
		companyLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		companyLabel.setText(messages.licensePrefPageCustomerCompany);
		companyText = new Text(licenseContentComposite, SWT.BORDER);
		companyText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		companyText.setEditable(false);

		// City
		Label cityLabel = new Label(licenseContentComposite, SWT.NONE);
		cityLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		cityLabel.setText(messages.licensePrefPageCustomerCity);
		cityText = new Text(licenseContentComposite, SWT.BORDER);
		cityText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		cityText.setEditable(false);

		// Country
		Label countryLabel = new Label(licenseContentComposite, SWT.NONE);
		countryLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		countryLabel.setText(messages.licensePrefPageCustomerCountry);
		countryText = new Text(licenseContentComposite, SWT.BORDER);
		countryText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		countryText.setEditable(false);
	}

	/**
	 * A horizontal FillLayout gives both buttons the same width, with 20-pixel outer margins and a
	 * 20-pixel gap between them.
	 */
	private void createButtonsControl(Composite composite) {
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		FillLayout buttonLayout = new FillLayout();
		buttonLayout.marginWidth = 20;
		buttonLayout.spacing = 20;
		buttonLayout.type = SWT.HORIZONTAL;
		buttonComposite.setLayout(buttonLayout);
		// The enter button starts enabled, while the activate button starts disabled in ACTIVATION
		// mode until updateGUI decides on its state.
		enterButton = new Button(buttonComposite, SWT.END);
		enterButton.setText(messages.licensePrefPageEnterButton);
		enterButton.setEnabled(true);
		enterButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog blocks until it is closed. The page is not refreshed here; any change
				// the handler makes reaches the page through the injected updateGUI.
				EnterLicenseDialog dialog = new EnterLicenseDialog(getShell(), licenseHandler, messages);
				dialog.setBlockOnOpen(true);

				dialog.open();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		activateButton = new Button(buttonComposite, SWT.END);
		activateButton.setText(messages.licensePrefPageActivateButton);
		activateButton.setEnabled(false);
		activateButton.setData(ActivationMode.ACTIVATION);
		activateButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The mode is read from the clicked button's data, so the label and the action
				// always follow the last updateGUI call.
				switch ((ActivationMode) ((Button) e.getSource()).getData()) {
				case ACTIVATION:
					licenseHandler.activateLicenseAction();
					break;
				case DEACTIVATION:
					licenseHandler.deactivateLicenseAction();
					break;
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);

			}
		});
	}

	/**
	 * Guarded by licenseIDText, so calls that arrive before createContents, or after the controls
	 * are disposed, change nothing. All fields are cleared first, so values from an earlier
	 * license do not linger when the new license lacks them.
	 */
	@Inject
	@Optional
	public void updateGUI(License license) {
		if (licenseIDText != null && !licenseIDText.isDisposed()) {
			// The radio button is selected exactly when the handler reports a non-floating
			// license.
			serverTypeStaticButton.setSelection(!licenseHandler.isFloatingLicense());
			licenseIDText.setText("");
			validationStatusText.setText("");
			activationStatusText.setText("");
			maintenanceExpireDateText.setText("");
			quantityText.setText("");
			customerIDText.setText("");
			registeredToText.setText("");
			fullNameText.setText("");
			companyText.setText("");
			cityText.setText("");
			countryText.setText("");

			// With no license only entering one makes sense, so activation and usage are disabled.
			if (license == null) {
				enterButton.setEnabled(true);
				activateButton.setEnabled(false);
				quantityButton.setEnabled(false);
			} else {

				// License ID, or trial info with the remaining days
				if (license.isTrial()) {
					// Trial text is the trial label plus the remaining days, unless the remaining
					// days are negative, in which case the label stands alone. For example, 12
					// remaining days give "<trial label> - 12 <days left>", and -3 gives just
					// "<trial label>".
					licenseIDText.setText(messages.licensePrefPageTrialLicense + (license.getLicenseExpireDaysRemaining(ZonedDateTime.now()) < 0 ? "" : " - " + license.getLicenseExpireDaysRemaining(ZonedDateTime.now()) + " " + messages.licensePrefPageTrialDaysLeft));
					licenseIDText.setForeground(display.getSystemColor(SWT.COLOR_RED));
				} else
					licenseIDText.setText(Long.toString(license.getLicenseId()));

				// Only LICENSE_VALID and LICENSE_MAINTENANCE_EXPIRED go on to the activation
				// check. Every other validation status sets only the validation field and leaves
				// the activation field empty.
				switch (license.getValidationStatus()) {
				case LICENSE_VALID:
				case LICENSE_MAINTENANCE_EXPIRED:
					// check validation first
					validationStatusText.setText(license.getValidationStatus().toString());
					// Green when valid and red when maintenance has expired, although both still
					// allow activation handling.
					validationStatusText.setForeground(display.getSystemColor(license.getValidationStatus() == ValidationStatus.LICENSE_VALID ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED));

					// only when valid, check activation if local license
					switch (license.getActivationStatus()) {
					// These statuses mean the license is not active here, so the button is put
					// into ACTIVATION mode. For floating licenses all three buttons are disabled
					// in this and the next two groups.
					case ACTIVATION_REQUIRED:
					case DEACTIVATION_COMPLETED:
					case ACTIVATION_SERVER_CONNECTION_ERROR:
						activationStatusText.setText(license.getActivationStatus().toString());
						activationStatusText.setForeground(display.getSystemColor(SWT.COLOR_RED));
						activateButton.setText(messages.licensePrefPageActivateButton);
						activateButton.setData(ActivationMode.ACTIVATION);
						if (!licenseHandler.isFloatingLicense()) {
							enterButton.setEnabled(true);
							activateButton.setEnabled(true);
							quantityButton.setEnabled(license.getCustomerId() > 0);
						} else {
							enterButton.setEnabled(false);
							activateButton.setEnabled(false);
							quantityButton.setEnabled(false);
						}

						break;
					// The license is bound elsewhere, so the button offers deactivation; trial
					// licenses cannot use it.
					case ALREADY_ACTIVATED_ON_ANOTHER_COMPUTER:
					case MULTIPLE_ACTIVATION_LIMIT_REACHED:
						activationStatusText.setText(license.getActivationStatus().toString());
						activationStatusText.setForeground(display.getSystemColor(SWT.COLOR_RED));
						activateButton.setText(messages.licensePrefPageDeactivateButton);
						activateButton.setData(ActivationMode.DEACTIVATION);
						if (!licenseHandler.isFloatingLicense()) {
							enterButton.setEnabled(true);
							activateButton.setEnabled(!license.isTrial());
							quantityButton.setEnabled(license.getCustomerId() > 0);
						} else {
							enterButton.setEnabled(false);
							activateButton.setEnabled(false);
							quantityButton.setEnabled(false);
						}
						break;
					// Same button setup as the previous group, but shown in green because nothing
					// is pending.
					case ACTIVATION_COMPLETED:
					case ACTIVATION_NOT_REQUIRED:
						activationStatusText.setText(license.getActivationStatus().toString());
						activationStatusText.setForeground(display.getSystemColor(SWT.COLOR_DARK_GREEN));
						activateButton.setText(messages.licensePrefPageDeactivateButton);
						activateButton.setData(ActivationMode.DEACTIVATION);
						if (!licenseHandler.isFloatingLicense()) {
							enterButton.setEnabled(true);
							activateButton.setEnabled(!license.isTrial());
							quantityButton.setEnabled(license.getCustomerId() > 0);
						} else {
							enterButton.setEnabled(false);
							activateButton.setEnabled(false);
							quantityButton.setEnabled(false);
						}
						break;

					// Any other activation status allows only entering a new license.
					default:
						activationStatusText.setText(license.getActivationStatus().toString());
						activationStatusText.setForeground(display.getSystemColor(SWT.COLOR_RED));
						enterButton.setEnabled(true);
						activateButton.setEnabled(false);
						quantityButton.setEnabled(false);
						break;
					}

					break;
				// Dark yellow sets an overused floating license apart from the red failure states;
				// the activation field stays empty.
				case FLOATING_LICENSE_OVERUSED:
					validationStatusText.setText(license.getValidationStatus().toString());
					validationStatusText.setForeground(display.getSystemColor(SWT.COLOR_DARK_YELLOW));
					enterButton.setEnabled(true);
					activateButton.setEnabled(false);
					quantityButton.setEnabled(false);
					break;
				// LICENSE_EXPIRED and any unlisted status are handled alike: shown in red, with
				// only the enter button enabled.
				case LICENSE_EXPIRED:
				default:
					validationStatusText.setText(license.getValidationStatus().toString());
					validationStatusText.setForeground(display.getSystemColor(SWT.COLOR_RED));
					enterButton.setEnabled(true);
					activateButton.setEnabled(false);
					quantityButton.setEnabled(false);
					break;
				}

				// maintenance date info
				Date maintenanceExpireDate = license.getLicenseMaintenanceExpireDate() != null ? Date.from(license.getLicenseMaintenanceExpireDate().toInstant()) : null;
				// The date is converted through its Instant so the locale formatter can print it.
				// A future date shows its remaining days, and a past or present date shows the
				// expired text in dark yellow. With no date the field stays empty for full
				// licenses.
				if (maintenanceExpireDate != null) {
					// still valid: show remaining days; already expired: highlight it
					if (maintenanceExpireDate.after(new Date()))
						maintenanceExpireDateText.setText(sdf.format(maintenanceExpireDate) + " - " + license.getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime.now()) + " " + messages.licensePrefPageMaintenanceDaysLeft);
					else
					{
						maintenanceExpireDateText.setText(sdf.format(maintenanceExpireDate) + " - " + messages.licensePrefPageMaintenanceExpired);
						maintenanceExpireDateText.setForeground(display.getSystemColor(SWT.COLOR_DARK_YELLOW));
					}
					
				}
				else if (license.isTrial())
				{
					// trial licenses have no maintenance days
					maintenanceExpireDateText.setText("0 " + messages.licensePrefPageMaintenanceDaysLeft);
					// Dark yellow, matching the expired-maintenance case.
					maintenanceExpireDateText.setForeground(display.getSystemColor(SWT.COLOR_DARK_YELLOW));
				}

				// Quantity and customer ID are numbers and are always written. The text fields
				// below substitute "" for null, since setText on an SWT Text does not accept null.
				quantityText.setText(Integer.toString(license.getLicenseQuantity()));
				customerIDText.setText(Integer.toString(license.getCustomerId()));
				registeredToText.setText(license.getUserRegisteredTo() != null ? license.getUserRegisteredTo() : "");
				fullNameText.setText(license.getUserFullName() != null ? license.getUserFullName() : "");
				companyText.setText(license.getUserCompany() != null ? license.getUserCompany() : "");
				cityText.setText(license.getUserCity() != null ? license.getUserCity() : "");
				countryText.setText(license.getUserCountry() != null ? license.getUserCountry() : "");
			}
		}
	}

	/**
	 * Confirming the page tries to activate the license if activation is still required and then
	 * re-checks it. A failed check releases any floating license and returns false, which makes
	 * the JFace preference dialog stay open. Without a built page or a license, the default result
	 * is returned.
	 */
	@Override
	public boolean performOk() {
		// try to activate or check license
		if (licenseIDText != null && license != null) {
			// Only ACTIVATION_REQUIRED triggers activation here; statuses such as
			// DEACTIVATION_COMPLETED are left alone and only checked.
			if (license.getActivationStatus() == ActivationStatus.ACTIVATION_REQUIRED)
				licenseHandler.activateLicenseAction();

			// check the final state
			if (!licenseHandler.checkLicense()) {
				// release floating if any
				licenseHandler.releaseFloatingLicenseHandler();
				// Returning false vetoes closing, so the user sees the page again after the failed
				// check.
				return false;
			}
		}
		return super.performOk();
	}
}
