/*
 * Holds the translated UI texts of the licence pages and dialogs, one public String field per
 * text; the licence features page receives an instance through @Translation injection, where the
 * Eclipse translation service fills each field from the message bundle entry of the same name. A
 * field renamed here therefore needs its bundle key renamed too, and fields must stay public,
 * non-final and of type String.
 */
package de.obvitix.common.bundles.license;

public class Messages
{
	/**
	 * Used both as the licence page title and as the parent entry in the features page's path.
	 */
	public String licensePreferencePageTitle;

	public String licenseFeaturesPreferencePageTitle;

	public String licenseFeaturesFeatureSetsHeadline;
	/**
	 * Shown beside an unchecked box when the licence resolves to no feature sets.
	 */
	public String licenseFeaturesFeatureSetsNone;

	public String licenseFeaturesOtherFeaturesHeadline;
	/**
	 * Same, for the section of features not absorbed into a feature set.
	 */
	public String licenseFeaturesOtherFeaturesNone;

	public String licenseFeaturesDetailsHeadline;

	public String enterLicenseDialogTitle;
	public String enterLicenseDialogMessage;
	public String enterLicenseDialogLoadButton;
	public String enterLicenseDialogErrorMessageTitle;
	public String enterLicenseDialogProblemWhileReadingFile;

	public String licensePrefPageServerTypeLabel;
	public String licensePrefPageServerTypeStatic;
	public String licensePrefPageLicenseInfoLabel;
	public String licensePrefPageLicenseID;
	public String licensePrefPageValidationStatus;
	public String licensePrefPageActivationStatus;
	public String licensePrefPageMaintExpireDate;
	public String licensePrefPageQuantityLabel;
	public String licensePrefPageLicenseUsageButton;
	public String licensePrefPageCustomerInfoLabel;
	public String licensePrefPageCustomerID;
	public String licensePrefPageCustomerRegisteredTo;
	public String licensePrefPageCustomerFullName;
	public String licensePrefPageCustomerCompany;
	public String licensePrefPageCustomerCity;
	public String licensePrefPageCustomerCountry;
	public String licensePrefPageEnterButton;
	public String licensePrefPageActivateButton;
	public String licensePrefPageDeactivateButton;
	public String licensePrefPageTrialLicense;
	public String licensePrefPageTrialDaysLeft;
	public String licensePrefPageMaintenanceDaysLeft;
	public String licensePrefPageMaintenanceExpired;

	public String licenseServerPreferencePageTitle;
	public String licenseServerPrefPageDescriptionDirect;
	public String licenseServerPrefPageDescriptionFloat;
	public String licenseServerPrefPageDirectButton;
	public String licenseServerPrefPageProxyButton;
	public String licenseServerPrefPageFloatButton;

	public String licenseUsageDialogTitle;
	public String licenseUsageDialogNumberColumn;
	public String licenseUsageDialogActivationIdColumn;
	public String licenseUsageDialogHostnameColumn;
	public String licenseUsageDialogDateTimeColumn;
	public String licenseUsageDialogOperatingSystemColumn;
	public String licenseUsageDialogProblemWhileConnection;
}
