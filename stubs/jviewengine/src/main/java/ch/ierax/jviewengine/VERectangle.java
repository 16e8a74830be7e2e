// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

public class VERectangle {
}
