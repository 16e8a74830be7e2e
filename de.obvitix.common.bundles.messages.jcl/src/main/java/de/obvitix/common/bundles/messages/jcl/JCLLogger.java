/*
 * Adapts Commons Logging calls onto a CdoLogger created with the same name, forwarding each
 * level's message, as its toString, plus any throwable to the CdoLogger method of that level. The
 * enabled checks return fixed answers without consulting the CdoLogger.
 */
package de.obvitix.common.bundles.messages.jcl;

import de.obvitix.common.bundles.messages.CdoLogger;

import org.apache.commons.logging.Log;

public class JCLLogger implements Log {

	private final CdoLogger LOGGER;

	public JCLLogger(String name) {
		LOGGER = new CdoLogger(name);
	}

	/**
	 * Callers that check this first skip trace output, yet trace calls made directly are still
	 * forwarded.
	 */
	@Override
	public boolean isTraceEnabled() {
		return false;
	}

	@Override
	public void trace(Object message) {
		// A null message makes toString throw NullPointerException before anything reaches the
		// CdoLogger; every forwarding method here behaves the same.
		LOGGER.trace(message.toString());
	}

	@Override
	public void trace(Object message, Throwable t) {
		LOGGER.trace(message.toString(), t);
	}

	/**
	 * Debug is reported off like trace, while info, warn, error and fatal report true.
	 */
	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	@Override
	public void debug(Object message) {
		LOGGER.debug(message.toString());
	}

	@Override
	public void debug(Object message, Throwable t) {
		LOGGER.debug(message.toString(), t);
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public void info(Object message) {
		LOGGER.info(message.toString());
	}

	@Override
	public void info(Object message, Throwable t) {
		LOGGER.info(message.toString(), t);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(Object message) {
		LOGGER.warn(message.toString());
	}

	@Override
	public void warn(Object message, Throwable t) {
		LOGGER.warn(message.toString(), t);
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public void error(Object message) {
		LOGGER.error(message.toString());
	}

	@Override
	public void error(Object message, Throwable t) {
		LOGGER.error(message.toString(), t);
	}

	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	@Override
	public void fatal(Object message) {
		LOGGER.fatal(message.toString());
	}

	@Override
	public void fatal(Object message, Throwable t) {
		LOGGER.fatal(message.toString(), t);
	}
}
