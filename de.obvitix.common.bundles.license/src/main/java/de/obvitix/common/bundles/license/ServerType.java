package de.obvitix.common.bundles.license;

/** 
 * Enumeration of different types of license servers.
 */
public enum ServerType {
        /**
         * DIRECT and PROXY can be chosen on the preference page; FLOATING cannot be switched to
         * there.
         */
        DIRECT,
        PROXY,
        FLOATING
}
