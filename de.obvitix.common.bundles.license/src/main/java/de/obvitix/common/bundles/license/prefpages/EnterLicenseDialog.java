/*
 * Shows a resizable dialog with a multi-line text area where the user pastes a license or loads
 * one from a file. The Load button fills the text area from a chosen file and leaves the dialog
 * open. OK passes the text area contents to the LicenseHandler through setNewLicenseString before
 * the dialog closes, and Cancel passes nothing on.
 */
package de.obvitix.common.bundles.license.prefpages;

import de.obvitix.common.bundles.license.LicenseHandler;
import de.obvitix.common.bundles.license.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EnterLicenseDialog extends TitleAreaDialog {

	private Text licenseText;
	private LicenseHandler licenseHandler;
	private Messages messages;

	public EnterLicenseDialog(Shell parentShell, LicenseHandler licenseHandler, Messages messages) {
		super(parentShell);
		// RESIZE is added to the default shell style so the text area, whose GridData fills both
		// directions, can grow with the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.licenseHandler = licenseHandler;
		this.messages = messages;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(messages.enterLicenseDialogTitle);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(480, 580);
	}

	@Override
	public void create() {
		super.create();
		setTitle("");
		setMessage(messages.enterLicenseDialogMessage);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		licenseText = new Text(container, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		licenseText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		licenseText.setFont(JFaceResources.getTextFont());

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 11 is the id of the load button
		createButton(parent, 11, messages.enterLicenseDialogLoadButton, false);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The Load button opens a file chooser that starts in the user's home folder, or in its
		// Desktop subfolder when the OS name contains Windows. It filters to .txt and .l4j files
		// and offers an all-files fallback.
		if (buttonId == 11) {
			final FileDialog fd = new FileDialog(getShell());
			String defaultDirectory = System.getProperty("user.home")
					+ (System.getProperty("os.name").contains("Windows") ? "\\Desktop" : "");
			fd.setFilterPath(defaultDirectory);
			fd.setFilterExtensions(new String[] { "*.txt;*.l4j", "*.*" });

			Path selectedFile = null;
			// open returns null when the user cancels, and the text area is then left as it was.
			String fileName = fd.open();
			if (fileName != null) {
				selectedFile = Paths.get(fileName);
				try (BufferedReader br = Files.newBufferedReader(selectedFile)) {
					// Files.newBufferedReader decodes as UTF-8. Joining the lines with a single
					// newline turns CRLF endings into LF and drops any trailing newline.
					String license = br.lines().collect(Collectors.joining("\n"));
					licenseText.setText(license);
				} catch (IOException e) {
					// The message template's %1 and %2 are replaced with the file path and the
					// exception text.
					MessageDialog.openError(getShell(), messages.enterLicenseDialogErrorMessageTitle, messages.enterLicenseDialogProblemWhileReadingFile.replace("%1", fileName).replace("%2", e.getLocalizedMessage()));
				}
			}
			// OK becomes the default button so that Enter submits the loaded license; this also
			// happens when the chooser was cancelled.
			getShell().setDefaultButton(getButton(OK));
		}
		// The base class acts only on the OK and Cancel ids, so after Load the dialog stays open.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		// The raw text is read here, untrimmed, because super.okPressed closes the dialog and
		// disposes the Text widget.
		licenseHandler.setNewLicenseString(licenseText.getText());
		super.okPressed();
	}
}
