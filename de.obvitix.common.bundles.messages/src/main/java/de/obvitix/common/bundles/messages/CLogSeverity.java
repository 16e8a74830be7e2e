/*
 * Severity levels carried by every log message, declared DEBUG through FATAL.
 */
package de.obvitix.common.bundles.messages;

public enum CLogSeverity {
	DEBUG,
	VERBOSE,
	INFO,
	WARNING,
	ERROR,
	FATAL
}
