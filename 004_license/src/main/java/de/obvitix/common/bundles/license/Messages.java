package de.obvitix.common.bundles.license;

public class Messages
{
	public String licensePreferencePageTitle;

	public String licenseFeaturesPreferencePageTitle;

	public String licenseFeaturesFeatureSetsHeadline;
	public String licenseFeaturesFeatureSetsNone;

	public String licenseFeaturesOtherFeaturesHeadline;
	public String licenseFeaturesOtherFeaturesNone;

	public String licenseFeaturesDetailsHeadline;
}
