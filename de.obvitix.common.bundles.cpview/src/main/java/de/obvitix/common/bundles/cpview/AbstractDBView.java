/*
 * Wraps an SWT area that shows one engine document in a main view, with an optional thumbnail
 * strip beside it, and forwards calls to that view and document. Callers run createControls first;
 * it builds the composites, the sash split and the view, and stores the engine that later creates
 * documents and thumbnail views. openFileInternal closes any open document, opens a new one and
 * applies the stored defaults, tool mode and annotation operation listener, while
 * closeFileInternal detaches and closes it again. Most public methods go to the view or the
 * document and return a fixed fallback when that object is null, so they can be called before any
 * file is open.
 */
package de.obvitix.common.bundles.cpview;

import ch.ierax.jviewengine.Annotation;
import ch.ierax.jviewengine.AnnotationOperationListener;
import ch.ierax.jviewengine.AnnotationViewEventListener;
import ch.ierax.jviewengine.AreaAnnotation;
import ch.ierax.jviewengine.ArrowAnnotation;
import ch.ierax.jviewengine.Document;
import ch.ierax.jviewengine.GraphicsContextWrapper;
import ch.ierax.jviewengine.IRectangleSelectedListener;
import ch.ierax.jviewengine.ImageAnnotation;
import ch.ierax.jviewengine.ImageStampAnnotation;
import ch.ierax.jviewengine.LineAnnotation;
import ch.ierax.jviewengine.Overlay;
import ch.ierax.jviewengine.SWTGraphicsContextWrapper;
import ch.ierax.jviewengine.StampAnnotation;
import ch.ierax.jviewengine.TextAnnotation;
import ch.ierax.jviewengine.ThumbView;
import ch.ierax.jviewengine.VEColor;
import ch.ierax.jviewengine.VEFontInformation;
import ch.ierax.jviewengine.VEPoint;
import ch.ierax.jviewengine.VERectangle;
import ch.ierax.jviewengine.View;
import ch.ierax.jviewengine.ViewEngineException;
import ch.ierax.jviewengine.enums.ArrowHeadPosition;
import ch.ierax.jviewengine.enums.ArrowHeadStyle;
import ch.ierax.jviewengine.enums.CaptureFlag;
import ch.ierax.jviewengine.enums.LineStyle;
import ch.ierax.jviewengine.enums.PageLayout;
import ch.ierax.jviewengine.enums.PrintPageAreaMode;
import ch.ierax.jviewengine.enums.RotationValue;
import ch.ierax.jviewengine.enums.ZoomValue;

