/*
 * Wraps a native LicenseSpring license as the application's License, answering type, identity,
 * validity, expiry, maintenance and customer queries by reading the wrapped object's data.
 * Instances come only from the static make factory, which can also run Eclipse context injection
 * on the new object. For non-trial subscription types, validity, expiry and expiry date follow the
 * maintenance period; every other license uses the native active flag, expiry flag and validity
 * period. Feature sets are merged from the product edition's defaults and the license's FEATURES
 * custom field, with module names expanded to their features, and the result is cached on first
 * use. toString produces a tab-indented multi-section diagnostic dump of the native license.
 */
package de.obvitix.common.bundles.license.spring;

import com.licensespring.model.CustomField;
import com.licensespring.model.LicenseFeature;

import de.obvitix.common.bundles.PathUtils;
import de.obvitix.common.bundles.license.ActivationStatus;
import de.obvitix.common.bundles.license.License;
import de.obvitix.common.bundles.license.LicenseTypes;
import de.obvitix.common.bundles.license.ValidationStatus;
import de.obvitix.common.db.customers.model.Features;
import de.obvitix.common.bundles.license.Modules;
import de.obvitix.common.db.customers.model.Products;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * {@link License} backed by a LicenseSpring license.
 */
public class LSLicense implements License {

	/** Name of the custom field holding the comma separated feature and module names */
	public static final String FEATURES_CUSTOM_FIELD = "FEATURES";
	/** Name of the custom field holding the license manager */
	public static final String MANAGER_CUSTOM_FIELD = "MANAGER";
	public static final String HOSTNAMES_CUSTOM_FIELD = "HOSTNAMES";
	public static final String CORPORATE_CUSTOM_FIELD = "CORPORATE";
	

	/** the native LicenseSpring license */
	private com.licensespring.License lsLicense;
	/** the type of the license */
	private LicenseTypes licenseType;
	/** the product this license was requested for */
	private Products product;
	
	/** cached result of {@link #getFeatures()} */
	private Set<Features> features;

	
	/**
	 * Private so that every instance goes through make, which is where optional context injection
	 * happens; all three values are stored as given, without checks.
	 */
	private LSLicense(final com.licensespring.License lsLicense, final LicenseTypes licenseType, final Products product) {
		this.lsLicense = lsLicense;
		this.licenseType = licenseType;
		this.product = product;
	}

	/** the wrapped LicenseSpring license */
	@Override
	public Object getNative() {
		return lsLicense;
	}
	
	@Override
	public LicenseTypes getLicenseType() {
		return licenseType;
	}

	@Override
	public long getLicenseId() {
		// The numeric id comes from the native license's data block, the same value toString
		// prints under Data as Id.
		return lsLicense.getData().getId();
	}

	@Override
	public String getLicenseKey() {
		// Uses the identity string of the native identity object, not its separate license key,
		// which toString prints as its own entry.
		return lsLicense.getIdentity().getIdentity();
	}
	
	@Override
	public String getLicenseManager() {
		// Custom field names are matched ignoring case, so "manager" also counts; if several
		// fields match, the first in list order wins, and an empty string is returned when none
		// matches.
		return lsLicense.getData().getCustomFields()
			.stream()
				.filter( cf -> cf.getName().equalsIgnoreCase(MANAGER_CUSTOM_FIELD))
				.map( CustomField::getValue)
				.findFirst()
				.orElse("");
	}
	
	/** not used with LicenseSpring */
	public int getCustomerId() {
		return 0;
	}

	public String getProductId() {
		// Taken from the native product's short code, not from the Products object passed to the
		// constructor.
		return lsLicense.getProduct().getShortCode(); 
	}


	public Set<String> getLicenseFeatures() {
		// Every FEATURES field is split on commas with limit -1, so empty pieces are kept and
		// nothing is trimmed: "A,,B," yields the set {"A", "", "B"}, and " B" stays with its
		// leading space; values from several matching fields are merged into one set.
		return lsLicense.getData().getCustomFields()
				.stream()
					.filter( cf -> cf.getName().equalsIgnoreCase(FEATURES_CUSTOM_FIELD))
					.flatMap( cf -> Arrays.stream(cf.getValue().split(",",-1)))
					.collect( Collectors.toSet());
	}

