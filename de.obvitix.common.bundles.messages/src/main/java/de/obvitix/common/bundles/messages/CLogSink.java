/*
 * Gathers log messages that arrive on the UI thread through the log event topic into a list, which
 * callers read and reset with clearMessages. Each message is first checked against the active
 * window. It is then counted against the references already seen for the same message-text hash.
 */
package de.obvitix.common.bundles.messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;

public class CLogSink {

	private static final int MAX_MESSAGES_OF_SAME_TYPE = 25;

	private List<CLogMessage> logMessages = new ArrayList<CLogMessage>();
	/**
	 * Keys are message-text hash codes, so different texts with equal hash codes share one
	 * reference set.
	 */
	private Map<Integer, Set<Object>> messagesCounter = new TreeMap<Integer, Set<Object>>();

	@Inject
	@Optional
	public void addMessage(@UIEventTopic(CLogConstants.ADD_LOG_MESSAGE) CLogMessage message, @Active MTrimmedWindow activeWindow) {
		if (message != null) {

			// messages bound to another window, or to a window while none is active, are ignored
			if (message.hasWindowHashCode() && (activeWindow == null || message.getWindowHashCode() != activeWindow.hashCode()) ) {
				return;
			}

			// same message text is kept once per reference and only up to the limit
			int mHash = message.getMessage().hashCode();
			Set<Object> mcEntry = this.messagesCounter.get(mHash);
			if (mcEntry == null) {
				mcEntry = new HashSet<Object>(5);
				this.messagesCounter.put(mHash, mcEntry);
			}

			// add is false for a reference already present, so repeats are dropped. The size test
			// runs after adding, so the 25th new reference is recorded but not stored, leaving at
			// most 24 messages per text.
			if (mcEntry.add(message.getReference()) && mcEntry.size() < MAX_MESSAGES_OF_SAME_TYPE) {
				this.logMessages.add(message);
			}
		}
	}

	public void clearMessages() {
		this.logMessages.clear();
		this.messagesCounter.clear();
	}

	public List<CLogMessage> getLogMessages() {
		return this.logMessages;
	}
}
