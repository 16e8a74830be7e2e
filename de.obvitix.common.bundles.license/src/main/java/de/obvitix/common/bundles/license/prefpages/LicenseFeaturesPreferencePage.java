/*
 * Shows what the injected licence grants as a read-only preference page with three expandable
 * sections: feature sets resolved from the licence's features, the features left over after that,
 * and a matrix marking each format-and-group pair the licence contains. createContents fetches the
 * features once, lets FeatureUtils split them, then adds the sections in that order;
 * createDetailsItem fills featureFormats, featureGroups and tableData, and the column label
 * providers later read those by row and column index. The checkbox icons are kept in the shared
 * JFace image registry under fixed keys, so every instance of the page reuses the same two images.
 */
package de.obvitix.common.bundles.license.prefpages;

import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.Messages;
import de.obvitix.common.bundles.preferencepages.MyPrefPage;
import de.obvitix.common.db.customers.model.FeatureFormats;
import de.obvitix.common.db.customers.model.FeatureGroups;
import de.obvitix.common.db.customers.model.FeatureUtils;
import de.obvitix.common.db.customers.model.Features;
import de.obvitix.common.bundles.license.Modules;
import de.obvitix.common.db.customers.model.ModulesAndFeatures;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.component.annotations.Component;

/**
 * Registered as an OSGi component; the MyPrefPage methods below give its title, order key,
 * creation condition and position in the page tree.
 */
@Component
public class LicenseFeaturesPreferencePage extends PreferencePage implements MyPrefPage
{
	@Inject
	Display display;

	/**
	 * May be null when no licence is available; createContents dereferences it unchecked, so the
	 * page must only be built when creatable returned true.
	 */
	@Optional
	@Inject
	License license;

	/**
	 * Source of every visible text here; getTitle and path read it, so it must be injected before
	 * they are called.
	 */
	@Inject
	@Translation
	Messages messages;

	private ExpandBar          expandBar;
	private TableViewer        tableViewer;
	private TableColumnLayout  tableLayout;
	/**
	 * Owned by the image registry, not by the page, so the page must not dispose them.
	 */
	private Image              checkedBoxIcon, uncheckedBoxIcon;
	private Set<Features>      features;
	/**
	 * Distinct formats in sorted order; the index of a format is its table row.
	 */
	private List<FeatureFormats> featureFormats = new ArrayList<>();
	/**
	 * Distinct groups in sorted order; index g is table column g + 1, after the label column.
	 */
	private List<FeatureGroups> featureGroups = new ArrayList<>();
	/**
	 * Cell [row][g] holds the feature with that format and group, or null; each inner array is one
	 * table row element.
	 */
	private Features[][]       tableData;

	private static final IPath CHECKED_BOX_IMAGE_PATH = new Path("src/main/resources/icons/_16/checkbox.png"); //$NON-NLS-1$
	private static final String CHECKED_BOX_IMAGE_KEY = "FEATURES_CHECKED_BOX_IMAGE_KEY"; //$NON-NLS-1$

	private static final IPath UNCHECKED_BOX_IMAGE_PATH = new Path("src/main/resources/icons/_16/checkbox_unchecked.png"); //$NON-NLS-1$
	private static final String UNCHECKED_BOX_IMAGE_KEY = "FEATURES_UNCHECKED_BOX_IMAGE_KEY"; //$NON-NLS-1$

