/*
 * Shows the current license in a read-only preference page and lets the user enter a key, activate
 * or start a trial, or deactivate. createContents builds a two-column grid of labels and
 * non-editable text fields, then a row of two push buttons, and finally renders the injected
 * License through updateGUI. updateGUI is also injected, so it can run before the widgets exist;
 * it returns early until they do. The activate button's current label decides which handler call a
 * click makes, and updateGUI sets that label. updateGUI also sets the valid flag, which performOk
 * reads to decide whether the dialog may close.
 */
package de.obvitix.common.bundles.license.spring.prefpages;

import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.spring.Messages;
import de.obvitix.common.bundles.messages.CdoLogger;
import de.obvitix.common.bundles.preferencepages.MyPrefPage;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Component;

/**
 * Declared as an OSGi Declarative Services component; its fields and the updateGUI method are
 * filled by e4 dependency injection rather than by the constructor.
 */
@Component
public class LicensePreferencePage extends PreferencePage  implements MyPrefPage  {

	private static final CdoLogger	LOGGER											= new CdoLogger(LicenseHandler.class);
	/**
	 * Path relative to the bundle root, resolved with FileLocator when the link icon is first
	 * needed.
	 */
	private static final IPath		EXTERNAL_LINK_IMAGE_PATH						= new Path("src/main/resources/icons/_16/external_link.png");
	/**
	 * Key under which the link icon is cached in the shared JFace image registry, so the image is
	 * built only once for all instances of the page.
	 */
	private static final String		EXTERNAL_LINK_IMAGE_KEY							= "EXTERNAL_LINK_IMAGE_KEY";

	/**
	 * Used for system colours and for the busy cursor.
	 */
	@Inject
	Display							display;
	@Inject
	LicenseHandler					licenseHandler;

	/**
	 * May stay null when no License is in the context; performOk and the null branch of updateGUI
	 * rely on that.
	 */
	@Optional
	@Inject
	License							license;

	@SuppressWarnings("restriction")
	@Inject
	@Translation
	Messages						messages;

	/**
	 * Localized long date style in the default locale, used for every expiry date shown on the
	 * page.
	 */
	private DateTimeFormatter		dtf												= DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
	private Button					licenseTypeNodeLockedButton;
	private Button					licenseTypeUserBasedButton;
	private Button					licenseTypeTrialButton;
	private Text					licenseKeyIdText;
	private Text					licenseKeyText;
	private Text					licenseManagerText;
	private Text					activationStatusText;
	private Text					licenseExpireDateText;
	private Text					maintenanceExpireDateText;
	private Text					quantityText;
	private Text					registeredToText;
	private Text					cityText;
	private Text					countryText;
	private Button					enterButton;
	private Button					activateButton;

	/**
	 * Result of the last updateGUI call. It is true only for a running trial, or for an activated,
	 * unexpired license whose isEnabled is true; performOk refuses to close while it is false.
	 */
	private boolean					valid;

	public LicensePreferencePage() {
		super();
		// Hides the Restore Defaults and Apply buttons. JFace reads this flag when it builds the
		// button bar, so it has to be set here before any controls exist.
		this.noDefaultAndApplyButton();
	}

	/**
	 * The title of the page.
	 */
	@Override
	public String getTitle() {
		// Read from the injected Messages, so it returns null if called before injection has
		// happened.
		return this.messages.licensePreferencePageTitle;
	}

	/**
	 * Return an order key for the location in the list of pages in the dialog.
	 */
	@Override
	public int orderKey() {
		// Fixed ordering value; the class itself does not interpret it.
		return 930;
	}

	/**
	 * Path to the page through the tree of existing pages
	 */
	@Override
	public String[] path() {
		// A one-element path, so the page sits at the top level of the tree under its own title.
		return new String[] { this.messages.licensePreferencePageTitle };
	}

	/**
	 * Whether the page is creatable
	 */
	@Override
	public boolean creatable() {
		return true;
	}

	@Override
	protected Control createContents(Composite parent) {

		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout pageLayout = new GridLayout();
		composite.setLayout(pageLayout);
		this.createLicenseContentControls(composite);
		this.createButtonsControl(composite);

		// The first render happens here because updateGUI returns early while the widgets are
		// still null. Without this call the fields would stay blank until the injected License
		// changed.
		this.updateGUI(this.license);

		return composite;
	}

