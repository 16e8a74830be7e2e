// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * The thumbnail view is a list in the composite it is given with one entry per page of the bound
 * view's document; goToPage selects and shows a page's entry. close releases the view and its
 * list, so a closed thumbnail view cannot be bound again.
 */
public class ThumbView {

    private final List pageList;

    public ThumbView(Composite parent) {
        pageList = new List(parent, SWT.SINGLE | SWT.V_SCROLL);
    }

    public void setView(View view) throws ViewEngineException {
        pageList.removeAll();
        int pages = (view != null && view.document != null) ? view.document.getNumberOfPages() : 0;
        for (int page = 1; page <= pages; page++) {
            pageList.add("Page " + page);
        }
    }

    public void goToPage(int pageNumber) {
        pageList.select(pageNumber - 1);
        pageList.showSelection();
    }

    public void close() throws ViewEngineException {
        pageList.dispose();
    }
}
