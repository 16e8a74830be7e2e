/*
 * Modal dialog that collects either a node-locked license key, or an email address and password
 * for a user-based license, or a trial email address; instead of any of these, the user can pick
 * an offline license key file. The field licenseType is the shared state: it starts from the
 * constructor preset, may be null meaning "not chosen", and is changed by the radio listeners and
 * by inspecting the typed text. Each change goes through setVisibility, which adjusts radios,
 * header message, labels and the password field. Listeners keep the OK button enabled only while
 * the input fits the current type. After the dialog closes, the caller reads the return code (OK
 * or OPEN_ID) and then the matching getters.
 */
package de.obvitix.common.bundles.license.spring.prefpages;

import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.spring.Messages;

import jakarta.inject.Inject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EnterLicenseDialog extends TitleAreaDialog
{
	/**
	 * Accepts a local part of letters, digits and _.+-, an '@', a domain label, a dot, and a rest
	 * of letters, digits, '-' and '.'. A value with no dot after the '@' fails.
	 */
	public final static Pattern	EMAIL_VALIDATION_REGEX	= Pattern
			.compile("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$");

	private Button				trialTypeButton;
	private Button				userBasedTypeButton;
	private Button				nodeLockedTypeButton;

	private Label				licenseKeyUserLabel;
	private Label				licensePasswordLabel;

	private Text				licenseKeyUserText;
	private Text				licensePasswordText;

	/**
	 * Null until a type is preset, picked with a radio, or derived from the typed text.
	 */
	private LicenseTypes		licenseType;
	private String				licenseKeyUser;
	private String				licensePassword;

	/**
	 * Set only when a file is chosen through the OPEN_ID button; it stays null otherwise.
	 */
	private Path				offlineLicenseFilePath;

	/**
	 * Field injection happens after the constructor returns, so neither injected field may be used
	 * inside the constructor.
	 */
	@Inject
	LicenseHandler				licenseHandler;

	@Inject
	@Translation
	Messages					messages;

	/**
	 * A null preset starts the dialog in the combined "key or user" mode. SWT.RESIZE is added to
	 * the default shell style.
	 */
	@Inject
	public EnterLicenseDialog(final Shell parentShell, LicenseTypes licenseTypePreset)
	{
		super(parentShell);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.licenseType = licenseTypePreset;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(this.messages.enterLicenseDialogTitle);
	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(630, 310);
	}

	@Override
	public void create()
	{
		// super.create builds the dialog area and the button bar; the preset is applied again once
		// all widgets, including the buttons, exist.
		super.create();
		setTitle(null);
		this.setVisibility(this.licenseType);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		final Composite container = (Composite) super.createDialogArea(parent);

		final Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout cLayout = new GridLayout(2, false);
		cLayout.marginLeft = 5;
		cLayout.marginRight = 5;
		cLayout.marginTop = 5;
		cLayout.marginBottom = 5;
		composite.setLayout(cLayout);

		final Group typeGroup = new Group(composite, SWT.NONE);
		typeGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout tcLayout = new GridLayout(1, false);
		tcLayout.marginLeft = 5;
		tcLayout.marginRight = 5;
		tcLayout.marginTop = 5;
		tcLayout.marginBottom = 5;
		typeGroup.setLayout(tcLayout);
		typeGroup.setText(this.messages.enterLicenseDialogTypeGroup);

		this.trialTypeButton = new Button(typeGroup, SWT.RADIO);
		this.trialTypeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		this.trialTypeButton.setText(this.messages.enterLicenseDialogTypeTrial);
		// No code here enables this radio, so trial mode can only come from the constructor
		// preset.
		this.trialTypeButton.setEnabled(false);

		this.userBasedTypeButton = new Button(typeGroup, SWT.RADIO);
		this.userBasedTypeButton
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		this.userBasedTypeButton.setText(this.messages.enterLicenseDialogTypeUserBased);
		this.userBasedTypeButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				EnterLicenseDialog.this.licenseType = LicenseTypes.USER_BASED_PURCHASE;
				EnterLicenseDialog.this.setVisibility(EnterLicenseDialog.this.licenseType);

				// For a user-based license, OK requires a valid email address and a non-blank
				// password.
				EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID)
						.setEnabled(EMAIL_VALIDATION_REGEX.matcher(EnterLicenseDialog.this.licenseKeyUserText.getText().strip()).matches()
								&& !EnterLicenseDialog.this.licensePasswordText.getText().strip().isBlank());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Double-click or Enter on the radio behaves like a normal selection.
				this.widgetSelected(e);
			}
		});

		this.nodeLockedTypeButton = new Button(typeGroup, SWT.RADIO);
		this.nodeLockedTypeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		this.nodeLockedTypeButton.setText(this.messages.enterLicenseDialogTypeNodeLocked);
		this.nodeLockedTypeButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				EnterLicenseDialog.this.licenseType = LicenseTypes.NODE_LOCKED_PURCHASE;
				EnterLicenseDialog.this.setVisibility(EnterLicenseDialog.this.licenseType);

				// A node-locked key only has to be non-blank.
				EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID)
						.setEnabled(!EnterLicenseDialog.this.licenseKeyUserText.getText().strip().isBlank());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				this.widgetSelected(e);
			}
		});

		final Group dataGroup = new Group(composite, SWT.NONE);
		dataGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout dcLayout = new GridLayout(1, false);
		dcLayout.marginLeft = 5;
		dcLayout.marginRight = 5;
		dcLayout.marginTop = 5;
		dcLayout.marginBottom = 5;
		dataGroup.setLayout(dcLayout);
		dataGroup.setText(this.messages.enterLicenseDialogDataGroup);

		this.licenseKeyUserLabel = new Label(dataGroup, SWT.NONE);
		this.licenseKeyUserLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.licenseKeyUserText = new Text(dataGroup, SWT.BORDER);
		this.licenseKeyUserText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Revalidates OK on every edit according to the current type, and may change the type
		// itself, so the label and password field follow what is typed.
		this.licenseKeyUserText.addModifyListener(e -> {
			if (EnterLicenseDialog.this.licenseType != null)
			{
				switch (EnterLicenseDialog.this.licenseType)
				{
					case NODE_LOCKED_PURCHASE:
					case NODE_LOCKED_SUBSCRIPTION:
						// A node-locked key enables OK on any edit. If an '@' appears, e.g. after
						// typing "ab@", the type switches to user-based, and later edits use the
						// email and password check.
						EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);

						if (EnterLicenseDialog.this.licenseKeyUserText.getText().strip().contains("@"))
						{
							EnterLicenseDialog.this.licenseType = LicenseTypes.USER_BASED_PURCHASE;
							EnterLicenseDialog.this.setVisibility(EnterLicenseDialog.this.licenseType);
						}
						break;

					case USER_BASED_PURCHASE:
					case USER_BASED_SUBSCRIPTION:
						EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID)
								.setEnabled(EMAIL_VALIDATION_REGEX.matcher(((Text) e.getSource()).getText().strip()).matches()
										&& !EnterLicenseDialog.this.licensePasswordText.getText().strip().isBlank());
						break;

					case TRIAL:
					case TRIAL_OFFLINE:
						// A trial needs only a valid email address; no password field is shown.
						EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID)
								.setEnabled(EMAIL_VALIDATION_REGEX.matcher(((Text) e.getSource()).getText().strip()).matches());
						break;
						
					// Any other type leaves the OK state untouched.
					default:
						break;
				}
			}
			else
			{
				// No type chosen yet: derive it from the entered text
				if (EnterLicenseDialog.this.licenseKeyUserText.getText().strip().contains("@"))
				{
					// An '@' means an email address, so the dialog becomes user-based and reveals
					// the password field.
					EnterLicenseDialog.this.licenseType = LicenseTypes.USER_BASED_PURCHASE;
					EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID)
							.setEnabled(EMAIL_VALIDATION_REGEX.matcher(((Text) e.getSource()).getText().strip()).matches()
									&& !EnterLicenseDialog.this.licensePasswordText.getText().strip().isBlank());
					EnterLicenseDialog.this.setVisibility(EnterLicenseDialog.this.licenseType);
				}
				else if (EnterLicenseDialog.this.licenseKeyUserText.getText().strip().length() > 9)
				{
					// More than 9 characters after stripping, e.g. 10, is taken as a node-locked
					// key. With 9 or fewer and no '@', the type stays null and OK keeps its state,
					// which is disabled initially.
					EnterLicenseDialog.this.licenseType = LicenseTypes.NODE_LOCKED_PURCHASE;
					EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);
					EnterLicenseDialog.this.setVisibility(EnterLicenseDialog.this.licenseType);
				}
			}
		});

		this.licensePasswordLabel = new Label(dataGroup, SWT.NONE);
		this.licensePasswordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.licensePasswordLabel.setText(this.messages.enterLicenseDialogPassword);

		this.licensePasswordText = new Text(dataGroup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		this.licensePasswordText
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// This check looks only at the password; the email address is checked again when the user
		// text or the radio selection changes.
		this.licensePasswordText.addModifyListener(
				e -> EnterLicenseDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(!EnterLicenseDialog.this.licensePasswordText.getText().strip().isBlank()));

		// Only labels and radios are touched here. The OK button does not exist yet, because the
		// button bar is created after the dialog area.
		this.setVisibility(this.licenseType);

		this.licenseKeyUserText.forceFocus();

		return container;
	}

	/**
	 * Keeps the radio selection, the header message, the label of the first field and the
	 * visibility of the password field consistent with the given type.
	 */
	private void setVisibility(LicenseTypes licenseType)
	{
		if (licenseType != null)
		{
			switch (licenseType)
			{
				case NODE_LOCKED_PURCHASE:
				case NODE_LOCKED_SUBSCRIPTION:
					this.trialTypeButton.setSelection(false);
					this.userBasedTypeButton.setSelection(false);
					this.nodeLockedTypeButton.setSelection(true);

					this.setMessage(this.messages.enterLicenseDialogMessageNodeLocked);
					this.licenseKeyUserLabel.setText(this.messages.enterLicenseDialogKey);

					// A node-locked license has no password, so both password widgets are hidden.
					this.licensePasswordLabel.setVisible(false);
					this.licensePasswordText.setVisible(false);
					break;

				case USER_BASED_PURCHASE:
				case USER_BASED_SUBSCRIPTION:
					this.trialTypeButton.setSelection(false);
					this.userBasedTypeButton.setSelection(true);
					this.nodeLockedTypeButton.setSelection(false);

					this.setMessage(this.messages.enterLicenseDialogMessageUserBased);
					this.licenseKeyUserLabel.setText(this.messages.enterLicenseDialogUser);

					this.licensePasswordLabel.setVisible(true);
					this.licensePasswordText.setVisible(true);
					this.licensePasswordText.setEnabled(true);
					break;

				case TRIAL:
				case TRIAL_OFFLINE:
					this.trialTypeButton.setSelection(true);
					this.userBasedTypeButton.setSelection(false);
					// A trial locks the other two types so they cannot be chosen.
					this.userBasedTypeButton.setEnabled(false);
					this.nodeLockedTypeButton.setSelection(false);
					this.nodeLockedTypeButton.setEnabled(false);

					this.setMessage(this.messages.enterLicenseDialogMessageTrial);
					this.licenseKeyUserLabel.setText(this.messages.enterLicenseDialogUser);

					this.licensePasswordLabel.setVisible(false);
					this.licensePasswordText.setVisible(false);
					break;
					
				default:
					break;
			}
		}
		else
		{
			// With no type, the user picks by radio or by typing. The password stays disabled
			// until the type becomes user-based, which enables it again.
			this.trialTypeButton.setEnabled(false);
			this.userBasedTypeButton.setEnabled(true);
			this.nodeLockedTypeButton.setEnabled(true);

			this.setMessage(this.messages.enterLicenseDialogMessageKeyOrUser);
			this.licenseKeyUserLabel.setText(this.messages.enterLicenseDialogKeyOrUser);
			this.licensePasswordText.setEnabled(false);
		}
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent)
	{
		// Created before super adds OK and Cancel, so the file button comes first in the button
		// bar.
		this.createButton(parent, IDialogConstants.OPEN_ID, this.messages.enterLicenseDialogOfflineLicenseKeyFileButtonText, false);

		super.createButtonsForButtonBar(parent);

		// OK stays disabled until one of the listeners validates the input.
		this.getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Dialog.buttonPressed handles only the OK and Cancel IDs, so OPEN_ID is handled entirely
		// below.
		super.buttonPressed(buttonId);

		if (IDialogConstants.OPEN_ID == buttonId)
		{
			FileDialog fd = new FileDialog(this.getShell(), SWT.OPEN);
			// "%1" in the hint is replaced literally with the product name from the license
			// handler's configuration; String.format is not used.
			fd.setText(this.messages.enterLicenseDialogOfflineLicenseKeyFileHint.replace("%1",
					this.licenseHandler.getConfiguration().getProductName()));
			// Index 0 preselects the "*.lic" filter; "*.*" lets the user choose any file.
			String[] filterExt = { "*.lic", "*.*" };
			fd.setFilterExtensions(filterExt);
			fd.setFilterIndex(0);
			String selected = fd.open();

			// A cancelled chooser, a blank path or a path that does not exist closes the whole
			// dialog with the Cancel code, not only the chooser.
			if ((selected == null) || selected.isBlank() || (!Files.exists(Paths.get(selected))))
				this.cancelPressed();
			else
			{
				this.offlineLicenseFilePath = Paths.get(selected);

				// The OPEN_ID return code tells the caller to read getOfflineLicenseFilePath
				// instead of the key or user getters.
				this.setReturnCode(IDialogConstants.OPEN_ID);
				this.close();
			}
		}
	}

	@Override
	protected void okPressed()
	{
		// Read before super.okPressed closes the dialog and disposes the widgets; after that, the
		// getters can only use these fields.
		this.licenseKeyUser = this.licenseKeyUserText.getText().strip();
		// The password is kept only for user-based types. For any other type it is null, even if
		// the field has text.
		this.licensePassword = (this.licenseType == LicenseTypes.USER_BASED_PURCHASE
				|| this.licenseType == LicenseTypes.USER_BASED_SUBSCRIPTION) ? this.licensePasswordText.getText().strip()
						: null;

		super.okPressed();
	}

	/**
	 * Null unless the dialog was closed with OK.
	 */
	public String getEnteredLicenseKeyUser()
	{
		return this.licenseKeyUser;
	}

	public String getEnteredPassword()
	{
		return this.licensePassword;
	}

	public LicenseTypes getLicenseType()
	{
		return this.licenseType;
	}

	/**
	 * Non-null only when the dialog returned OPEN_ID with an existing file.
	 */
	public Path getOfflineLicenseFilePath()
	{
		return this.offlineLicenseFilePath;
	}

}