	public Products getProduct() {
		return product;
	}
	
	
	/** the edition's default modules and features plus those of the license, with modules resolved to their features */
	public Set<Features> getFeatures() {
		
		// The merged set is built once and then reused, so later changes to the edition or the
		// native custom fields are not reflected in it.
		if (features == null) {
			final Set<String> work = new HashSet<>();
	    	
			// Default modules and features of the edition may be null and are then skipped; only
			// their enum names go into the working set, so they mix with the raw strings read from
			// the license.
			if (getProduct().getEdition().getDefaultModules() != null) {
				for (final Modules m : getProduct().getEdition().getDefaultModules()) {
					work.add(m.name());
				}
			}
			if (getProduct().getEdition().getDefaultFeatures() != null) {
				for (final Features f : getProduct().getEdition().getDefaultFeatures()) {
					work.add(f.name());
				}
			}
	    	// A set is used, so a name present both as an edition default and in the license
	    	// appears only once.
	    	work.addAll(getLicenseFeatures());
	
			// Module names are expanded first into all features they carry, then names that match
			// features directly are added; for example, a working set holding one module name and
			// one feature name gives that module's features plus that feature.
			features = EnumSet.noneOf(Features.class);
			for (final Modules m : Modules.fromStringSet(work)) {
				features.addAll(Arrays.asList(m.getFeatures()));
			}
			features.addAll(Features.fromStringSet(work));
		}
		return features;
	}
	
	/** true only if the license is set and enabled */
	@Override
	public boolean isEnabled() {
		
		// Identity comparison with Boolean.TRUE: a null result or any other Boolean object counts
		// as not enabled, and a null native license also gives false.
		if (lsLicense != null && lsLicense.getEnabled() == (Object)Boolean.TRUE) {
			return true;
		}
		return false;
	}
	
	/**
	 * The conditional operator binds weaker than &&, so the test is (not trial AND subscription
	 * type); for a non-trial node-locked or user-based subscription validity means the maintenance
	 * has not ended, while a trial subscription or any other type falls back to the native active
	 * flag compared by identity with Boolean.TRUE.
	 */
	@Override
	public boolean isValid() {
		// subscriptions stay valid while their maintenance runs
		return !isTrial() && (getLicenseType() == LicenseTypes.NODE_LOCKED_SUBSCRIPTION ||
				getLicenseType() == LicenseTypes.USER_BASED_SUBSCRIPTION) ? !isMaintenanceExpired() : lsLicense.getActive() == (Object)Boolean.TRUE; 
	}
	
	/** true if it is a trial license */
	@Override
	public boolean isTrial() {
		return lsLicense.getData().isTrial(); 
	}
	
	/** checks for the license expiration */
	@Override
	public boolean isExpired() {
		// Same branch test as isValid: non-trial subscriptions are expired when their maintenance
		// has ended, all others use the native data's expiry flag.
		return !isTrial() && (getLicenseType() == LicenseTypes.NODE_LOCKED_SUBSCRIPTION ||
				getLicenseType() == LicenseTypes.USER_BASED_SUBSCRIPTION) ? isMaintenanceExpired() : lsLicense.getData().isExpired();
	}

	/** expired before valid, as the page shows it; everything else is invalid */
	@Override
	public ValidationStatus getValidationStatus() {
		// Example: a license that is expired and also active still reports LICENSE_EXPIRED,
		// because the expiry test comes first.
		return isExpired() ? ValidationStatus.LICENSE_EXPIRED : isValid() ? ValidationStatus.LICENSE_VALID : ValidationStatus.LICENSE_INVALID;
	}

	/** completed while the license is active, by the same reference comparison as isValid() */
	@Override
	public ActivationStatus getActivationStatus() {
		return lsLicense.getActive() == (Object)Boolean.TRUE ? ActivationStatus.ACTIVATION_COMPLETED : ActivationStatus.ACTIVATION_REQUIRED;
	}

	@Override
	public ZonedDateTime getLicenseExpireDate() {
		
		// Non-trial subscriptions report the maintenance period end, which can be null when none
		// is set; all others report the native validity period.
		return !isTrial() && (getLicenseType() == LicenseTypes.NODE_LOCKED_SUBSCRIPTION ||
				getLicenseType() == LicenseTypes.USER_BASED_SUBSCRIPTION) ? getLicenseMaintenanceExpireDate() : lsLicense.getData().getValidityPeriod();
	}

