package ch.ierax.jviewengine;

import java.util.List;

/** Lets the tests see which listeners the view-engine stand-in holds. */
public final class Held {

    private Held() {
    }

    /**
     * Returns the view's own list, not a copy, so a test sees later changes to it.
     */
    public static List<Object> listeners(View view) {
        return view.listeners;
    }

    public static List<AnnotationOperationListener> listeners(Document document) {
        return document.annotationOperationListeners;
    }
}
