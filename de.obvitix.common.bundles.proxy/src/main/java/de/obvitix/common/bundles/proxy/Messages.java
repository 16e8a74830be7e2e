/*
 * Holds one public, mutable String per text the proxy bundle shows or parses. Nothing here assigns
 * them, so each stays null until set elsewhere.
 */
package de.obvitix.common.bundles.proxy;

public class Messages {

	public String proxyHandlerErrorMessageTitle;
	public String proxyHandlerMessageProblemOpeningPacFile;
	public String proxyHandlerPasswordRequiredTitle;
	public String proxyHandlerPasswordRequiredDialog;
	public String proxyHandlerCmdArgHost;
	public String proxyHandlerCmdArgPort;
	public String proxyHandlerCmdArgPac;
}