	/**
	 * Each row is a label in column one and a value widget in column two. Heading labels take a
	 * bold font and are paired with an empty Label so that the next row starts in column one
	 * again.
	 */
	private void createLicenseContentControls(Composite composite) {

		// composite for content
		final Composite licenseContentComposite = new Composite(composite, SWT.NONE);
		// Fills the width and grabs spare space, but is anchored to the top so the fields do not
		// spread out vertically.
		licenseContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		final GridLayout licenseContentLayout = new GridLayout(2, false);
		licenseContentComposite.setLayout(licenseContentLayout);

		// license type
		final Label licenseTypeLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseTypeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseTypeLabel.setText(this.messages.licensePrefPageLicenseTypeLabel);
		licenseTypeLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		final Composite licenseTypeComposite = new Composite(licenseContentComposite, SWT.NONE);
		licenseTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// One column per radio button, so the three license types sit side by side.
		licenseTypeComposite.setLayout(new GridLayout(3, false));

		this.licenseTypeNodeLockedButton = new Button(licenseTypeComposite, SWT.RADIO);
		this.licenseTypeNodeLockedButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.licenseTypeNodeLockedButton.setText(this.messages.enterLicenseDialogTypeNodeLocked);
		// The radio buttons are always disabled; they only show the type that updateGUI selects
		// and cannot be changed by the user.
		this.licenseTypeNodeLockedButton.setEnabled(false);

		this.licenseTypeUserBasedButton = new Button(licenseTypeComposite, SWT.RADIO);
		this.licenseTypeUserBasedButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.licenseTypeUserBasedButton.setText(this.messages.enterLicenseDialogTypeUserBased);
		this.licenseTypeUserBasedButton.setEnabled(false);

		this.licenseTypeTrialButton = new Button(licenseTypeComposite, SWT.RADIO);
		this.licenseTypeTrialButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.licenseTypeTrialButton.setText(this.messages.enterLicenseDialogTypeTrial);
		this.licenseTypeTrialButton.setEnabled(false);

		// separator
		final Label separator = new Label(licenseContentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Spans both columns of the grid, so it does not shift the label/value pairing.
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		// license information
		final Label licenseInfoLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseInfoLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseInfoLabel.setText(this.messages.licensePrefPageLicenseInfoLabel);
		licenseInfoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// Empty filler for the second column next to the heading.
		new Label(licenseContentComposite, SWT.NONE);

		final Label licenseKeyIdLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseKeyIdLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseKeyIdLabel.setText(this.messages.licensePrefPageLicenseKeyId);
		this.licenseKeyIdText = new Text(licenseContentComposite, SWT.BORDER);
		this.licenseKeyIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.licenseKeyIdText.setEditable(false);

		final Label licenseKeyLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseKeyLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseKeyLabel.setText(this.messages.licensePrefPageLicenseKey);
		this.licenseKeyText = new Text(licenseContentComposite, SWT.BORDER);
		this.licenseKeyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.licenseKeyText.setEditable(false);

		final Label licenseManagerLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseManagerLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseManagerLabel.setText(this.messages.licensePrefPageLicenseManager);
		final Composite licenseManagerComposite = new Composite(licenseContentComposite, SWT.NONE);
		licenseManagerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		final GridLayout licenseManagerLayout = new GridLayout(2, false);
		// All margins are set to zero so the nested text field lines up with the other value
		// fields. Only the horizontal spacing of 10 separates it from the link button.
		licenseManagerLayout.marginLeft = 0;
		licenseManagerLayout.marginRight = 0;
		licenseManagerLayout.marginTop = 0;
		licenseManagerLayout.marginBottom = 0;
		licenseManagerLayout.verticalSpacing = 0;
		licenseManagerLayout.marginWidth = 0;
		licenseManagerLayout.marginHeight = 0;
		licenseManagerLayout.horizontalSpacing = 10;
		licenseManagerComposite.setLayout(licenseManagerLayout);
		this.licenseManagerText = new Text(licenseManagerComposite, SWT.BORDER);
		this.licenseManagerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.licenseManagerText.setEditable(false);

		// button to open page in default web browser
		// TODO object to web page instead?
		Image externalLinkIcon = JFaceResources.getImageRegistry().get(LicensePreferencePage.EXTERNAL_LINK_IMAGE_KEY);
		// The registry returns null only on the first use. The image is then built from the bundle
		// file and stored, and the registry owns it from then on, so this page never disposes it.
		if (externalLinkIcon == null) {
			Bundle bundle = FrameworkUtil.getBundle(this.getClass());
			URL imgFile = FileLocator.find(bundle, LicensePreferencePage.EXTERNAL_LINK_IMAGE_PATH, null);
			externalLinkIcon = ImageDescriptor.createFromURL(imgFile).createImage();
			JFaceResources.getImageRegistry().put(LicensePreferencePage.EXTERNAL_LINK_IMAGE_KEY, externalLinkIcon);
		}

		final Button licenseManagerButton = new Button(licenseManagerComposite, SWT.NONE);
		// Not grabbing space keeps the button at its icon size at the right end, while the text
		// field takes the rest of the row.
		licenseManagerButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		licenseManagerButton.setImage(externalLinkIcon);
		licenseManagerButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens a fixed address in the system's default browser; the license data itself
				// is not passed along.
				Program.launch("https://license-portal.example/");
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Keyboard default selection behaves like a click; the same pattern is used for
				// each listener in this class.
				this.widgetSelected(e);
			}
		});

		final Label activationStatusLabel = new Label(licenseContentComposite, SWT.NONE);
		activationStatusLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		activationStatusLabel.setText(this.messages.licensePrefPageActivationStatus);
		this.activationStatusText = new Text(licenseContentComposite, SWT.BORDER);
		this.activationStatusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.activationStatusText.setEditable(false);

		final Label licenseExpireDateLabel = new Label(licenseContentComposite, SWT.NONE);
		licenseExpireDateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		licenseExpireDateLabel.setText(this.messages.licensePrefPageLicenseExpireDate);
		this.licenseExpireDateText = new Text(licenseContentComposite, SWT.BORDER);
		this.licenseExpireDateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.licenseExpireDateText.setEditable(false);

		final Label maintenanceExpireDateLabel = new Label(licenseContentComposite, SWT.NONE);
		maintenanceExpireDateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		maintenanceExpireDateLabel.setText(this.messages.licensePrefPageMaintenanceExpireDate);
		this.maintenanceExpireDateText = new Text(licenseContentComposite, SWT.BORDER);
		this.maintenanceExpireDateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.maintenanceExpireDateText.setEditable(false);

		final Label quantityLabel = new Label(licenseContentComposite, SWT.NONE);
		quantityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		quantityLabel.setText(this.messages.licensePrefPageQuantityLabel);
		this.quantityText = new Text(licenseContentComposite, SWT.BORDER);
		this.quantityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.quantityText.setEditable(false);

		// customer information
		final Label customerInfoLabel = new Label(licenseContentComposite, SWT.NONE);
		customerInfoLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		customerInfoLabel.setText(this.messages.licensePrefPageCustomerInfoLabel);
		customerInfoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// Filler cell, as for the license information heading.
		new Label(licenseContentComposite, SWT.NONE);

		final Label registeredToLabel = new Label(licenseContentComposite, SWT.NONE);
		registeredToLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		registeredToLabel.setText(this.messages.licensePrefPageCustomerRegisteredTo);
		this.registeredToText = new Text(licenseContentComposite, SWT.BORDER);
		this.registeredToText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.registeredToText.setEditable(false);

		final Label cityLabel = new Label(licenseContentComposite, SWT.NONE);
		cityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		cityLabel.setText(this.messages.licensePrefPageCustomerCity);
		this.cityText = new Text(licenseContentComposite, SWT.BORDER);
		this.cityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.cityText.setEditable(false);

		final Label countryLabel = new Label(licenseContentComposite, SWT.NONE);
		countryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		countryLabel.setText(this.messages.licensePrefPageCustomerCountry);
		this.countryText = new Text(licenseContentComposite, SWT.BORDER);
		this.countryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		this.countryText.setEditable(false);
	}

	/**
	 * The FillLayout gives both buttons equal width, with 20 pixels of margin and gap.
	 */
	private void createButtonsControl(Composite composite) {

		final Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		final FillLayout buttonLayout = new FillLayout();
		buttonLayout.marginWidth = 20;
		buttonLayout.spacing = 20;
		buttonLayout.type = SWT.HORIZONTAL;
		buttonComposite.setLayout(buttonLayout);

		this.enterButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		this.enterButton.setText(this.messages.licensePrefPageEnterButton);
		// Enabled at creation, while activate starts disabled; updateGUI overrides both states
		// when it runs.
		this.enterButton.setEnabled(true);
		this.enterButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The handler is given the preference shell before each call so its dialogs open
				// over this page.
				LicensePreferencePage.this.licenseHandler.setShell(LicensePreferencePage.this.getShell());
				LicensePreferencePage.this.licenseHandler.openEnterLicenseDialog();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
		});

		this.activateButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		this.activateButton.setText(this.messages.licensePrefPageActivateButton);
		this.activateButton.setEnabled(false);
		this.activateButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new wait cursor is created for each click and disposed at the end, because an
				// SWT Cursor holds a native resource.
				final Cursor busyCursor = new Cursor(LicensePreferencePage.this.display, SWT.CURSOR_WAIT);
				LicensePreferencePage.this.getShell().setCursor(busyCursor);
				// Forces a repaint so the busy cursor shows before the handler call blocks the UI
				// thread.
				LicensePreferencePage.this.getShell().update();
				// The button's label acts as its state. The activate and activate-trial texts lead
				// to activateLicense, the deactivate text leads to deactivateLicense, and any
				// other label leads to no call. Changing these message texts or the labels set in
				// updateGUI changes which action runs.
				if (((Button) e.getSource()).getText().equals(LicensePreferencePage.this.messages.licensePrefPageActivateButton)
						|| ((Button) e.getSource()).getText().equals(LicensePreferencePage.this.messages.licensePrefPageActivateTrialButton)) {
					LicensePreferencePage.this.licenseHandler.setShell(LicensePreferencePage.this.getShell());
					LicensePreferencePage.this.licenseHandler.activateLicense(new Object[] { Boolean.TRUE });
				} else if (((Button) e.getSource()).getText().equals(LicensePreferencePage.this.messages.licensePrefPageDeactivateButton)) {
					LicensePreferencePage.this.licenseHandler.setShell(LicensePreferencePage.this.getShell());
					LicensePreferencePage.this.licenseHandler.deactivateLicense(new Object[] { Boolean.TRUE });
				}
				// Clearing the cursor restores the shell's default cursor before the created
				// cursor is disposed.
				LicensePreferencePage.this.getShell().setCursor(null);
				LicensePreferencePage.this.getShell().update();
				busyCursor.dispose();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
		});
	}

	/**
	 * Called by the injector with the injected License and re-run when that value changes; it is
	 * also called directly from createContents. The parameter shadows the license field, so this
	 * method never writes to that field.
	 */
	@Optional
	@Inject
	public void updateGUI(final License license) {

		// A null field means the controls have not been created yet. A disposed field means the
		// page was closed. In both cases there is nothing to update.
		if (this.licenseKeyIdText == null || this.licenseKeyIdText.isDisposed()) {
			return;
		}
		// A null license leaves the type null, so none of the three radio buttons ends up
		// selected.
		LicenseTypes licenseType = null;
		if (license != null) {
			licenseType = license.getLicenseType();
		}
		this.licenseTypeNodeLockedButton.setSelection(licenseType == LicenseTypes.NODE_LOCKED_PURCHASE || licenseType == LicenseTypes.NODE_LOCKED_SUBSCRIPTION);
		this.licenseTypeUserBasedButton.setSelection(licenseType == LicenseTypes.USER_BASED_PURCHASE || licenseType == LicenseTypes.USER_BASED_SUBSCRIPTION);
		this.licenseTypeTrialButton.setSelection(licenseType == LicenseTypes.TRIAL);
		// Each call starts from blank text, both buttons disabled and valid false, so every branch
		// below only sets what it needs. Foreground colours are not reset here; a colour set by an
		// earlier call stays until a branch sets it again.
		this.licenseKeyIdText.setText("");
		this.licenseKeyText.setText("");
		this.licenseManagerText.setText("");
		this.activationStatusText.setText("");
		this.licenseExpireDateText.setText("");
		this.maintenanceExpireDateText.setText("");
		this.quantityText.setText("");
		this.registeredToText.setText("");
		this.cityText.setText("");
		this.countryText.setText("");
		this.enterButton.setEnabled(false);
		this.activateButton.setEnabled(false);
		this.valid = false;

		// No license at all: both buttons are enabled, and the activate button is relabelled so a
		// click takes the activateLicense path.
		if (license == null) {
			this.enterButton.setEnabled(true);
			this.activateButton.setEnabled(true);
			this.activateButton.setText(this.messages.licensePrefPageActivateTrialButton);

		} else if (!license.isTrial() && !license.isEnabled()) {
			this.licenseKeyText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
			this.enterButton.setEnabled(true);
			LicensePreferencePage.LOGGER.error(this.messages.licenseHandlerDialogProblemLicenseInvalid);
			MessageDialog.openError(null, this.messages.licenseHandlerDialogTitleError, this.messages.licenseHandlerDialogProblemLicenseInvalid);

		} else {
			// The key is set first for every remaining case; the trial branches then overwrite it
			// with a trial label.
			this.licenseKeyText.setText(license.getLicenseKey());

			if (license.isTrial()) {
				if (!license.isExpired()) {
					// running trial
					this.licenseKeyText.setText(this.messages.licensePrefPageTrialLicense);
					this.licenseKeyText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
					this.activationStatusText.setText(this.messages.licensePrefPageActivationTrialRunning);
					this.activationStatusText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
					this.valid = true;
				} else {
					// expired trial
					this.licenseKeyText.setText(this.messages.licensePrefPageTrialLicense);
					this.licenseKeyText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
					this.activationStatusText.setText(this.messages.licensePrefPageActivationTrialExpired);
					this.activationStatusText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
				}
				// For trials, running or expired, enter stays enabled and the activate button is
				// disabled but labelled deactivate.
				this.enterButton.setEnabled(true);
				this.activateButton.setEnabled(false);
				this.activateButton.setText(this.messages.licensePrefPageDeactivateButton);

			} else if (!license.isValid()) {
				// invalid
				this.activationStatusText.setText(this.messages.licensePrefPageActivationRequired);
				this.activationStatusText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
				this.activateButton.setEnabled(true);
				this.activateButton.setText(this.messages.licensePrefPageDeactivateButton);
			} else if (!license.isExpired()) {
				// activated
				this.licenseKeyIdText.setText(Long.toString(license.getLicenseId()));
				this.licenseKeyIdText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				this.licenseKeyText.setText(license.getLicenseKey());
				this.licenseKeyText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				this.licenseManagerText.setText(license.getLicenseManager());
				this.licenseManagerText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				this.activationStatusText.setText(this.messages.licensePrefPageActivationActivated);
				this.activationStatusText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				this.enterButton.setEnabled(false);
				this.activateButton.setEnabled(true);
				this.activateButton.setText(this.messages.licensePrefPageDeactivateButton);
				// The flag follows isEnabled rather than being set to true, so an activated
				// license that is not enabled still keeps the dialog from closing.
				this.valid = license.isEnabled();
			} else {
				// expired
				this.licenseKeyIdText.setText(Long.toString(license.getLicenseId()));
				this.licenseKeyIdText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
				this.licenseKeyText.setText(license.getLicenseKey());
				this.licenseKeyText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
				this.licenseManagerText.setText(license.getLicenseManager());
				this.licenseManagerText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				this.activationStatusText.setText(this.messages.licensePrefPageActivationExpired);
				this.activationStatusText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
			}
			// Read once here because the expiry field and the maintenance field below both use it.
			final ZonedDateTime maintenanceExpireDate = license.getLicenseMaintenanceExpireDate();
			// A remaining-days value of Integer.MAX_VALUE is treated as a license without an end
			// date.
			if (license.getLicenseExpireDaysRemaining(ZonedDateTime.now()) == Integer.MAX_VALUE) {
				// perpetual
				if (licenseType == LicenseTypes.NODE_LOCKED_SUBSCRIPTION || licenseType == LicenseTypes.USER_BASED_SUBSCRIPTION) {
					if (license.isTrial()) {
						this.licenseExpireDateText.setText("");
					} else if (license.isMaintenanceExpired()) {
						this.licenseExpireDateText.setText(this.messages.licensePrefPageActivationExpired);
						this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
					} else if (maintenanceExpireDate == null) {
						this.licenseExpireDateText.setText(this.messages.licensePrefPageLicenseExpirePerpetual);
						this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
					} else if (Duration.between(ZonedDateTime.now(), maintenanceExpireDate).toDays() < 7) {
						this.licenseExpireDateText.setText(this.dtf.format(maintenanceExpireDate) + " - "
								+ license.getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime.now()) + " " + this.messages.licensePrefPageDaysLeft);
						this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
					} else if (Duration.between(ZonedDateTime.now(), maintenanceExpireDate).toDays() < 31) {
						this.licenseExpireDateText.setText(this.dtf.format(maintenanceExpireDate) + " - "
								+ license.getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime.now()) + " " + this.messages.licensePrefPageDaysLeft);
						this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
					} else {
						this.licenseExpireDateText.setText(this.dtf.format(maintenanceExpireDate));
						this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
					}
				} else {
					this.licenseExpireDateText.setText(this.messages.licensePrefPageLicenseExpirePerpetual);
					this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				}
			} else {
				// Taken only on this branch, where a finite number of remaining days was reported.
				final ZonedDateTime licenseExpireDate = license.getLicenseExpireDate();
				// A trial always shows the date with the remaining days in dark yellow, however
				// far away the date is.
				if (license.isTrial()) {
					this.licenseExpireDateText.setText(
							this.dtf.format(licenseExpireDate) + " - " + license.getLicenseExpireDaysRemaining(ZonedDateTime.now()) + " " + this.messages.licensePrefPageDaysLeft);
					this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
				} else if (Duration.between(ZonedDateTime.now(), licenseExpireDate).toDays() < 31) {
					this.licenseExpireDateText.setText(
							this.dtf.format(licenseExpireDate) + " - " + license.getLicenseExpireDaysRemaining(ZonedDateTime.now()) + " " + this.messages.licensePrefPageDaysLeft);
					this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
				} else {
					this.licenseExpireDateText.setText(this.dtf.format(licenseExpireDate));
					this.licenseExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
				}
			}

			// Trials show no maintenance date. Otherwise the checks run in order: expired in red,
			// no date as perpetual in green, then under 7 days red, under 31 days dark yellow, and
			// any later date green.
			if (license.isTrial()) {
				this.maintenanceExpireDateText.setText("");
			} else if (license.isMaintenanceExpired()) {
				this.maintenanceExpireDateText.setText(this.messages.licensePrefPageMaintenanceExpired);
				this.maintenanceExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
			} else if (maintenanceExpireDate == null) {
				this.maintenanceExpireDateText.setText(this.messages.licensePrefPageMaintenancePerpetual);
				this.maintenanceExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
			} else if (Duration.between(ZonedDateTime.now(), maintenanceExpireDate).toDays() < 7) {
				this.maintenanceExpireDateText.setText(
						this.dtf.format(maintenanceExpireDate) + " - " + license.getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime.now()) + " " + this.messages.licensePrefPageDaysLeft);
				this.maintenanceExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
			} else if (Duration.between(ZonedDateTime.now(), maintenanceExpireDate).toDays() < 31) {
				this.maintenanceExpireDateText.setText(
						this.dtf.format(maintenanceExpireDate) + " - " + license.getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime.now()) + " " + this.messages.licensePrefPageDaysLeft);
				this.maintenanceExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_YELLOW));
			} else {
				this.maintenanceExpireDateText.setText(this.dtf.format(maintenanceExpireDate));
				this.maintenanceExpireDateText.setForeground(this.display.getSystemColor(SWT.COLOR_DARK_GREEN));
			}
			this.quantityText.setText(Integer.toString(license.getLicenseQuantity()));
			// Missing customer details are shown as empty text instead of being passed to setText
			// as null.
			this.registeredToText.setText(license.getUserRegisteredTo() != null ? license.getUserRegisteredTo() : "");
			this.cityText.setText(license.getUserCity() != null ? license.getUserCity() : "");
			this.countryText.setText(license.getUserCountry() != null ? license.getUserCountry() : "");
		}
	}

	@Override
	public boolean performOk() {
		// The check applies only after the controls were built and when a License was injected;
		// with no license, OK closes as usual. checkLicense is called only when valid is already
		// true, because of short-circuit evaluation.
		if (this.licenseKeyIdText != null && this.license != null) {
			// keep the page open while the license is not valid
			if (!this.valid || !this.licenseHandler.checkLicense()) {
				// Returning false keeps the preference dialog open.
				return false;
			}
		}
		return super.performOk();
	}
}
