/*
 * Names the single event topic on which log messages are posted by CLogger and received by
 * CLogSink.
 */
package de.obvitix.common.bundles.messages;

public class CLogConstants {

	public static final String ADD_LOG_MESSAGE = "ADD_LOG_MESSAGE_EVENT";

}
