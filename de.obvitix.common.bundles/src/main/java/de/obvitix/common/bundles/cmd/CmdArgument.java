/*
 * Holds one command line argument's flag, value and optional markers and help text, which
 * CommandLine.getHelp renders.
 */
package de.obvitix.common.bundles.cmd;

/**
 * Argument fuer die Command Line.
 */
public class CmdArgument {

    public final String parm;
    public final boolean hasValue;
    public final String description;
    public final boolean isOptional;

    /**
     * isOptional comes before description in this parameter list, unlike the field order.
     */
    public CmdArgument(String parm, boolean hasValue, boolean isOptional, String description) {
        this.parm = parm;
        this.hasValue = hasValue;
        this.description = description;
        this.isOptional = isOptional;
    }
}
