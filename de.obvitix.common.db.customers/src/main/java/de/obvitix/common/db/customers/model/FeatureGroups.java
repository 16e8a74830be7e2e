package de.obvitix.common.db.customers.model;

/**
 * What a feature does with its format; the features page shows one matrix column per group, in
 * declaration order.
 */
public enum FeatureGroups {

	/**
	 * Reordering these constants reorders the columns on the features page.
	 */
	BROWSE("Browse"), PARSE("Parse"), EDIT("Edit");

	private String name;

	private FeatureGroups(String nameIn) {
		name = nameIn;
	}

	public String getName() {
		return name;
	}
}