import java.nio.file.Path;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractDBView {

    /**
     * Pixel width the thumbnail pane is given when calculateSashWeights lays out a fresh split;
     * the window must be wider than twice this (350) for that split to be used.
     */
    public static final int THUMBVIEW_DEFAULT_WIDTH = 175;

    /**
     * Percent added or removed per Ctrl+wheel notch; it is also the lowest zoom the wheel handler
     * sets.
     */
    public static final double DEFAULT_ZOOM_STEP = 25d;

    // *****************************************************************************************************************
    // * member variables
    // *****************************************************************************************************************

    private AbstractDBViewEngine viewEngine;

    /**
     * Created once in createControls and never replaced; every view-backed getter and setter
     * checks it for null.
     */
    private View view;
    /**
     * Created lazily by showThumbnails(true) and set back to null when the thumbnails are hidden,
     * so it is non-null only while thumbnails are shown.
     */
    private ThumbView thumbView;
    /**
     * Non-null only between openFileInternal and closeFileInternal; document-backed methods return
     * their fallback while it is null.
     */
    private Document document;
    /**
     * Tool mode last passed to setToolMode; while set, getToolMode returns it instead of asking
     * the view.
     */
    private DBViewToolMode toolMode;
    /**
     * Tracks whether thumbnails are shown; showThumbnails compares against it so that it binds or
     * closes the thumbnail view only on a real change.
     */
    private boolean showThumbnails;

    /**
     * These two are read only when openFileInternal creates a document, so a change takes effect
     * at the next open.
     */
    private boolean enableAutoRotate;
    private boolean useFormDefProcessor;

    /**
     * Defaults applied to the view by openFileInternal after each document is set; changing them
     * does not affect an open document.
     */
    private PageLayout defaultPageLayout;
    private ZoomValue defaultZoomFactor;
    private boolean defaultScaleToGray;
    private boolean defaultRasteredText;

    /**
     * Outer composite returned by createControls; its size drives the sash weights and its resize
     * events go to sashListener.
     */
    private Composite composite;
    private Composite viewArea;
    private Composite thumbViewArea;
    private SashForm sashForm;

    private SashListener sashListener;
    private AnnotationViewEventListener annotationViewEventListener;
    private IRectangleSelectedListener rectangleSelectedListener;
    private AnnotationOperationListener annotationOperationListener;

    // *****************************************************************************************************************
    // * private classes
    // *****************************************************************************************************************

    private class SashListener implements ControlListener {

        /**
         * Runs on every resize of the outer composite, so the split is checked again against the
         * new width; a split the user has already changed is kept as it is.
         */
        @Override
        public void controlResized(ControlEvent e) {
            sashForm.setWeights(calculateSashWeights(showThumbnails));
        }

        @Override
        public void controlMoved(ControlEvent e) {
            //nothing to do
        }
    }

    // *****************************************************************************************************************
    // * constructors / initializers
    // *****************************************************************************************************************

    protected Composite createControls(AbstractDBViewEngine viewEngine, Composite viewComposite) throws ViewEngineException {
        // The engine is stored first because showThumbnails and openFileInternal later use it to
        // create thumbnail views and documents.
        this.viewEngine = viewEngine;

        composite = new Composite(viewComposite, SWT.NONE);
        // Zero margins and horizontal spacing let the sash form fill the whole composite; only a
        // 2-pixel vertical gap is left between rows.
        GridLayout gl = new GridLayout();
        gl.horizontalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 2;
        composite.setLayout(gl);

        //the sashForm splits the area between the view and the thumbView; the thumbView gets a default width
        //of 175, the rest is used for the view
        sashForm = new SashForm(composite, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The view area is added to the sash form first and the thumbnail area second, so index 0
        // of the sash weights is the view and index 1 is the thumbnails.
        viewArea = new Composite(sashForm, SWT.NONE);
        viewArea.setLayout(new FillLayout());

        thumbViewArea = new Composite(sashForm, SWT.NONE);
        thumbViewArea.setLayout(new FillLayout());
        // Only the empty area is created here; the ThumbView is created later by
        // showThumbnails(true).
        thumbViewArea.setVisible(showThumbnails);

        //Ctrl + mouse wheel zooms in/out by DEFAULT_ZOOM_STEP, starting from getZoomFactor(), which
        //reads the 0 of a special zoom as 100
        this.view = viewEngine.createView(viewArea,
                (source, event) -> {
                    // Without Ctrl held the event is not handled here. Examples: zoom 100 wheeled
                    // down gives 75, zoom 40 wheeled down gives 25 (the floor), and zoom 75
                    // wheeled up gives 100.
                    if ((event.stateMask & SWT.CTRL) != 0) {
                        try {
                            if(event.count < 0) {
                                if(getZoomFactor() >= 50d) {
                                    source.setZoomFactor(getZoomFactor() - DEFAULT_ZOOM_STEP);
                                } else {
                                    source.setZoomFactor(DEFAULT_ZOOM_STEP);
                                }
                            } else {
                                source.setZoomFactor(getZoomFactor() + DEFAULT_ZOOM_STEP);
                            }
                        } catch (ViewEngineException ignore) {
                            //nothing to do
                        }
                    }

                    // The handler returns false in every case, whether it zoomed or not.
                    return false;
                });

        // The listener is kept in a field so that dispose can remove this same instance from the
        // composite.
        sashListener = new SashListener();
        composite.addControlListener(sashListener);

        return composite;
    }

    /**
     * Computes the relative widths for the view (index 0) and the thumbnails (index 1). SashForm
     * weights are proportions, so when the panes are equal or the thumbnail pane is empty, using
     * the parent's pixel width as the total gives the thumbnail pane about THUMBVIEW_DEFAULT_WIDTH
     * pixels.
     */
    private int[] calculateSashWeights(boolean showThumbnails) {
        if(showThumbnails) {
            int[] widths = sashForm.getWeights();

            // A zero thumbnail weight means the pane was hidden, and equal weights match the
            // form's initial even split; in both cases a new split is computed.
            if (widths[1] == 0 || widths[0] == widths[1]) {
                int parentWidth = composite.getSize().x;

                // Example: a parent width of 1000 gives weights {825, 175}, while a parent width
                // of 300 (not above 350) gives an even {100, 100}.
                if (parentWidth > 2*THUMBVIEW_DEFAULT_WIDTH) {
                    widths[0] = parentWidth - THUMBVIEW_DEFAULT_WIDTH;
                    widths[1] = THUMBVIEW_DEFAULT_WIDTH;
                } else {
                    widths[0] = 100;
                    widths[1] = 100;
                }

                // The array from getWeights is filled in place and returned.
                return widths;
            }
        } else {
            // Hiding gives the view all the width; the zero weight here is what triggers a fresh
            // split when the thumbnails are shown again.
            return new int[] {1000, 0};
        }


        // Reached only when thumbnails are shown and the user's current split is kept unchanged.
        return sashForm.getWeights();
    }

    /**
     * The tool mode is read before closing because getToolMode falls back to the view's mode, and
     * the new document is set on the view. Every call replaces any open document.
     */
    protected void openFileInternal(Path filePath, String formDefName, int maxNumberOfPages, String docType, String docSubType)
            throws ViewEngineException {
        DBViewToolMode lastToolMode = getToolMode();

        closeFileInternal();

        // The filter flags enableAutoRotate and useFormDefProcessor are read here, at creation
        // time, and not later.
        this.document = viewEngine.createDocument(filePath, formDefName, maxNumberOfPages, true,
                this.enableAutoRotate, false, false, true, docType, docSubType,
                this.useFormDefProcessor);
        this.view.setDocument(this.document);
        // closeFileInternal detached the thumbnails; shown ones are bound to the view again.
        if (this.showThumbnails) {
            this.thumbView.setView(this.view);
        }

        // Defaults are applied after the document is set, so each newly opened file starts from
        // them rather than from the previous file's zoom, layout or rendering flags.
        this.view.setZoomFactor(this.defaultZoomFactor);
        this.view.setPageLayout(this.defaultPageLayout);
        this.view.setRasteredText(this.defaultRasteredText);
        this.view.setScaleToGray(this.defaultScaleToGray);
        // If no tool mode was ever set, this re-applies the mode the view reported before the
        // document was replaced.
        this.view.setToolMode(lastToolMode.getCompartToolMode());

        this.view.setAsCurrentView();
        this.view.update();

        // Passes the listener the field already holds; the setter removes and then re-adds it,
        // which registers it on the new document.
        setAnnotationOperationListener(annotationOperationListener);

        // Re-lays out the composite after the new document is shown.
        composite.layout();
    }

    /**
     * Detaches in order: thumbnails from the view, then the document from the view, then the
     * listener from the document, and only then closes the document. With no view or document it
     * does nothing.
     */
    protected void closeFileInternal() throws ViewEngineException {
        if (this.view != null) {
            if (this.thumbView != null) {
                this.thumbView.setView(null);
            }

            this.view.setDocument(null);
        }

        if (this.document != null) {
            // The listener is taken off the document while the document is still open. It stays
            // set, so that the next document gets it.
            if (this.annotationOperationListener != null) {
                this.document.removeAnnotationOperationListener(this.annotationOperationListener);
            }

            this.document.close();
            this.document = null;
        }
    }

    /**
     * Closes the thumbnail view and the main view, then removes the resize listener and disposes
     * the composite unless SWT has already disposed it. The fields are not cleared, so the
     * instance is not meant to be used afterwards.
     */
    protected void dispose() throws ViewEngineException {
        if (this.thumbView != null) {
            this.thumbView.setView(null);
            this.thumbView.close();
        }

        if (this.view != null) {
            this.view.close();
        }

        if(!composite.isDisposed()) {
            composite.removeControlListener(sashListener);
            composite.dispose();
        }
    }

    /**
     * Static, so no view or document is needed; it passes both values to the engine's static View
     * setting.
     */
    protected static void setScrollWindowInformation(boolean displayNumberOfPages, String formatString) {
        View.setScrollWindowInformation(displayNumberOfPages, formatString);
    }

    public Composite getViewArea() {
        return viewArea;
    }

    public Composite getThumbViewArea() {
        return thumbViewArea;
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    /**
     * setView runs only on a real hidden-to-shown change, and close only on a shown-to-hidden
     * change. Calling this twice with the same value does not bind or close the thumbnails twice.
     * A closed thumbnail view is dropped, so showing the thumbnails again creates a new one.
     */
    public void showThumbnails(boolean showThumbnails) throws ViewEngineException {
        if (showThumbnails) {
            if (this.thumbView == null) {
                this.thumbView = this.viewEngine.createThumbView(thumbViewArea);
            }

            if(!this.showThumbnails) {
                this.thumbView.setView(this.view);
            }
        } else {
            if (this.showThumbnails) {
                this.thumbView.setView(null);
                this.thumbView.close();
                this.thumbView = null;
            }
        }

        // The flag is updated only after the bind or close steps above, because those steps
        // compare against the old value.
        this.showThumbnails = showThumbnails;
        thumbViewArea.setVisible(showThumbnails);
        // Weights are computed after the flag and visibility change, so showing the thumbnails
        // uses the zero-weight case in calculateSashWeights.
        sashForm.setWeights(calculateSashWeights(showThumbnails));
        // layout(true) discards cached sizes so the changed visibility and weights are applied
        // right away.
        composite.layout(true);
    }

    public void setDefaultPageLayout(PageLayout defaultPageLayout) {
        this.defaultPageLayout = defaultPageLayout;
    }

    public void setDefaultZoomFactor(ZoomValue defaultZoomFactor) {
        this.defaultZoomFactor = defaultZoomFactor;
    }

    public void setDefaultScaleToGray(boolean defaultScaleToGray) {
        this.defaultScaleToGray = defaultScaleToGray;
    }

    public void setDefaultRasteredText(boolean defaultRasteredText) {
        this.defaultRasteredText = defaultRasteredText;
    }

    /**
     * The view-backed getters below return a fixed fallback when there is no view: null, -1 for
     * the page number, CONTINUOUS, ZOOM_WINDOWSIZE, 100 for zoom, false for rastered text and true
     * for scale-to-gray. The setters then do nothing.
     */
    public Annotation getCurrentAnnotation() throws ViewEngineException {
        return (this.view != null) ? this.view.getCurrentAnnotation() : null;
    }

    public void setCurrentAnnotation(Annotation annotation) throws ViewEngineException {
        if (this.view != null) {
            this.view.setCurrentAnnotation(annotation);
        }
    }

    public void setCursor(int cursorType) {
        if (this.view != null) {
            this.view.setCursor(cursorType);
        }
    }

    public int getCurrentPageNumber() throws ViewEngineException {
        return (this.view != null) ? this.view.getCurrentPageNumber() : -1;
    }

    /**
     * The lookup goes in this order: with no view it returns TOOLMODE_HAND, otherwise the stored
     * mode, otherwise the view's own mode mapped through valueOf.
     */
    public DBViewToolMode getToolMode() throws ViewEngineException {
        return (this.view != null) ?
                (this.toolMode != null) ?
                        this.toolMode :
                        DBViewToolMode.valueOf(this.view.getToolMode()) :
                DBViewToolMode.TOOLMODE_HAND;
    }

    /**
     * The mode is stored only when a view exists, so a call made before createControls is lost.
     */
    public void setToolMode(DBViewToolMode toolMode) throws ViewEngineException {
        if (this.view != null) {
            this.toolMode = toolMode;
            this.view.setToolMode(toolMode.getCompartToolMode());
        }
    }

    public VEPoint getDisplayOffset() throws ViewEngineException {
        return (this.view != null) ? this.view.getDisplayOffset() : null;
    }

    public void setDisplayOffset(VEPoint pt, boolean adjustPageSize) throws ViewEngineException {
        if (this.view != null) {
            this.view.setDisplayOffset(pt, adjustPageSize);
        }
    }

    public PageLayout getPageLayout() throws ViewEngineException {
        return (this.view != null) ? this.view.getPageLayout() : PageLayout.CONTINUOUS;
    }

    public void setPageLayout(PageLayout pageLayoutValue) throws ViewEngineException {
        if (this.view != null) {
            this.view.setPageLayout(pageLayoutValue);
        }
    }

    public VEPoint getPagePosition() throws ViewEngineException {
        return (this.view != null) ? this.view.getPagePosition() : null;
    }

    public VEPoint setPagePosition(VEPoint pt) throws ViewEngineException {
        return (this.view != null) ? this.view.setPagePosition(pt) : null;
    }

    public boolean getRasteredText() throws ViewEngineException {
        return (this.view != null) && this.view.getRasteredText();
    }

    public void setRasteredText(boolean rasteredText) throws ViewEngineException {
        if (this.view != null) {
            this.view.setRasteredText(rasteredText);
        }
    }

    public boolean getScaleToGray() throws ViewEngineException {
        return (this.view == null) || this.view.getScaleToGray();
    }

    public void setScaleToGray(boolean scaleToGray) throws ViewEngineException {
        if (this.view != null) {
            this.view.setScaleToGray(scaleToGray);
        }
    }

    public ZoomValue getSpecialZoomFactor() throws ViewEngineException {
        return (this.view != null) ? this.view.getSpecialZoomFactor() : ZoomValue.ZOOM_WINDOWSIZE;
    }

    public double getZoomFactor() throws ViewEngineException {
        // A view zoom of 0, as with a special zoom such as window size, is reported as 100; the
        // wheel handler relies on this to step from a real number.
        return (this.view != null) ? (this.view.getZoomFactor() == 0) ? 100 : this.view.getZoomFactor() : 100;
    }

    public void setZoomFactor(double zoomFactor) throws ViewEngineException {
        if (this.view != null) {
            this.view.setZoomFactor(zoomFactor);
        }
    }

    public void setZoomFactor(ZoomValue zoomValue) throws ViewEngineException {
        if (this.view != null) {
            this.view.setZoomFactor(zoomValue);
        }
    }

    public void goToFirstPage() throws ViewEngineException {
        if (this.view != null) {
            this.view.gotoFirstPage();
        }
    }

    public void goToLastPage() throws ViewEngineException {
        if (this.view != null) {
            this.view.gotoLastPage();
        }
    }

    public void goToNextPage() throws ViewEngineException {
        if (this.view != null) {
            this.view.gotoNextPage();
        }
    }

    public void goToPreviousPage() throws ViewEngineException {
        if (this.view != null) {
            this.view.gotoPreviousPage();
        }
    }

    public void goToPage(int pageNumber) throws ViewEngineException {
        if (this.view != null) {
            this.view.gotoPage(pageNumber);
        }
    }

    /**
     * Page numbers of zero or below are ignored, which includes the -1 that getCurrentPageNumber
     * returns without a view.
     */
    public void goToThumbPage(int pageNumber) throws ViewEngineException {
        if (this.thumbView != null) {
            if (pageNumber > 0) {
                this.thumbView.goToPage(pageNumber);
            }
        }
    }

    /**
     * Searches from the current page and, on a miss, wraps once to the first page (down) or the
     * last page (up) and searches again. The rewound flag stays on the search object, so after one
     * wrap, later calls with the same object do not wrap again. Engine exceptions are reported as
     * false.
     */
    public boolean search(DBViewSearchObject searchObject) {
        try {
            searchObject.setStartPage(getCurrentPageNumber());

            // A single-page document has nothing to wrap to, so it is marked rewound and gets only
            // one search pass.
            if (getNumberOfPages() == 1) {
                searchObject.setRewinded(true);
            } else {
                // The start page was just set to the current page, so this does not hold: a fresh
                // search object stays unrewound and wraps once, as described above.
                if ((!searchObject.isRewinded() && (getCurrentPageNumber() < searchObject.getStartPage()))) {
                    searchObject.setRewinded(true);
                }
            }

            // Arguments are mapped as follows: the match-case option is inverted into ignoreCase,
            // down is true only for DOWN, itemByItem is off, and changePage lets the view move to
            // the page of the hit.
            boolean searchResult = search(
                    searchObject.getSearchText(),
                    searchObject.isMatchWholeWord(),
                    !searchObject.isMatchCase(),
                    searchObject.getSearchDirection() == DBViewSearchObject.SearchDirection.DOWN,
                    false,
                    true);

            if (!searchResult && !searchObject.isRewinded()) {
                if (searchObject.getSearchDirection() == DBViewSearchObject.SearchDirection.DOWN) {
                    goToFirstPage();
                } else {
                    goToLastPage();
                }
                // Moves the thumbnail strip to the page the view jumped to before the second pass.
                goToThumbPage(getCurrentPageNumber());

                // Marked before the second pass so that a second miss cannot cause another wrap.
                searchObject.setRewinded(true);

                searchResult = search(
                        searchObject.getSearchText(),
                        searchObject.isMatchWholeWord(),
                        !searchObject.isMatchCase(),
                        searchObject.getSearchDirection() == DBViewSearchObject.SearchDirection.DOWN,
                        false,
                        true);
            }

            return searchResult;
        } catch (ViewEngineException ve) {
            return false;
        }
    }

    /**
     * Has no state of its own; it runs the same wrap logic again with the search object's current
     * start page and rewound flag.
     */
    public boolean searchAgain(DBViewSearchObject searchObject) {
        return search(searchObject);
    }

    /**
     * Returns false without a view; otherwise the view's result is passed through.
     */
    public boolean search(String text, boolean wholeWord, boolean ignoreCase, boolean down, boolean itemByItem, boolean changePage)
            throws ViewEngineException {
        return (this.view != null) && this.view.search(text, wholeWord, ignoreCase, down, itemByItem, changePage);
    }

    /**
     * The overlay, capture and create methods work on the document rather than the view; without
     * an open document they return null or do nothing.
     */
    public Overlay addOverlay(Document sourceDocument, int pageNumber) throws ViewEngineException {
        return (this.document != null) ? this.document.addOverlay(sourceDocument, pageNumber) : null;
    }

    public Overlay addOverlay(String path) throws ViewEngineException {
        return (this.document != null) ? this.document.addOverlay(path) : null;
    }

    public void addPageToOverlay(Overlay overlay, int pageNumber, int xOffset, int yOffset, boolean overlayOnTop)
            throws ViewEngineException {
        if (this.document != null) {
            this.document.addPageToOverlay(overlay, pageNumber, xOffset, yOffset, overlayOnTop);
        }
    }

    public void clearAllOverlays() throws ViewEngineException {
        if (this.document != null) {
            this.document.clearAllOverlays();
        }
    }

    public String captureText(int pageNumber, VERectangle rectangle) throws ViewEngineException {
        return (this.document != null) ? this.document.captureText(pageNumber, rectangle) : null;
    }

    public String captureText(int pageNumber, VERectangle rectangle, int spacePercent) throws ViewEngineException {
        return (this.document != null) ? this.document.captureText(pageNumber, rectangle, spacePercent) : null;
    }

    public String captureText(int pageNumber, VERectangle rectangle, int spacePercent, EnumSet<CaptureFlag> captureMode)
            throws ViewEngineException {
        return (this.document != null) ? this.document.captureText(pageNumber, rectangle, spacePercent, captureMode) : null;
    }

    public String captureText(int pageNumber, VERectangle rectangle, int spacePercent, EnumSet<CaptureFlag> captureMode, int baselineThreshold)
            throws ViewEngineException {
        return (this.document != null) ?
                this.document.captureText(pageNumber, rectangle, spacePercent, captureMode, baselineThreshold) :
                null;
    }

    /**
     * Each create method passes its arguments unchanged to the document and returns the new
     * annotation, or null when no document is open.
     */
    public AreaAnnotation createAreaAnnotation(int pageNumber, VERectangle rectangle, VEColor color, boolean selectable, boolean persistable)
            throws ViewEngineException {
        return (this.document != null) ? this.document.createAreaAnnotation(pageNumber, rectangle, color, selectable, persistable) : null;
    }

    public ArrowAnnotation createArrowAnnotation(int pageNumber, VEPoint ptFrom, VEPoint ptTo, int lineWidth, VEColor lineColor,
            LineStyle lineStyle, ArrowHeadStyle arrowHeadStyle, ArrowHeadPosition arrowHeadPosition, boolean selectable, boolean persistable)
            throws ViewEngineException {
        return (this.document != null) ?
                this.document.createArrowAnnotation(pageNumber, ptFrom, ptTo, lineWidth, lineColor, lineStyle, arrowHeadStyle, arrowHeadPosition,
                        selectable, persistable) :
                null;
    }

    public ImageAnnotation createImageAnnotation(int pageNumber, VERectangle rectangle, byte[] imageBuffer, double rotation, boolean selectable,
            boolean persistable) throws ViewEngineException {
        return (this.document != null) ?
                this.document.createImageAnnotation(pageNumber, rectangle, imageBuffer, rotation, selectable, persistable) :
                null;
    }

    public ImageAnnotation createImageAnnotation(int pageNumber, VERectangle rectangle, String path, double rotation, boolean selectable,
            boolean persistable) throws ViewEngineException {
        return (this.document != null) ?
                this.document.createImageAnnotation(pageNumber, rectangle, path, rotation, selectable, persistable) :
                null;
    }

    public ImageStampAnnotation createImageStampAnnotation(int pageNumber, VEPoint origin, byte[] imageBuffer, double rotation, boolean selectable,
            boolean persistable) throws ViewEngineException {
        return (this.document != null) ?
                this.document.createImageStampAnnotation(pageNumber, origin, imageBuffer, rotation, selectable, persistable) :
                null;
    }

    public ImageStampAnnotation createImageStampAnnotation(int pageNumber, VEPoint origin, String path, double rotation, boolean selectable,
            boolean persistable) throws ViewEngineException {
        return (this.document != null) ?
                this.document.createImageStampAnnotation(pageNumber, origin, path, rotation, selectable, persistable) :
                null;
    }

    public LineAnnotation createLineAnnotation(int pageNumber, VEPoint ptFrom, VEPoint ptTo, int lineWidth, VEColor lineColor, LineStyle lineStyle,
            boolean selectable, boolean persistable) throws ViewEngineException {
        return (this.document != null) ?
                this.document.createLineAnnotation(pageNumber, ptFrom, ptTo, lineWidth, lineColor, lineStyle, selectable, persistable) :
                null;
    }

    public StampAnnotation createStampAnnotation(int pageNumber, VEPoint position, VEFontInformation fontInformation, VEColor foregroundColor,
            VEColor backgroundColor, boolean backgroundTransparent, double rotation, String text, boolean selectable, boolean persistable)
            throws ViewEngineException {
        return (this.document != null) ?
                this.document.createStampAnnotation(pageNumber, position, fontInformation, foregroundColor, backgroundColor, backgroundTransparent,
                        rotation, text, selectable, persistable) :
                null;
    }

    public TextAnnotation createTextAnnotation(int pageNumber, VEPoint position, VEFontInformation fontInformation, VEColor foregroundColor,
            VEColor backgroundColor, boolean backgroundTransparent, double rotation, String text, boolean selectable, boolean persistable)
            throws ViewEngineException {
        return (this.document != null) ?
                this.document.createTextAnnotation(pageNumber, position, fontInformation, foregroundColor, backgroundColor, backgroundTransparent,
                        rotation, text, selectable, persistable) :
                null;
    }

    public String getDocumentType(int pageNumber) throws ViewEngineException {
        return (this.document != null) ? this.document.getDocumentType(pageNumber) : null;
    }

    public String getDocumentSubType(int pageNumber) throws ViewEngineException {
        return (this.document != null) ? this.document.getDocumentSubType(pageNumber) : null;
    }

    /**
     * Returns -1 without a document, so search sees a page count that is not 1 and takes the
     * multi-page path.
     */
    public int getNumberOfPages() throws ViewEngineException {
        return (this.document != null) ? this.document.getNumberOfPages() : -1;
    }

    public RotationValue getPageRotation(int pageNumber) throws ViewEngineException {
        return (this.document != null) ? this.document.getPageRotation(pageNumber) : null;
    }

    public void setPageRotation(int pageNumber, RotationValue rotationValue) throws ViewEngineException {
        if (this.document != null) {
            this.document.setPageRotation(pageNumber, rotationValue);
        }
    }

    /**
     * Returns false when no document is open.
     */
    public boolean isDocumentLoading() throws ViewEngineException {
        return (this.document != null) && this.document.isDocumentLoading();
    }

    public AnnotationViewEventListener getAnnotationViewEventListener() {
        return annotationViewEventListener;
    }

    /**
     * The old listener is removed first so the view never holds two. Passing null only removes. If
     * the view is still null, the listener is kept in the field but never added, because
     * openFileInternal re-registers only the annotation operation listener.
     */
    public void setAnnotationViewEventListener(AnnotationViewEventListener annotationViewEventListener) {
        removeAnnotationViewEventListener();
        this.annotationViewEventListener = annotationViewEventListener;
        if ((this.view != null) && (this.annotationViewEventListener != null)) {
            this.view.addAnnotationViewEventListener(this.annotationViewEventListener);
        }
    }

    /**
     * Clears the field even when there is no view to remove it from.
     */
    public void removeAnnotationViewEventListener() {
        if (this.annotationViewEventListener != null) {
            if (this.view != null) {
                this.view.removeAnnotationViewEventListener(this.annotationViewEventListener);
            }

            this.annotationViewEventListener = null;
        }
    }

    public IRectangleSelectedListener getRectangleSelectedListener() {
        return rectangleSelectedListener;
    }

    /**
     * Follows the same remove-then-add order as setAnnotationViewEventListener.
     */
    public void setRectangleSelectedListener(IRectangleSelectedListener rectangleSelectedListener) {
        removeRectangleSelectedListener();

        this.rectangleSelectedListener = rectangleSelectedListener;
        if ((this.view != null) && (this.rectangleSelectedListener != null)) {
            this.view.addRectangleSelectedListener(this.rectangleSelectedListener);
        }
    }

    public void removeRectangleSelectedListener() {
        if (this.rectangleSelectedListener != null) {
            if (this.view != null) {
                this.view.removeRectangleSelectedListener(this.rectangleSelectedListener);
            }

            this.rectangleSelectedListener = null;
        }
    }

    public AnnotationOperationListener getAnnotationOperationListener() {
        return annotationOperationListener;
    }

    /**
     * Registered on the document rather than the view, so openFileInternal calls this again after
     * each open. A listener set while no document is open is kept and added at the next open.
     */
    public void setAnnotationOperationListener(AnnotationOperationListener annotationOperationListener) {
        removeAnnotationOperationListener();

        this.annotationOperationListener = annotationOperationListener;
        if ((this.document != null) && (this.annotationOperationListener != null)) {
            this.document.addAnnotationOperationListener(this.annotationOperationListener);
        }
    }

    /**
     * Clearing the field here means the listener is no longer re-added at the next open.
     */
    public void removeAnnotationOperationListener() {
        if (this.annotationOperationListener != null) {
            if (this.document != null) {
                this.document.removeAnnotationOperationListener(this.annotationOperationListener);
            }

            this.annotationOperationListener = null;
        }
    }

    public void setAsCurrentView() throws ViewEngineException {
        if(this.view != null) {
            this.view.setAsCurrentView();
        }
    }

    public void updateView() {
        if(this.view != null) {
            this.view.update();
        }
    }

    /**
     * Prints each page from startPage to endPage inclusive, copies times in a row: pages 1 to 2
     * with 2 copies print 1, 1, 2, 2. If startPage is greater than endPage, or copies is 0, no
     * page is printed and the result is true. With no document it also returns true without
     * starting a job.
     */
    public boolean print(Printer printer, String jobName, int startPage, int endPage, int copies, Point offset, PrintPageAreaMode pageAreaMode,
            boolean scaleOverSize, boolean centerPage, boolean rotateAutomatically, boolean scaleToGray, boolean rasteredText,
            boolean printAnnotations) throws ViewEngineException {
        if(this.document != null) {
            // GTK gives a printer GC only once the job has started.
            if (!printer.startJob(jobName)) return false;
            GC printerGC = new GC(printer);
            GraphicsContextWrapper wrapper = new SWTGraphicsContextWrapper(printerGC);
            // DPI, bounds, client area and trim are read from the printer and passed to printPage
            // along with the drawing rectangle.
            Point dpi = printer.getDPI();
            Rectangle bounds = printer.getBounds();
            Rectangle clientArea = printer.getClientArea();
            Rectangle borders = printer.computeTrim(0, 0, 0, 0);
            // By default the drawing rectangle is the printer's client area.
            int x = clientArea.x;
            int y = clientArea.y;
            int w = clientArea.width;
            int h = clientArea.height;

            // In original-size mode the origin is moved by the trim and the caller's offset, and
            // the size is taken from the full bounds minus that offset; for example, bounds 5000
            // wide with offset.x 100 give w = 4900.
            if (pageAreaMode == PrintPageAreaMode.ORIGINAL_SIZE) {
                x += borders.x + offset.x;
                y += borders.y + offset.y;
                w = bounds.width - offset.x;
                h = bounds.height - offset.y;
            }

            // The started job is ended and the GC disposed also when a page fails.
            try {
                for (int page = startPage; page <= endPage; page++) {
                    for (int copy = 0; copy < copies; copy++) {
                        // A page the printer refuses to start ends printing with false; the
                        // finally block still ends the job.
                        if (!printer.startPage()) return false;

                        this.document.printPage(wrapper, page, x, y, w, h, dpi.x, dpi.y, pageAreaMode,
                                scaleOverSize, centerPage, rotateAutomatically, scaleToGray, rasteredText, printAnnotations);

                        printer.endPage();
                    }
                }
            } finally {
                printer.endJob();

                printerGC.dispose();
            }

            return true;
        }

        return true;
    }

    public boolean isEnableAutoRotate() {
        return enableAutoRotate;
    }

    public void setEnableAutoRotate(boolean enableAutoRotate) {
        this.enableAutoRotate = enableAutoRotate;
    }

    /**
     * These two setters only store the flag; openFileInternal reads it at the next open.
     */
    public boolean isUseFormDefProcessor() {
        return useFormDefProcessor;
    }

    public void setUseFormDefProcessor(boolean useFormDefProcessor) {
        this.useFormDefProcessor = useFormDefProcessor;
    }
}