	@Override
	public int getLicenseExpireDaysRemaining(final ZonedDateTime currentDate) {
		// The count comes from the native license's daysRemaining(), narrowed to int.
		return (int)lsLicense.daysRemaining();
	}

	/** checks for maintenance expiration */
	@Override
	public boolean isMaintenanceExpired() {
		// Without a maintenance period the maintenance never counts as expired; otherwise it is
		// expired once fewer than one whole day remains from now, so 12 hours left (0 days)
		// already counts as expired.
		return lsLicense.getData().getMaintenancePeriod() == null ? false : getLicenseMaintenanceExpireDaysRemaining(ZonedDateTime.now()) < 1;
	}
	
	@Override
	public ZonedDateTime getLicenseMaintenanceExpireDate() {
		return lsLicense.getData().getMaintenancePeriod();
	}

	/** the days until the maintenance ends, {@link Integer#MAX_VALUE} without a maintenance period */
	@Override
	public int getLicenseMaintenanceExpireDaysRemaining(final ZonedDateTime currentDate) {
		// Duration.toDays truncates toward zero: 36 hours left gives 1, 23 hours gives 0, and an
		// end already 30 hours in the past gives -1; the long result is narrowed to int.
		return lsLicense.getData().getMaintenancePeriod() != null ? (int)Duration.between(currentDate, lsLicense.getData().getMaintenancePeriod()).toDays() : Integer.MAX_VALUE;
	}
	
	/** returns the maximum number of activations */
	@Override
	public int getLicenseQuantity() {
		return lsLicense.getMaxActivations(); 
	}
	
	/** returns the customer's company name, or else the customer's full name */
	@Override
	public String getUserRegisteredTo() {
		
		final String companyName = lsLicense.getData().getCustomer().getCompanyName();
		
		// A null or empty company name falls back to the customer's full name.
		return companyName != null && !companyName.isEmpty() ?
				companyName : getUserFullName();
	}
	
	/** the customer's first and last name */
	@Override
	public String getUserFullName() {
		// trim removes the separating blank when one part is empty, so an empty first name with
		// "Doe" gives "Doe"; string concatenation turns a null part into the text "null".
		return (lsLicense.getData().getCustomer().getFirstName() + " " + lsLicense.getData().getCustomer().getLastName()).trim();
	}

	@Override
	public String getUserCompany() {
		return lsLicense.getData().getCustomer().getCompanyName();
	}

	/** the city and postcode of the license holder */
	@Override
	public String getUserCity() {
		
		// Built like the full name: city, a blank, then postcode, trimmed so an empty part leaves
		// no stray blank.
		return (lsLicense.getData().getCustomer().getCity() + " " +
				lsLicense.getData().getCustomer().getPostcode()).trim();
	}

	/** the country the license holder lives in  */
	@Override
	public String getUserCountry() {
		 return lsLicense.getData().getCustomer().getCountry();
	}

	/**
	 * Creates the wrapper; when a context is given, ContextInjectionFactory.inject fills the new
	 * object's injectable fields and methods from it, and with a null context the object is
	 * returned uninjected.
	 */
	public static License make(final com.licensespring.License lsLicense, final LicenseTypes licenseType, final Products product, final IEclipseContext eclipseContext) {
		
		final License newLicense =  new LSLicense( lsLicense,  licenseType,  product );
		
		if (eclipseContext != null) {
			ContextInjectionFactory.inject(newLicense, eclipseContext);
		}
		return newLicense;
	}

