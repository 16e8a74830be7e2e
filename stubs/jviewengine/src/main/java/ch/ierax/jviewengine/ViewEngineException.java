// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

public class ViewEngineException extends Exception {

    public ViewEngineException(String message) {
        super(message);
    }

    public ViewEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
