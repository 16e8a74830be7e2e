/*
 * Builds SDK licence objects by hand and wraps them with LSLicense.make, then checks the rules
 * LSLicense applies on top: the feature set, the manager field, validity and expiry by licence
 * type, maintenance days, customer details and toString. Each licence uses one desktop edition
 * unless a test passes its own. The last test puts such a licence into Host's application context,
 * opens the licence features preference page through the example handler, reads its labels and
 * table from inside the dialog's own event loop, then closes the dialog and removes the licence
 * again.
 */
package de.obvitix.common.tests;

import static de.obvitix.common.tests.Host.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.Test;

import com.licensespring.model.CustomField;
import com.licensespring.model.InstallationFile;
import com.licensespring.model.LicenseUser;

import de.obvitix.common.bundles.license.ActivationStatus;
import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.Modules;
import de.obvitix.common.bundles.license.ValidationStatus;
import de.obvitix.common.bundles.license.prefpages.LicenseFeaturesPreferencePage;
import de.obvitix.common.bundles.license.spring.LSLicense;
import de.obvitix.common.db.customers.model.Edition;
import de.obvitix.common.db.customers.model.Features;
import de.obvitix.common.db.customers.model.Products;
import de.obvitix.common.example.ExamplePrefPageHandler;

/** LSLicense's own rules, over SDK stand-in licences that the test builds (no program path can). */
class LSLicenseTest {

	/**
	 * The edition grants the DESKTOP module and AFP_MODCA_EDIT; the expected feature sets below
	 * start from these.
	 */
	private static final Products DESKTOP_EDITION = new Products(new Edition(EnumSet.of(Modules.DESKTOP), EnumSet.of(Features.AFP_MODCA_EDIT)));

	/**
	 * active is a Boolean, so null is possible and distinct from false; customFields is replaced
	 * by an immutable list of the fields given.
	 */
	private static com.licensespring.License sdk(boolean trial, Boolean active, ZonedDateTime validity, ZonedDateTime maintenance,
			CustomField... fields) {
		com.licensespring.License sdk = new com.licensespring.License();
		sdk.active = active;
		sdk.data.trial = trial;
		sdk.data.validityPeriod = validity;
		sdk.data.maintenancePeriod = maintenance;
		sdk.data.customFields = List.of(fields);
		return sdk;
	}

	private static License license(com.licensespring.License sdk, LicenseTypes type) {
		return LSLicense.make(sdk, type, DESKTOP_EDITION, null);
	}

	@Test
	void featuresAreTheEditionDefaultsPlusTheLicenceField() {
		// AFP_MODCA_EDIT comes from the edition and afp_mixed_parse from the field despite its
		// lower case, while EXCITINGAFP_PRO, a module name, adds no feature; FILETREE and
		// AFP_MODCA_PARSE appear without being named.
		assertEquals(EnumSet.of(Features.FILETREE, Features.AFP_MODCA_PARSE, Features.AFP_MODCA_EDIT, Features.AFP_MIXED_PARSE),
				license(sdk(false, true, null, null, new CustomField("features", "afp_mixed_parse,EXCITINGAFP_PRO", "string")),
						LicenseTypes.NODE_LOCKED_PURCHASE).getFeatures());
		// With an empty edition, only the feature named in the field remains, and both the field
		// name and its value are matched ignoring case.
		assertEquals(EnumSet.of(Features.FILETREE), LSLicense.make(sdk(false, true, null, null, new CustomField("FEATURES", "FileTree", "string")),
				LicenseTypes.NODE_LOCKED_PURCHASE, new Products(new Edition(null, null)), null).getFeatures());
	}

	@Test
	void theManagerIsTheFirstManagerField() {
		// The first field named manager in any case wins, so "John" is ignored; with no such field
		// the result is "", not null.
		assertEquals("Jane", license(sdk(false, true, null, null, new CustomField("FEATURES", "FILETREE", "string"),
				new CustomField("manager", "Jane", "string"), new CustomField("MANAGER", "John", "string")), LicenseTypes.TRIAL).getLicenseManager());
		assertEquals("", license(sdk(false, true, null, null), LicenseTypes.TRIAL).getLicenseManager());
	}

