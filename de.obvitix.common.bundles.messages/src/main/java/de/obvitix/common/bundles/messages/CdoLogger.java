package de.obvitix.common.bundles.messages;

import java.time.Instant;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.event.EventHandler;

/**
 * Provides functionality to log messages for any plugin.
 * For each plugin one CdoLogger instance can be instantiated to address
 * logging issues.
 * <p>
 * In order to retrieve the IEventBroker instance of the Eclipse
 * Framework a bundle context must be accessed. The bundle containing
 * this class is found via FrameworkUtil and its service context
 * provides the event broker. </p>
 */
public class CdoLogger
{
	/**
	 * May be null when created without an origin; it is copied into every posted message.
	 */
	private final String origin;
	
	/** EventBroker needed for post of log messages */
	private IEventBroker       eventBroker;
	/**
	 * Kept because post() reads the stop flag from this context on every call.
	 */
	private IEclipseContext    eclipseContext;
	
	/**
	 * Creates a logger without origin.
	 */
	public CdoLogger ()
	{
		// The cast selects the String constructor. A bare null would be ambiguous between the
		// Class and String overloads.
		this ((String)null);
	}
	
	/**
	 * No logger without knowledge what needs to be logged.
	 * 
	 * @param origin Any Java class
	 */
	public CdoLogger (Class<?> origin)
	{
		// Throws NullPointerException for a null class. Use the String or no-argument constructor
		// when there is no origin.
		this (origin.getSimpleName());
	}
	
	/**
	 * No logger without knowledge what needs to be logged.
	 * 
	 * @param origin Provide String identifying the origin. Full qualified class names
	 * will be stripped.
	 */
	public CdoLogger (String origin)
	{
		// A null origin is stored as null. Otherwise only the text after the last dot is kept, so
		// "a.b.Foo" becomes "Foo" and "Foo." becomes an empty string.
		if (origin != null)
		{
			// Remove path to class 
			this.origin = (origin.contains(".") ? origin.substring(origin.lastIndexOf(".") + 1) : origin);
		}
		else
		{
			this.origin = null;
		}
		// Get bundle from the Plugin class. Each Class exists precisely one time within one Bundle.
		Bundle myBundle          = FrameworkUtil.getBundle(CdoLogConstants.class);
		// Returns null unless the bundle is at least starting, so a logger created before bundle
		// start fails when the service context is requested.
		BundleContext bundleContext = myBundle.getBundleContext();
		
		// Get the Bundle scoped service context for this plug-in.
		this.eclipseContext = EclipseContextFactory.getServiceContext(bundleContext);
		
	   // Get the event broker from the service context
		this.eventBroker = eclipseContext.get(IEventBroker.class);
	}
	
	public String getOrigin()
	{
		return (this.origin);
	}
	