	@Override
	public String toString() {
		
		// Each entry is a label, tabs for column alignment and the value, ending with the platform
		// line separator; sections are separated by blank lines.
		final StringBuilder sb = new StringBuilder("LicenseSpring License:").append(System.lineSeparator());
		// The repository line is a path derived from the global config directory, not a value read
		// from the native license.
		sb
			.append("\t").append("Repository:").append("\t\t\t\t")
			.append(PathUtils.getGlobalConfigDir().resolve(".settings").resolve("LocalLicenseStore.bin").toAbsolutePath().toString()).append(System.lineSeparator())
			.append("\t").append("Days remaining:").append("\t\t").append(lsLicense.daysRemaining()).append(System.lineSeparator())
			.append("\t").append("Is expired:").append("\t\t\t\t").append(lsLicense.isExpired()).append(System.lineSeparator())
			.append("\t").append("Remote expired:").append("\t\t").append(lsLicense.getRemoteExpired()).append(System.lineSeparator())
			.append("\t").append("Max activations:").append("\t\t").append(lsLicense.getMaxActivations()).append(System.lineSeparator())
			.append("\t").append("Enabled:").append("\t\t\t\t").append(lsLicense.getEnabled()).append(System.lineSeparator())
			.append("\t").append("Active:").append("\t\t\t\t\t").append(lsLicense.getActive()).append(System.lineSeparator())
			.append("\t").append("Times activated:").append("\t\t").append(lsLicense.getTimesActivated()).append(System.lineSeparator())
			.append("\t").append("Server signature:").append("\t\t").append(lsLicense.getServerSignature()).append(System.lineSeparator())
			.append("\t").append("Last check:").append("\t\t\t\t").append(lsLicense.getLastCheck()).append(System.lineSeparator())
			.append("\t").append("Last usage:").append("\t\t\t\t").append(lsLicense.getLastUsage()).append(System.lineSeparator())
			.append("\t").append("Hardware ID:").append("\t\t\t").append(lsLicense.getHardwareId()).append(System.lineSeparator());
			
		sb.append(System.lineSeparator());
			
		sb
			.append("\t").append("Identity:").append(System.lineSeparator())
			.append("\t\t").append("Identity:").append("\t\t\t").append(lsLicense.getIdentity().getIdentity()).append(System.lineSeparator())
			.append("\t\t").append("License key:").append("\t\t").append(lsLicense.getIdentity().getLicenseKey()).append(System.lineSeparator())
			.append("\t\t").append("User name:").append("\t\t\t").append(lsLicense.getIdentity().getUsername()).append(System.lineSeparator())
		;
		
		// The installation file section appears only when the native license has one.
		if (lsLicense.getInstallationFile() != null) {
			
			sb.append(System.lineSeparator());
			
			sb
				.append("\t").append("Installation file:").append(System.lineSeparator())
				.append("\t\t").append("Hash MD5:").append("\t\t\t").append(lsLicense.getInstallationFile().getHashMd5()).append(System.lineSeparator())
				.append("\t\t").append("Installation file:").append("\t\t").append(lsLicense.getInstallationFile().getInstallationFile()).append(System.lineSeparator())
				.append("\t\t").append("Version:").append("\t\t\t").append(lsLicense.getInstallationFile().getVersion()).append(System.lineSeparator())
			;
		}
		
		sb.append(System.lineSeparator());
		
		sb
			.append("\t").append("Product:").append(System.lineSeparator())
			.append("\t\t").append("Trial days:").append("\t\t\t").append(lsLicense.getProduct().getTrialDays()).append(System.lineSeparator())
			.append("\t\t").append("Is allow trial:").append("\t\t").append(lsLicense.getProduct().isAllowTrial()).append(System.lineSeparator())
			.append("\t\t").append("Auth. method:").append("\t\t").append(lsLicense.getProduct().getAuthorizationMethod()).append(System.lineSeparator())
			.append("\t\t").append("Product name:").append("\t\t").append(lsLicense.getProduct().getProductName()).append(System.lineSeparator())
			.append("\t\t").append("Short code:").append("\t\t\t").append(lsLicense.getProduct().getShortCode()).append(System.lineSeparator())
			.append("\t\t").append("Metadata:").append("\t\t\t").append(lsLicense.getProduct().getMetadata()).append(System.lineSeparator())
		;
			
		sb.append(System.lineSeparator());
		
		sb
			.append("\t").append("Data:").append(System.lineSeparator())
			.append("\t\t").append("Id:").append("\t\t\t\t\t").append(lsLicense.getData().getId()).append(System.lineSeparator())
			.append("\t\t").append("License Type:").append("\t\t").append(lsLicense.getData().getLicenseType()).append(System.lineSeparator())
			.append("\t\t").append("Days remaining:").append("\t").append(lsLicense.getData().daysRemaining()).append(System.lineSeparator())
			.append("\t\t").append("Transfer count:").append("\t\t").append(lsLicense.getData().getTransferCount()).append(System.lineSeparator())
			.append("\t\t").append("Is trial:").append("\t\t\t\t").append(lsLicense.getData().isTrial()).append(System.lineSeparator())
			.append("\t\t").append("Is expired:").append("\t\t\t").append(lsLicense.getData().isExpired()).append(System.lineSeparator())
			.append("\t\t").append("Validity period:").append("\t\t").append(lsLicense.getData().getValidityPeriod()).append(System.lineSeparator())
			.append("\t\t").append("Maint. period:").append("\t\t").append(lsLicense.getData().getMaintenancePeriod()).append(System.lineSeparator())
			.append("\t\t").append("Is prevent VM:").append("\t\t").append(lsLicense.getData().isPreventVm()).append(System.lineSeparator())
			.append("\t\t").append("Device id:").append("\t\t\t").append(lsLicense.getData().getDeviceId()).append(System.lineSeparator())
		;
		
		sb.append(System.lineSeparator());
			
		sb
			.append("\t\t").append("Customer:").append(System.lineSeparator())
			.append("\t\t\t").append("Company:").append("\t\t").append(lsLicense.getData().getCustomer().getCompanyName()).append(System.lineSeparator())
			.append("\t\t\t").append("E-Mail:").append("\t\t\t").append(lsLicense.getData().getCustomer().getEmail()).append(System.lineSeparator())
			.append("\t\t\t").append("First name:").append("\t\t").append(lsLicense.getData().getCustomer().getFirstName()).append(System.lineSeparator())
			.append("\t\t\t").append("Last name:").append("\t\t").append(lsLicense.getData().getCustomer().getLastName()).append(System.lineSeparator())
			.append("\t\t\t").append("Phone:").append("\t\t\t").append(lsLicense.getData().getCustomer().getPhone()).append(System.lineSeparator())
			.append("\t\t\t").append("Address:").append("\t\t").append(lsLicense.getData().getCustomer().getAddress()).append(System.lineSeparator())
			.append("\t\t\t").append("City:").append("\t\t\t").append(lsLicense.getData().getCustomer().getCity()).append(System.lineSeparator())
			.append("\t\t\t").append("State:").append("\t\t\t").append(lsLicense.getData().getCustomer().getState()).append(System.lineSeparator())
			.append("\t\t\t").append("Country:").append("\t\t").append(lsLicense.getData().getCustomer().getCountry()).append(System.lineSeparator())
			.append("\t\t\t").append("Postcode:").append("\t\t").append(lsLicense.getData().getCustomer().getPostcode()).append(System.lineSeparator())
			.append("\t\t\t").append("Reference:").append("\t\t").append(lsLicense.getData().getCustomer().getReference()).append(System.lineSeparator())
			.append("\t\t\t").append("Metadata:").append("\t\t").append(lsLicense.getData().getCustomer().getMetadata()).append(System.lineSeparator())
		;
		
		sb.append(System.lineSeparator());
		
		sb
			.append("\t\t").append("Custom fields:").append(System.lineSeparator());
		// Custom fields are printed by list position with their raw name, value and value type,
		// before any case-insensitive matching or comma splitting.
		for (int i=0; i<lsLicense.getData().getCustomFields().size(); i++) {
			
			final CustomField cf = lsLicense.getData().getCustomFields().get(i);
				sb.append("\t\t\t").append("Field ").append(i).append(":").append(System.lineSeparator())
				.append("\t\t\t\t").append("Name:").append("\t\t").append(cf.getName()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Value:").append("\t\t").append(cf.getValue()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Value type:").append("\t").append(cf.getValueType()).append(System.lineSeparator());
		}
		
		sb.append(System.lineSeparator());
		
		sb
			.append("\t\t").append("Product details:").append(System.lineSeparator())
			.append("\t\t\t").append("Trial days:").append("\t\t").append(lsLicense.getData().getProductDetails().getTrialDays()).append(System.lineSeparator())
			.append("\t\t\t").append("Is allow trial:").append("\t").append(lsLicense.getData().getProductDetails().isAllowTrial()).append(System.lineSeparator())
			.append("\t\t\t").append("Auth. method:").append("\t").append(lsLicense.getData().getProductDetails().getAuthorizationMethod()).append(System.lineSeparator())
			.append("\t\t\t").append("Product name:").append("\t").append(lsLicense.getData().getProductDetails().getProductName()).append(System.lineSeparator())
			.append("\t\t\t").append("Short code:").append("\t\t").append(lsLicense.getData().getProductDetails().getShortCode()).append(System.lineSeparator())
			.append("\t\t\t").append("Metadata:").append("\t\t").append(lsLicense.getData().getProductDetails().getMetadata()).append(System.lineSeparator())
		;

		sb.append(System.lineSeparator());

		sb.append("\t\t").append("Product features:").append(System.lineSeparator());
		// Product features are listed in the same indexed form, each with code, type, id, name,
		// expiry date and metadata.
		for (int i=0; i<lsLicense.getData().getProductFeatures().size(); i++) {
			
			final LicenseFeature lf = lsLicense.getData().getProductFeatures().get(i);
				sb.append("\t\t\t").append("Feature ").append(i).append(":").append(System.lineSeparator())
				.append("\t\t\t\t").append("Code:").append("\t\t\t").append(lf.getCode()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Feature type:").append("\t").append(lf.getFeatureType()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Id:").append("\t\t\t\t").append(lf.getId()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Name:").append("\t\t\t").append(lf.getName()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Expiry date:").append("\t\t").append(lf.getExpiryDate()).append(System.lineSeparator())
				.append("\t\t\t\t").append("Metadata:").append("\t\t").append(lf.getMetadata()).append(System.lineSeparator());
		}
		
		// The user section is written only when the license data carries a user.
		if (lsLicense.getData().getUser() != null) {
			
			sb.append(System.lineSeparator());
			
			sb
				.append("\t\t").append("User:").append(System.lineSeparator())
				.append("\t\t\t").append("Max. activations:").append("\t").append(lsLicense.getData().getUser().getMaxActivations()).append(System.lineSeparator())
				.append("\t\t\t").append("Total activations:").append("\t").append(lsLicense.getData().getUser().getTotalActivations()).append(System.lineSeparator())
				.append("\t\t\t").append("Unlimited activ.:").append("\t").append(lsLicense.getData().getUser().getAllowUnlimitedActivations()).append(System.lineSeparator())
				.append("\t\t\t").append("E-Mail:").append("\t\t\t\t").append(lsLicense.getData().getUser().getEmail()).append(System.lineSeparator())
				.append("\t\t\t").append("First name:").append("\t\t\t").append(lsLicense.getData().getUser().getFirstName()).append(System.lineSeparator())
				.append("\t\t\t").append("Id:").append("\t\t\t\t\t").append(lsLicense.getData().getUser().getId()).append(System.lineSeparator())
				.append("\t\t\t").append("Initial password:").append("\t").append(lsLicense.getData().getUser().getInitialPassword()).append(System.lineSeparator())
				.append("\t\t\t").append("Is initial password:").append("\t").append(lsLicense.getData().getUser().getIsInitialPassword()).append(System.lineSeparator())
				.append("\t\t\t").append("Last name:").append("\t\t\t").append(lsLicense.getData().getUser().getLastName()).append(System.lineSeparator())
				.append("\t\t\t").append("Phone number:").append("\t\t\t").append(lsLicense.getData().getUser().getPhoneNumber()).append(System.lineSeparator())
			;	
		}
		
		sb.append(System.lineSeparator());
		
		// This section shows values after resolution; calling getFeatures here builds and caches
		// the feature set if no earlier call has done so, and the features are joined with commas
		// in the EnumSet's declaration order.
		sb
			.append("\t\t").append("Custom field data (solved):").append(System.lineSeparator())
			.append("\t\t\t").append("Features:").append("\t\t\t").append(getFeatures().stream().map( Enum::toString ).collect(Collectors.joining(","))).append(System.lineSeparator())
			.append("\t\t\t").append("License Manager:").append("\t").append(getLicenseManager()).append(System.lineSeparator())
		;
		
		return sb.toString();
	}
	
}