	public LicenseFeaturesPreferencePage()
	{
		// The page only displays data, so Restore Defaults and Apply are hidden.
		noDefaultAndApplyButton();

		// Only the first instance loads the file; later ones find the image under its key.
		this.checkedBoxIcon = JFaceResources.getImageRegistry().get(CHECKED_BOX_IMAGE_KEY);
		if (this.checkedBoxIcon == null)
		{
			final Bundle	bundle	= FrameworkUtil.getBundle(getClass());
			URL imgFile = FileLocator.find(bundle, CHECKED_BOX_IMAGE_PATH, null);

			this.checkedBoxIcon = ImageDescriptor.createFromURL(imgFile).createImage();
			// From here the registry owns the image and disposes it with the display.
			JFaceResources.getImageRegistry().put(CHECKED_BOX_IMAGE_KEY, this.checkedBoxIcon);
		}

		this.uncheckedBoxIcon = JFaceResources.getImageRegistry().get(UNCHECKED_BOX_IMAGE_KEY);
		if (this.uncheckedBoxIcon == null)
		{
			final Bundle	bundle	= FrameworkUtil.getBundle(getClass());
			URL imgFile = FileLocator.find(bundle, UNCHECKED_BOX_IMAGE_PATH, null);

			this.uncheckedBoxIcon = ImageDescriptor.createFromURL(imgFile).createImage();
			JFaceResources.getImageRegistry().put(UNCHECKED_BOX_IMAGE_KEY, this.uncheckedBoxIcon);
		}
	}

	@Override
	public String getTitle()
	{
		return this.messages.licenseFeaturesPreferencePageTitle;
	}

	@Override
	public int orderKey()
	{
		return 934;
	}

	@Override
	public boolean creatable()
	{
		// The page shows the licence's features, so without a licence there is nothing to show.
		return this.license != null;
	}

	@Override
	public String[] path()
	{
		return new String[] { this.messages.licensePreferencePageTitle, this.messages.licenseFeaturesPreferencePageTitle };
	}

	@Override
	protected Control createContents(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		// V_SCROLL lets the bar scroll when the three open sections exceed the page height.
		this.expandBar = new ExpandBar(composite, SWT.V_SCROLL);
		this.expandBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.expandBar.setBackground(composite.getBackground());
		this.expandBar.setSpacing(10);
		this.expandBar.setFont(JFaceResources.getFontRegistry().get(JFaceResources.HEADER_FONT));

		// create the expand bar items
		this.features = this.license.getFeatures();
		// Splits the features into resolved feature sets and the remaining single features.
		final ModulesAndFeatures result = FeatureUtils.identifyModulesAndFeatures(this.features);

		// Call order fixes the section order in the bar; createDetailsItem uses this.features, so
		// it must follow its assignment above.
		createModulesItem(result.getModulesSolved());
		createOtherFeaturesItem(result.getFeaturesSolved());
		createDetailsItem();

		return composite;
	}