	@Test
	void subscriptionsFollowMaintenanceOthersTheActiveFlagAndValidity() {
		ZonedDateTime now = ZonedDateTime.now();
		// a subscription: maintenance decides, the active flag does not
		License subscription = license(sdk(false, null, null, now.plusDays(40)), LicenseTypes.NODE_LOCKED_SUBSCRIPTION);
		assertTrue(subscription.isValid());
		assertFalse(subscription.isExpired());
		assertEquals(now.plusDays(40), subscription.getLicenseExpireDate());
		assertEquals(ValidationStatus.LICENSE_VALID, subscription.getValidationStatus());
		assertEquals(ActivationStatus.ACTIVATION_REQUIRED, subscription.getActivationStatus());
		// Maintenance that ends five hours from now already counts as expired and makes the
		// licence invalid.
		License ending = license(sdk(false, Boolean.TRUE, null, now.plusHours(5)), LicenseTypes.USER_BASED_SUBSCRIPTION);
		assertFalse(ending.isValid());
		assertTrue(ending.isExpired());
		assertEquals(ValidationStatus.LICENSE_EXPIRED, ending.getValidationStatus());
		// a purchase: the active flag and the validity period
		License purchase = license(sdk(false, Boolean.TRUE, now.minusDays(1), now.plusHours(5)), LicenseTypes.NODE_LOCKED_PURCHASE);
		assertTrue(purchase.isValid());
		assertTrue(purchase.isExpired());
		assertEquals(now.minusDays(1), purchase.getLicenseExpireDate());
		assertEquals(ActivationStatus.ACTIVATION_COMPLETED, purchase.getActivationStatus());
		assertFalse(license(sdk(false, null, null, null), LicenseTypes.NODE_LOCKED_PURCHASE).isValid());
		// a trial of a subscription type follows the trial's flag and validity, not maintenance
		License trial = license(sdk(true, Boolean.TRUE, now.plusDays(3), now.minusDays(1)), LicenseTypes.NODE_LOCKED_SUBSCRIPTION);
		assertTrue(trial.isValid());
		assertFalse(trial.isExpired());
		assertEquals(now.plusDays(3), trial.getLicenseExpireDate());
	}

	@Test
	void maintenanceDaysCountWholeDays() {
		ZonedDateTime now = ZonedDateTime.now();
		// Ten days and one hour ahead counts as 10, so part days are dropped; passing now keeps
		// the count independent of when the call runs.
		License license = license(sdk(false, true, null, now.plusDays(10).plusHours(1)), LicenseTypes.NODE_LOCKED_PURCHASE);
		assertEquals(10, license.getLicenseMaintenanceExpireDaysRemaining(now));
		assertFalse(license.isMaintenanceExpired());
		License perpetual = license(sdk(false, true, null, null), LicenseTypes.NODE_LOCKED_PURCHASE);
		// Without a maintenance date the count is Integer.MAX_VALUE, and maintenance never
		// expires.
		assertEquals(Integer.MAX_VALUE, perpetual.getLicenseMaintenanceExpireDaysRemaining(now));
		assertFalse(perpetual.isMaintenanceExpired());
	}

	@Test
	void registeredToIsTheCompanyElseTheName() {
		com.licensespring.License sdk = sdk(false, true, null, null);
		sdk.data.customer.companyName = "ACME";
		sdk.data.customer.firstName = "Ann";
		sdk.data.customer.lastName = "Lee";
		sdk.data.customer.city = "Berlin";
		sdk.data.customer.postcode = "10115";
		sdk.data.customer.country = "Germany";
		License license = license(sdk, LicenseTypes.NODE_LOCKED_PURCHASE);
		assertEquals("ACME", license.getUserRegisteredTo());
		// City and postcode are joined with a single space, city first.
		assertEquals("Berlin 10115", license.getUserCity());
		assertEquals("Germany", license.getUserCountry());
		// The licence reads the customer when asked, so this later change is seen; an empty
		// company falls back to first and last name.
		sdk.data.customer.companyName = "";
		assertEquals("Ann Lee", license.getUserRegisteredTo());
	}

