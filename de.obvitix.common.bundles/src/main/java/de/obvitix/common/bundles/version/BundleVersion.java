package de.obvitix.common.bundles.version;

import de.obvitix.common.bundles.locators.EclipseLocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Collections;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;

/**
 * Einheitliche Version in allen Bundles
 */
public class BundleVersion {

    //Version aktueller Produktversion.
    private static String version;
    //Eigentlicher Buildpunkt
    private static Instant buildTime;
    //Hersteller der Software
    private static String companyName;
    //Produktname
    private static String productName;

    // Verhindern, dass die Klasse instanziiert werden kann
    private BundleVersion() {
        super();
    }

    /**
     * MUSS initial im Main der Anwendung (Hauptapplication)
     * aufgerufen werden, damit die Versionsnummer geladen wird!
     *
     * @param mainBundle Bundle aus welchem die Version ermittelt werden soll
     */
    public static void init(Bundle mainBundle) {
        // Zugriff auf das Manifest, um die Version zu ermitteln
        try {
            // getResource returns null when the bundle has no manifest, and openStream then throws
            // NullPointerException, which the catch below does not cover.
            final URL manifestURL = mainBundle.getResource("META-INF/MANIFEST.MF");
            try (InputStream is = manifestURL.openStream();) {
                Manifest manifest = new Manifest(is);
                //*** Versionsnummer ermitteln
                version = manifest.getMainAttributes().getValue("Bundle-Version");
                //*** Vendor ermitteln
                companyName = manifest.getMainAttributes().getValue("Bundle-Vendor");
                //*** BundleName ermitteln
                productName = manifest.getMainAttributes().getValue("Bundle-Name");
                //*** BuildTime ermitteln
                final String buildTimeString = manifest.getMainAttributes().getValue("Build-Time");
                // Build-Time must be ISO-8601 with zone, such as "2024-01-01T10:00:00Z", or
                // Instant.parse throws an unchecked exception.
                if (buildTimeString != null) {
                    buildTime = Instant.parse(buildTimeString);
                }
                if (buildTimeString == null) {
                    //*** Fallback, ohne korrekten Build-Time Eintrag, wird das Build-Time des MF-File-Date's verwendet
                    System.out.println("Build-Time-Fallback: Ermittlung des Timestamps aus dem MF-Dateidatum, nicht dem Manifest-Header!");
                    final EclipseLocator eclipseLocator = new EclipseLocator();
                    final URL resolvedUrl = eclipseLocator.resolve(manifestURL);
                    final Path path;
                    final URI uri = resolvedUrl.toURI();
                    // A "!" marks a file inside an archive, e.g.
                    // "jar:file:/x/b.jar!/META-INF/MANIFEST.MF", read through a zip file system.
                    if (uri.toString().contains("!")) {
                        String[] segments = uri.toString().split("!");
                        FileSystem fs = FileSystems.newFileSystem(URI.create(segments[0]), Collections.emptyMap());
                        path = fs.getPath(segments[1]);
                    } else {
                        path = Paths.get(uri);
                    }
                    // Gives the manifest's modification time, which is only an estimate of the
                    // build time.
                    final FileTime bundleDate = Files.getLastModifiedTime(path);
                    if (path.getFileSystem() != FileSystems.getDefault()) {
                        path.getFileSystem().close();
                    }
                    buildTime = bundleDate.toInstant();
                }
            }
        } catch(IOException | URISyntaxException e) {
            // Manifest nicht lesbar: Werte bleiben unbelegt
        }
    }

    /**
     * Aktuelle Version der Software
     *
     * @return Aktuelle Version der Software
     */
    public static String getVersionNumber() {
        return version;
    }

    /**
     * Build Time - Erzeugungszeitpunkt des Builds
     * 
     * @return Erzeugungszeitpunkt des Builds
     */
    public static Instant getBuildTime() {
        return buildTime;
    }


    /**
     * Hersteller der Software
     *
     * @return Hersteller der Software
     */
    public static String getCompanyName() {
        return companyName;
    }

    /**
     * Produktname der Software
     *
     * @return aktueller Produktname
     */
    public static String getProductName() {
        return productName;
    }
}
