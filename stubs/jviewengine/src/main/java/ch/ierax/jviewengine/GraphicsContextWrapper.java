// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

/** Where Document.printPage draws. */
public interface GraphicsContextWrapper {

    void drawText(String text, int x, int y);
}
