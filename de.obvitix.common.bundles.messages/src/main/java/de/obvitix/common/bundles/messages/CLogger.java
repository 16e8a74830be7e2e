/*
 * Turns logging calls into CLogMessage objects and posts them asynchronously on the
 * ADD_LOG_MESSAGE_EVENT topic, where CLogSink collects them on the UI thread. The constructor
 * fixes the origin name and looks up the event broker once from the OSGi service context. After
 * that, every logging method forwards to send. Each of the six severities has sixteen overloads,
 * built from an optional window hash code, an optional reason with reference, an optional
 * throwable and optional placeholder parameters. send fills the placeholders, stamps the time,
 * attaches the metadata and posts.
 */
package de.obvitix.common.bundles.messages;

import java.time.Instant;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class CLogger {

	/**
	 * Copied onto every message this logger creates; null when the no-argument constructor was
	 * used.
	 */
	private final String origin;
	/**
	 * Set once in the constructor and never looked up again; send uses it for every message.
	 */
	private IEventBroker eventBroker;

	/**
	 * Delegates with a null origin, so messages from this logger carry no origin at all.
	 */
	public CLogger() {
		this((String) null);
	}

	/**
	 * Uses the class's simple name, which holds no package prefix. A null class throws a
	 * NullPointerException here before any broker lookup happens.
	 */
	public CLogger(final Class<?> origin) {
		this(origin.getSimpleName());
	}

	/**
	 * Keeps only the text after the last dot; for example, "my.pkg.Worker" becomes "Worker" and
	 * "Worker" stays unchanged.
	 */
	public CLogger(final String origin) {
		if (origin != null) {
			this.origin = origin.contains(".") ? origin.substring(origin.lastIndexOf(".") + 1) : origin;
		} else {
			this.origin = null;
		}

		// Construction needs a running OSGi framework with this bundle started. Outside one,
		// FrameworkUtil.getBundle returns null, and a bundle that is not starting, active or
		// stopping gives a null BundleContext; either way a NullPointerException follows here.
		Bundle myBundle = FrameworkUtil.getBundle(CLogConstants.class);
		BundleContext bundleContext = myBundle.getBundleContext();
		IEclipseContext eclipseContext = EclipseContextFactory.getServiceContext(bundleContext);

		// A context holding no IEventBroker yields null here. The failure then shows up only
		// later, as a NullPointerException inside send on the first log call.
		this.eventBroker = eclipseContext.get(IEventBroker.class);
	}

	public String getOrigin() {
		return this.origin;
	}

	/**
	 * Overloads without a window argument pass 0 as the window hash code. Every omitted reason,
	 * reference, throwable or parameter list is passed as null.
	 */
	public void debug(final String message) {
		send(CLogSeverity.DEBUG, 0, null, null, message, null, null);
	}

	/**
	 * debug("load %1", "a.txt") posts "load a.txt". A call with nothing after the message binds to
	 * the one-argument overload above instead.
	 */
	public void debug(final String message, final String... parms) {
		send(CLogSeverity.DEBUG, 0, null, null, message, null, parms);
	}

	public void debug(final String message, final Throwable throwable) {
		send(CLogSeverity.DEBUG, 0, null, null, message, throwable, null);
	}

	public void debug(final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.DEBUG, 0, null, null, message, throwable, parms);
	}

	/**
	 * CLogSink keeps a given text only once per distinct reference. Changing the reference is
	 * therefore what lets the same text be stored again.
	 */
	public void debug(final String reason, final Object reference, final String message) {
		send(CLogSeverity.DEBUG, 0, reason, reference, message, null, null);
	}

	/**
	 * Fixed-arity overloads win first, so debug("a", "b", "c") binds to the
	 * reason/reference/message form above, not to message "a" with two parameters. Pass the
	 * parameters as an explicit String[] to reach a varargs form.
	 */
	public void debug(final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.DEBUG, 0, reason, reference, message, null, parms);
	}

	public void debug(final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.DEBUG, 0, reason, reference, message, throwable, null);
	}

	public void debug(final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.DEBUG, 0, reason, reference, message, throwable, parms);
	}

	/**
	 * CLogSink drops the message unless this value equals the hashCode of the active
	 * MTrimmedWindow. Callers therefore pass that window's hashCode() so the message appears only
	 * while that window is active.
	 */
	public void debug(final int windowHashCode, final String message) {
		send(CLogSeverity.DEBUG, windowHashCode, null, null, message, null, null);
	}

	public void debug(final int windowHashCode, final String message, final String... parms) {
		send(CLogSeverity.DEBUG, windowHashCode, null, null, message, null, parms);
	}

	public void debug(final int windowHashCode, final String message, final Throwable throwable) {
		send(CLogSeverity.DEBUG, windowHashCode, null, null, message, throwable, null);
	}

	public void debug(final int windowHashCode, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.DEBUG, windowHashCode, null, null, message, throwable, parms);
	}

	/**
	 * Both sink checks apply here: the window test runs first, then per-reference counting.
	 */
	public void debug(final int windowHashCode, final String reason, final Object reference, final String message) {
		send(CLogSeverity.DEBUG, windowHashCode, reason, reference, message, null, null);
	}

	public void debug(final int windowHashCode, final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.DEBUG, windowHashCode, reason, reference, message, null, parms);
	}

	public void debug(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.DEBUG, windowHashCode, reason, reference, message, throwable, null);
	}

	public void debug(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.DEBUG, windowHashCode, reason, reference, message, throwable, parms);
	}

	/**
	 * trace posts at VERBOSE severity, since CLogSeverity defines no TRACE constant.
	 */
	public void trace(final String message) {
		send(CLogSeverity.VERBOSE, 0, null, null, message, null, null);
	}

	public void trace(final String message, final String... parms) {
		send(CLogSeverity.VERBOSE, 0, null, null, message, null, parms);
	}

	/**
	 * The throwable is handed whole to CLogMessage; its text is not merged into the message
	 * string.
	 */
	public void trace(final String message, final Throwable throwable) {
		send(CLogSeverity.VERBOSE, 0, null, null, message, throwable, null);
	}

	/**
	 * When both are given, the throwable must directly follow the message because varargs must
	 * come last.
	 */
	public void trace(final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.VERBOSE, 0, null, null, message, throwable, parms);
	}

	/**
	 * A null reference is allowed. The sink's HashSet holds it as one shared entry, so all
	 * null-reference messages with the same text count as duplicates of each other.
	 */
	public void trace(final String reason, final Object reference, final String message) {
		send(CLogSeverity.VERBOSE, 0, reason, reference, message, null, null);
	}

	public void trace(final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.VERBOSE, 0, reason, reference, message, null, parms);
	}

	public void trace(final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.VERBOSE, 0, reason, reference, message, throwable, null);
	}

	public void trace(final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.VERBOSE, 0, reason, reference, message, throwable, parms);
	}

	/**
	 * Overloads starting with an int are the window-bound variants; a call starting with a String
	 * never reaches them.
	 */
	public void trace(final int windowHashCode, final String message) {
		send(CLogSeverity.VERBOSE, windowHashCode, null, null, message, null, null);
	}

	public void trace(final int windowHashCode, final String message, final String... parms) {
		send(CLogSeverity.VERBOSE, windowHashCode, null, null, message, null, parms);
	}

	public void trace(final int windowHashCode, final String message, final Throwable throwable) {
		send(CLogSeverity.VERBOSE, windowHashCode, null, null, message, throwable, null);
	}

	public void trace(final int windowHashCode, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.VERBOSE, windowHashCode, null, null, message, throwable, parms);
	}

	public void trace(final int windowHashCode, final String reason, final Object reference, final String message) {
		send(CLogSeverity.VERBOSE, windowHashCode, reason, reference, message, null, null);
	}

	public void trace(final int windowHashCode, final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.VERBOSE, windowHashCode, reason, reference, message, null, parms);
	}

	public void trace(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.VERBOSE, windowHashCode, reason, reference, message, throwable, null);
	}

	public void trace(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.VERBOSE, windowHashCode, reason, reference, message, throwable, parms);
	}

	/**
	 * Each info overload differs from its debug counterpart only in severity. A change to the
	 * argument mapping must be repeated in all six severity groups to keep them consistent.
	 */
	public void info(final String message) {
		send(CLogSeverity.INFO, 0, null, null, message, null, null);
	}

	public void info(final String message, final String... parms) {
		send(CLogSeverity.INFO, 0, null, null, message, null, parms);
	}

	/**
	 * A bare null second argument matches both this overload and the String... form, and the call
	 * fails to compile. Cast it to Throwable or String[] to choose one.
	 */
	public void info(final String message, final Throwable throwable) {
		send(CLogSeverity.INFO, 0, null, null, message, throwable, null);
	}

	public void info(final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.INFO, 0, null, null, message, throwable, parms);
	}

	/**
	 * In the reason/reference forms, message moves to the third position, after reason and
	 * reference.
	 */
	public void info(final String reason, final Object reference, final String message) {
		send(CLogSeverity.INFO, 0, reason, reference, message, null, null);
	}

	public void info(final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.INFO, 0, reason, reference, message, null, parms);
	}

	public void info(final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.INFO, 0, reason, reference, message, throwable, null);
	}

	public void info(final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.INFO, 0, reason, reference, message, throwable, parms);
	}

	public void info(final int windowHashCode, final String message) {
		send(CLogSeverity.INFO, windowHashCode, null, null, message, null, null);
	}

	public void info(final int windowHashCode, final String message, final String... parms) {
		send(CLogSeverity.INFO, windowHashCode, null, null, message, null, parms);
	}

	public void info(final int windowHashCode, final String message, final Throwable throwable) {
		send(CLogSeverity.INFO, windowHashCode, null, null, message, throwable, null);
	}

	public void info(final int windowHashCode, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.INFO, windowHashCode, null, null, message, throwable, parms);
	}

	public void info(final int windowHashCode, final String reason, final Object reference, final String message) {
		send(CLogSeverity.INFO, windowHashCode, reason, reference, message, null, null);
	}

	public void info(final int windowHashCode, final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.INFO, windowHashCode, reason, reference, message, null, parms);
	}

	public void info(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.INFO, windowHashCode, reason, reference, message, throwable, null);
	}

	public void info(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.INFO, windowHashCode, reason, reference, message, throwable, parms);
	}

	/**
	 * Severity differs from the method name only for trace (VERBOSE) and warn (WARNING).
	 */
	public void warn(final String message) {
		send(CLogSeverity.WARNING, 0, null, null, message, null, null);
	}

	public void warn(final String message, final String... parms) {
		send(CLogSeverity.WARNING, 0, null, null, message, null, parms);
	}

	public void warn(final String message, final Throwable throwable) {
		send(CLogSeverity.WARNING, 0, null, null, message, throwable, null);
	}

	public void warn(final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.WARNING, 0, null, null, message, throwable, parms);
	}

	public void warn(final String reason, final Object reference, final String message) {
		send(CLogSeverity.WARNING, 0, reason, reference, message, null, null);
	}

	/**
	 * With a non-String reference, warn("disk", ref, "%1 of %2 used", "80", "100") posts "80 of
	 * 100 used". A String reference could also match the message-only varargs form and make the
	 * call ambiguous.
	 */
	public void warn(final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.WARNING, 0, reason, reference, message, null, parms);
	}

	public void warn(final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.WARNING, 0, reason, reference, message, throwable, null);
	}

	public void warn(final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.WARNING, 0, reason, reference, message, throwable, parms);
	}

	/**
	 * The window variants follow the same ordering rules, with the int placed before every other
	 * argument.
	 */
	public void warn(final int windowHashCode, final String message) {
		send(CLogSeverity.WARNING, windowHashCode, null, null, message, null, null);
	}

	public void warn(final int windowHashCode, final String message, final String... parms) {
		send(CLogSeverity.WARNING, windowHashCode, null, null, message, null, parms);
	}

	public void warn(final int windowHashCode, final String message, final Throwable throwable) {
		send(CLogSeverity.WARNING, windowHashCode, null, null, message, throwable, null);
	}

	public void warn(final int windowHashCode, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.WARNING, windowHashCode, null, null, message, throwable, parms);
	}

	public void warn(final int windowHashCode, final String reason, final Object reference, final String message) {
		send(CLogSeverity.WARNING, windowHashCode, reason, reference, message, null, null);
	}

	public void warn(final int windowHashCode, final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.WARNING, windowHashCode, reason, reference, message, null, parms);
	}

	public void warn(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.WARNING, windowHashCode, reason, reference, message, throwable, null);
	}

	public void warn(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.WARNING, windowHashCode, reason, reference, message, throwable, parms);
	}

	/**
	 * Every call builds and posts a new message, even one the sink will later drop as a duplicate
	 * or as belonging to another window. Filtering happens only on the receiving side.
	 */
	public void error(final String message) {
		send(CLogSeverity.ERROR, 0, null, null, message, null, null);
	}

	public void error(final String message, final String... parms) {
		send(CLogSeverity.ERROR, 0, null, null, message, null, parms);
	}

	public void error(final String message, final Throwable throwable) {
		send(CLogSeverity.ERROR, 0, null, null, message, throwable, null);
	}

	public void error(final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.ERROR, 0, null, null, message, throwable, parms);
	}

	public void error(final String reason, final Object reference, final String message) {
		send(CLogSeverity.ERROR, 0, reason, reference, message, null, null);
	}

	public void error(final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.ERROR, 0, reason, reference, message, null, parms);
	}

	public void error(final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.ERROR, 0, reason, reference, message, throwable, null);
	}

	public void error(final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.ERROR, 0, reason, reference, message, throwable, parms);
	}

	/**
	 * An error bound to a window is discarded by the sink while no window is active.
	 */
	public void error(final int windowHashCode, final String message) {
		send(CLogSeverity.ERROR, windowHashCode, null, null, message, null, null);
	}

	public void error(final int windowHashCode, final String message, final String... parms) {
		send(CLogSeverity.ERROR, windowHashCode, null, null, message, null, parms);
	}

	public void error(final int windowHashCode, final String message, final Throwable throwable) {
		send(CLogSeverity.ERROR, windowHashCode, null, null, message, throwable, null);
	}

	public void error(final int windowHashCode, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.ERROR, windowHashCode, null, null, message, throwable, parms);
	}

	public void error(final int windowHashCode, final String reason, final Object reference, final String message) {
		send(CLogSeverity.ERROR, windowHashCode, reason, reference, message, null, null);
	}

	public void error(final int windowHashCode, final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.ERROR, windowHashCode, reason, reference, message, null, parms);
	}

	public void error(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.ERROR, windowHashCode, reason, reference, message, throwable, null);
	}

	public void error(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.ERROR, windowHashCode, reason, reference, message, throwable, parms);
	}

	/**
	 * FATAL changes only the severity field. Posting stays asynchronous, and the caller continues
	 * immediately after the call.
	 */
	public void fatal(final String message) {
		send(CLogSeverity.FATAL, 0, null, null, message, null, null);
	}

	public void fatal(final String message, final String... parms) {
		send(CLogSeverity.FATAL, 0, null, null, message, null, parms);
	}

	public void fatal(final String message, final Throwable throwable) {
		send(CLogSeverity.FATAL, 0, null, null, message, throwable, null);
	}

	public void fatal(final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.FATAL, 0, null, null, message, throwable, parms);
	}

	public void fatal(final String reason, final Object reference, final String message) {
		send(CLogSeverity.FATAL, 0, reason, reference, message, null, null);
	}

	public void fatal(final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.FATAL, 0, reason, reference, message, null, parms);
	}

	public void fatal(final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.FATAL, 0, reason, reference, message, throwable, null);
	}

	public void fatal(final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.FATAL, 0, reason, reference, message, throwable, parms);
	}

	public void fatal(final int windowHashCode, final String message) {
		send(CLogSeverity.FATAL, windowHashCode, null, null, message, null, null);
	}

	public void fatal(final int windowHashCode, final String message, final String... parms) {
		send(CLogSeverity.FATAL, windowHashCode, null, null, message, null, parms);
	}

	public void fatal(final int windowHashCode, final String message, final Throwable throwable) {
		send(CLogSeverity.FATAL, windowHashCode, null, null, message, throwable, null);
	}

	public void fatal(final int windowHashCode, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.FATAL, windowHashCode, null, null, message, throwable, parms);
	}

	public void fatal(final int windowHashCode, final String reason, final Object reference, final String message) {
		send(CLogSeverity.FATAL, windowHashCode, reason, reference, message, null, null);
	}

	public void fatal(final int windowHashCode, final String reason, final Object reference, final String message, final String... parms) {
		send(CLogSeverity.FATAL, windowHashCode, reason, reference, message, null, parms);
	}

	public void fatal(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable) {
		send(CLogSeverity.FATAL, windowHashCode, reason, reference, message, throwable, null);
	}

	/**
	 * The fullest form: every other overload is this one with some arguments fixed to 0 or null.
	 */
	public void fatal(final int windowHashCode, final String reason, final Object reference, final String message, final Throwable throwable, final String... parms) {
		send(CLogSeverity.FATAL, windowHashCode, reason, reference, message, throwable, parms);
	}

	/**
	 * Parameters are substituted first, then the timestamp is taken, the metadata attached and the
	 * message posted. For example, "%1 of %2" with {"3", "7"} first turns %2 into 7, then %1 into
	 * 3, giving "3 of 7". A %3 with no matching parameter stays in the text literally.
	 */
	private void send(final CLogSeverity severity, final int windowHashCode, final String reason, final Object reference, String message, final Throwable throwable, final String... parms) {
		// placeholders %1, %2, ... are replaced by the parameters of the same number
		if (parms != null) {
			// A null message throws a NullPointerException from replace when parameters are
			// given; a null parameter is written as "null".
			for (int i = parms.length - 1; i >= 0; i--) {
				// Replacements run from the last down, so "%10" is filled before "%1" could match
				// its start, and a value holding a later placeholder is not filled again.
				message = message.replace("%" + (i + 1), String.valueOf(parms[i]));
			}
		}

		// Instant.now() records the time of the call, not the later moment the sink handles the
		// message.
		CLogMessage logMessage = new CLogMessage(Instant.now(), severity, message, throwable);
		logMessage.setReason(reason);
		logMessage.setReference(reference);
		logMessage.setOrigin(this.origin);
		logMessage.setWindowHashCode(windowHashCode);

		// post returns without waiting for delivery. The sink's addMessage runs later on the UI
		// thread because of its @UIEventTopic annotation.
		this.eventBroker.post(CLogConstants.ADD_LOG_MESSAGE, logMessage);
	}
}