	/**
	 * Fills a two-column grid, icon then name, one row per feature set in the set's iteration
	 * order; an empty set gives one row with an unchecked box and the none text.
	 */
	private void createModulesItem(final Set<Modules> modulesSolved)
	{
		// create the content of the expand bar items
		// create the first item content
		final Composite composite = new Composite(this.expandBar, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		final GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 5;
		layout.marginTop = 5;
		layout.marginRight = 5;
		layout.marginBottom = 5;
		layout.verticalSpacing = 5;
		composite.setLayout(layout);

		if (!modulesSolved.isEmpty())
		{
			for (final Modules module : modulesSolved)
			{
				Label checkLabel = new Label(composite, SWT.NONE);
				checkLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
				checkLabel.setImage(this.checkedBoxIcon);

				Label nameLabel = new Label(composite, SWT.NONE);
				// SWT.END puts the name at the bottom of its row next to the icon.
				nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
				nameLabel.setText(module.getName());
			}
		}
		else
		{
			Label checkLabel = new Label(composite, SWT.NONE);
			checkLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			checkLabel.setImage(this.uncheckedBoxIcon);

			Label nameLabel = new Label(composite, SWT.NONE);
			nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
			nameLabel.setText(this.messages.licenseFeaturesFeatureSetsNone);
		}

		// create of the first item itself
		final ExpandItem item = new ExpandItem(this.expandBar, SWT.NONE);
		item.setText(this.messages.licenseFeaturesFeatureSetsHeadline);
		item.setExpanded(true);
		// ExpandItem does not size itself to its control, so the height is taken from the
		// composite's preferred size.
		item.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		item.setControl(composite);
		item.setExpanded(true);
	}

	/**
	 * Same layout as the feature-set section, one row per leftover feature.
	 */
	private void createOtherFeaturesItem(final Set<Features> featuresSolved)
	{
		// create the content of the expand bar items
		// create the item content
		final Composite composite = new Composite(this.expandBar, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		final GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 5;
		layout.marginTop = 5;
		layout.marginRight = 5;
		layout.marginBottom = 5;
		layout.verticalSpacing = 5;
		composite.setLayout(layout);

		if (!featuresSolved.isEmpty())
		{
			for (final Features feature : featuresSolved)
			{
				Label checkLabel = new Label(composite, SWT.NONE);
				checkLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
				checkLabel.setImage(this.checkedBoxIcon);

				Label nameLabel = new Label(composite, SWT.NONE);
				nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
				// Format name, then an arrow and the group name when a group exists: format A with
				// group B reads A → B, no group gives A, no format gives → B with a leading space,
				// neither gives an empty label.
				nameLabel.setText(
						(feature.getFeatureFormat() != null ? feature.getFeatureFormat().getName() : "") + //$NON-NLS-1$
								(feature.getFeatureGroup() != null ? " \u2192 " + feature.getFeatureGroup().getName() : "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
		{
			Label checkLabel = new Label(composite, SWT.NONE);
			checkLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			checkLabel.setImage(this.uncheckedBoxIcon);

			Label nameLabel = new Label(composite, SWT.NONE);
			nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
			nameLabel.setText(this.messages.licenseFeaturesOtherFeaturesNone);
		}

		// create the item itself
		final ExpandItem item = new ExpandItem(this.expandBar, SWT.NONE);
		item.setText(this.messages.licenseFeaturesOtherFeaturesHeadline);
		item.setExpanded(true);
		item.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		item.setControl(composite);
		item.setExpanded(true);
	}

	/**
	 * Builds the format-by-group matrix: collects distinct formats and groups by equals, sorts
	 * formats by name and groups by enum order, then places each feature that has both at [format
	 * index][group index]. A feature with only one of the two still adds its row or column but
	 * fills no cell, and of two features with the same pair the later one wins. Example: features
	 * (F1,G2), (F2,G1), (F1,G1), sorting F1, F2 and G1, G2, fill [0][1], [1][0] and [0][0] and
	 * leave [1][1] empty.
	 */
	private void createDetailsItem()
	{
		// get all feature formats and feature groups
		for (Features feature : this.features)
		{
			if ((feature.getFeatureFormat() != null) && !this.featureFormats.contains(feature.getFeatureFormat()))
			{
				this.featureFormats.add(feature.getFeatureFormat());
			}
			if ((feature.getFeatureGroup() != null) && !this.featureGroups.contains(feature.getFeatureGroup()))
			{
				this.featureGroups.add(feature.getFeatureGroup());
			}
		}
		// sort the feature formats by name
		Collections.sort(this.featureFormats, Comparator.comparing(FeatureFormats::getName));
		// sort the feature groups by ordinal of FeatureGroups
		Collections.sort(this.featureGroups, Comparator.comparing(FeatureGroups::ordinal));

		// Sized and filled only after sorting, so indexOf yields the sorted position.
		this.tableData = new Features[this.featureFormats.size()][this.featureGroups.size()];
		for (Features feature : this.features)
		{
			if ((feature.getFeatureFormat() != null) && (feature.getFeatureGroup() != null))
			{
				this.tableData[this.featureFormats.indexOf(feature.getFeatureFormat())][this.featureGroups.indexOf(feature.getFeatureGroup())] = feature;
			}
		}

		final Composite tableComposite = new Composite(this.expandBar, SWT.NONE);
		this.tableLayout = new TableColumnLayout();

		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComposite.setLayout(this.tableLayout);

		this.tableViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION | SWT.MULTI);

		this.tableViewer.getTable().setHeaderVisible(true);
		this.tableViewer.getTable().setLinesVisible(true);

		// Bold is the table default; the label column resets its cells to the normal font.
		this.tableViewer.getTable().setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Treats the two-dimensional array as an array of rows, so each element handed to the
		// label providers is one Features[] row.
		this.tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		// Label column first, then one column per group in sorted order.
		createFirstTableColumn(this.featureGroups.size());
		for (int g = 0; g < this.featureGroups.size(); g++)
		{
			createTableColumn(g, this.featureGroups.size());
		}

		this.tableViewer.setInput(this.tableData);

		// create the item itself
		final ExpandItem item = new ExpandItem(this.expandBar, SWT.NONE);
		item.setText(this.messages.licenseFeaturesDetailsHeadline);
		item.setExpanded(true);
		item.setHeight(tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		item.setControl(tableComposite);
		item.setExpanded(true);
	}

	/**
	 * Weights share a total of about 1000: each group column gets 1000 / (cols + 2) and this label
	 * column twice that. With 3 groups each gets 200 and the label column 400, summing to 1000;
	 * with 4 groups integer division gives 166 each and 332, summing to 996. Columns are not
	 * resizable, and the label column has no header text.
	 */
	private void createFirstTableColumn(final int cols)
	{
		final int colWidth = 1000 / (cols + 2);

		final TableViewerColumn column = new TableViewerColumn(this.tableViewer, SWT.LEFT);
		final ColumnWeightData columnLayoutData = new ColumnWeightData(colWidth * 2, false);
		this.tableLayout.setColumnData(column.getColumn(), columnLayoutData);

		column.setLabelProvider(new CellLabelProvider()
		{
		    public void update(ViewerCell cell)
		    {
		        // Finds the row by searching the table items for this cell's item, which matches
		        // featureFormats only while rows keep input order, with no sorter or filter on the
		        // viewer.
		        int rowNo = Arrays.asList(LicenseFeaturesPreferencePage.this.tableViewer.getTable().getItems()).indexOf(cell.getItem());

		        cell.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
		        cell.setText(LicenseFeaturesPreferencePage.this.featureFormats.get(rowNo).getName());
		    }
		});
	}

	private void createTableColumn(final int col, final int cols)
	{
		final int colWidth = 1000 / (cols + 2);

		final TableViewerColumn column = new TableViewerColumn(this.tableViewer, SWT.CENTER);
		column.getColumn().setText(this.featureGroups.get(col).getName());
		final ColumnWeightData columnLayoutData = new ColumnWeightData(colWidth, false);
		this.tableLayout.setColumnData(column.getColumn(), columnLayoutData);

		column.setLabelProvider(new OwnerDrawLabelProvider()
		{
			// Index into the row array; the table column index is one higher because of the label
			// column.
			final int	colNo;

			{
				this.colNo = col;
			}

			// No size is set, so items keep the table's default row height and column width.
			@Override
			protected void measure(final Event event, final Object element)
			{
			}

			// Draws the checked icon only where a feature exists; empty cells stay blank, with no
			// unchecked icon.
			@Override
			protected void paint(final Event event, final Object element)
			{
				if (((Features[]) element)[this.colNo] != null)
				{
					Rectangle bounds = ((TableItem) event.item).getBounds(event.index);
					Rectangle imgBounds = LicenseFeaturesPreferencePage.this.checkedBoxIcon.getBounds();
					// Offset is half the cell size minus half the icon size: a cell at x 100, y
					// 20, 80 by 18, with a 16 by 16 icon gives width 40 - 8 = 32 and height 9 - 8
					// = 1, so the icon is drawn at (132, 21); a cell smaller than the icon gets an
					// offset of 0 or less and the icon starts at the cell's corner.
					bounds.width = bounds.width / 2;
					bounds.width -= imgBounds.width / 2;
					bounds.height = bounds.height / 2;
					bounds.height -= imgBounds.height / 2;
					// center the image in the cell
					final int x = bounds.width > 0 ? bounds.x + bounds.width : bounds.x;
					final int y = bounds.height > 0 ? bounds.y + bounds.height : bounds.y;

					event.gc.drawImage(LicenseFeaturesPreferencePage.this.checkedBoxIcon, x, y);
				}
			}
		});
	}
}