	@Test
	void toStringPrintsTheOptionalSectionsOnlyWhenPresent() {
		Host.context();
		com.licensespring.License sdk = sdk(false, true, null, null, new CustomField("MANAGER", "Jane", "string"));
		String plain = license(sdk, LicenseTypes.NODE_LOCKED_PURCHASE).toString();
		// The tabs align the value column, and the newline is swapped for the platform separator
		// so the check passes on every OS.
		assertTrue(plain.contains("Features:\t\t\tFILETREE,AFP_MODCA_EDIT\n".replace("\n", System.lineSeparator())), plain);
		assertTrue(plain.contains("License Manager:\tJane"), plain);
		// With no installation file and no user, both sections are left out entirely.
		assertFalse(plain.contains("Installation file:") || plain.contains("User:"), plain);
		sdk.installationFile = new InstallationFile();
		sdk.data.user = new LicenseUser();
		String full = license(sdk, LicenseTypes.NODE_LOCKED_PURCHASE).toString();
		assertTrue(full.contains("Installation file:") && full.contains("User:"), full);
	}

	// ---- the features page of the licence bundle over such a licence

	@Test
	void theFeaturesPageShowsModulesOtherFeaturesAndTheMatrix() {
		// Before any License is set in the context, the handler offers no features page.
		assertTrue(ContextInjectionFactory.make(ExamplePrefPageHandler.class, Host.appContext()).getPreferencePages().values()
				.stream().noneMatch(page -> page.getValue() == LicenseFeaturesPreferencePage.class), "no licence, no features page");
		License license = license(sdk(false, true, null, null, new CustomField("FEATURES", "AFP_MIXED_PARSE", "string")),
				LicenseTypes.NODE_LOCKED_PURCHASE);
		// The page is injected from the application context; the finally block removes the licence
		// so later tests see none.
		Host.appContext().set(License.class, license);
		List<Object> seen = new ArrayList<>();
		Display display = Display.getDefault();
		// showDialog blocks in the dialog's modal loop, so this timer runs inside that loop: it
		// looks for the shell carrying a PreferenceDialog, retries every 100 ms until one exists,
		// and closes the dialog after reading it so that showDialog returns.
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells())
					if (s.getData() instanceof PreferenceDialog dialog) {
						try {
							Control page = ((PreferencePage) dialog.getSelectedPage()).getControl();
							List<Label> labels = find(page, Label.class);
							seen.add(labels.stream().map(Label::getText).filter(t -> !t.isEmpty()).toList());
							// Each distinct width of the labels' images; a single 16 means all
							// images share that width.
							seen.add(labels.stream().filter(l -> l.getImage() != null).map(l -> l.getImage().getBounds().width).distinct().toList());
							Table table = find(page, Table.class).get(0);
							seen.add(List.of(table.getColumns()).stream().map(TableColumn::getText).toList());
							// The first column of each row, after the column headers read just
							// above.
							seen.add(List.of(table.getItems()).stream().map(item -> item.getText(0)).toList());
						} finally {
							dialog.close();
						}
						return;
					}
				display.timerExec(100, this);
			}
		});
		Shell shell = new Shell(display);
		try {
			ContextInjectionFactory.make(ExamplePrefPageHandler.class, Host.appContext()).showDialog(shell, LicenseFeaturesPreferencePage.class);
		} finally {
			shell.dispose();
			Host.appContext().remove(License.class);
		}
		// The modules shown are DESKTOP and two further ones, followed by "No other features"; the
		// matrix has an empty header column and rows for three file types.
		assertEquals(List.of(
				List.of(Modules.DESKTOP.getName(), Modules.EXCITINGAFP_STUDIO.getName(), Modules.EXCITINGAFP_PRO_PLUS.getName(), "No other features"),
				List.of(16),
				List.of("", "Browse", "Parse", "Edit"),
				List.of("AFP MO:DCA", "AFP mixed mode", "File system")), seen);
	}
}
