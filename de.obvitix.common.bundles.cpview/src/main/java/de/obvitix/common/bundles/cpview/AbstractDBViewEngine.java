package de.obvitix.common.bundles.cpview;

import ch.ierax.jviewengine.Document;
import ch.ierax.jviewengine.ThumbView;
import ch.ierax.jviewengine.View;
import ch.ierax.jviewengine.ViewEngineException;

import java.nio.file.Path;
import java.util.function.BiPredicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Creates the views and documents of an AbstractDBView through the view engine.
 */
public abstract class AbstractDBViewEngine {

    /**
     * The view hands each of its mouse wheel events to the listener, with itself as the source. A
     * listener that returns true has used the event, so the view does not scroll with it.
     */
    public View createView(Composite composite, BiPredicate<View, Event> mouseWheelListener) throws ViewEngineException {
        View view = new View(composite);
        // The listener's answer is negated into doit, so a listener that returns true clears doit
        // and the view skips its own scrolling for that event. The lambda uses view, so the view
        // has to exist before the listener is added.
        view.addListener(SWT.MouseWheel, event -> event.doit = !mouseWheelListener.test(view, event));
        return view;
    }

    public ThumbView createThumbView(Composite composite) throws ViewEngineException {
        return new ThumbView(composite);
    }

    /**
     * Opens the file with at most maxNumberOfPages pages (all of them when it is 0 or less). The
     * form definition and the open options go to the engine; the engine here reads only the file.
     */
    public Document createDocument(Path filePath, String formDefName, int maxNumberOfPages, boolean option1, boolean enableAutoRotate,
            boolean option2, boolean option3, boolean option4, String docType, String docSubType, boolean useFormDefProcessor)
            throws ViewEngineException {
        // Only the path, the page limit and the two type strings reach the Document. The other
        // arguments have no effect here unless a subclass uses them.
        return new Document(filePath, maxNumberOfPages, docType, docSubType);
    }
}
