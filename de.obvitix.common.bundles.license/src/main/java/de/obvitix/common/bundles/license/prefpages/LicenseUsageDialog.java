/*
 * Shows the activations recorded for a license in a resizable JFace dialog, fetched from a
 * license-usage web service using the license and customer ids. createDialogArea builds a
 * five-column table in which each label provider renders one Activation field and strikes out
 * deactivated rows. It then calls updateView, which fetches the data and loads it into the table.
 * If the fetch throws, two placeholder rows are shown instead, holding a localized
 * connection-problem text and a nested cause message. Ctrl+A selects every row, and Ctrl+C or
 * Ctrl+Insert copies all rows to the clipboard as both an HTML table and tab-separated text, built
 * from the cells' displayed texts.
 */
package de.obvitix.common.bundles.license.prefpages;

import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.Messages;
import de.obvitix.common.xml.activations.LicenseActivationsProvider;
import de.obvitix.common.xml.activations.jaxb.Activation;
import de.obvitix.common.xml.activations.jaxb.LicenseActivations;
import de.obvitix.common.xml.activations.jaxb.ObjectFactory;

import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LicenseUsageDialog extends Dialog {
	/**
	 * Shared by every row of the date column; it uses the localized long date style of the default
	 * locale, so only the date part of the activation time is shown.
	 */
	private static final DateTimeFormatter df = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
	private TableViewer tableViewer;
	private Table table;
	/**
	 * Supplies the license and customer ids for the service query in updateView.
	 */
	private License license;
	/**
	 * Supplies the dialog title, the column headers and the connection-problem text.
	 */
	private Messages messages;

	public LicenseUsageDialog(Shell parentShell, License license, Messages messages) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited style, so the user can enlarge the dialog and the
		// FILL_BOTH table grows with it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.license = license;
		this.messages = messages;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(messages.licenseUsageDialogTitle);
	}

	@Override
	protected Point getInitialSize() {
		// A fixed 600 by 400 pixels, used in place of the computed preferred size.
		return new Point(600, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		Composite tableComposite = new Composite(container, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(new GridLayout());

		// SWT.MULTI allows the multi-row selection that Ctrl+A sets.
		tableViewer = new TableViewer(tableComposite,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableViewerColumn noColumn = createTableColumn(messages.licenseUsageDialogNumberColumn, SWT.RIGHT);
		noColumn.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// The element is cast only to read its deactivated flag; the text itself comes
				// from the item's position.
				Activation element = (Activation) cell.getElement();
				// The number is the row's position in the table, counted from 1.
				StyledString styledString = getStyledString(Integer.toString(table.indexOf((TableItem) cell.getItem()) + 1) + ".", element.isDeactivated());
				cell.setText(styledString.getString());
				cell.setStyleRanges(styledString.getStyleRanges());
				super.update(cell);
			};
		});

		TableViewerColumn idColumn = createTableColumn(messages.licenseUsageDialogActivationIdColumn, SWT.CENTER);
		idColumn.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Activation element = (Activation) cell.getElement();
				StyledString styledString = getStyledString(Long.toString(element.getID()), element.isDeactivated());
				cell.setText(styledString.getString());
				cell.setStyleRanges(styledString.getStyleRanges());
				super.update(cell);
			};
		});

		TableViewerColumn hostNameColumn = createTableColumn(messages.licenseUsageDialogHostnameColumn, SWT.LEFT);
		hostNameColumn.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Activation element = (Activation) cell.getElement();
				StyledString styledString = getStyledString(element.getHostName(), element.isDeactivated());
				cell.setText(styledString.getString());
				cell.setStyleRanges(styledString.getStyleRanges());
				super.update(cell);
			};
		});

		TableViewerColumn activationDateColumn = createTableColumn(messages.licenseUsageDialogDateTimeColumn, SWT.LEFT);
		activationDateColumn.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Activation element = (Activation) cell.getElement();
				// The XML calendar goes through GregorianCalendar to a ZonedDateTime, because df
				// formats java.time values.
				StyledString styledString = getStyledString(
						df.format(element.getActivationDateTime().toGregorianCalendar().toZonedDateTime()),
						element.isDeactivated());
				cell.setText(styledString.getString());
				cell.setStyleRanges(styledString.getStyleRanges());
				super.update(cell);
			};
		});

		TableViewerColumn osColumn = createTableColumn(messages.licenseUsageDialogOperatingSystemColumn, SWT.LEFT);
		osColumn.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Activation element = (Activation) cell.getElement();
				StyledString styledString = getStyledString(element.getOperatingSystem(), element.isDeactivated());
				cell.setText(styledString.getString());
				cell.setStyleRanges(styledString.getStyleRanges());
				super.update(cell);
			};
		});

		// The input is expected to be a List, and each element is handed as an Activation to the
		// label providers.
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return ((List<?>) inputElement).stream().toArray();
			}
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			@Override
			public void dispose() {
			}
		});
		table.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// The bitwise test on stateMask accepts Ctrl whether or not other modifiers are
				// also held.
				if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == 97 /* 97 = 'a' */) {
					table.setSelection(table.getItems());
				} else if ((e.stateMask & SWT.CTRL) != 0 && (e.keyCode == 99 /* 99 = 'c' */ || e.keyCode == SWT.INSERT)) {
					// The copied content covers every table item, not just the selected ones.
					Clipboard clipboard = new Clipboard(Display.getDefault());
					String[] data = new String[] { convertToHtmlTable(), convertToTabbedTable() };
					// This array pairs by index with data, so the HTML string goes out as
					// HTMLTransfer and the tab-separated string as TextTransfer.
					Transfer[] types = new Transfer[] { HTMLTransfer.getInstance(), TextTransfer.getInstance() };
					clipboard.setContents(data, types);
				}
			}
		});
		
		// This must run after the columns and the content provider exist, because setInput
		// triggers the label providers and pack measures the rendered texts.
		updateView();
		return container;
	}
	
	/**
	 * Field initializers run before the constructor body, so this styler is ready before
	 * createDialogArea can call getStyledString.
	 */
	private Styler strikeoutStyler = new Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.strikeout = true;
		}
	};
	
	/**
	 * A null text becomes an empty cell. Strikeout applies only when deactivated is TRUE, and null
	 * or false gives plain text.
	 */
	private StyledString getStyledString(String text, Boolean deactivated) {
		return new StyledString(text != null ? text : "", deactivated != null && deactivated == Boolean.TRUE ? strikeoutStyler : null);
	}

	private TableViewerColumn createTableColumn(String title, int columnStyling) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, columnStyling);
		TableColumn col = column.getColumn();
		col.setText(title);
		// The starting width of 100 is replaced by pack in updateView once data is loaded.
		col.setWidth(100);
		col.setResizable(true);
		return column;
	}

	private void updateView() {
		// Without a positive customer id nothing is fetched and no input is set, so the table
		// stays empty.
		if (license.getCustomerId() > 0) {
			LicenseActivations activations;
			try {
				// The query carries both ids as decimal text; for example, license 42 and customer
				// 7 give LID=42&CID=7.
				URL url = new URL("https://license.vendor.example/Key/GetLicenseUsage?LID=" + Long.toString(license.getLicenseId()) + "&CID="
						+ Integer.toString(license.getCustomerId()));
				activations = LicenseActivationsProvider.readFromUrl(url);
			} catch (Exception e) {
				// Show the connection problem as rows in the table
				ObjectFactory factory = new ObjectFactory();
				// An empty activations object from the JAXB factory receives the placeholder rows.
				activations = factory.createLicenseActivations();
				try {
					Activation dummy = factory.createActivation();
					// Both placeholder rows carry the license id and the current time, so the ID
					// and date columns render values like real rows.
					dummy.setID(license.getLicenseId());
					dummy.setHostName(messages.licenseUsageDialogProblemWhileConnection);
					dummy.setActivationDateTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
					activations.getActivation().add(dummy);

					dummy = factory.createActivation();
					dummy.setID(license.getLicenseId());
					// The second row shows the message of the exception's cause's cause in the
					// host-name column.
					dummy.setHostName(e.getCause().getCause().getMessage());
					dummy.setActivationDateTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
					activations.getActivation().add(dummy);
				} catch (DatatypeConfigurationException e1) {
				}
			}
			// The activation list is handed to the viewer, which shows one row per element in list
			// order.
			tableViewer.setInput(activations.getActivation());
			// Each column is resized to fit its header and widest cell.
			for (TableColumn tc : table.getColumns()) {
				tc.pack();
			}
		}
	}

	/**
	 * Writes a header line and then one line per item, with cells separated by tabs and each line
	 * ending in a newline; for two items this gives three lines.
	 */
	private String convertToTabbedTable() {
		StringBuilder sb = new StringBuilder();
		for (TableColumn tc : table.getColumns()) {
			// Compared by reference with column 0, so a tab goes before every header except the
			// first.
			if (tc != table.getColumn(0))
				sb.append('\t');
			sb.append(tc.getText());
		}
		sb.append('\n');
		for (TableItem ti : table.getItems()) {
			for (int i = 0; i < table.getColumnCount(); i++) {
				if (i > 0)
					sb.append('\t');
				sb.append(ti.getText(i));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * Writes one header row of th cells, then one tr per item with a td for each column, using the
	 * same displayed texts as the tab-separated form.
	 */
	private String convertToHtmlTable() {
		StringBuilder sb = new StringBuilder("<table>");
		sb.append("<tr>");
		for (TableColumn tc : table.getColumns()) {
			sb.append("<th>").append(tc.getText()).append("</th>");
		}
		sb.append("</tr>");
		for (TableItem ti : table.getItems()) {
			sb.append("<tr>");
			for (int i = 0; i < table.getColumnCount(); i++) {
				sb.append("<td>").append(ti.getText(i)).append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}
}
