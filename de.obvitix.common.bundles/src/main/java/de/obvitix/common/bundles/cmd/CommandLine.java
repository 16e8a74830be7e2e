package de.obvitix.common.bundles.cmd;

import de.obvitix.common.bundles.version.BundleVersion;

import jakarta.inject.Singleton;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Creatable;

/**
 * Verwaltung aller Command Line Argumente
 * 
 */
@Creatable
@Singleton
public class CommandLine {

    // Parameter zum Silent Setup
    public static final String SILENT_SETUP_ARG = "--silent";
    //Debug Mode
    public static final String DEBUG_MODE_ARG = "--debug";
    //Liste aller erlaubten Parameter
    private List<CmdArgument> allowedArgs = new ArrayList<>();
    //Liste aller Parameter in args
    private List<String> givenArgs = new ArrayList<>();

    /**
     * Wurde die Kommandozeile mit Parameter angestossen?
     * 
     * @return true=Setup soll automatisch mit den Default Einstellungen durchlaufen
     *         und anschliessend gestartet werden
     */
    public boolean silentSetupRequest() {
        // Matching is exact and case-sensitive; "--silent=true" or "--SILENT" does not count.
        for (String arg : givenArgs) {
            if (arg.equals(SILENT_SETUP_ARG)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wurde die Kommandozeile mit Parameter angestossen?
     * 
     * @return true=Erweiterter Debug Mode
     */
    public boolean debugMode() {
        for (String arg : givenArgs) {
            if (arg.equals(DEBUG_MODE_ARG)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wurde die Kommandozeile mit Parameter angestossen?
     *
     * @return true wenn Hilfe angefordert wurde
     */
    public boolean helpRequested() {
        // Any one of the three spellings is enough; the first match ends the scan.
        for (String arg : givenArgs) {
            if (arg.equals("/?")) {
                return true;
            }
            if (arg.equals("-?")) {
                return true;
            }
            if (arg.equals("--help")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Argumente der Command Line sammeln
     */
    public void collectAllowed(CmdParmsProvider parmsProvider) {
        // Liste fuellen
        for (CmdArgument arg : parmsProvider.commandLineArguments()) {
            // Entries are appended without checking for duplicates, so calling this twice with one
            // provider lists each argument twice in the help.
            allowedArgs.add(arg);
        }
    }

    /**
     * Liefert die uebergebenen Argumente
     */
    public List<String> get() {
        return givenArgs;
    }

    /**
     * Setzt die uebergebenen Argumente
     */
    public void set(String[] args) {
        // Arrays.asList wraps the array, so the list is fixed-size and later writes to args show
        // through it.
        givenArgs = Arrays.asList(args);
    }

    /**
     * Erzeugt eine Hilfe fuer die Command Line
     *
     * @return String mit allen Hinweisen
     */
    public String getHelp() {
        final StringBuilder help = new StringBuilder();
        // If BundleVersion.init was not run or the manifest was unreadable, these values print as
        // "null".
        help.append("Lookup2 ").append(BundleVersion.getProductName()).append(" V.").append(BundleVersion.getVersionNumber()).append(System.lineSeparator());
        help.append("(c) ").append(BundleVersion.getCompanyName()).append(" 2022 - ")
            .append(DateTimeFormatter.ofPattern("yyyy").format(Instant.now().atZone(ZoneId.systemDefault())))
            .append(System.lineSeparator());
        help.append(System.lineSeparator());
        if (allowedArgs.size() > 0) {
            help.append("Command line allowed Args:").append(System.lineSeparator());
        }
        // Alles ausgeben
        for (CmdArgument arg : allowedArgs) {
            final StringBuilder line = new StringBuilder();
            if (arg.isOptional) {
                line.append("[");
            }
            line.append(arg.parm);
            if (arg.hasValue) {
                line.append(" {...}");
            }
            if (arg.isOptional) {
                line.append("]");
            }
            line.append(' ');
            // Pads to a column of 26 so descriptions line up; a longer name keeps only the single
            // space from above, e.g. a 30-char entry gets 31 chars then the description.
            while (line.length() < 26) {
                line.append(' ');
            }
            line.append(arg.description);

            help.append("    ").append(line.toString()).append(System.lineSeparator());
        }
        return help.toString();
    }
}