	// ######################################################
	//  Debug messages
	// ######################################################
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param message String describing the message.
	 */
	public void debug(String message)
	{
		post(CdoLogSeverity.DEBUG, 0, message);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(String message, String... parms)
	{
		post(CdoLogSeverity.DEBUG, 0, message, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void debug(String message, Throwable throwable)
	{
		post(CdoLogSeverity.DEBUG, 0, message, throwable);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.DEBUG, 0, message, throwable, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void debug(String reason, Object reference, String message)
	{
		post(CdoLogSeverity.DEBUG, 0, reason, reference, message);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.DEBUG, 0, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void debug(String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.DEBUG, 0, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.DEBUG, 0, reason, reference, message, throwable, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 */
	public void debug(int windowHashCode, String message)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, message);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(int windowHashCode, String message, String... parms)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, message, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void debug(int windowHashCode, String message, Throwable throwable)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, message, throwable);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, message, throwable, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void debug(int windowHashCode, String reason, Object reference, String message)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, reason, reference, message);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void debug(int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of DEBUG severity for potential logging.
	 * It can be filtered by the windowHashCode.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void debug(int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.DEBUG, windowHashCode, reason, reference, message, throwable, parms);
	}
	
	// ######################################################
	//  Trace messages
	// ######################################################
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param message String describing the message.
	 */
	public void trace (String message)
	{
		post(CdoLogSeverity.VERBOSE, 0, message);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (String message, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, 0, message, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void trace (String message, Throwable throwable)
	{
		post(CdoLogSeverity.VERBOSE, 0, message, throwable);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, 0, message, throwable, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void trace (String reason, Object reference, String message)
	{
		post(CdoLogSeverity.VERBOSE, 0, reason, reference, message);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, 0, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void trace (String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.VERBOSE, 0, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, 0, reason, reference, message, throwable, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 */
	public void trace (int windowHashCode, String message)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, message);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (int windowHashCode, String message, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, message, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void trace (int windowHashCode, String message, Throwable throwable)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, message, throwable);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, message, throwable, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * They can be filtered with the windowHashCode value assigned to the message.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void trace (int windowHashCode, String reason, Object reference, String message)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, reason, reference, message);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * They can be filtered with the windowHashCode value assigned to the message.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * They can be filtered with the windowHashCode value assigned to the message.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void trace (int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of VERBOSE severity for potential logging.
	 * They can be filtered with the windowHashCode value assigned to the message.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void trace (int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.VERBOSE, windowHashCode, reason, reference, message, throwable, parms);
	}
	
	// ######################################################
	//  Info messages
	// ######################################################
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param message String describing the message.
	 */
	public void info(String message)
	{
		post(CdoLogSeverity.INFO, 0, message);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(String message, String... parms)
	{
		post(CdoLogSeverity.INFO, 0, message, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void info(String message, Throwable throwable)
	{
		post(CdoLogSeverity.INFO, 0, message, throwable);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.INFO, 0, message, throwable, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void info(String reason, Object reference, String message)
	{
		post(CdoLogSeverity.INFO, 0, reason, reference, message);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.INFO, 0, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void info(String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.INFO, 0, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.INFO, 0, reason, reference, message, throwable, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 */
	public void info(int windowHashCode, String message)
	{
		post(CdoLogSeverity.INFO, windowHashCode, message);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(int windowHashCode, String message, String... parms)
	{
		post(CdoLogSeverity.INFO, windowHashCode, message, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void info(int windowHashCode, String message, Throwable throwable)
	{
		post(CdoLogSeverity.INFO, windowHashCode, message, throwable);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.INFO, windowHashCode, message, throwable, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void info(int windowHashCode, String reason, Object reference, String message)
	{
		post(CdoLogSeverity.INFO, windowHashCode, reason, reference, message);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.INFO, windowHashCode, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void info(int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.INFO, windowHashCode, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of INFO severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void info(int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.INFO, windowHashCode, reason, reference, message, throwable, parms);
	}

	// ######################################################
	//  Warn messages
	// ######################################################
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param message String describing the message.
	 */
	public void warn(String message)
	{
		post(CdoLogSeverity.WARNING, 0, message);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(String message, String... parms)
	{
		post(CdoLogSeverity.WARNING, 0, message, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void warn(String message, Throwable throwable)
	{
		post(CdoLogSeverity.WARNING, 0, message, throwable);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.WARNING, 0, message, throwable, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void warn(String reason, Object reference, String message)
	{
		post(CdoLogSeverity.WARNING, 0, reason, reference, message);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.WARNING, 0, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void warn(String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.WARNING, 0, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.WARNING, 0, reason, reference, message, throwable, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 */
	public void warn(int windowHashCode, String message)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, message);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(int windowHashCode, String message, String... parms)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, message, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void warn(int windowHashCode, String message, Throwable throwable)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, message, throwable);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, message, throwable, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void warn(int windowHashCode, String reason, Object reference, String message)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, reason, reference, message);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void warn(int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of WARNING severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void warn(int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.WARNING, windowHashCode, reason, reference, message, throwable, parms);
	}
	
	// ######################################################
	//  Error messages
	// ######################################################
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param message String describing the message.
	 */
	public void error(String message)
	{
		post(CdoLogSeverity.ERROR, 0, message);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(String message, String... parms)
	{
		post(CdoLogSeverity.ERROR, 0, message, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void error(String message, Throwable throwable)
	{
		post(CdoLogSeverity.ERROR, 0, message, throwable);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.ERROR, 0, message, throwable, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void error(String reason, Object reference, String message)
	{
		post(CdoLogSeverity.ERROR, 0, reason, reference, message);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.ERROR, 0, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void error(String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.ERROR, 0, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.ERROR, 0, reason, reference, message, throwable, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 */
	public void error(int windowHashCode, String message)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, message);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(int windowHashCode, String message, String... parms)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, message, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void error(int windowHashCode, String message, Throwable throwable)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, message, throwable);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, message, throwable, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void error(int windowHashCode, String reason, Object reference, String message)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, reason, reference, message);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void error(int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of ERROR severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void error(int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.ERROR, windowHashCode, reason, reference, message, throwable, parms);
	}
	
	// ######################################################
	//  Fatal messages
	// ######################################################
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param message String describing the message.
	 */
	public void fatal(String message)
	{
		post(CdoLogSeverity.FATAL, 0, message);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(String message, String... parms)
	{
		post(CdoLogSeverity.FATAL, 0, message, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void fatal(String message, Throwable throwable)
	{
		post(CdoLogSeverity.FATAL, 0, message, throwable);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.FATAL, 0, message, throwable, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void fatal(String reason, Object reference, String message)
	{
		post(CdoLogSeverity.FATAL, 0, reason, reference, message);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.FATAL, 0, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void fatal(String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.FATAL, 0, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.FATAL, 0, reason, reference, message, throwable, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 */
	public void fatal(int windowHashCode, String message)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, message);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(int windowHashCode, String message, String... parms)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, message, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void fatal(int windowHashCode, String message, Throwable throwable)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, message, throwable);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, message, throwable, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 */
	public void fatal(int windowHashCode, String reason, Object reference, String message)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, reason, reference, message);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, reason, reference, message, parms);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 */
	public void fatal(int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, reason, reference, message, throwable);
	}
	
	/**
	 * Post a message of FATAL severity for potential logging.
	 * They can be filtered with the windowHashCode value assigned to the message.
	 * 
	 * @param windowHashCode The hash code retrieved from active Window.
	 * @param reason Provide a String to easily find the event.
	 * @param reference Object for which this event was created.
	 * @param message String describing the message.
	 * @param throwable Throwable to retrieve the stack trace from
	 * @param parms	Optional parameters needed to fill gaps in message string
	 */
	public void fatal(int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		post(CdoLogSeverity.FATAL, windowHashCode, reason, reference, message, throwable, parms);
	}

	// ######################################################
	//  Version for explicit access to log severity
	// ######################################################
	
	public void post(CdoLogSeverity severity, int windowHashCode, String message)
	{
		// The casts pick the full overload and pass null reason, reference, throwable and parms.
		// Without them the call would be ambiguous among the varargs overloads.
		post(severity, windowHashCode, (String)null, (Object)null, message, null, (String[])null);
	}
	
	/**
	 * With no parms given, the varargs array is empty rather than null, so no replacement takes
	 * place.
	 */
	public void post(CdoLogSeverity severity, int windowHashCode, String message, String... parms)
	{
		post(severity, windowHashCode, (String)null, (Object)null, message, null, parms);
	}
	
	public void post(CdoLogSeverity severity, int windowHashCode, String message, Throwable throwable)
	{
		post(severity, windowHashCode, (String)null, (Object)null, message, throwable, (String[])null);
	}
	
	public void post(CdoLogSeverity severity, int windowHashCode, String message, Throwable throwable, String... parms)
	{
		post(severity, windowHashCode, (String)null, (Object)null, message, throwable, parms);
	}
	
	/**
	 * This passes a null String[] explicitly through the untyped last argument. Without the
	 * Throwable cast the call would be ambiguous.
	 */
	public void post(CdoLogSeverity severity, int windowHashCode, String reason, Object reference, String message)
	{
		post(severity, windowHashCode, reason, reference, message, (Throwable)null, null);
	}
	
	public void post(CdoLogSeverity severity, int windowHashCode, String reason, Object reference, String message, String... parms)
	{
		post(severity, windowHashCode, reason, reference, message, (Throwable)null, parms);
	}
	
	public void post(CdoLogSeverity severity, int windowHashCode, String reason, Object reference, String message, Throwable throwable)
	{
		post(severity, windowHashCode, reason, reference, message, throwable, (String[])null);
	}
	
	/**
	 * All overloads end up here. Every message passes through the stop flag, placeholder filling
	 * and construction before it is posted on ADD_LOG_MESSAGE.
	 */
	public void post(CdoLogSeverity severity, int windowHashCode, String reason, Object reference, String message, Throwable throwable, String... parms)
	{
		// The flag is looked up in the bundle service context on every call, so setting it to
		// Boolean.TRUE there silences all loggers of this bundle at once. A missing key or
		// Boolean.FALSE lets posting go on, and a non-Boolean value under this key throws
		// ClassCastException.
		Boolean stop = (Boolean)eclipseContext.get(CdoLogConstants.SERVICE_CONTEXT_FLAG___STOP_POSTING_EVENTS);
		if (stop != null && stop)
		{
			return; // *** No logging wanted! ***
		}
	
		// Fill the message with content from the parameters.
		if (parms != null)
		{
			// Placeholders are numbered from one, so parms[0] fills "%1" and parms[1] fills "%2".
			// They are replaced from the last down, so "%10" is filled before "%1" could match
			// inside it, and a parameter containing a later placeholder such as "%2" is not filled
			// again.
			for (int i = parms.length - 1; i >= 0; i--)
			{
				// A null message with non-null parms throws NullPointerException here; a null entry
				// in parms is written as "null".
				message = message.replace("%" + (i + 1), String.valueOf(parms[i])); //$NON-NLS-1$
			}
		}
		
		// The timestamp is taken when the message is posted, not when the sink receives it,
		// because the broker post is asynchronous.
		CdoLogMessage logMessage = new CdoLogMessage(Instant.now(), severity, message, throwable);
		logMessage.setReason(reason);
		logMessage.setReference(reference);
		logMessage.setOrigin(this.origin);
		
		// Zero means "no window". Only a non-zero code is set, so the message keeps no window code
		// and the sink stores it for any active window. A real window whose hashCode is 0
		// therefore cannot be targeted.
		if (windowHashCode != 0)
			logMessage.setWindowHashCode(windowHashCode);
		
		// The post is asynchronous. The receiving sink drops messages for windows other than the
		// active one and caps repeats of the same text, so not every post is stored.
		this.eventBroker.post(CdoLogConstants.ADD_LOG_MESSAGE, logMessage);
	}
	
   /**
	 * Subscribes an event handler to a topic on the event broker.
	 * The handler will be notified when events are posted to this topic.
	 * 
	 * @param topic the topic to subscribe to
	 * @param eventHandler the event handler to be notified of this topic
	 * @return true if the event was subscribed. Note, false may also be returned upon error!
	 */
	public boolean subscribe (String topic, final EventHandler eventHandler)
	{
		// Subscribes on the same broker used for posting, so the handler sees events from every
		// logger of this bundle posted on that topic.
		return this.eventBroker.subscribe(topic, eventHandler);
	}
}
