package de.obvitix.common.db.customers.model;

/**
 * The kind of data a feature works on; the features page shows one matrix row per format.
 */
public enum FeatureFormats {

	/**
	 * The names are display text only; Features.matching compares constant names, never these.
	 */
	FILE_SYSTEM("File system"), AFP_MODCA("AFP MO:DCA"), AFP_MIXED("AFP mixed mode");

	private String name;

	private FeatureFormats(String nameIn) {
		name = nameIn;
	}

	public String getName() {
		return name;
	}
}
