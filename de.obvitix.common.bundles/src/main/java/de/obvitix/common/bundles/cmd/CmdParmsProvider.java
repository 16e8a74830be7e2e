package de.obvitix.common.bundles.cmd;

/**
 * Implementations supply the entries that CommandLine.getHelp lists; the array must not be null.
 */
public interface CmdParmsProvider {

    /**
     * Argumente der Command Line
     * 
     *  @return Liste aller Command Line Argumente
     */
    CmdArgument[] commandLineArguments();
}
