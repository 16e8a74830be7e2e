/*
 * Provides localized strings for the license UI from the properties bundle at
 * OSGI-INF/l10n/bundle, in two ways. An instance injected with @Translation, as the dialog does,
 * has its public String fields filled by the Eclipse translation service. The static getString
 * methods read the same bundle directly by key. Either static method returns "!key!" instead of
 * throwing when a key or bundle is missing, so a gap shows up as visible marked text in the UI.
 */
package de.obvitix.common.bundles.license.spring;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	/**
	 * Loaded once, when the class initializes, for the JVM default locale. If the base name cannot
	 * be found at all, getBundle throws during class initialization, and the class becomes
	 * unusable.
	 */
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle("OSGI-INF/l10n/bundle");

	/**
	 * Each field name matches a bundle key, which is how the translation service knows which value
	 * to put into it; renaming a field without renaming its key leaves that field unfilled.
	 */
	public String						licenseHandlerDialogTitleError;
	public String						licenseHandlerDialogTitleWarning;

	/**
	 * Problem texts the license handler shows in error or warning dialogs, one for each kind of
	 * failure.
	 */
	public String						licenseHandlerDialogProblemClientValidationException;
	public String						licenseHandlerDialogProblemConnectionException;
	public String						licenseHandlerDialogProblemConsumptionException;
	public String						licenseHandlerDialogProblemGeneralException;
	public String						licenseHandlerDialogProblemIncorrectSystemTime;
	public String						licenseHandlerDialogProblemInfrastructureException;
	public String						licenseHandlerDialogProblemLicenseExpiredException;
	public String						licenseHandlerDialogProblemLicenseInvalid;
	public String						licenseHandlerDialogProblemLicenseServerException;
	public String						licenseHandlerDialogProblemTrialRequestOffline;
	public String						licenseHandlerDialogProblemNotMatchingHostname;

	/**
	 * Labels, buttons and status texts for the license preference page.
	 */
	public String						licensePrefPageActivateButton;
	public String						licensePrefPageActivateTrialButton;
	public String						licensePrefPageActivationActivated;
	public String						licensePrefPageActivationExpired;
	public String						licensePrefPageActivationRequired;
	public String						licensePrefPageActivationStatus;
	public String						licensePrefPageActivationTrialExpired;
	public String						licensePrefPageActivationTrialRunning;
	public String						licensePrefPageCustomerCity;
	public String						licensePrefPageCustomerCountry;
	public String						licensePrefPageCustomerInfoLabel;
	public String						licensePrefPageCustomerRegisteredTo;
	public String						licensePrefPageDaysLeft;
	public String						licensePrefPageDeactivateButton;
	public String						licensePrefPageEnterButton;
	public String						licensePrefPageLicenseExpireDate;
	public String						licensePrefPageLicenseExpirePerpetual;
	public String						licensePrefPageLicenseInfoLabel;
	public String						licensePrefPageLicenseKeyId;
	public String						licensePrefPageLicenseKey;
	public String						licensePrefPageLicenseManager;
	public String						licensePrefPageLicenseUsageButton;
	public String						licensePrefPageMaintenanceExpireDate;
	public String						licensePrefPageMaintenanceExpired;
	public String						licensePrefPageMaintenancePerpetual;
	public String						licensePrefPageQuantityLabel;
	public String						licensePrefPageTrialLicense;
	public String						licensePreferencePageTitle;

	/**
	 * Texts for EnterLicenseDialog: the header messages, the radio and group labels, and the field
	 * labels for each license type.
	 */
	public String						enterLicenseDialogMessageKeyOrUser;
	public String						enterLicenseDialogMessageNodeLocked;
	public String						enterLicenseDialogMessageTrial;
	public String						enterLicenseDialogMessageUserBased;
	public String						enterLicenseDialogTypeGroup;
	public String						enterLicenseDialogTypeNodeLocked;
	public String						enterLicenseDialogTypeTrial;
	public String						enterLicenseDialogTypeUserBased;
	public String						enterLicenseDialogDataGroup;
	public String						enterLicenseDialogTitle;
	public String						enterLicenseDialogKey;
	public String						enterLicenseDialogKeyOrUser;
	public String						enterLicenseDialogUser;
	public String						enterLicenseDialogPassword;
	public String						enterLicenseDialogOfflineLicenseKeyFileButtonText;
	public String						enterLicenseDialogOfflineLicenseKeyFileHint;

	/**
	 * Help texts for command-line arguments, plus one preference page label.
	 */
	public String						licenseHandlerCmdArgLicenseKey;
	public String						licenseHandlerCmdArgUserPassword;
	public String						licenseHandlerCmdArgKeyFile;
	public String						licensePrefPageLicenseTypeLabel;

	/**
	 * Texts for the offline activation and deactivation dialogs, which walk the user through
	 * request and response files.
	 */
	public String						offlineActivationDirectorySelectionMessage;
	public String						offlineActivationDialogGeneralTitle;
	public String						offlineActivationDialogGeneralMessage;
	public String						offlineActivationDialogIntroduction;
	public String						offlineActivationDialogRequestFileCreation;
	public String						offlineActivationDialogRequestFileCreationButton;
	public String						offlineActivationDialogUploadRequestFile;
	public String						offlineActivationDialogUploadRequestFileLink;
	public String						offlineActivationDialogUploadRequestFileButton1;
	public String						offlineActivationDialogUploadRequestFileButton2;
	public String						offlineActivationDialogProcessResponse;
	public String						offlineActivationDialogProcessResponseButton;
	public String						offlineActivationDialogSuccess;

	public String						offlineDeactivationDirectorySelectionMessage;
	public String						offlineDeactivationDialogGeneralTitle;
	public String						offlineDeactivationDialogGeneralMessage;
	public String						offlineDeactivationDialogIntroduction;
	public String						offlineDeactivationDialogRequestFileCreation;
	public String						offlineDeactivationDialogRequestFileCreationButton;
	public String						offlineDeactivationDialogUploadRequestFile;
	public String						offlineDeactivationDialogUploadRequestFileLink;
	public String						offlineDeactivationDialogUploadRequestFileButton1;
	public String						offlineDeactivationDialogUploadRequestFileButton2;

	/**
	 * Formats only when arguments are given, so with no params a message containing '%' is
	 * returned unchanged. With params it uses String.format; for example, a message "%s days" with
	 * param 5 gives "5 days". A format error is not caught by the catch below and propagates to
	 * the caller.
	 */
	public static String getString(String key, Object... params)
	{
		try
		{
			String message = Messages.RESOURCE_BUNDLE.getString(key);
			return params.length == 0 ? message : String.format(message, params);
		}
		catch (final MissingResourceException e)
		{
			// A missing key yields the key wrapped in exclamation marks, e.g. "!foo!" for key
			// "foo".
			return '!' + key + '!';
		}
	}

	/**
	 * Loads the bundle for an explicit locale on each call. This overload never applies
	 * String.format.
	 */
	public static String getString(String key, Locale locale)
	{
		if (locale == null)
			return Messages.getString(key);

		try
		{
			// getBundle itself throws MissingResourceException when no bundle is found, so that
			// case also ends in the "!key!" result below.
			return ResourceBundle.getBundle("OSGI-INF/l10n/bundle", locale).getString(key);
		}
		catch (final MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

}
