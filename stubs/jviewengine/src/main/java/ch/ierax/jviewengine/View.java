// Stand-in for the commercial document view engine (no registry serves it): only what AbstractDBView calls.
package ch.ierax.jviewengine;

import ch.ierax.jviewengine.enums.PageLayout;
import ch.ierax.jviewengine.enums.ZoomValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The view is a canvas in the composite it is given and shows the text of its document's current
 * page. Zoom, page layout, rastered text, scale-to-gray, tool mode, offsets and the current
 * annotation are kept as given; a special zoom is reported as a zoom factor of 0. Paging and search
 * work on the document's pages; close releases the document, the canvas goes with its composite.
 */
public class View extends Canvas {

    private static boolean scrollWindowDisplaysNumberOfPages;
    private static String scrollWindowFormatString;
    private static View currentView;

    final List<Object> listeners = new ArrayList<>();
    Document document;

    private int currentPage;
    /** Offset of the last match on the current page, -1 when there is none. */
    private int matchOffset = -1;
    private double zoomFactor = 100;
    private ZoomValue specialZoomFactor;
    private PageLayout pageLayout;
    private boolean rasteredText;
    private boolean scaleToGray;
    private int toolMode;
    private Annotation currentAnnotation;
    private VEPoint displayOffset;
    private VEPoint pagePosition;

    public View(Composite parent) {
        super(parent, SWT.NONE);
        addPaintListener(e -> {
            try {
                if (document != null && currentPage > 0) {
                    e.gc.drawText(document.pageText(currentPage), 10, 10);
                }
            } catch (ViewEngineException ignore) {
                // a closed document shows nothing
            }
        });
    }

    public static void setScrollWindowInformation(boolean displayNumberOfPages, String formatString) {
        scrollWindowDisplaysNumberOfPages = displayNumberOfPages;
        scrollWindowFormatString = formatString;
    }

    public void setDocument(Document document) {
        this.document = document;
        this.currentPage = (document != null) ? 1 : 0;
        this.matchOffset = -1;
        redraw();
    }

    private Document document() throws ViewEngineException {
        if (document == null) {
            throw new ViewEngineException("no document in the view");
        }
        return document;
    }

    public void setAsCurrentView() {
        currentView = this;
    }

    public void close() {
        setDocument(null);
    }

    public void setCursor(int cursorType) {
        setCursor(getDisplay().getSystemCursor(cursorType));
    }

    public double getZoomFactor() throws ViewEngineException {
        return zoomFactor;
    }

    public void setZoomFactor(double zoomFactor) throws ViewEngineException {
        this.zoomFactor = zoomFactor;
        this.specialZoomFactor = null;
    }

    public void setZoomFactor(ZoomValue zoomValue) throws ViewEngineException {
        this.specialZoomFactor = zoomValue;
        this.zoomFactor = 0;
    }

    public ZoomValue getSpecialZoomFactor() {
        return specialZoomFactor;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    public void setPageLayout(PageLayout pageLayout) {
        this.pageLayout = pageLayout;
    }

    public boolean getRasteredText() {
        return rasteredText;
    }

    public void setRasteredText(boolean rasteredText) {
        this.rasteredText = rasteredText;
    }

    public boolean getScaleToGray() {
        return scaleToGray;
    }

    public void setScaleToGray(boolean scaleToGray) {
        this.scaleToGray = scaleToGray;
    }

    public int getToolMode() {
        return toolMode;
    }

    public void setToolMode(int toolMode) {
        this.toolMode = toolMode;
    }

    public Annotation getCurrentAnnotation() {
        return currentAnnotation;
    }

    public void setCurrentAnnotation(Annotation currentAnnotation) {
        this.currentAnnotation = currentAnnotation;
    }

    public VEPoint getDisplayOffset() {
        return displayOffset;
    }

    public void setDisplayOffset(VEPoint displayOffset, boolean adjustPageSize) {
        this.displayOffset = displayOffset;
    }

    public VEPoint getPagePosition() {
        return pagePosition;
    }

    public VEPoint setPagePosition(VEPoint pagePosition) {
        this.pagePosition = pagePosition;
        return pagePosition;
    }

    public int getCurrentPageNumber() {
        return currentPage;
    }

    public void gotoPage(int pageNumber) throws ViewEngineException {
        document().pageText(pageNumber);
        this.currentPage = pageNumber;
        this.matchOffset = -1;
        redraw();
    }

    public void gotoFirstPage() throws ViewEngineException {
        gotoPage(1);
    }

    public void gotoLastPage() throws ViewEngineException {
        gotoPage(document().getNumberOfPages());
    }

    public void gotoNextPage() throws ViewEngineException {
        gotoPage(Math.min(currentPage + 1, document().getNumberOfPages()));
    }

    public void gotoPreviousPage() throws ViewEngineException {
        gotoPage(Math.max(currentPage - 1, 1));
    }

    /**
     * Searches from the last match (or the start or end of the current page) in the given
     * direction; with changePage the search goes on through the following or preceding pages and
     * the page of the match becomes the current page. A whole word has no letter or digit on
     * either side. Each match is found once, so itemByItem changes nothing here.
     */
    public boolean search(String text, boolean wholeWord, boolean ignoreCase, boolean down, boolean itemByItem, boolean changePage)
            throws ViewEngineException {
        int step = down ? 1 : -1;
        int from = (matchOffset < 0) ? (down ? 0 : Integer.MAX_VALUE) : matchOffset + step;
        for (int page = currentPage; page >= 1 && page <= document().getNumberOfPages(); page += step) {
            String pageText = document.pageText(page);
            int last = pageText.length() - text.length();
            for (int i = down ? from : Math.min(from, last); down ? i <= last : i >= 0; i += step) {
                if (pageText.regionMatches(ignoreCase, i, text, 0, text.length())
                        && (!wholeWord || (!isWordChar(pageText, i - 1) && !isWordChar(pageText, i + text.length())))) {
                    this.currentPage = page;
                    this.matchOffset = i;
                    redraw();
                    return true;
                }
            }
            if (!changePage) {
                break;
            }
            from = down ? 0 : Integer.MAX_VALUE;
        }
        return false;
    }

    private static boolean isWordChar(String text, int index) {
        return index >= 0 && index < text.length() && Character.isLetterOrDigit(text.charAt(index));
    }

    public void addAnnotationViewEventListener(AnnotationViewEventListener listener) {
        listeners.add(listener);
    }

    public void removeAnnotationViewEventListener(AnnotationViewEventListener listener) {
        listeners.remove(listener);
    }

    public void addRectangleSelectedListener(IRectangleSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeRectangleSelectedListener(IRectangleSelectedListener listener) {
        listeners.remove(listener);
    }
}
