package de.obvitix.common.bundles.messages;

/**
 * Severity levels of log messages, from least to most severe.
 */
public enum CdoLogSeverity
{
	DEBUG,
	VERBOSE,
	INFO,
	WARNING,
	ERROR,
	FATAL;
	
	/**
	 * Matches names ignoring case, so "warning" and "WARNING" both give WARNING. Unknown text or
	 * null yields null instead of an exception.
	 */
	public static CdoLogSeverity from (String string)
	{
		for (CdoLogSeverity ls : CdoLogSeverity.values())
			if (ls.name().equalsIgnoreCase(string))
			{
				return ls;
			}
		return null;
	}
}
