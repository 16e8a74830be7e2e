package de.obvitix.common.bundles.messages;

/**
 * Provides constants to address the handler via Eclipse EventBroker.
 * It is used by the logger <code>CdoLogger</code> to post 
 * log messages. The listener <code>CdoLogSink</code> consumes 
 * this event and inserts the logged message into an internal
 * storage from where it can be retrieved.
 */
public class CdoLogConstants
{
	/** 
	 * The log sink listens for event with the specified topic.
	 * {@link CdoLogMessage}
	 */
	public static final String ADD_LOG_MESSAGE                                      = "ADD_LOG_MESSAGE_EVENT"; //$NON-NLS-1$
	
	/**
	 * Context key of a Boolean flag; when set to true, no log messages are posted.
	 */
	public static final String SERVICE_CONTEXT_FLAG___STOP_POSTING_EVENTS           = "SERVICE_CONTEXT_FLAG___STOP_POSTING_EVENTS"; //$NON-NLS-1$
}
