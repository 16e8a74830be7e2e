package de.obvitix.common.bundles.locators;

import de.obvitix.common.locators.JarLocator;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class JarTools {

    /**
     * Hilfsfunktion zum ermitteln der Position eines Files in einem Jar.
     * 
     * @param bundleName Name des Bundles
     * @param file       Dateiname+Pfad
     * @return           Pfad des Fileobjekt an der Position file oder null, wenn das Bundle
     *                   nicht geladen werden konnte bzw. nicht existiert
     */
    public static Path getResourcePath(final String bundleName, final String file) {
        final Bundle toolPlugin = Platform.getBundle(bundleName);
        return getResourcePath(toolPlugin, file);
    }

    /**
     * Hilfsfunktion zum ermitteln der Position eines Files in einem Jar.
     * 
     * @param bundle Bundle, aus welchem die Datei zu ermitteln ist
     * @param file   Dateiname+Pfad
     * @return       Pfad des Fileobjekt an der Position file oder null, wenn das Bundle
     *               nicht geladen werden konnte bzw. nicht existiert
     */
    public static Path getResourcePath(final Bundle bundle, final String file) {
        try {
            // FileLocator.toFileURL may extract the entry to a cache so a file path exists; a
            // missing bundle or entry gives null.
            final URL url = bundle == null ? null : getResourceUrl(bundle, file);
            return url == null ? null : Paths.get(FileLocator.toFileURL(url).toURI());
        } catch(URISyntaxException | IOException e) {
            return null;
        }
    }

    /**
     * Hilfsfunktion zum ermitteln der Position eines Files in einem Jar.
     * 
     * @param bundleName Name des Bundles
     * @param file       Dateiname+Pfad
     * @return           URL des Fileobjekts an der Position file
     */
    public static URL getResourceURL(final String bundleName, final String file) {
        final Bundle toolPlugin = Platform.getBundle(bundleName);
        return getResourceUrl(toolPlugin, file);
    }

    /**
     * Hilfsfunktion zum ermitteln der Position eines Files in einem Jar.
     * 
     * @param bundle Bundle, aus welchem die Datei zu ermitteln ist
     * @param file   Dateiname+Pfad
     * @return       URL des Fileobjekts an der Position file
     */
    public static URL getResourceUrl(final Bundle bundle, final String file) {
        // Returns null when the file is not in the bundle.
        return FileLocator.find(bundle, new org.eclipse.core.runtime.Path(file));
    }

    /**
     * Ermittelt eine Resource ueber den Classloader der angegebenen Klasse.
     * Bundle-Resourcen werden ueber den Locator aufgeloest.
     *
     * @param cls      Klasse, deren Classloader verwendet wird
     * @param locator  Locator der als Finder/Resolver im Eclipse Universum benoetigt wird.
     * @param resource Resource, die gesucht wird
     * @return         Classpath-aufgeloester Resource Pfad
     * @throws IOException
     */
    public static URL getResourceUrl(final Class<?> cls, final JarLocator locator, final String resource) throws IOException {
        // The resource must exist: a null URL here throws NullPointerException on getProtocol.
        URL resourceURL = cls.getClassLoader().getResource(resource);
        if ((locator != null) && (resourceURL.getProtocol().equals("bundleresource"))) {
            // Testlauf im Designer (File in einem Eclipse Plugin -Verzeichnis)
            resourceURL = locator.resolve(resourceURL);
        }
        return resourceURL;
    }

    /**
     * Sucht alle lokalen Dateien eines Verzeichnisses
     *
     * @param cls     Klasse, deren Classloader verwendet wird
     * @param locator Locator der als Finder/Resolver im Eclipse Universum benoetigt wird.
     * @param path     Verzeichnis, in welchem nach Dateien gesucht wird
     *                 Mit oder ohne abschliessenden Slash
     * @return          Liste der Dateinamen; null wenn Pfad nicht gefunden wurde, bzw. keine
     *                  gueltige URL hat
     * @throws IOException
     */
    public static List<String> getResourceListing(final Class<?> cls, final JarLocator locator, String path) throws IOException {
        // Classloader lookups take names without a leading slash, and the trailing slash below
        // makes the prefix test on jar entries match only whole directory names.
        if (path.startsWith("/") || path.startsWith("\\")) {
            path = path.substring(1);
        }
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path = path + "/";
        }
        URL dirURL = cls.getClassLoader().getResource(path);
        // Only bundleresource URLs need resolving; a null URL skips straight to the class-file
        // fallback.
        if ((locator != null) && (dirURL != null) && (dirURL.getProtocol().equals("bundleresource"))) {
            // Testlauf im Designer (File in einem Eclipse Plugin -Verzeichnis)
            dirURL = locator.resolve(dirURL);
        }
        if ((dirURL != null) && dirURL.getProtocol().equals("file")) {
            /* A file path: easy enough */
            File[] files = new File(URLDecoder.decode(dirURL.getFile(), "UTF-8")).listFiles();
            // Normale Files verarbeiten
            ArrayList<String> resourceFiles = new ArrayList<>();
            // listFiles returns null if the decoded path is not a readable directory.
            for (File file : files) {
                if (!file.isDirectory()) {
                    resourceFiles.add(file.getName());
                }
            }
            return resourceFiles;
        }
        // Without a directory entry the jar is located through the class's own .class file, so the
        // listing is searched in the jar holding cls.
        if (dirURL == null) {
            /*
             * In case of a jar file, we can't actually find a directory. Have to assume the
             * same jar as clazz.
             */
            final String me = cls.getName().replace(".", "/") + ".class";
            dirURL = cls.getClassLoader().getResource(me);
        }
        if (dirURL.getProtocol().equals("jar")) {
            /*
             * A JAR path
             */
            final String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!")); // strip out only the JAR file
            try (JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"))) {
                final Enumeration<JarEntry> entries = jar.entries(); // gives ALL entries in jar
                final Set<String> result = new HashSet<>(); // avoid duplicates in case it is a subdirectory
                while (entries.hasMoreElements()) {
                    final String name = entries.nextElement().getName();
                    if (name.startsWith(path)) { // filter according to the path
                        String entry = name.substring(path.length());
                        final int checkSubdir = entry.indexOf("/");
                        // Any remaining slash means a deeper level, so only direct children are
                        // listed; the set also drops repeats.
                        if (checkSubdir >= 0) {
                            // entries in subdirectories are skipped
                            entry = "";
                        }
                        if (!entry.isEmpty()) {
                            result.add(entry);
                        }
                    }
                }
                // HashSet gives no order, so callers must not rely on the sequence.
                return new ArrayList<>(result);
            } catch(final IOException ex) {
                return null;
            }
        }
        // Protocols other than file and jar yield null.
        return null;
    }
}
