package de.obvitix.common.bundles.messages;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.e4.core.contexts.Active;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;

/**
 * Log sink for messages relevant to specific Window instances.
 * Messages carrying a window hash code are only stored when they
 * match the active window. Since message counting is based on the
 * hash value of the message text and the references that caused it,
 * this approach will work in most cases even when multiple windows are
 * possible.
 * <p>
 * Messages with the same text are stored for fewer than
 * MAX_MESSAGES_OF_SAME_TYPE distinct references.
 * <p>
 * The active window is injected. </p>
 */
@Creatable
public class CdoLogSink
{
	// Value should be enough for an application  
	private static final int             MAX_MESSAGES_OF_SAME_TYPE = 25;
	
	// Store all log messages
	private List<CdoLogMessage> logMessages       = new ArrayList<>();
	
	// References seen per message text; once MAX_MESSAGES_OF_SAME_TYPE is reached, further messages are ignored. 
	private Map<Integer, Set<Object>> messagesCounter   = new TreeMap<Integer, Set<Object>>();
	
	// Prints each message on console when set to true  
	private boolean                      debugPrint;
	
	@Inject
	@Optional
	public void addMessage(@UIEventTopic(CdoLogConstants.ADD_LOG_MESSAGE) CdoLogMessage message,
							 @Active MTrimmedWindow activeWindow)
	{
		if (message != null)
		{
			// Condition is satisfied when CdoLogMessage shall be retrieved for one specific window only
			if (message.hasWindowHashCode())
			{
				// activeWindow can be null under @Optional; with no active window a window-bound
				// message is not stored. Messages without a window code skip this check.
				if (activeWindow == null || message.getWindowHashCode() != activeWindow.hashCode())
				{
					return;
				}
			}

			// Hash code is based on String message only.
			int mHash = message.getMessage().hashCode();
			
			Set<Object> mcEntry = messagesCounter.get(mHash);
			if (mcEntry == null)
			{
				// This entry is never removed except by clearMessages, so the map grows with each
				// distinct text.
				mcEntry = new HashSet<Object>(5);
				messagesCounter.put(mHash, mcEntry);
			} 
	
			// Each reference is recorded only once per message text. 
			if (mcEntry.add(message.getReference()))
			{
				// The test runs after the add, so at most 24 references per text are stored. The
				// 25th and later distinct references are counted but dropped, and a repeated
				// reference is dropped without being counted.
				if (mcEntry.size() < MAX_MESSAGES_OF_SAME_TYPE)
				{
					logMessages.add(message);
					
					if (debugPrint)
						System.out.println(message.toString());
				}
			}	
		}
	}
	
	public void clearMessages()
	{
		// Fresh collections are assigned, so lists obtained earlier from getLogMessages keep their
		// old contents.
		logMessages = new ArrayList<>();
		messagesCounter   = new TreeMap<Integer, Set<Object>>();
	}
	
	/**
	 * Access all logged messages.
	 */
	public List<CdoLogMessage> getLogMessages()
	{
		// This is the live list, not a copy; callers that modify it change the sink's storage.
		return this.logMessages;
	}
	
	/**
	 * Debugging messages or not?
	 * 
	 * @return true if debugging messages is enabled
	 */
	public boolean isDebugPrint()
	{
		return (debugPrint);
	}
	
	/**
	 * Set <code>true</code> to debug messages as they arrive at this listener.
	 * 
	 * @param debugPrint
	 */
	public void setDebugPrint(boolean debugPrint)
	{
		this.debugPrint = debugPrint;
	}
	
	/**
	 * Filter log messages based on severity and Reference.
	 * 
	 * @param severity	Severity of message to retrieve.
	 * @param reference	Reference of class that created this message.
	 * 
	 * @return All messages in this sink that refer to given parameters.
	 */
	public List<CdoLogMessage> filterLogMessages(CdoLogSeverity severity, Object reference)
	{
		// Reference is compared by identity, not equals, and a null severity or reference matches
		// only messages with null in that field.
		return logMessages.stream()
								.filter(logMsg -> (logMsg.getSeverity() == severity &&
													logMsg.getReference() == reference))
								.toList();
	}
}
