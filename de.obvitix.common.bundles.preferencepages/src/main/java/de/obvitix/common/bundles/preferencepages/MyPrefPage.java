package de.obvitix.common.bundles.preferencepages;

import org.eclipse.jface.preference.IPreferencePage;

/**
 * Erweitert IPreferencePages um Möglichkeiten zum ordnen in einem Baum und zum bedingten deaktivieren oder verstecken.
 */
public interface MyPrefPage extends IPreferencePage {
    /**
     * Muss vom Implementor bereit gestellt werden, damit die Seite einsortiert werden kann.
     *
     * @return der Sortier-Schlüssel
     */
    int orderKey();

    /**
     * Muss vom Implementor bereit gestellt werden, damit die Seite einsortiert werden kann.
     *
     * @return der Pfad relativ zur Root
     */
    String[] path();

    /**
     *
     * @return Wahr, wenn die Preferencepage sichtbar und benutzbar ist.
     */
    boolean creatable();
}
