/*
 * Hands out Commons Logging loggers, keeping one JCLLogger per name in a map and creating it on
 * first request; class lookups use the class's simple name. release empties the map, and the
 * attribute methods store nothing.
 */
package de.obvitix.common.bundles.messages.jcl;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

public class JCLLogFactory extends LogFactory {

	/**
	 * TreeMap is not synchronized, so getInstance and release are.
	 */
	private Map<String, Log> loggers = new TreeMap<String, Log>();

	public Object getAttribute(String name) {
		return null;
	}

	public String[] getAttributeNames() {
		return null;
	}

	public Log getInstance(Class clazz) throws LogConfigurationException {
		// Only the simple name is the key, so com.a.Foo and com.b.Foo share the logger cached
		// under "Foo".
		return getInstance(clazz.getSimpleName());
	}

	public synchronized Log getInstance(String name) throws LogConfigurationException {
		Log logger = loggers.get(name);

		// Lookup and insert run under one lock, so concurrent first calls for a name get the same
		// instance.
		if (logger == null) {
			logger = new JCLLogger(name);
			loggers.put(name, logger);
		}

		return logger;
	}

	/**
	 * Loggers already handed out keep working, but the next request for their name builds a new
	 * instance.
	 */
	public synchronized void release() {
		loggers.clear();
	}

	public void removeAttribute(String name) {}

	public void setAttribute(String name, Object value) {}
}
